/*
 * Keeps the app's session, profile, server-driven settings, per-store ratings and search history
 * in one Preferences DataStore, behind a Hilt singleton. Reads come in two forms: Flow properties
 * that map the store's data stream to one key with a fallback, and suspend getters that take the
 * first value of such a mapping. Writes are suspend functions that each run one edit transaction,
 * grouping keys that belong together so readers never see half an update. All instances share the
 * single store created by the Context extension, so the key objects in the companion are the only
 * contract between readers and writers.
 */
package com.jalnora.jaramana.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import javax.inject.Inject
import javax.inject.Singleton

/** The process's one DataStore, shared by every PreferencesManager. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "jaramana_prefs")

@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Taken from the Context delegate, so this field points at the same store even if another
    // PreferencesManager were created.
    private val dataStore: DataStore<Preferences> = context.dataStore

    // The strings inside these keys are the names stored on disk, so changing one makes values
    // already saved under the old name unreachable.
    companion object {
        val STORE_TOKEN = stringPreferencesKey("store_token")
        val STORE_ID = intPreferencesKey("store_id")
        val STORE_NAME = stringPreferencesKey("store_name")
        val USER_CITY = stringPreferencesKey("user_city")
        val USER_STREET = stringPreferencesKey("user_street")
        val FCM_TOKEN = stringPreferencesKey("fcm_token")
        val LAST_SYNC = longPreferencesKey("last_sync")
        val LAST_SYNC_TIME = longPreferencesKey("last_sync_time")
        val PERMISSIONS_ASKED = booleanPreferencesKey("permissions_asked")
        val USER_NAME = stringPreferencesKey("user_name")
        val USER_PHOTO_URI = stringPreferencesKey("user_photo_uri")
        val USER_REGION = stringPreferencesKey("user_region")
        
        val ADMIN_WHATSAPP = stringPreferencesKey("admin_whatsapp")
        val STORES_SUPPORT_WHATSAPP = stringPreferencesKey("stores_support_whatsapp")
        
        val MAINTENANCE_MODE = booleanPreferencesKey("maintenance_mode")
        val FORCE_UPDATE = booleanPreferencesKey("force_update")
        val MIN_APP_VERSION = stringPreferencesKey("min_app_version")
        val CACHE_VERSION = stringPreferencesKey("cache_version")
        val MAINTENANCE_MESSAGE = stringPreferencesKey("maintenance_message")
        val PLAY_STORE_URL = stringPreferencesKey("play_store_url")
        val LATEST_ANDROID_VERSION = intPreferencesKey("latest_android_version")
        
        val CURRENCY_SYMBOL = stringPreferencesKey("currency_symbol")
        val CURRENCY_POSITION = stringPreferencesKey("currency_position")
        val CURRENCY_NAME = stringPreferencesKey("currency_name")
        
        val PROFILE_COMPLETED = booleanPreferencesKey("profile_completed")
        val USER_ID = intPreferencesKey("user_id")
        
        val DELIVERY_ENABLED = booleanPreferencesKey("delivery_enabled")
        val DELIVERY_WHATSAPP = stringPreferencesKey("delivery_whatsapp")
        
        /**
         * Builds a key per store, for example storeId 42 gives "store_rating_42"; saveStoreRating
         * and getStoreRating build it the same way, so they always meet on the same entry.
         */
        fun storeRatingKey(storeId: Int) = intPreferencesKey("store_rating_$storeId")
        
        val IS_DARK_MODE = booleanPreferencesKey("is_dark_mode")
        val SEARCH_HISTORY = stringPreferencesKey("search_history")
    }

    // Store Session
    val storeToken: Flow<String?> = dataStore.data.map { it[STORE_TOKEN] }
    // Absent numeric ids read as 0, so a collector cannot tell a stored 0 from nothing saved.
    val userId: Flow<Int> = dataStore.data.map { it[USER_ID] ?: 0 }
    val storeId: Flow<Int> = dataStore.data.map { it[STORE_ID] ?: 0 }
    val storeName: Flow<String?> = dataStore.data.map { it[STORE_NAME] }
    
    // User Data
    val userCity: Flow<String?> = dataStore.data.map { it[USER_CITY] }
    // Like every Flow here, this re-emits whenever any key in the store is written, not only its
    // own, so a collector may receive the same value repeatedly.
    val userStreet: Flow<String?> = dataStore.data.map { it[USER_STREET] }
    val fcmToken: Flow<String?> = dataStore.data.map { it[FCM_TOKEN] }
    // Booleans that were never written read as false.
    val permissionsAsked: Flow<Boolean> = dataStore.data.map { it[PERMISSIONS_ASKED] ?: false }
    val userName: Flow<String?> = dataStore.data.map { it[USER_NAME] }
    val userPhotoUri: Flow<String?> = dataStore.data.map { it[USER_PHOTO_URI] }
    val userRegion: Flow<String?> = dataStore.data.map { it[USER_REGION] }
    
    // Delivery Data
    val deliveryEnabled: Flow<Boolean> = dataStore.data.map { it[DELIVERY_ENABLED] ?: false }
    val deliveryWhatsapp: Flow<String?> = dataStore.data.map { it[DELIVERY_WHATSAPP] }
    
    // App Settings
    val adminWhatsapp: Flow<String?> = dataStore.data.map { it[ADMIN_WHATSAPP] }
    val storesSupportWhatsapp: Flow<String?> = dataStore.data.map { it[STORES_SUPPORT_WHATSAPP] }
    val maintenanceMode: Flow<Boolean> = dataStore.data.map { it[MAINTENANCE_MODE] ?: false }
    val forceUpdate: Flow<Boolean> = dataStore.data.map { it[FORCE_UPDATE] ?: false }
    val minAppVersion: Flow<String?> = dataStore.data.map { it[MIN_APP_VERSION] }
    val cacheVersion: Flow<String?> = dataStore.data.map { it[CACHE_VERSION] }
    val maintenanceMessage: Flow<String?> = dataStore.data.map { it[MAINTENANCE_MESSAGE] }
    val playStoreUrl: Flow<String?> = dataStore.data.map { it[PLAY_STORE_URL] }
    val latestAndroidVersion: Flow<Int> = dataStore.data.map { it[LATEST_ANDROID_VERSION] ?: 0 }
    val currencySymbol: Flow<String?> = dataStore.data.map { it[CURRENCY_SYMBOL] }
    val currencyPosition: Flow<String?> = dataStore.data.map { it[CURRENCY_POSITION] }
    val currencyName: Flow<String?> = dataStore.data.map { it[CURRENCY_NAME] }

    val profileCompleted: Flow<Boolean> = dataStore.data.map { it[PROFILE_COMPLETED] ?: false }

    val lastSyncTime: Flow<Long> = dataStore.data.map { it[LAST_SYNC_TIME] ?: 0L }

    val isDarkMode: Flow<Boolean> = dataStore.data.map { it[IS_DARK_MODE] ?: false }

    // Writes all three session keys in one transaction, so a reader never sees a new token paired
    // with the previous store's id or name.
    suspend fun saveStoreSession(token: String, storeId: Int, storeName: String) {
        dataStore.edit { prefs ->
            prefs[STORE_TOKEN] = token
            prefs[STORE_ID] = storeId
            prefs[STORE_NAME] = storeName
        }
    }

    // Removes the keys instead of blanking them, so afterwards storeToken emits null and storeId
    // falls back to 0.
    suspend fun clearStoreSession() {
        dataStore.edit { prefs ->
            prefs.remove(STORE_TOKEN)
            prefs.remove(STORE_ID)
            prefs.remove(STORE_NAME)
        }
    }

    /** One-shot read of the token that the storeToken flow observes; null when none is saved. */
    suspend fun getStoreToken(): String? = storeToken.first()

    // Shares USER_CITY and USER_STREET with saveUserProfile, so whichever of the two runs last
    // decides the stored values.
    suspend fun saveUserLocation(city: String, street: String) {
        dataStore.edit { prefs ->
            prefs[USER_CITY] = city
            prefs[USER_STREET] = street
        }
    }

    suspend fun saveFcmToken(token: String) {
        dataStore.edit { prefs ->
            prefs[FCM_TOKEN] = token
        }
    }

    suspend fun saveUserPhotoUri(uri: String) {
        dataStore.edit { it[USER_PHOTO_URI] = uri }
    }

    suspend fun setPermissionsAsked() {
        dataStore.edit { it[PERMISSIONS_ASKED] = true }
    }

    suspend fun saveAdminWhatsapp(whatsapp: String) {
        dataStore.edit { it[ADMIN_WHATSAPP] = whatsapp }
    }

    suspend fun saveStoresSupportWhatsapp(whatsapp: String) {
        dataStore.edit { it[STORES_SUPPORT_WHATSAPP] = whatsapp }
    }


    // Marks the profile as completed in the same transaction as its fields, so profileCompleted
    // turns true only once name, city, region and street are all stored.
    suspend fun saveUserProfile(name: String, city: String, region: String, street: String) {
        dataStore.edit { prefs ->
            prefs[USER_NAME] = name
            prefs[USER_CITY] = city
            prefs[USER_REGION] = region
            prefs[USER_STREET] = street
            prefs[PROFILE_COMPLETED] = true
        }
    }

    // The defaults are real values: calling this with only the first three arguments stores an
    // empty message and URL and a latest version of 0, replacing what was there before.
    suspend fun saveAppSettings(
        maintenance: Boolean, 
        forceUpdate: Boolean, 
        minVersion: String,
        maintenanceMessage: String = "",
        playStoreUrl: String = "",
        latestVersion: Int = 0,
        currencySymbol: String = "",
        currencyPosition: String = "",
        currencyName: String = ""
    ) {
        dataStore.edit { prefs ->
            prefs[MAINTENANCE_MODE] = maintenance
            prefs[FORCE_UPDATE] = forceUpdate
            prefs[MIN_APP_VERSION] = minVersion
            prefs[MAINTENANCE_MESSAGE] = maintenanceMessage
            prefs[PLAY_STORE_URL] = playStoreUrl
            prefs[LATEST_ANDROID_VERSION] = latestVersion
            // Currency keys are skipped when empty, so a settings payload without currency keeps
            // the earlier symbol; for example, a stored "$" survives a call with currencySymbol =
            // "".
            if (currencySymbol.isNotEmpty()) prefs[CURRENCY_SYMBOL] = currencySymbol
            if (currencyPosition.isNotEmpty()) prefs[CURRENCY_POSITION] = currencyPosition
            if (currencyName.isNotEmpty()) prefs[CURRENCY_NAME] = currencyName
        }
    }

    // Unlike saveAppSettings, this writes all three values as given, empty strings included.
    suspend fun saveCurrencySettings(symbol: String, position: String, name: String) {
        dataStore.edit { prefs ->
            prefs[CURRENCY_SYMBOL] = symbol
            prefs[CURRENCY_POSITION] = position
            prefs[CURRENCY_NAME] = name
        }
    }

    suspend fun saveStoreRating(storeId: Int, rating: Int) {
        dataStore.edit { prefs ->
            prefs[storeRatingKey(storeId)] = rating
        }
    }

    // Builds a one-off mapping for this id and reads it once; a store that was never rated reads
    // as 0.
    suspend fun getStoreRating(storeId: Int): Int {
        return dataStore.data.map { prefs ->
            prefs[storeRatingKey(storeId)] ?: 0
        }.first()
    }

    /** One-shot read of the userCity flow; null until a city is saved. */
    suspend fun getUserCity(): String? = userCity.first()

    /** One-shot read of the userStreet flow; null until a street is saved. */
    suspend fun getUserStreet(): String? = userStreet.first()

    // Reads the value once instead of observing it, for callers that compare it against a version
    // and then call saveCacheVersion.
    suspend fun getCacheVersion(): String? {
        return dataStore.data.map { it[CACHE_VERSION] }.first()
    }

    suspend fun saveCacheVersion(version: String) {
        dataStore.edit { it[CACHE_VERSION] = version }
    }

    suspend fun setProfileCompleted() {
        dataStore.edit { it[PROFILE_COMPLETED] = true }
    }

    // Gives 0L when no sync was ever recorded, so an elapsed-time check against it treats the
    // first run as long overdue.
    suspend fun getLastSyncTime(): Long {
        return dataStore.data.map { it[LAST_SYNC_TIME] ?: 0L }.first()
    }

    suspend fun saveLastSyncTime(time: Long) {
        dataStore.edit { it[LAST_SYNC_TIME] = time }
    }

    suspend fun getSearchHistory(): List<String> {
        // A missing key becomes an empty string here, which JSONArray cannot parse.
        val historyJson = dataStore.data.map { it[SEARCH_HISTORY] ?: "" }.first()
        // The JSON is read back one element at a time by index; for example, the stored text
        // ["tea","rice"] has length 2 and gives listOf("tea", "rice") in the same order.
        return try {
            (0 until JSONArray(historyJson).length()).map { JSONArray(historyJson).getString(it) }
        } catch (e: Exception) {
            // Any parse failure, including the empty string from a missing key, gives an empty
            // history instead of an exception.
            emptyList()
        }
    }

    // Replaces the whole stored history with this list; the order kept and any trimming or removal
    // of duplicates are up to the caller, since nothing here changes the list.
    suspend fun saveSearchHistory(history: List<String>) {
        val json = JSONArray(history).toString()
        dataStore.edit { it[SEARCH_HISTORY] = json }
    }

    // After removal, getSearchHistory returns an empty list through its parse-failure path.
    suspend fun clearSearchHistory() {
        dataStore.edit { it.remove(SEARCH_HISTORY) }
    }

    suspend fun saveDarkMode(isDark: Boolean) {
        dataStore.edit { it[IS_DARK_MODE] = isDark }
    }

    // Both delivery values are written together, so deliveryEnabled and deliveryWhatsapp always
    // come from the same call.
    suspend fun saveDeliverySettings(enabled: Boolean, whatsapp: String) {
        dataStore.edit { prefs ->
            prefs[DELIVERY_ENABLED] = enabled
            prefs[DELIVERY_WHATSAPP] = whatsapp
        }
    }
}
