/*
 * Lets the user pick a region of an image and saves that region as a JPEG file. A LaunchedEffect
 * decodes the URI into a downsampled bitmap and turns it upright using its EXIF orientation.
 * Gestures and the control buttons update the zoom, pan, rotation and flip state, which drives a
 * graphicsLayer preview under a dimmed overlay that shows the crop window from calcCropRect. On
 * confirm, the same calcCropRect window is passed to cropBitmap, which undoes the preview
 * transforms to find bitmap pixels. The result is then capped at 1920 px per edge, written to the
 * cache directory and handed to onConfirm as a file URI. The container size recorded by
 * onSizeChanged is read by both the overlay and the confirm handler, so the saved crop matches the
 * window drawn on screen.
 */
package com.jalnora.jaramana.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flip
import androidx.compose.material.icons.filled.RotateLeft
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jalnora.jaramana.R
import com.jalnora.jaramana.ui.theme.TeaGold
import java.io.File
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * In-app crop/resize dialog. Loads [imageUri] as a bitmap, displays it in a
 * zoom+pan gesture view with a fixed crop window, and on confirm writes the
 * cropped image as a JPEG to app cache and returns its URI.
 *
 * @param aspectRatio crop window aspect ratio (width/height). null = free-form.
 *   Defaults to 1f (square).
 */
@Composable
fun ImageCropDialog(
    imageUri: Uri,
    aspectRatio: Float?       = 1f,
    onConfirm: (Uri) -> Unit,
    onDismiss: () -> Unit,
) {
    // Used for contentResolver reads while decoding and for cacheDir when the result is written.
    val context = LocalContext.current

    // Transform state (screen-space)
    var zoom      by remember { mutableFloatStateOf(1f) }
    // Raw gesture pan in screen pixels, with no bounds. graphicsLayer applies it last, and
    // screenToBitmap removes it first.
    var panX      by remember { mutableFloatStateOf(0f) }
    var panY      by remember { mutableFloatStateOf(0f) }
    // Degrees, kept in 0, 90, 180 or 270 by the rotate buttons' modulo arithmetic; the two-corner
    // mapping in cropBitmap relies on quarter turns.
    var rotation  by remember { mutableIntStateOf(0) }
    // Horizontal mirror, shown as a negative scaleX and then baked into the pixels of the cropped
    // result.
    var isFlipped by remember { mutableStateOf(false) }

    // Bitmap + container size
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    // Null while decoding is in progress or after it fails; together with loadError it picks
    // between the error text, the spinner and the image.
    var bitmap        by remember { mutableStateOf<Bitmap?>(null) }
    var loadError     by remember { mutableStateOf(false) }
    // Swaps the confirm button for a spinner; it is set before the crop-and-write work and cleared
    // after it.
    var isProcessing  by remember { mutableStateOf(false) }

    // Decode bitmap once per URI
    LaunchedEffect(imageUri) {
        // Any exception in the three stream reads or in createBitmap sets loadError, so the canvas
        // shows the failure text instead of a spinner forever.
        try {
            // First pass: read bounds only
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated; use closes the stream.
            context.contentResolver.openInputStream(imageUri)?.use {
                BitmapFactory.decodeStream(it, null, opts)
            }
            // Power-of-two sample size keeping the longest edge around maxDim
            val maxDim = 2048
            // Integer division, so images under 2048 px on the long edge get scale 0 and sample 1.
            // For example, 6000 px gives 2 and sample 2 (3000 px), 9000 px gives 4 and sample 4
            // (2250 px), and 3000 px gives 1, which keeps all 3000 px.
            val scale = maxOf(opts.outWidth, opts.outHeight) / maxDim
            // highestOneBit rounds down to a power of two, so any source of 2048 px or more ends
            // up with a long edge from 2048 up to under 4096 px.
            val sample = if (scale >= 1) Integer.highestOneBit(scale) else 1
            // Second pass: decode full (sampled) bitmap
            val decoded = context.contentResolver.openInputStream(imageUri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                    inSampleSize = sample
                })
            }
            // Null covers both an unopenable URI and data BitmapFactory cannot decode.
            if (decoded == null) {
                loadError = true; return@LaunchedEffect
            }
            // Read EXIF orientation; fall back to normal if it can't be read
            val orientation = try {
                context.contentResolver.openInputStream(imageUri)?.use {
                    ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                } ?: ExifInterface.ORIENTATION_NORMAL
            } catch (e: Exception) {
                ExifInterface.ORIENTATION_NORMAL
            }
            // Apply EXIF rotation/mirroring so the bitmap is upright
            val m = Matrix()
            // Only these five values change the matrix; transpose, transverse and unknown values
            // leave it identity, and the bitmap is used as decoded.
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.preScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180      -> m.postRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL   -> m.preScale(1f, -1f)
                ExifInterface.ORIENTATION_ROTATE_90       -> m.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_270      -> m.postRotate(270f)
            }
            // createBitmap can hand back the same instance, so the decoded bitmap is recycled only
            // when a new one was made.
            bitmap = if (!m.isIdentity) {
                val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, m, true)
                if (rotated != decoded) decoded.recycle()
                rotated
            } else decoded
        } catch (e: Exception) {
            loadError = true
        }
    }

    // Taps outside do not close the dialog, but a dismiss request still calls onDismiss. Turning
    // off the platform width lets the black Column fill the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties       = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .statusBarsPadding()
        ) {
            // ── Top bar ──────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Closes without resetting any state and without calling onConfirm.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, stringResource(R.string.action_cancel), tint = Color.White)
                }
                Spacer(Modifier.weight(1f))
                // The spinner replaces the confirm button, so it cannot be pressed again while
                // isProcessing is true.
                if (isProcessing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Does nothing until the bitmap has loaded. The crop window comes from
                    // containerSize, the same size the overlay Canvas fills, and fitScale repeats
                    // the ContentScale.Fit factor so cropBitmap can invert the preview exactly.
                    TextButton(onClick = {
                        val bm = bitmap ?: return@TextButton
                        isProcessing = true
                        val cropRect = calcCropRect(
                            containerSize.width.toFloat(),
                            containerSize.height.toFloat(),
                            aspectRatio,
                        )
                        val result = cropBitmap(
                            bm         = bm,
                            bmW        = bm.width.toFloat(),
                            bmH        = bm.height.toFloat(),
                            cW         = containerSize.width.toFloat(),
                            cH         = containerSize.height.toFloat(),
                            fitScale   = min(
                                containerSize.width.toFloat()  / bm.width,
                                containerSize.height.toFloat() / bm.height,
                            ),
                            zoom       = zoom,
                            panX       = panX,
                            panY       = panY,
                            rotation   = rotation,
                            isFlipped  = isFlipped,
                            cropRect   = cropRect,
                        )
                        if (result != null) {
                            // If scaling, writing or compressing throws, the crop is recycled and
                            // onConfirm is not called; isProcessing is still reset afterwards.
                            try {
                                // The millisecond timestamp gives each confirm its own file name
                                // in the cache directory; nothing here deletes earlier files.
                                val outFile = File(context.cacheDir, "processed_banner_${System.currentTimeMillis()}.jpg")
                                val maxEdge = 1920
                                // The aspect ratio is kept by using the smaller ratio, e.g.
                                // 3000×2000 gives min(0.64, 0.96) = 0.64, which makes it
                                // 1920×1280.
                                val scaled = if (result.width > maxEdge || result.height > maxEdge) {
                                    val ratio = min(maxEdge.toFloat() / result.width, maxEdge.toFloat() / result.height)
                                    val w = (result.width * ratio).toInt()
                                    val h = (result.height * ratio).toInt()
                                    // createScaledBitmap may return its input, so result is
                                    // recycled here only when a distinct bitmap came back.
                                    Bitmap.createScaledBitmap(result, w, h, true).also {
                                        if (result != it) result.recycle()
                                    }
                                } else result
                                // JPEG at quality 85; any transparency is lost in JPEG output.
                                outFile.outputStream().use { out ->
                                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
                                }
                                // Both bitmaps are released before the callback, which receives
                                // only the file URI and never a bitmap.
                                if (scaled != result) scaled.recycle()
                                result.recycle()
                                onConfirm(Uri.fromFile(outFile))
                            } catch (_: Exception) {
                                result.recycle()
                            }
                        }
                        isProcessing = false
                    }) {
                        // Confirm label in the theme gold, set apart from the white icons.
                        Text(
                            stringResource(R.string.action_confirm),
                            color      = TeaGold,
                            fontWeight = FontWeight.Bold,
                            fontSize   = 16.sp,
                        )
                    }
                }
            }

            // ── Crop canvas ───────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onSizeChanged { containerSize = it }
                    .pointerInput(Unit) {
                        // The gesture's centroid and rotation are ignored, so rotation comes only
                        // from the buttons. Zoom is clamped to 1–8, e.g. zoom 6 pinched by 2 gives
                        // 8. Pan is added in screen pixels at any zoom.
                        detectTransformGestures { _, pan, gestureZoom, _ ->
                            zoom  = (zoom * gestureZoom).coerceIn(1f, 8f)
                            panX += pan.x
                            panY += pan.y
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // Copied to a local val so the null check smart-casts; a delegated state property
                // cannot be smart-cast.
                val bm = bitmap
                if (loadError) {
                    Text(
                        "Failed to load image",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                    )
                } else if (bm == null) {
                    CircularProgressIndicator(color = Color.White)
                } else {
                    // Scale so the image fits the container at zoom=1
                    val fitScale = min(
                        containerSize.width.toFloat()  / bm.width,
                        containerSize.height.toFloat() / bm.height,
                    )

                    // ── Image layer ──────────────────────────────────────────
                    Image(
                        bitmap             = bm.asImageBitmap(),
                        contentDescription = null,
                        contentScale       = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // graphicsLayer scales and rotates around the layer centre by
                                // default, then translates. screenToBitmap undoes the same steps
                                // in reverse order.
                                scaleX      = (if (isFlipped) -1f else 1f) * zoom
                                scaleY      = zoom
                                // A positive rotationZ turns the image clockwise on screen.
                                rotationZ   = rotation.toFloat()
                                translationX = panX
                                translationY = panY
                            },
                    )

                    // ── Dark overlay + crop border drawn on Canvas ──────────
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // This Canvas fills the same Box whose size feeds containerSize, so this
                        // window equals the one cropped on confirm.
                        val cropRect = calcCropRect(size.width, size.height, aspectRatio)
                        val dim = Color.Black.copy(alpha = 0.65f)

                        // Dim the four strips outside the crop window
                        drawRect(dim, Offset.Zero,
                            androidx.compose.ui.geometry.Size(size.width, cropRect.top))
                        // The top and bottom strips span the full width, and the side strips span
                        // only the crop height, so no area is dimmed twice.
                        drawRect(dim, Offset(0f, cropRect.bottom),
                            androidx.compose.ui.geometry.Size(size.width, size.height - cropRect.bottom))
                        drawRect(dim, Offset(0f, cropRect.top),
                            androidx.compose.ui.geometry.Size(cropRect.left, cropRect.height))
                        drawRect(dim, Offset(cropRect.right, cropRect.top),
                            androidx.compose.ui.geometry.Size(size.width - cropRect.right, cropRect.height))

                        // Crop-window border
                        drawRect(
                            color   = Color.White.copy(alpha = 0.9f),
                            topLeft = cropRect.topLeft,
                            size    = androidx.compose.ui.geometry.Size(cropRect.width, cropRect.height),
                            style   = Stroke(width = 2.dp.toPx()),
                        )

                        // Corner tick marks (L-shaped)
                        val tickLen = 20.dp.toPx()
                        // Stroke width of the tick marks, a bit thicker than the 2 dp border so
                        // the corners stand out.
                        val s = 2.5.dp.toPx()
                        val tc = Color.White
                        val cl = cropRect.left; val ct = cropRect.top
                        val cr = cropRect.right; val cb = cropRect.bottom
                        // Each corner gets two strokes of tickLen that meet at the corner point,
                        // one vertical and one horizontal, making an L.
                        drawLine(tc, Offset(cl, ct + tickLen), Offset(cl, ct), strokeWidth = s)
                        drawLine(tc, Offset(cl, ct), Offset(cl + tickLen, ct), strokeWidth = s)
                        drawLine(tc, Offset(cr, ct + tickLen), Offset(cr, ct), strokeWidth = s)
                        drawLine(tc, Offset(cr, ct), Offset(cr - tickLen, ct), strokeWidth = s)
                        drawLine(tc, Offset(cl, cb - tickLen), Offset(cl, cb), strokeWidth = s)
                        drawLine(tc, Offset(cl, cb), Offset(cl + tickLen, cb), strokeWidth = s)
                        drawLine(tc, Offset(cr, cb - tickLen), Offset(cr, cb), strokeWidth = s)
                        drawLine(tc, Offset(cr, cb), Offset(cr - tickLen, cb), strokeWidth = s)
                    }

                    // ── Zoom level badge ─────────────────────────────────────
                    if (zoom > 1.05f) {
                        // Shown only above 1.05 so a zoom just over 1 shows no badge.
                        // String.format uses the default locale, so the decimal separator follows
                        // the device.
                        Text(
                            "×${"%.1f".format(zoom)}",
                            color    = Color.White.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(8.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color.Black.copy(alpha = 0.45f))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }

                    // ── Flip preview label ───────────────────────────────────
                    if (isFlipped) {
                        // A fixed English label that shows while the mirror is on.
                        Text(
                            "FLIPPED",
                            color    = Color.White.copy(alpha = 0.6f),
                            fontSize = 10.sp,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
                        )
                    }
                }
            }

            // ── Control bar ──────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .navigationBarsPadding(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                // The added 360 keeps the value non-negative, because Kotlin's % keeps the sign of
                // the dividend: 0 becomes 270 instead of -90.
                CropControlButton(
                    icon  = Icons.Default.RotateLeft,
                    label = "Left",
                ) { rotation = (rotation - 90 + 360) % 360 }

                // 270 wraps to 0.
                CropControlButton(
                    icon  = Icons.Default.RotateRight,
                    label = "Right",
                ) { rotation = (rotation + 90) % 360 }

                // The tint turns gold while the mirror is on, so the button also shows the flip
                // state.
                CropControlButton(
                    icon  = Icons.Default.Flip,
                    label = "Flip",
                    tint  = if (isFlipped) TeaGold else MaterialTheme.colorScheme.onSurface,
                ) { isFlipped = !isFlipped }

                CropControlButton(
                    icon  = Icons.Default.ZoomOutMap,
                    label = "Reset",
                ) {
                    // Restores all five transform values to their initial state, which shows the
                    // image fitted, centred, upright and unmirrored.
                    zoom = 1f; panX = 0f; panY = 0f; rotation = 0; isFlipped = false
                }
            }
        }
    }
}

/**
 * A 52 dp filled icon button on a translucent gold container. The label is used only as the
 * content description and is never shown as text, and tint colours the icon.
 */
@Composable
private fun CropControlButton(
    icon:    ImageVector,
    label:   String,
    tint:    Color = TeaGold,
    onClick: () -> Unit,
) {
    FilledIconButton(
        onClick  = onClick,
        colors   = IconButtonDefaults.filledIconButtonColors(
            containerColor = TeaGold.copy(alpha = 0.18f),
            contentColor   = tint,
        ),
        modifier = Modifier.size(52.dp),
    ) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(24.dp))
    }
}

// ── Crop math ────────────────────────────────────────────────────────────────

/** Returns the crop-window rectangle inside a canvas of [cW]×[cH]. */
internal fun calcCropRect(cW: Float, cH: Float, aspectRatio: Float?): Rect {
    // The crop window is inset by 6% on each side. For example, a 1000×1500 canvas with ratio 1
    // has room for 880×1320; since 1 ≥ 880/1320, the window is width-bound at 880×880, with left
    // 60 and top 310.
    val margin = 0.06f
    val maxW = cW * (1f - margin * 2f)
    val maxH = cH * (1f - margin * 2f)
    // A ratio wider than the available box fills maxW and derives the height; a narrower one fills
    // maxH and derives the width. Null uses the whole inset area.
    val (cw, ch) = if (aspectRatio != null) {
        if (aspectRatio >= maxW / maxH) maxW to maxW / aspectRatio
        else                            maxH * aspectRatio to maxH
    } else maxW to maxH
    // Centres the window in the canvas.
    val left = (cW - cw) / 2f
    val top  = (cH - ch) / 2f
    return Rect(left, top, left + cw, top + ch)
}

/**
 * Maps the crop-window rectangle from screen pixels back to bitmap pixels,
 * then creates a new cropped bitmap from [bm].
 *
 * Reverse the graphicsLayer transforms in order:
 *   1. Undo translation  (screen → translation-adjusted)
 *   2. Undo rotation     (around canvas centre)
 *   3. Undo zoom + flip  (around canvas centre)
 *   4. Undo Fit scale    (→ bitmap pixels)
 */
internal fun cropBitmap(
    bm: Bitmap,
    bmW: Float, bmH: Float,
    cW: Float, cH: Float,
    fitScale: Float,
    zoom: Float, panX: Float, panY: Float,
    rotation: Int, isFlipped: Boolean,
    cropRect: Rect,
): Bitmap? {
    // Any exception, including an invalid createBitmap region, returns null, and the confirm
    // handler then writes nothing.
    return try {
        // Bitmap pixel dimensions, used for the Fit offsets and for clamping the crop region.
        val w = bm.width.toFloat()
        val h = bm.height.toFloat()

        // Maps a single screen-space point back to bitmap pixels
        fun screenToBitmap(screenX: Float, screenY: Float): Pair<Float, Float> {
            // Translation is undone first because graphicsLayer applies it last.
            val ax = screenX - panX
            val ay = screenY - panY
            // The negative angle reverses the clockwise preview rotation, applied with the
            // standard 2D rotation about the canvas centre.
            val rad = Math.toRadians(-rotation.toDouble())
            val cosR = cos(rad).toFloat()
            val sinR = sin(rad).toFloat()
            val cxC = cW / 2f
            val cyC = cH / 2f
            val bx = (ax - cxC) * cosR - (ay - cyC) * sinR + cxC
            val bby = (ax - cxC) * sinR + (ay - cyC) * cosR + cyC
            // Dividing by the signed x scale undoes zoom and mirror in one step.
            val effScaleX = (if (isFlipped) -1f else 1f) * zoom
            val effScaleY = zoom
            val cx = (bx - cxC) / effScaleX + cxC
            val cy = (bby - cyC) / effScaleY + cyC
            // Offsets of the fitted image in the container. For example, a 2000×1000 bitmap in a
            // 1000×1500 canvas has fitScale 0.5, imgLeft 0 and imgTop 500, so screen (500, 750)
            // maps to bitmap (1000, 500).
            val imgLeft = (cW - w * fitScale) / 2f
            val imgTop  = (cH - h * fitScale) / 2f
            return Pair((cx - imgLeft) / fitScale, (cy - imgTop) / fitScale)
        }

        // Two opposite corners are enough, because a quarter turn keeps an axis-aligned rectangle
        // axis-aligned.
        val (ax, ay) = screenToBitmap(cropRect.left,  cropRect.top)
        val (bx, by) = screenToBitmap(cropRect.right, cropRect.bottom)
        // A rotate or flip swaps the mapped corners, so each edge is the smaller or larger value.
        val srcLeft = min(ax, bx); val srcRight = maxOf(ax, bx)
        val srcTop = min(ay, by); val srcBottom = maxOf(ay, by)
        // The region is clipped to the image, so a window that overhangs the image gives a smaller
        // crop whose aspect can differ. If the window lies fully past the right or bottom edge, w
        // - x is 0, coerceIn throws, and the catch returns null.
        val x = srcLeft.coerceIn(0f, w)
        val y = srcTop.coerceIn(0f, h)
        val cw = (srcRight - x).coerceIn(1f, w - x)
        val ch = (srcBottom - y).coerceIn(1f, h - y)
        // createBitmap may return bm itself when the region covers the whole bitmap, hence the
        // identity check before recycling below.
        val cropped = Bitmap.createBitmap(bm, x.toInt(), y.toInt(), cw.toInt(), ch.toInt())
        // Rotation and flip are then baked into the cropped pixels, so the result looks as shown.
        // preScale applies the mirror before postRotate's turn, as graphicsLayer does.
        if (rotation != 0 || isFlipped) Matrix().apply {
            if (rotation != 0) postRotate(rotation.toFloat())
            if (isFlipped) preScale(-1f, 1f)
        }.let { Bitmap.createBitmap(cropped, 0, 0, cropped.width, cropped.height, it, true) }
            .also { if (cropped !== bm) cropped.recycle() }
        else cropped
    } catch (e: Exception) {
        // A null result leaves the dialog open with no file written.
        null
    }
}
