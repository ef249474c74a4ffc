/*
 * Renders a delivery checkout screen: a read-only summary of the shared cart, a form for address,
 * phone and optional notes, and a button that opens a WhatsApp chat prefilled with an order
 * message. Cart contents and per-currency totals come from CartManager, whose items flow is
 * collected as Compose state. Sending only opens the chat; the order is archived through
 * DeliveryViewModel and the cart is cleared only after the user confirms in a follow-up dialog
 * that the message was sent. buildDeliveryMessage produces the text for both the WhatsApp link and
 * the archived record, so both carry the same content.
 */
package com.jalnora.jaramana.ui.screens.cart

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.gson.Gson
import com.jalnora.jaramana.data.model.CartItem
import com.jalnora.jaramana.utils.CartManager
import com.jalnora.jaramana.utils.formatPrice

// ─────────────────────────────────────────────────────────────────────────────
//  Delivery Screen — shown when deliveryEnabled = true
//  Contains: full cart summary + address + phone fields → send via WhatsApp
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DeliveryScreen(
    deliveryEnabled: Boolean = true,
    deliveryWhatsapp: String,
    onBack: () -> Unit,
    onOrderSent: () -> Unit
) {
    // When delivery is disabled the screen navigates back once through a LaunchedEffect keyed on
    // Unit and returns before any state is remembered, so nothing else is composed or created.
    if (!deliveryEnabled) {
        LaunchedEffect(Unit) { onBack() }
        return
    }
    // The context is captured here because it is needed inside the click callbacks, which run
    // outside composition.
    val context   = LocalContext.current
    // Collecting the cart flow makes the summary, the message and the archive payload all follow
    // the current cart, recomposing on every change.
    val items     by CartManager.items.collectAsState()
    // Obtained through Hilt; its archiveOrder call is the only use.
    val deliveryViewModel: DeliveryViewModel = hiltViewModel()

    // Form fields use plain remember, so they survive recomposition but are not saved across
    // configuration changes or process death.
    var address    by remember { mutableStateOf("") }
    var phone      by remember { mutableStateOf("") }
    var notes      by remember { mutableStateOf("") }
    // Error flags are set only by the send button and cleared as soon as the matching field is
    // edited.
    var addressErr by remember { mutableStateOf(false) }
    var phoneErr   by remember { mutableStateOf(false) }

    // Becomes true only after the WhatsApp intent starts without throwing; it drives the
    // confirmation dialog below.
    var showSentConfirm by remember { mutableStateOf(false) }

    Box(
        modifier         = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Status and navigation bar padding are applied inside the scroll, so the content stays
        // clear of the system bars at both ends of the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                modifier              = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Back uses the same onBack callback as the disabled-delivery path.
                IconButton(onClick = onBack) { backIcon() }
                Text("🚚 تفاصيل التوصيل", color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A 48dp spacer matches the default IconButton size, which keeps the title centred
                // between the two ends of the SpaceBetween row.
                Spacer(Modifier.width(48.dp))
            }

            // ── Cart Summary ─────────────────────────────────────────────────
            Column(
                modifier            = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("📦 ملخص الطلب", color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)

                // One row per cart line in cart order; an empty cart renders just the heading,
                // divider and totals label.
                items.forEach { item ->
                    Row(
                        modifier              = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment     = Alignment.Top
                    ) {
                        // Weight 1 lets the name column take the leftover width, so the price
                        // keeps its natural size at the row end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${item.productName} × ${item.quantity}",
                                color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
                            // The specs line appears only when specs has non-whitespace text.
                            if (item.specs.isNotBlank()) {
                                Text("📝 ${item.specs}",
                                    color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
                            }
                            Text("من: ${item.storeName}",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), fontSize = 11.sp)
                        }
                        // Shows the line total, price times quantity, e.g. 2.5 × 3 gives 7.5 in
                        // the item's own currency.
                        Text(
                            formatPrice(item.price * item.quantity, item.currencySymbol),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    // Divider goes between rows only; last() is not reached for an empty cart
                    // because the loop body never runs.
                    if (item != items.last())
                        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.13f))
                }

                HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f))

                Text("المجموع (بدون رسوم توصيل):",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.67f), fontSize = 13.sp)
                // Totals are listed per currency symbol rather than summed, since cart lines may
                // use different currencies.
                CartManager.totalByCurrency().forEach { (sym, total) ->
                    Text(formatPrice(total, sym),
                        fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.End,
                        modifier = Modifier.fillMaxWidth())
                }
            }

            // ── Delivery Info Form ───────────────────────────────────────────
            Column(
                modifier            = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("📍 بيانات التوصيل", color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)

                // Address
                OutlinedTextField(
                    value         = address,
                    onValueChange = { address = it; addressErr = false },
                    modifier      = Modifier.fillMaxWidth(),
                    label         = addressLabel,
                    placeholder   = addressPlaceholder,
                    isError       = addressErr,
                    maxLines      = 3,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        cursorColor      = MaterialTheme.colorScheme.primary,
                        focusedBorderColor   = if (addressErr) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = if (addressErr) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
                    )
                )
                // Error text is shown under the field only while the flag is set.
                if (addressErr) Text("العنوان مطلوب", color = MaterialTheme.colorScheme.error, fontSize = 11.sp)

                // Phone
                OutlinedTextField(
                    value         = phone,
                    onValueChange = { phone = it; phoneErr = false },
                    modifier      = Modifier.fillMaxWidth(),
                    label         = phoneLabel,
                    placeholder   = phonePlaceholder,
                    isError       = phoneErr,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor   = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        cursorColor      = MaterialTheme.colorScheme.primary,
                        focusedBorderColor   = if (phoneErr) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = if (phoneErr) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
                    )
                )
                if (phoneErr) Text("رقم الهاتف مطلوب", color = MaterialTheme.colorScheme.error, fontSize = 11.sp)

                // Notes
                OutlinedTextField(
                    value         = notes,
                    onValueChange = { notes = it },
                    modifier      = Modifier.fillMaxWidth(),
                    label         = notesLabel,
                    placeholder   = notesPlaceholder,
                    maxLines      = 3,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor   = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        cursorColor      = MaterialTheme.colorScheme.primary,
                        focusedBorderColor   = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
                    )
                )
            }

            // ── Send Button ──────────────────────────────────────────────────
            Button(
                onClick = {
                    // Validate
                    if (address.isBlank())    { addressErr = true; return@Button }
                    if (phone.isBlank())      { phoneErr   = true; return@Button }

                    // Open a WhatsApp chat with the delivery message
                    val deliveryMsg = buildDeliveryMessage(items, address, phone, notes)
                    val encoded     = Uri.encode(deliveryMsg)
                    val url         = "https://wa.me/${deliveryWhatsapp}?text=$encoded"

                    try {
                        // Starting the view intent can throw when nothing handles the URL; that
                        // case lands in the catch and the dialog is never shown.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        showSentConfirm = true
                    } catch (e: Exception) {
                        // On failure the user gets a long toast and the form keeps its contents
                        // for another attempt.
                        Toast.makeText(context, "تعذّر فتح واتساب", Toast.LENGTH_LONG).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape    = RoundedCornerShape(14.dp),
                colors   = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                // Label composables are kept outside the screen body as small private functions.
                sendButtonLabel()
            }

            Spacer(Modifier.height(16.dp))
        }

        // Confirm sent → archive the order, clear the cart and continue
        if (showSentConfirm) {
            // The empty onDismissRequest means back presses and outside taps do not close the
            // dialog; only its two buttons do.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = {
                    Button(onClick = {
                        showSentConfirm = false
                        val archiveItems = items.map { item ->
                            mapOf(
                                "productId" to item.productId,
                                "productName" to item.productName,
                                "storeName" to item.storeName,
                                "storeAddress" to item.storeAddress,
                                "price" to item.price,
                                "quantity" to item.quantity,
                                "specs" to item.specs,
                                "currencySymbol" to item.currencySymbol
                            )
                        }
                        val totals = CartManager.totalByCurrency()
                        val archiveBody = mapOf(
                            "message_text" to buildDeliveryMessage(items, address, phone, notes),
                            "address" to address,
                            "phone" to phone,
                            "notes" to notes.ifBlank { null },
                            "items_json" to Gson().toJson(archiveItems),
                            "city" to address,
                            "total_usd" to (totals["$"] ?: 0.0),
                            "total_syr" to (totals["ل.س"] ?: 0.0)
                        )
                        deliveryViewModel.archiveOrder(archiveBody)
                        CartManager.clear()
                        onOrderSent()
                    }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) { confirmButtonLabel() }
                },
                dismissButton = {
                    TextButton(onClick = { showSentConfirm = false }) { dismissButtonLabel() }
                },
                title          = { dialogTitle() },
                text           = { dialogText() },
                containerColor = MaterialTheme.colorScheme.surface
            )
        }
    }
}

/**
 * Builds the plain-text order: a header, items grouped per store, per-currency totals, then
 * address, phone and optional notes. Totals come from CartManager rather than the items argument,
 * so they match the lines only when the caller passes the cart's items, as both calls in this
 * screen do.
 */
fun buildDeliveryMessage(items: List<CartItem>, address: String, phone: String, notes: String): String {
    val sb = StringBuilder()
    sb.appendLine("🛒 طلب توصيل جديد — جرمانا مول")
    sb.appendLine()
    sb.appendLine("📦 المنتجات:")

    // groupBy keeps stores in order of first appearance, and items within a store keep cart order.
    val grouped = items.groupBy { it.storeId }
    grouped.values.forEach { storeItems ->
        val store = storeItems.first()
        sb.appendLine("🏪 ${store.storeName} — ${store.storeAddress}")
        storeItems.forEach { item ->
            val lineTotal = item.price * item.quantity
            // Each item line reads name × quantity — line total, e.g. a price of 1000 with
            // quantity 2 gives a total of 2000 formatted with the item's symbol.
            sb.append("  • ${item.productName} × ${item.quantity}")
            sb.append(" — ${formatPrice(lineTotal, item.currencySymbol)}")
            // Specs are appended in parentheses only when they contain non-whitespace text.
            if (item.specs.isNotBlank()) sb.append(" (${item.specs})")
            sb.appendLine()
        }
        // The blank line after each store group separates groups; the last such gap is followed by
        // the totals block.
        sb.appendLine()
    }

    sb.appendLine("💰 المجموع (بدون رسوم توصيل):")
    CartManager.totalByCurrency().forEach { (sym, total) ->
        sb.appendLine("   ${formatPrice(total, sym)}")
    }
    sb.appendLine()
    sb.appendLine("📍 العنوان: $address")
    sb.appendLine("📞 الهاتف / واتساب: $phone")
    // The notes line is left out entirely when notes are blank, matching the null sent to the
    // archive.
    if (notes.isNotBlank()) {
        sb.appendLine("📝 ملاحظات: $notes")
    }

    // trim drops leading and trailing whitespace, including the final newline left by appendLine.
    return sb.toString().trim()
}

@Composable
private fun backIcon() {
    // contentDescription is null, so screen readers announce this button without a label.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface)
}

/**
 * Labels and placeholders are stored as composable lambdas so they can be passed directly to the
 * text field slots.
 */
private val addressLabel: @Composable () -> Unit = { Text("العنوان") }
private val addressPlaceholder: @Composable () -> Unit = { Text("العنوان بالتفصيل") }
private val phoneLabel: @Composable () -> Unit = { Text("رقم الهاتف") }
private val phonePlaceholder: @Composable () -> Unit = { Text("رقم للتواصل") }
private val notesLabel: @Composable () -> Unit = { Text("ملاحظات") }
private val notesPlaceholder: @Composable () -> Unit = { Text("ملاحظات إضافية (اختياري)") }

@Composable
private fun sendButtonLabel() {
    Text("إرسال الطلب عبر واتساب", fontWeight = FontWeight.Bold)
}

@Composable
private fun confirmButtonLabel() {
    Text("تم الإرسال")
}

@Composable
private fun dismissButtonLabel() {
    Text("إلغاء")
}

@Composable
private fun dialogTitle() {
    Text("هل تم إرسال الطلب؟", fontWeight = FontWeight.Bold)
}

@Composable
private fun dialogText() {
    Text("تأكد من إرسال الرسالة في واتساب ثم اضغط تم الإرسال.")
}
