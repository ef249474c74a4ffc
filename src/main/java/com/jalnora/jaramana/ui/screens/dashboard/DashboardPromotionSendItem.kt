/*
 * Renders the send button of a dashboard list item and submits a promotion for review when it is
 * tapped. All form state lives in MutableState holders handed in by the caller, so this class
 * reads and writes the same values that other composables show. SendButton reads those holders to
 * decide whether it can be tapped and how it looks. submitPromotion copies the holders, calls the
 * view model, and writes the outcome back through its callbacks. isSending stays true from the tap
 * until either callback runs, and the button cannot be tapped during that time.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.ui.theme.ThemeColors

/**
 * Owns no state of its own; every holder below is shared with the caller, and a write here
 * recomposes any composable that reads the same holder.
 */
internal class DashboardPromotionSendItem(
    private val viewModel: DashboardViewModel,
    private val isSending: MutableState<Boolean>,
    private val titleInput: MutableState<String>,
    private val bodyInput: MutableState<String>,
    private val selectedTarget: MutableState<String>,
    private val selectedProduct: MutableState<Product?>,
    private val selectedOffer: MutableState<Offer?>,
    private val sentSuccess: MutableState<Boolean>,
) {
    private fun submitPromotion() {
        // Set before the request starts, so canSend turns false at once and a second tap cannot
        // start a duplicate submission.
        isSending.value = true
        val title = titleInput.value
        val body = bodyInput.value
        val targetType = selectedTarget.value
        // The id comes from whichever selection matches the target type, e.g. target "offer" with
        // a chosen offer sends that offer's id, while any other target value, or a missing
        // selection, sends null.
        val targetId = when (selectedTarget.value) {
            "product" -> selectedProduct.value?.id
            "offer" -> selectedOffer.value?.id
            else -> null
        }
        // storeId and token are read from the view model state at tap time, and the scope is
        // always "all". The offer id also travels in productId.
        viewModel.submitPromotionForReview(
            title = title,
            body = body,
            scope = "all",
            targetType = targetType,
            productId = targetId,
            storeId = viewModel.state.value.storeId,
            token = viewModel.state.value.token,
            onSuccess = {
                isSending.value = false
                sentSuccess.value = true
                titleInput.value = ""
                bodyInput.value = ""
            },
            onError = { isSending.value = false }
        )
    }

    @Composable
    fun SendButton(scope: LazyItemScope) {
        // Whitespace-only text counts as empty, e.g. title "Sale" with body "  " gives canSend
        // false.
        val canSend = !isSending.value && titleInput.value.isNotBlank() && bodyInput.value.isNotBlank()
        with(scope) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(
                        if (canSend)
                            Brush.linearGradient(listOf(ThemeColors.successContainer, ThemeColors.success))
                        else
                            Brush.linearGradient(
                                listOf(
                                    MaterialTheme.colorScheme.surfaceVariant,
                                    MaterialTheme.colorScheme.surface
                                )
                            )
                    )
                    .then(
                        Modifier.clickable(enabled = canSend) {
                            submitPromotion()
                        }
                    )
                    .padding(18.dp),
                contentAlignment = Alignment.Center
            ) {
                // Shows a spinner and the in-progress label while the request is pending, in place
                // of the normal label.
                if (isSending.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            strokeWidth = 2.dp
                        )
                        Text(
                            "جاري الإرسال...",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 15.sp
                        )
                    }
                } else {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("📢", fontSize = 20.sp)
                        // This branch runs only when isSending is false, so this colour check
                        // gives the same result as canSend.
                        Text(
                            "إرسال للمراجعة",
                            color = if (titleInput.value.isNotBlank() && bodyInput.value.isNotBlank())
                                MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }

}
