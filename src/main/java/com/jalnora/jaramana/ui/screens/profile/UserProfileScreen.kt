/*
 * Renders an editable profile form that starts from the stored values in ProfileViewModel's state
 * and writes them back through saveProfile when the save button is pressed. Name, region and
 * street are plain local text states. The city is picked from JARAMANA_LOCATIONS in a dropdown,
 * and its state object is shared with StoreCityLabel. Tapping either the photo circle or the link
 * below it opens the system image picker. The picked image then goes to ImageCropDialog, and only
 * the cropped result is handed to saveUserPhoto, which feeds the photo shown back through
 * userPhotoUri.
 */
package com.jalnora.jaramana.ui.screens.profile

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.RoundBackButton
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.JARAMANA_LOCATIONS
import com.jalnora.jaramana.ui.components.ImageCropDialog
import com.jalnora.jaramana.ui.screens.dashboard.StoreCityLabel

@Composable
fun UserProfileScreen(
    onNavigateBack: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Holds the stored profile values; each remember key below reads from this state, so a new
    // emission of a field overwrites what the user has typed into that field.
    val state by viewModel.state.collectAsState()
    // This flow has no current value, so it starts as null; the placeholder icon shows until the
    // first emission arrives.
    val photoUri by viewModel.userPhotoUri.collectAsState(initial = null)

    // The fields start from the stored profile and follow it when the stored values arrive.
    var name   by remember(state.userName) { mutableStateOf(state.userName) }
    // Kept as a MutableState object, not a delegated var, because StoreCityLabel receives the
    // state itself and the menu items write city.value directly.
    val city   = remember(state.userCity) { mutableStateOf(state.userCity) }
    var region by remember(state.userRegion) { mutableStateOf(state.userRegion) }
    var street by remember(state.userStreet) { mutableStateOf(state.userStreet) }
    // Only the row click opens the menu; choosing an item or dismissing the menu closes it.
    var cityMenuOpen by remember { mutableStateOf(false) }

    // A picked image goes through the crop dialog; only the cropped file is kept.
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick returns a null uri, which is ignored, so any earlier pickedUri and its open
    // dialog stay as they were.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) pickedUri = uri
    }

    // The outer Box lets the crop dialog below be composed over the scrolling column rather than
    // inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The scroll modifier comes before the insets and padding, so those paddings scroll along
        // with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Header ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                RoundBackButton(onNavigateBack)
                Text("👤 ملفي الشخصي", color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            // ── Photo ──
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    .clickable { pickImage.launch("image/*") },
                contentAlignment = Alignment.Center
            ) {
                // Both null and blank values fall back to the emoji placeholder, so an empty
                // stored string never reaches AsyncImage.
                if (!photoUri.isNullOrBlank()) {
                    AsyncImage(
                        model              = photoUri,
                        contentDescription = "الصورة الشخصية",
                        modifier           = Modifier.fillMaxSize().clip(CircleShape),
                        contentScale       = ContentScale.Crop
                    )
                } else {
                    Text("👤", fontSize = 40.sp)
                }
            }
            Text(
                "📷 اختيار صورة",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { pickImage.launch("image/*") }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )

            // ── Fields ──
            OutlinedTextField(
                value = name, onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("الاسم") },
                singleLine = true,
                colors = fieldColors()
            )

            // The wrapping Box gives DropdownMenu the row as its anchor, so the menu opens at the
            // city field.
            Box(modifier = Modifier.fillMaxWidth()) {
                // The clip, the border colour at 0.25 alpha and the 16.dp padding copy the
                // unfocused look of the outlined text fields.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f), RoundedCornerShape(4.dp))
                        .clickable { cityMenuOpen = true }
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the raw city string, so an empty stored city renders as the label with
                    // nothing after the colon.
                    Text("المدينة: ${city.value}", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                    Text("▾", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                }
                // The menu lists one item per entry in JARAMANA_LOCATIONS. A click stores that
                // entry's city string and closes the menu in the same handler.
                DropdownMenu(expanded = cityMenuOpen, onDismissRequest = { cityMenuOpen = false }) {
                    JARAMANA_LOCATIONS.forEach { loc ->
                        DropdownMenuItem(
                            text = { StoreCityLabel(loc, city) },
                            onClick = { city.value = loc.city; cityMenuOpen = false }
                        )
                    }
                }
            }

            OutlinedTextField(
                value = region, onValueChange = { region = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("المنطقة") },
                singleLine = true,
                colors = fieldColors()
            )

            OutlinedTextField(
                value = street, onValueChange = { street = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("الشارع") },
                singleLine = true,
                colors = fieldColors()
            )

            Spacer(Modifier.height(8.dp))

            // Name, region and street are trimmed before saving, but the city is not, because it
            // can only hold a value taken from the location list or from the stored profile.
            Button(
                onClick = {
                    viewModel.saveProfile(name.trim(), city.value, region.trim(), street.trim(), complete = true)
                    // The screen stays open, so the save (and the token re-registration after it)
                    // is not cut short by this entry's view model being cleared.
                    Toast.makeText(context, "تم حفظ الملف الشخصي", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape    = RoundedCornerShape(14.dp),
                colors   = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text("حفظ", color = MaterialTheme.colorScheme.onPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

            // Extra bottom space so the save button can scroll clear of the screen edge.
            Spacer(Modifier.height(40.dp))
        }

        // The cropped file's URI is what is stored and shown.
        pickedUri?.let { uri ->
            ImageCropDialog(
                imageUri    = uri,
                aspectRatio = 1f,
                onConfirm   = { cropped ->
                    viewModel.saveUserPhoto(cropped.toString())
                    pickedUri = null
                },
                onDismiss   = { pickedUri = null }
            )
        }
    }
}

/**
 * Shared by the name, region and street fields. Its 0.25 alpha unfocused border matches the
 * hand-drawn border of the city row.
 */
@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor     = MaterialTheme.colorScheme.onSurface,
    unfocusedTextColor   = MaterialTheme.colorScheme.onSurface,
    cursorColor          = MaterialTheme.colorScheme.primary,
    focusedBorderColor   = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
)
