/*
 * Stores one rating per store, each under its own key built from storeId.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveStoreRating(prefs: MutablePreferences, storeId: Int, rating: Int) {
    prefs[PreferencesManager.storeRatingKey(storeId)] = rating
}
