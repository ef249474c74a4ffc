/*
 * Links the store's rating state to RatingSection. It passes the user rating, the store rating and
 * the in-progress flag from StoreState, and turns a chosen rating into a rateStore call tagged
 * with a per-device identifier.
 */
package com.jalnora.jaramana.ui.screens.store

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalnora.jaramana.data.model.Store
import java.util.UUID

internal class RatingItem(
    private val state: StoreState,
    private val brandColor: Color,
    private val context: Context,
    private val viewModel: StoreViewModel?,
    private val store: Store,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Remembered per context, viewModel and store. State is not a key because the lambda never
        // reads it.
        val onRate: (Int) -> Unit =
            remember(context, viewModel, store) {
                { rating: Int ->
                    // Falls back to a random id when ANDROID_ID is unavailable.
                    val deviceId =
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID,
                        ) ?: UUID.randomUUID().toString()
                    // With a null viewModel the tap does nothing, though the device id is still
                    // resolved first.
                    viewModel?.rateStore(store.id, rating, deviceId)
                }
            }
        RatingSection(
            userRating = state.userRating,
            storeRating = state.storeRating,
            brandColor = brandColor,
            isRating = state.isRating,
            onRate = onRate,
        )
    }
}
