/*
 * Edits a store's profile through remembered copies of its fields, seeded from the loaded Store.
 * Item helpers and the save item share those state holders. One gallery launcher serves both the
 * logo and the cover: rationaleTarget names the image being replaced, and upload callbacks write
 * the returned URL back into local state. Three dialogs open from plain state values: previewUrl
 * opens the image preview, showGalleryRationale opens the gallery prompt, and confirmDeleteTarget
 * opens the delete confirmation. A blank previewUrl or confirmDeleteTarget means that dialog is
 * closed.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.ui.components.ImagePreviewDialog
import org.json.JSONObject

/** Working-hours rows, keyed as DateUtils reads them. */
private val weekDays = listOf(
    "sat" to "السبت", "sun" to "الأحد", "mon" to "الاثنين", "tue" to "الثلاثاء",
    "wed" to "الأربعاء", "thu" to "الخميس", "fri" to "الجمعة"
)

/** The store's working_hours_json as a day -> "HH:mm-HH:mm" map; empty when missing or unreadable. */
private fun parseWorkingHours(json: String?): Map<String, String> = try {
    // Null JSON parses as an empty object. Any parse or read failure drops the whole map, not just
    // the bad entry, and every day then starts without hours.
    val obj = JSONObject(json ?: "{}")
    // The keys are kept as stored, and the values are not checked against the HH:mm-HH:mm form
    // here.
    obj.keys().asSequence().associateWith { obj.getString(it) }
} catch (_: Exception) { emptyMap() }

/**
 * Settings tab: name, description, WhatsApp, street, city, brand colour, open now, working hours,
 * logo and cover, currency and save. The fields start from the loaded store and are sent by the
 * save button.
 */
@Composable
internal fun DashboardSettingsTab(viewModel: DashboardViewModel, store: Store, brandColor: Color) {
    // The context is handed to the logo and cover upload calls together with the picked URI.
    val context = LocalContext.current
    // Typed fields outlive a reload of the same store (a deleted logo, a new currency); the logo
    // and cover follow the loaded store.
    val nameInput = remember(store.id) { mutableStateOf(store.name) }
    // Null description and street become "" so the text fields always hold a string. Blank values
    // are what these states carry to the save item.
    val descInput = remember(store.id) { mutableStateOf(store.description ?: "") }
    val whatsappInput = remember(store.id) { mutableStateOf(store.whatsapp) }
    val streetInput = remember(store.id) { mutableStateOf(store.street ?: "") }
    val colorInput = remember(store.id) { mutableStateOf(store.brandColor ?: "") }
    // The key is the whole store, compared by equals. Any loaded store that differs from the
    // previous one replaces the local URL, including one just set by an upload.
    val logoUrl = remember(store) { mutableStateOf(store.logoUrl ?: "") }
    val coverUrl = remember(store) { mutableStateOf(store.coverUrl ?: "") }
    // Only the value 1 starts the switch on; null or any other number starts it off.
    val isOpenNow = remember(store.id) { mutableStateOf(store.isOpenNow == 1) }
    // The hours map is seeded once per store id, so a reload of the same store keeps the hours
    // edited here.
    val workingHours = remember(store.id) { mutableStateOf(parseWorkingHours(store.workingHoursJson)) }
    // These flags have no key, so they survive a change of store. An upload still running keeps
    // its spinner until its callback clears it.
    val isSaving = remember { mutableStateOf(false) }
    val isUploadingLogo = remember { mutableStateOf(false) }
    val isUploadingCover = remember { mutableStateOf(false) }
    val previewUrl = remember { mutableStateOf("") }
    val showGalleryRationale = remember { mutableStateOf(false) }
    // "logo" routes the picked image to the logo. Any other value, including the initial "",
    // routes it to the cover.
    val rationaleTarget = remember { mutableStateOf("") }
    // "" means no delete dialog; "logo" or any other non-blank value opens one.
    val confirmDeleteTarget = remember { mutableStateOf("") }

    // One gallery picker for both images; rationaleTarget says which one is replaced.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Only the exact string "logo" reaches this branch; every other target goes to the cover
        // branch.
        if (rationaleTarget.value == "logo") {
            // The spinner is set before the call and cleared in the callback. A null or blank URL
            // clears the spinner but keeps the previous image.
            isUploadingLogo.value = true
            viewModel.replaceLogo(uri.toString(), context) { url ->
                isUploadingLogo.value = false
                if (!url.isNullOrBlank()) logoUrl.value = url
            }
        } else {
            isUploadingCover.value = true
            viewModel.replaceCover(uri.toString(), context) { url ->
                isUploadingCover.value = false
                if (!url.isNullOrBlank()) coverUrl.value = url
            }
        }
    }
    // The target must be set before launch, because the result callback reads rationaleTarget when
    // the picker returns.
    fun pick(target: String) {
        rationaleTarget.value = target
        pickImage.launch("image/*")
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each helper is built around its input state and invoked with this item scope as its
        // receiver.
        item { SettingsNameInputItem(nameInput)(this) }
        item { DashboardSettingsTabDescriptionItem(descInput)(this) }
        item { WhatsappFieldItem(whatsappInput) }
        item { StreetFieldItem(streetInput) }
        item { BrandCardItem(brandColor) }
        // The colour is stored as typed, with no check here. StoreDashboardScreen falls back to
        // the theme primary when a saved value does not parse.
        item { DashboardTextField("لون المتجر", colorInput.value, { colorInput.value = it }, "#RRGGBB") }
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("مفتوح الآن", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                Switch(checked = isOpenNow.value, onCheckedChange = { isOpenNow.value = it })
            }
        }
        // This item gets the hours map together with every input state; it is called with the same
        // holders the save item receives.
        item {
            DashboardSettingsItem(weekDays, brandColor, workingHours, viewModel, nameInput, descInput, whatsappInput,
                streetInput, colorInput, logoUrl, coverUrl, isOpenNow)
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("شعار المتجر", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // While an upload runs the box ignores taps. When a logo exists a tap previews
                    // it; otherwise the tap opens the gallery prompt aimed at the logo.
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                            .border(1.dp, brandColor.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                            .clickable(enabled = !isUploadingLogo.value) {
                                if (logoUrl.value.isNotBlank()) previewUrl.value = logoUrl.value
                                else { showGalleryRationale.value = true; rationaleTarget.value = "logo" }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The upload spinner takes priority over the image, and the emoji shows
                        // only when there is no logo URL.
                        when {
                            isUploadingLogo.value -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            logoUrl.value.isNotBlank() -> AsyncImage(model = logoUrl.value, contentDescription = "شعار المتجر",
                                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            else -> Text("🏪", fontSize = 26.sp)
                        }
                    }
                    Column {
                        // This button skips the prompt and opens the picker directly for the logo.
                        TextButton(onClick = { pick("logo") }, enabled = !isUploadingLogo.value) {
                            Text("تغيير الشعار", color = brandColor)
                        }
                        // Delete is offered only while a logo URL is set, and it opens the
                        // confirmation dialog rather than deleting at once.
                        if (logoUrl.value.isNotBlank()) {
                            TextButton(onClick = { confirmDeleteTarget.value = "logo" }) {
                                Text("✕ حذف الشعار", color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
        }
        // The cover item receives the same dialog states, so its taps open the preview, prompt and
        // delete dialogs declared below this list.
        item {
            with(DashboardSettingsTabCoverItem(coverUrl, isUploadingCover, previewUrl, showGalleryRationale,
                rationaleTarget, confirmDeleteTarget)) { Content() }
        }
        item {
            TextButton(onClick = { pick("cover") }, enabled = !isUploadingCover.value) {
                Text("تغيير الغلاف", color = brandColor)
            }
        }
        // The currency item works from the store and view model, not from a local state, so the
        // save item does not carry it.
        item { CurrencySettingsItem(store, viewModel)(this) }
        // The save item reads the current value of every shared state when it saves, and isSaving
        // is its own busy flag.
        item {
            DashboardSettingsTabSaveItem(brandColor, workingHours, store, viewModel, nameInput, descInput, whatsappInput,
                streetInput, colorInput, logoUrl, coverUrl, isOpenNow, isSaving)(this)
        }
    }

    // The preview stays open while previewUrl is non-blank; dismissing it resets the URL to "".
    if (previewUrl.value.isNotBlank()) {
        ImagePreviewDialog(imageUrl = previewUrl.value, onDismiss = { previewUrl.value = "" })
    }
    if (showGalleryRationale.value) {
        // Confirming closes the prompt and launches the picker with the same target, so the picked
        // image replaces the image the prompt named.
        AlertDialog(
            onDismissRequest = { showGalleryRationale.value = false },
            title = { Text(if (rationaleTarget.value == "logo") "شعار المتجر" else "صورة الغلاف") },
            text = { Text("اختر صورة من معرض الصور لرفعها.") },
            confirmButton = {
                TextButton(onClick = { showGalleryRationale.value = false; pick(rationaleTarget.value) }) {
                    Text("فتح المعرض")
                }
            },
            dismissButton = { TextButton(onClick = { showGalleryRationale.value = false }) { Text("إلغاء") } }
        )
    }
    if (confirmDeleteTarget.value.isNotBlank()) {
        // Anything other than "logo" is treated as the cover here.
        val isLogo = confirmDeleteTarget.value == "logo"
        AlertDialog(
            onDismissRequest = { confirmDeleteTarget.value = "" },
            title = { Text(if (isLogo) "حذف الشعار؟" else "حذف صورة الغلاف؟") },
            confirmButton = {
                TextButton(onClick = {
                    if (isLogo) { viewModel.deleteLogo(); logoUrl.value = "" }
                    else { viewModel.deleteCover(); coverUrl.value = "" }
                    confirmDeleteTarget.value = ""
                }) { Text("تأكيد الحذف", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { confirmDeleteTarget.value = "" }) { Text("إلغاء") } }
        )
    }
}
