/*
 * Draws the cover-photo slot of the dashboard settings list as one lazy-list item. All state comes
 * in as MutableState holders, so the caller owns it and sees every change the item makes. The
 * frame picks one of three looks: upload in progress, the current cover image, or an empty upload
 * prompt. Taps only write to the shared holders: they set a preview URL, raise the gallery
 * rationale flag with its target, or set the delete-confirm target, leaving the actual work to
 * whoever observes those values.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Reading these holders during composition subscribes the item to them, so it recomposes when any
 * of them changes; the constructor takes no defaults, so every holder must be supplied.
 */
internal class DashboardSettingsTabCoverItem(
    private val coverUrl: MutableState<String>,
    private val isUploadingCover: MutableState<Boolean>,
    private val coverPreviewUrl: MutableState<String>,
    private val showGalleryRationale: MutableState<Boolean>,
    private val rationaleTarget: MutableState<String>,
    private val confirmDeleteTarget: MutableState<String>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy-list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The border turns to the secondary colour while uploading and to a faint onSurface tint
        // otherwise, which matches the progress indicator drawn inside.
        val coverPhotoBorderColor = if (isUploadingCover.value) {
            MaterialTheme.colorScheme.secondary
        } else {
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.19f)
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "صورة الغلاف",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                textAlign = TextAlign.End,
            )

            // The width fills the row and aspectRatio derives the height, so 356dp wide gives
            // about 200dp tall; clip comes before background so the fill keeps the 14dp rounded
            // corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
                    .aspectRatio(1.78f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                    .border(1.dp, coverPhotoBorderColor, RoundedCornerShape(14.dp))
                    .clickable(enabled = !isUploadingCover.value) {
                        // Preview an existing cover, otherwise ask for gallery access to pick one
                        if (coverUrl.value.isNotBlank()) {
                            coverPreviewUrl.value = coverUrl.value
                        } else {
                            showGalleryRationale.value = true
                            // The "cover" tag tells the shared rationale flow which slot asked for
                            // gallery access.
                            rationaleTarget.value = "cover"
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The upload state is checked first, so the spinner replaces the image even when
                // coverUrl already holds a value.
                if (isUploadingCover.value) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = MaterialTheme.colorScheme.secondary,
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = "جاري الرفع...",
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 12.sp,
                        )
                    }
                } else if (coverUrl.value.isNotBlank()) {
                    // Crop fills the 1.78 frame by trimming overflow instead of letterboxing.
                    AsyncImage(
                        model = coverUrl.value,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Shown only when not uploading and coverUrl is blank or whitespace, which is
                    // the same case in which a tap asks for gallery access.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(text = "🖼️", fontSize = 18.sp)
                        Text(
                            text = "رفع صورة الغلاف",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                        )
                    }
                }
            }

            // The delete control exists only while a cover URL is present, so there is never a
            // delete action for an empty slot.
            if (coverUrl.value.isNotBlank()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.13f))
                            .clickable {
                                // Only records "cover" as the pending confirmation target; nothing
                                // here clears coverUrl, so removal depends on whoever handles the
                                // confirmation.
                                confirmDeleteTarget.value = "cover"
                            }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "✕ حذف الغلاف",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
