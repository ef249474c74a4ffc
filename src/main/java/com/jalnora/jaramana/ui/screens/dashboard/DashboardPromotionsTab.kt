/*
 * Builds the promotion form and the submission history as one lazy list. The form values live in
 * remembered state inside this composable, so they are lost when the dashboard switches to another
 * tab. The history reloads whenever the store id or token changes. The chosen target decides which
 * picker appears. The send item reads the form states and drives the sending and success flags.
 * History rows are keyed by submission id, and each row maps the server status to a label and a
 * colour.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.PromotionSubmission
import com.jalnora.jaramana.ui.theme.ThemeColors

/**
 * Promotions tab: a store, product or offer promotion sent for review (a store without the
 * feature is told so, and the server refuses its submission), then the history with each
 * submission's status.
 */
@Composable
internal fun DashboardPromotionsTab(viewModel: DashboardViewModel, state: DashboardState, brandColor: Color) {
    // The target string starts as "store". Only "product" and "offer" open a picker. Any other
    // value shows neither picker, so at most one of the two pickers is ever visible.
    val selectedTarget = remember { mutableStateOf("store") }
    val selectedProduct = remember { mutableStateOf<Product?>(null) }
    val selectedOffer = remember { mutableStateOf<Offer?>(null) }
    val showProductSearch = remember { mutableStateOf(false) }
    val productSearchQuery = remember { mutableStateOf("") }
    val titleInput = remember { mutableStateOf("") }
    val bodyInput = remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }
    val sentSuccess = remember { mutableStateOf(false) }
    // A missing store or a missing promotionsEnabled value compares unequal to 1, so both count as
    // disabled. That only adds the warning line below; the form stays usable.
    val enabled = state.store?.promotionsEnabled == 1

    // This runs on the first composition and again whenever either key changes. A new store or a
    // refreshed token therefore reloads the history.
    LaunchedEffect(state.storeId, state.token) { viewModel.loadPromotionHistory() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { PromotionNoticeItem() }
        if (!enabled) {
            item {
                Text("ميزة الترويج غير مفعّلة لمتجرك — تواصل مع الإدارة",
                    color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            }
        }
        // The server decides: a store without the feature still sends and gets its refusal.
        item { DashboardPromotionTabItem(brandColor, selectedTarget) }
        if (selectedTarget.value == "product") {
            // The helper is constructed with the shared selection and search states and then
            // invoked. The product choice therefore lives in selectedProduct for the send item to
            // read.
            item { DashboardPromotionItem(state, brandColor, selectedProduct, showProductSearch, productSearchQuery)() }
        }
        if (selectedTarget.value == "offer") {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("اختر العرض:", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    // With no offers the message shows above an empty scroll row. Nothing can be
                    // picked, so selectedOffer keeps whatever it held before.
                    if (state.offers.isEmpty()) {
                        Text("لا توجد عروض نشطة", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                    Row(modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A chip is highlighted by comparing ids, not objects. An offer reloaded
                        // with the same id stays selected.
                        state.offers.forEach { offer ->
                            DashboardChip(offer.title, selectedOffer.value?.id == offer.id, brandColor,
                                OfferSelectAction(offer, selectedOffer))
                        }
                    }
                }
            }
        }
        // The input helpers are built around the shared text states and invoked with this item
        // scope as the receiver.
        item { TitleInputItem(titleInput)(this) }
        item { BodyInputItem(bodyInput)(this) }
        // The send item receives every form state, so it can read the target, the selection and
        // the text. It also sets isSending and sentSuccess, and sentSuccess controls the
        // confirmation line below.
        item {
            DashboardPromotionSendItem(viewModel, isSending, titleInput, bodyInput, selectedTarget,
                selectedProduct, selectedOffer, sentSuccess).SendButton(this)
        }
        // The line stays visible while sentSuccess is true; nothing in this composable resets it.
        if (sentSuccess.value) {
            item { Text("✅ أُرسل الترويج للمراجعة", color = ThemeColors.success, fontSize = 13.sp) }
        }
        item {
            Text("سجل الترويجات", color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        // The history is typed as List<Any>, so the key and contentType lambdas below must cast.
        // The row content indexes the same state.promotionHistory list, so the indices match.
        val history: List<Any> = state.promotionHistory
        if (history.isEmpty()) {
            item { Text("لا توجد ترويجات بعد", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
        }
        // Each key casts an entry to PromotionSubmission and uses its id. LazyColumn rejects
        // duplicate keys, so two submissions with the same id would fail the list.
        @Suppress("UNCHECKED_CAST")
        items(
            count = history.size,
            key = PromotionItemsKey({ (it as PromotionSubmission).id }, history) as (Int) -> Any,
            contentType = PromotionItemsContentType(PromotionItemsDefaultKey as (Any) -> Any, history)
        ) { index -> PromotionHistoryRow(state.promotionHistory[index]) }
    }
}

/**
 * Four known statuses get a label. Any other string is shown as it arrives, for example "archived"
 * shows as "archived".
 */
private fun promotionStatusLabel(status: String) = when (status) {
    "pending" -> "⏳ قيد المراجعة"
    "approved" -> "✅ تمت الموافقة"
    "sent" -> "📤 تم الإرسال"
    "rejected" -> "❌ مرفوض"
    else -> status
}

@Composable
private fun PromotionHistoryRow(p: PromotionSubmission) {
    // Clip comes before background so the surface fill takes the rounded 12.dp corners. The final
    // padding insets the text inside that fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(p.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(p.body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        // Only "rejected" uses the error colour. Pending, approved, sent and any unknown status
        // all use the success colour.
        Text(promotionStatusLabel(p.status),
            color = if (p.status == "rejected") MaterialTheme.colorScheme.error else ThemeColors.success, fontSize = 12.sp)
        p.rejectionReason?.let { Text("السبب: $it", color = MaterialTheme.colorScheme.error, fontSize = 11.sp) }
        // The optional lines appear only when non-null. The date line takes sentAt and falls back
        // to submittedAt. take(10) keeps the first ten characters, and a shorter string shows
        // whole.
        p.recipientsCount?.let { Text("المستلمون: $it", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp) }
        (p.sentAt ?: p.submittedAt)?.let { Text(it.take(10), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp) }
    }
}
