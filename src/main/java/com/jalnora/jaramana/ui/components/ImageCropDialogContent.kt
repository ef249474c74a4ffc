/*
 * Shows a full-screen image crop editor that reads and writes its transform state through
 * MutableState holders handed in by the caller rather than owning it. Calling the instance as a
 * composable picks one of three screens: a load failure shows a toast and dismisses, a missing
 * bitmap or a running save shows a spinner, and otherwise the editor appears. In the editor, pinch
 * and drag gestures and the rotate and flip buttons change zoom, pan, rotation and flip, which a
 * graphics layer applies to the fitted image under a frame from calcCropRect. Saving hands the
 * same values to cropBitmap, writes the result as a JPEG in the cache directory and passes that
 * file's URI to onConfirm.
 */
package com.jalnora.jaramana.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

// =====================================================================
// محتوى نافذة قص الصورة
// =====================================================================
internal class ImageCropDialogContent(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val bitmap: Bitmap?,
    private val aspectRatio: Float?,
    private val imageUri: Uri,
    private val loadErrorState: MutableState<Boolean>,
    private val isProcessingState: MutableState<Boolean>,
    private val containerSizeState: MutableState<IntSize>,
    private val rotationState: MutableIntState,
    private val zoomState: MutableFloatState,
    private val panXState: MutableFloatState,
    private val panYState: MutableFloatState,
    private val isFlippedState: MutableState<Boolean>,
    private val onConfirm: (Uri) -> Unit,
) {
    /**
     * Each recomposition rereads the delegated state below, so a change to any holder redraws the
     * matching branch, whether it comes from a gesture, a button, the size callback or the caller.
     */
    @Composable
    operator fun invoke() {
        // loadError is only read here; the others are var delegates because buttons, gestures and
        // the size callback write back into the shared holders.
        val loadError by loadErrorState
        var isProcessing by isProcessingState
        var containerSize by containerSizeState
        var rotation by rotationState
        var zoom by zoomState
        var panX by panXState
        var panY by panYState
        var isFlipped by isFlippedState

        Box(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)) {

            // A LaunchedEffect keyed on Unit runs once while this branch stays composed, so the
            // toast shows a single time before onDismiss, and the bitmap is never looked at while
            // loadError is true.
            if (loadError) {
                // فشل التحميل — أغلق وأبلغ المستخدم
                LaunchedEffect(Unit) {
                    android.widget.Toast.makeText(context, "تعذّر تحميل الصورة — تأكد من صحة الرابط", android.widget.Toast.LENGTH_LONG).show()
                    onDismiss()
                }
            } else if (bitmap == null || isProcessing) {
                // شاشة تحميل
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // On a successful save the handler leaves isProcessing true, so this spinner
                    // takes the editor's place after onConfirm until the caller changes that
                    // state.
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp)
                }
            } else {
                // containerSize is the measured crop area below and is zero until its first
                // onSizeChanged; falling back to 1 keeps cw and ch positive for that first
                // composition, and the size callback then recomposes with real values.
                val cw = if (containerSize.width > 0) containerSize.width.toFloat() else 1f
                val ch = if (containerSize.height > 0) containerSize.height.toFloat() else 1f
                val bmW = bitmap.width.toFloat()
                val bmH = bitmap.height.toFloat()
                // rotW and rotH are the bitmap sides as seen after rotation, swapped at 90 and
                // 270. Only the reset button reads them, to pick the zoom at which the rotated,
                // fitted image covers the frame: with fitScale 0.27 and a 4000x3000 bitmap at 90
                // degrees the base is 810x1080, so a 900x900 frame gives max(900/810, 900/1080) =
                // 1.11, clamped to 0.3..5. The button for the original view sets zoom back to 1,
                // the plain fitted size. Both buttons zero the pan and keep rotation and flip.
                val rotW = if (rotation % 180 == 0) bmW else bmH
                val rotH = if (rotation % 180 == 0) bmH else bmW
                // ContentScale.Fit fits the unrotated bitmap, and graphicsLayer turns it after, so
                // the scale shown is the smaller ratio of the unrotated sides. A 1080x1600
                // container and 4000x3000 give min(0.27, 0.533) = 0.27 at any rotation.
                val fitScale = minOf(cw / bmW, ch / bmH)

                // The same rectangle is drawn as the frame by the Canvas and passed to cropBitmap,
                // so the preview and the saved image use one region.
                val cropRect = calcCropRect(cw, ch, aspectRatio)

                // إعادة ضبط عند تغيير الصورة
                LaunchedEffect(imageUri) {
                    // Keyed on imageUri, this resets every transform when the URI changes, and
                    // also each time this else branch enters composition, such as when the bitmap
                    // first arrives.
                    zoom = 1f; panX = 0f; panY = 0f; rotation = 0; isFlipped = false
                }

                // The column stacks the top bar, the crop area with weight 1 and the bottom
                // buttons; only the crop area's size feeds containerSize, so cw and ch exclude
                // both bars and the status bar padding.
                Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {

                    // ---- شريط علوي ----
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

                        // زر إغلاق (X) في أقصى اليمين بالعربي
                        Box(modifier = Modifier.size(36.dp).clip(CircleShape)
                            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.13f)).clickable { onDismiss() },
                            contentAlignment = Alignment.Center) {
                            Text("✕", color = MaterialTheme.colorScheme.error, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }

                        Text("قص الصورة", color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)

                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Each tap adds 90 degrees and wraps at 360, giving 0, 90, 180, 270
                            // and then 0 again, which is why rotation % 180 above is enough to
                            // tell when the sides swap.
                            Box(modifier = Modifier.size(36.dp).clip(CircleShape)
                                .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.13f))
                                .clickable { rotation = (rotation + 90) % 360 },
                                contentAlignment = Alignment.Center) {
                                Text("🔄", fontSize = 14.sp)
                            }
                            // Flipping only negates scaleX in the graphics layer; the icon takes
                            // the secondary color while isFlipped is true.
                            Box(modifier = Modifier.size(36.dp).clip(CircleShape)
                                .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.13f))
                                .clickable { isFlipped = !isFlipped },
                                contentAlignment = Alignment.Center) {
                                Text("↔", color = if (isFlipped) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                            }
                        }
                    }

                    // ---- منطقة القص (تمتلئ الباقي) ----
                    Box(modifier = Modifier.weight(1f).fillMaxWidth().clipToBounds()
                        .onSizeChanged { containerSize = it },
                        contentAlignment = Alignment.TopStart) {

                        // الصورة مع transforms
                        Box(modifier = Modifier.fillMaxSize()
                            .graphicsLayer {
                                // A negative scaleX mirrors the image horizontally. The layer
                                // scales and rotates around its center by default, and the
                                // translation moves it by panX and panY in container pixels, not
                                // multiplied by zoom.
                                scaleX = zoom * (if (isFlipped) -1f else 1f)
                                scaleY = zoom; translationX = panX; translationY = panY
                                rotationZ = rotation.toFloat()
                            }
                            .pointerInput(Unit) {
                                // pointerInput keyed on Unit keeps one gesture coroutine for the
                                // life of the node. It still sees current values because zoom,
                                // panX and panY read and write the state holders on every event.
                                // The gesture's centroid and rotation are ignored.
                                detectTransformGestures { _, pan, gestZoom, _ ->
                                    zoom = (zoom * gestZoom).coerceIn(0.3f, 5f)
                                    // Zoom multiplies by each pinch step and is clamped to 0.3..5,
                                    // so at 4.8 a 1.1 step gives 5 rather than 5.28. Pan deltas
                                    // are added as they come, with no limit here.
                                    panX += pan.x
                                    panY += pan.y
                                }
                            },
                            contentAlignment = Alignment.Center) {
                            // ContentScale.Fit inside a full-size box draws the bitmap centered at
                            // fitScale, before the layer's transforms act on it.
                            Image(bitmap = bitmap.asImageBitmap(), contentDescription = null,
                                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                        }

                        // Canvas للإطار وقناع التعتيم
                        val scrim = MaterialTheme.colorScheme.scrim
                        // The colors are read here because MaterialTheme is only available in
                        // composable scope and the Canvas draw lambda is not one.
                        val onSurface = MaterialTheme.colorScheme.onSurface
                        // Drawn after the image box inside the same Box, so the scrim and frame
                        // sit on top of the transformed image.
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            val scrimColor = scrim.copy(alpha = 0.55f)
                            val gridColor = onSurface.copy(alpha = 0.20f)

                            // تعتيم الأطراف خارج منطقة القص
                            drawRect(scrimColor, Offset.Zero, Size(size.width, cropRect.top))
                            // The top and bottom bands span the full width, while the left and
                            // right bands cover only the frame's height, so the four never overlap
                            // and no corner is darkened twice.
                            drawRect(scrimColor, Offset(0f, cropRect.bottom), Size(size.width, size.height - cropRect.bottom))
                            drawRect(scrimColor, Offset(0f, cropRect.top), Size(cropRect.left, cropRect.height))
                            drawRect(scrimColor, Offset(cropRect.right, cropRect.top), Size(size.width - cropRect.right, cropRect.height))

                            // خطوط شبكة 3×3
                            val stroke = 1f
                            // The grid splits the frame into thirds: a frame with left 40 and
                            // width 900 puts the vertical lines at x 340 and 640.
                            val cx1 = cropRect.left + cropRect.width / 3f
                            val cx2 = cropRect.left + 2f * cropRect.width / 3f
                            drawLine(gridColor, Offset(cx1, cropRect.top), Offset(cx1, cropRect.bottom), stroke)
                            drawLine(gridColor, Offset(cx2, cropRect.top), Offset(cx2, cropRect.bottom), stroke)
                            val cy1 = cropRect.top + cropRect.height / 3f
                            val cy2 = cropRect.top + 2f * cropRect.height / 3f
                            drawLine(gridColor, Offset(cropRect.left, cy1), Offset(cropRect.right, cy1), stroke)
                            drawLine(gridColor, Offset(cropRect.left, cy2), Offset(cropRect.right, cy2), stroke)

                            // إطار الاقتصاص
                            drawRect(onSurface, cropRect.topLeft, cropRect.size, style = Stroke(2f))
                        }
                    }

                    // ---- شريط الأزرار السفلي ----
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .padding(bottom = 40.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // زر إلغاء (OutlinedButton — حدود حمراء فقط)
                        OutlinedButton(
                            onClick = { onDismiss() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                            border = ButtonDefaults.outlinedButtonBorder(enabled = true)
                                .copy(brush = SolidColor(MaterialTheme.colorScheme.error.copy(alpha = 0.5f))),
                        ) { Text("إلغاء") }

                        // زر إعادة ضبط (OutlinedButton)
                        OutlinedButton(
                            onClick = {
                                val baseW = rotW * fitScale
                                val baseH = rotH * fitScale
                                val fW = cropRect.width / baseW
                                val fH = cropRect.height / baseH
                                zoom = maxOf(fW, fH).coerceIn(0.3f, 5f)
                                panX = 0f; panY = 0f
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.secondary),
                            border = ButtonDefaults.outlinedButtonBorder(enabled = true)
                                .copy(brush = SolidColor(MaterialTheme.colorScheme.secondary.copy(alpha = 0.5f))),
                        ) { Text("إعادة ضبط") }

                        // زر أصلي (OutlinedButton)
                        OutlinedButton(
                            onClick = { zoom = 1f; panX = 0f; panY = 0f },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
                            border = ButtonDefaults.outlinedButtonBorder(enabled = true)
                                .copy(brush = SolidColor(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.27f))),
                        ) { Text("الأصلي") }

                        // زر حفظ (Solid Primary)
                        Button(
                            onClick = {
                                isProcessing = true
                                val cropped = cropBitmap(bitmap, bmW, bmH, cw, ch, fitScale,
                                    zoom, panX, panY, rotation, isFlipped, cropRect)
                                if (cropped != null) {
                                    // The save runs synchronously inside the click. cropBitmap
                                    // gets the bitmap, the measured and fit sizes, and the current
                                    // zoom, pan, rotation, flip and frame, and a null result takes
                                    // the else branch below.
                                    try {
                                        // The millisecond timestamp gives each save its own file
                                        // name in the app cache directory.
                                        val file = File(context.cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
                                        // use closes the stream even if compress throws; JPEG at
                                        // quality 90 keeps no alpha channel.
                                        file.outputStream().use { out ->
                                            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)
                                        }
                                        // The cropped bitmap is recycled as soon as it is written,
                                        // so after this point only the file is used.
                                        cropped.recycle()
                                        // Uri.fromFile gives a file-scheme URI that points into
                                        // the cache directory.
                                        val uri = Uri.fromFile(file)
                                        onConfirm(uri)
                                    } catch (e: Exception) {
                                        // Any exception while writing shows a short toast and
                                        // clears isProcessing, so the editor stays usable for
                                        // another attempt.
                                        android.widget.Toast.makeText(context, "تعذّر حفظ الصورة", android.widget.Toast.LENGTH_SHORT).show()
                                        isProcessing = false
                                    }
                                } else {
                                    // A null result from cropBitmap gets its own toast and clears
                                    // isProcessing in the same way as the exception path.
                                    android.widget.Toast.makeText(context, "تعذّر قص الصورة", android.widget.Toast.LENGTH_SHORT).show()
                                    isProcessing = false
                                }
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary),
                        ) { Text("حفظ") }
                    }
                }
            }

        }
    }
}
