package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.RoundBackButton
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalnora.jaramana.data.model.JARAMANA_LOCATIONS
import com.jalnora.jaramana.ui.theme.ThemeColors

@Composable
fun StoreRequestScreen(
    onNavigateBack: () -> Unit,
    viewModel: StoreRequestViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()

    var name        by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var phone       by remember { mutableStateOf("") }
    var whatsapp    by remember { mutableStateOf("") }
    val city        = remember { mutableStateOf(JARAMANA_LOCATIONS.first().city) }
    var region      by remember { mutableStateOf("") }
    var street      by remember { mutableStateOf("") }
    var username    by remember { mutableStateOf("") }
    var password    by remember { mutableStateOf("") }
    var cityMenuOpen by remember { mutableStateOf(false) }

    val enabled = !state.isLoading

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ── Header ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                RoundBackButton(onNavigateBack)
                Text("✨ فتح متجر جديد", color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            if (state.success) {
                // ── Sent ──
                Spacer(Modifier.height(40.dp))
                Text("✅", fontSize = 56.sp)
                Text("تم إرسال طلبك بنجاح", color = ThemeColors.success,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("ستتم مراجعة الطلب والتواصل معك عبر واتساب",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                    textAlign = TextAlign.Center)
                Button(
                    onClick = onNavigateBack,
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape    = RoundedCornerShape(14.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("العودة", color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Text("الحقول المعلّمة بـ * إلزامية", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp)

                RequestField(enabled, "اسم المتجر *", name, { name = it })
                RequestField(enabled, "وصف المتجر", description, { description = it }, singleLine = false)
                RequestField(enabled, "رقم الهاتف", phone, { phone = it }, KeyboardType.Phone)
                RequestField(enabled, "رقم واتساب *", whatsapp, { whatsapp = it }, KeyboardType.Phone)

                // City picker over JARAMANA_LOCATIONS
                Box(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f), RoundedCornerShape(4.dp))
                            .clickable(enabled = !state.isLoading) { cityMenuOpen = true }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("المدينة: ${city.value}", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        Text("▾", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                    }
                    DropdownMenu(expanded = cityMenuOpen, onDismissRequest = { cityMenuOpen = false }) {
                        JARAMANA_LOCATIONS.forEach { loc ->
                            DropdownMenuItem(
                                text = { StoreCityLabel(loc, city) },
                                onClick = { city.value = loc.city; cityMenuOpen = false }
                            )
                        }
                    }
                }

                RequestField(enabled, "المنطقة", region, { region = it })
                RequestField(enabled, "الشارع", street, { street = it })
                RequestField(enabled, "اسم المستخدم *", username, { username = it })
                RequestField(enabled, "كلمة المرور *", password, { password = it }, isPassword = true)

                state.error?.let { error ->
                    Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }

                Button(
                    onClick = {
                        viewModel.submitRequest(name, description, phone, whatsapp, city.value,
                            region, street, username, password)
                    },
                    enabled  = !state.isLoading,
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape    = RoundedCornerShape(14.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    if (state.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp).semantics { contentDescription = "جارٍ الإرسال" },
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("إرسال الطلب", color = MaterialTheme.colorScheme.onPrimary,
                            fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Spacer(Modifier.height(40.dp))
        }
    }
}

// One form field; a label ending in " *" marks a required one.
@Composable
private fun RequestField(
    enabled: Boolean, label: String, value: String, onValue: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text, isPassword: Boolean = false,
    singleLine: Boolean = true
) {
    OutlinedTextField(
        value = value, onValueChange = onValue,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = singleLine,
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor     = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor   = MaterialTheme.colorScheme.onSurface,
            cursorColor          = MaterialTheme.colorScheme.primary,
            focusedBorderColor   = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
        )
    )
}
