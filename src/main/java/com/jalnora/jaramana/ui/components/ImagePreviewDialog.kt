/*
 * Shows a full-screen dialog that previews an image loaded by Coil from a URL. The user can pinch
 * to zoom it and drag to pan it. Three remembered float states hold the zoom factor and the pan
 * offsets: the gesture handler writes them, and the graphics layer reads them when it draws. A
 * close label calls onDismiss, a reset label restores the starting values, and an optional edit
 * label calls onEdit.
 */
package com.jalnora.jaramana.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

@Composable
fun ImagePreviewDialog(
    imageUrl: String,
    onDismiss: () -> Unit,
    showEdit: Boolean = false,
    onEdit: (() -> Unit)? = null
) {
    // Zoom starts at 1 (no scaling) and both pan offsets at 0 pixels; remember keeps them across
    // recompositions, but they start fresh each time the dialog enters composition.
    var zoom by remember { mutableFloatStateOf(1f) }
    var panX by remember { mutableFloatStateOf(0f) }
    var panY by remember { mutableFloatStateOf(0f) }

    // Clicking outside never dismisses; with usePlatformDefaultWidth off, the dialog content can
    // fill the whole screen instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim)
                .clickable(enabled = false) { }
        ) {
            // Image with zoom
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Scaling and translation are applied at draw time, so changing zoom or
                        // pan does not re-measure the image; the pan offsets are pixels and are
                        // not multiplied by zoom.
                        scaleX = zoom; scaleY = zoom
                        translationX = panX; translationY = panY
                    }
                    .pointerInput(Unit) {
                        // Keyed on Unit, the detector starts once and reads and writes state
                        // through the delegates; rotation and centroid are ignored. Zoom is
                        // clamped, e.g. zoom 4 times gestureZoom 1.5 gives 6, kept at 5. Pan has
                        // no limit.
                        detectTransformGestures { _, pan, gestureZoom, _ ->
                            zoom = (zoom * gestureZoom).coerceIn(0.3f, 5f)
                            panX += pan.x; panY += pan.y
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription gives accessibility services no label; Fit keeps the
                // aspect ratio inside the full width.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
            }

            // Close button
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .statusBarsPadding()
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                // The whole padded box is the tap target, not only the glyph.
                Text("✕", color = MaterialTheme.colorScheme.onSurface, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }

            // Edit + Reset buttons
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .navigationBarsPadding(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The edit label appears only when the flag is set and a callback exists; tapping
                // it does not close the dialog.
                if (showEdit && onEdit != null) {
                    Box(
                        Modifier
                            .clickable { onEdit() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("✂️ تعديل", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Resets zoom and both offsets together, undoing any pinch and drag.
                Box(
                    Modifier
                        .clickable { zoom = 1f; panX = 0f; panY = 0f },
                    contentAlignment = Alignment.Center
                ) {
                    Text("إعادة تعيين", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha=0.53f), fontSize = 12.sp)
                }
            }
        }
    }
}
