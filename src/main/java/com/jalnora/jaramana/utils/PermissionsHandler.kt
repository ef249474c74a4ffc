/*
 * Asks for the notification permission once, on first launch. On Android 13 and later, a launcher
 * started by a one-time effect receives the user's answer. A grant saves the asked flag and
 * reports true. A denial that may still be explained reports false without saving the flag. A
 * denial with no rationale opens a dialog, and every way of closing that dialog saves the flag and
 * reports false. Older versions skip the request, save the flag and report true.
 */
package com.jalnora.jaramana.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import com.jalnora.jaramana.data.local.PreferencesManager
import kotlinx.coroutines.launch

@Composable
fun RequestPermissionsOnFirstLaunch(
    prefs: PreferencesManager,
    onPermissionsResult: (granted: Boolean) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showSettingsDialog by remember { mutableStateOf(false) }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                scope.launch {
                    prefs.setPermissionsAsked()
                }
            } else {
                // A context that is not an Activity counts as no rationale, so any denial then
                // leads to the settings dialog.
                val shouldShowRationale = if (context is Activity) {
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                } else false

                // Permanently denied: only the system settings can grant it now. The flag is saved
                // and the result reported when the settings dialog closes (MainActivity leaves this
                // composable, dialog included, as soon as the flag is saved).
                if (!shouldShowRationale) {
                    showSettingsDialog = true
                    // Returning here skips the result call below, so the result is reported once,
                    // by closeSettingsDialog.
                    return@rememberLauncherForActivityResult
                }
            }
            // On a denial where a rationale can still be shown, the flag stays unsaved and false
            // is reported at once.
            onPermissionsResult(granted)
        }

        // Keyed on Unit, the request runs once when this enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    } else {
        // Below API 33 no runtime request exists, so the flag is saved first and then true is
        // reported.
        LaunchedEffect(Unit) {
            prefs.setPermissionsAsked()
            onPermissionsResult(true)
        }
    }

    // Dismissing, cancelling and the settings button all end here, so each one hides the dialog,
    // saves the flag and reports false.
    val closeSettingsDialog = {
        showSettingsDialog = false
        scope.launch {
            prefs.setPermissionsAsked()
            onPermissionsResult(false)
        }
    }
    if (showSettingsDialog) {
        AlertDialog(
            onDismissRequest = { closeSettingsDialog() },
            title = { Text("إذن الإشعارات مطلوب") },
            text = {
                Text(
                    "لقد قمت برفض إذن الإشعارات. لكي يتمكن التطبيق من إرسال تنبيهات حساسة وفعالة لك، يجب منح الإذن يدوياً من إعدادات الهاتف.\n\n" +
                    "يرجى الضغط على 'الإعدادات'، ثم إذن الإشعارات، واختيار 'السماح'."
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        closeSettingsDialog()
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:${context.packageName}")
                        )
                        context.startActivity(intent)
                    }
                ) {
                    Text("الإعدادات")
                }
            },
            dismissButton = {
                TextButton(onClick = { closeSettingsDialog() }) {
                    Text("إلغاء")
                }
            }
        )
    }
}
