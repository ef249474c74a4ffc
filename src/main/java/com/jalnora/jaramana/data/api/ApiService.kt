/*
 * Declares the app's HTTP calls to its backend as Retrofit suspend functions, grouped by resource:
 * stores and their images, products, offers, flash signals, sections, uploads, catalogue data,
 * search, ratings, analytics, promotions, AI, auth, store requests, delivery orders and push
 * registration. Retrofit generates the implementation in NetworkModule, so every call goes through
 * the OkHttpClient configured there. Each method returns the raw Response of a JSON object as a
 * map, leaving status checks and field extraction to callers. Calls that need authorization take
 * the token as an explicit parameter.
 */
package com.jalnora.jaramana.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.MultipartBody

interface ApiService {

    // ── Stores ───────────────────────────────────────────────────────────────
    @GET("stores")
    suspend fun getStores(
        @Query("city") city: String? = null,
        @Query("street") street: String? = null,
        @Query("q") query: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("since") since: String? = null
    ): Response<Map<String, Any>>

    /**
     * Same stores route as getStores but sends only limit and page; with the defaults it requests
     * stores?limit=100&page=1, so reading more than 100 stores takes further calls with page 2, 3
     * and so on.
     */
    @GET("stores")
    suspend fun getAllStores(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1
    ): Response<Map<String, Any>>

    /**
     * Kotlin fills the defaults before the call, so getFeaturedStores() requests
     * stores?featured=1&limit=10; featured is a non-null Int, so it is always sent.
     */
    @GET("stores")
    suspend fun getFeaturedStores(
        @Query("featured") featured: Int = 1,
        @Query("limit") limit: Int = 10
    ): Response<Map<String, Any>>

    /**
     * The id is written into the path as text, so getStore(7) requests stores/7.
     */
    @GET("stores/{id}")
    suspend fun getStore(@Path("id") id: Int): Response<Map<String, Any>>

    @PUT("stores/{id}")
    suspend fun updateStore(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── Store images ──────────────────────────────────────────────────────────
    @DELETE("stores/{id}/logo")
    suspend fun deleteStoreLogo(
        @Path("id") id: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /**
     * Same shape as the logo delete; only the last path segment differs, and neither sends a body.
     */
    @DELETE("stores/{id}/cover")
    suspend fun deleteStoreCover(
        @Path("id") id: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    // ── Products ─────────────────────────────────────────────────────────────
    @GET("stores/{id}/products")
    suspend fun getStoreProducts(
        @Path("id") storeId: Int,
        @Query("section") section: Int? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("show_hidden") showHidden: Int? = null
    ): Response<Map<String, Any>>

    @POST("stores/{storeId}/products")
    suspend fun addProduct(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Both ids go into the path, so (3, 41) addresses stores/3/products/41.
     */
    @PUT("stores/{storeId}/products/{productId}")
    suspend fun updateProduct(
        @Path("storeId") storeId: Int,
        @Path("productId") productId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Takes exactly the same arguments as forceDeleteProduct and differs only in its route, so
     * swapping the two calls still compiles.
     */
    @DELETE("stores/{storeId}/products/{productId}")
    suspend fun deleteProduct(
        @Path("storeId") storeId: Int,
        @Path("productId") productId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /** Permanently deletes the product. */
    @DELETE("stores/{storeId}/products/force/{productId}")
    suspend fun forceDeleteProduct(
        @Path("storeId") storeId: Int,
        @Path("productId") productId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /**
     * Sends no Authorization header, unlike the write calls on the same route.
     */
    @GET("stores/{storeId}/products/{productId}")
    suspend fun getProduct(
        @Path("storeId") storeId: Int,
        @Path("productId") productId: Int
    ): Response<Map<String, Any>>

    // ── Product Views ─────────────────────────────────────────────────────────
    @POST("products/{id}/view")
    suspend fun viewProduct(
        @Path("id") productId: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    // ── Offers ────────────────────────────────────────────────────────────────
    @GET("offers")
    suspend fun getOffers(
        @Query("city") city: String? = null,
        @Query("street") street: String? = null,
        @Query("store_id") storeId: Int? = null
    ): Response<Map<String, Any>>

    /**
     * Unlike the store-owner offer calls, this one carries no token.
     */
    @POST("offers/{id}/view")
    suspend fun viewOffer(
        @Path("id") offerId: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    // ── Flash Signals ─────────────────────────────────────────────────────────
    @GET("flash-signals")
    suspend fun getFlashSignals(): Response<Map<String, Any>>

    /**
     * Needs a token, whereas the global getFlashSignals list takes none.
     */
    @GET("stores/{storeId}/flash-signals")
    suspend fun getStoreFlashSignals(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /**
     * Values in this body are non-null, which the compiler enforces at each call site.
     */
    @POST("stores/{storeId}/flash-signals")
    suspend fun sendFlashSignal(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    /**
     * Addressed by signalId alone with no store in the path, unlike the update routes for offers
     * and sections.
     */
    @PUT("flash-signals/{signalId}")
    suspend fun updateFlashSignal(
        @Path("signalId") signalId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    /**
     * Like the update above, the route holds only the signal id.
     */
    @DELETE("flash-signals/{signalId}")
    suspend fun deleteFlashSignal(
        @Path("signalId") signalId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    // ── Store Offers (store owner) ────────────────────────────────────────────
    @GET("stores/{storeId}/offers")
    suspend fun getStoreOffers(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /**
     * Offer bodies allow null values, but Gson drops those entries, so only non-null fields reach
     * the server.
     */
    @POST("stores/{storeId}/offers")
    suspend fun addOffer(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Both ids go into the path, for example stores/2/offers/8.
     */
    @PUT("stores/{storeId}/offers/{offerId}")
    suspend fun updateOffer(
        @Path("storeId") storeId: Int,
        @Path("offerId") offerId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Needs the owning store's id as well as the offer id.
     */
    @DELETE("stores/{storeId}/offers/{offerId}")
    suspend fun deleteOffer(
        @Path("storeId") storeId: Int,
        @Path("offerId") offerId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    // ── Store Sections ────────────────────────────────────────────────────────
    @GET("stores/{id}/sections")
    suspend fun getStoreSections(
        @Path("id") storeId: Int
    ): Response<Map<String, Any>>

    /**
     * Section bodies take non-null values only, so a null cannot be passed here.
     */
    @POST("stores/{storeId}/sections")
    suspend fun addStoreSection(
        @Path("storeId") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    /**
     * The section is addressed within its store, as stores/{storeId}/sections/{sectionId}.
     */
    @PUT("stores/{storeId}/sections/{sectionId}")
    suspend fun updateStoreSection(
        @Path("storeId") storeId: Int,
        @Path("sectionId") sectionId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    /**
     * Sends no body; only the two ids and the token identify what is removed.
     */
    @DELETE("stores/{storeId}/sections/{sectionId}")
    suspend fun deleteStoreSection(
        @Path("storeId") storeId: Int,
        @Path("sectionId") sectionId: Int,
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    // ── Uploads ───────────────────────────────────────────────────────────────
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(
        @Header("Authorization") token: String,
        @Part part: MultipartBody.Part
    ): Response<Map<String, Any>>

    /** Upload without an Authorization header. */
    @Multipart
    @POST("upload/image")
    suspend fun uploadImageGuest(
        @Part image: MultipartBody.Part
    ): Response<Map<String, Any>>

    // ── Banners ──────────────────────────────────────────────────────────────
    @GET("banners")
    suspend fun getBanners(): Response<Map<String, Any>>

    // ── Categories ───────────────────────────────────────────────────────────
    @GET("categories")
    suspend fun getCategories(): Response<Map<String, Any>>

    // ── App Settings ─────────────────────────────────────────────────────────
    @GET("app-settings")
    suspend fun getAppSettings(): Response<Map<String, Any>>

    // ── Search ───────────────────────────────────────────────────────────────
    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("city") city: String? = null,
        @Query("street") street: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<Map<String, Any>>

    /**
     * The query is required and Retrofit URL-encodes it, so spaces and non-Latin text are escaped
     * rather than sent raw.
     */
    @GET("search/suggestions")
    suspend fun getSuggestions(
        @Query("q") query: String
    ): Response<Map<String, Any>>

    // ── Ratings ───────────────────────────────────────────────────────────────
    @POST("stores/{id}/rate")
    suspend fun rateStore(
        @Path("id") storeId: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, Any>>

    /**
     * Public read with no token, unlike the analytics calls below.
     */
    @GET("stores/{id}/rating")
    suspend fun getStoreRating(
        @Path("id") storeId: Int
    ): Response<Map<String, Any>>

    // ── Store Analytics & Visit ───────────────────────────────────────────────
    @GET("stores/{id}/analytics")
    suspend fun getStoreAnalytics(
        @Path("id") storeId: Int,
        @Header("Authorization") token: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): Response<Map<String, Any>>

    /**
     * from and to are passed through as given and left out when null, so getProductAnalytics(9,
     * token) requests products/9/analytics with no range.
     */
    @GET("products/{id}/analytics")
    suspend fun getProductAnalytics(
        @Path("id") productId: Int,
        @Header("Authorization") token: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): Response<Map<String, Any>>

    @POST("stores/{id}/visit")
    suspend fun visitStore(
        @Path("id") storeId: Int
    ): Response<Map<String, Any>>

    // ── Promotions ────────────────────────────────────────────────────────────
    @GET("promotions/stores/{id}/promotions")
    suspend fun getStorePromotions(
        @Path("id") storeId: Int,
        @Header("Authorization") token: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): Response<Map<String, Any>>

    /**
     * The route starts with promotions and repeats promotions after the store id; submit and send
     * share arguments and differ only in the last segment.
     */
    @POST("promotions/stores/{id}/promotions/submit")
    suspend fun submitPromotion(
        @Path("id") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Same arguments as submitPromotion; only the final path segment selects this action.
     */
    @POST("promotions/stores/{id}/promotions/send")
    suspend fun sendPromotion(
        @Path("id") storeId: Int,
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── AI ────────────────────────────────────────────────────────────────────
    @POST("ai-search")
    suspend fun aiSearch(
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    /**
     * Needs a token, unlike the ai-search call above.
     */
    @POST("ai/describe-product")
    suspend fun describeProduct(
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── Auth (user-facing) ────────────────────────────────────────────────────
    @POST("auth/register/user")
    suspend fun registerUser(
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    /**
     * String is final, so Map<String, String> compiles without a wildcard and needs no
     * suppression; every value must be a non-null string.
     */
    @POST("auth/login/user")
    suspend fun loginUser(
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    /**
     * The path names no user, so the server can only identify the account from the token.
     */
    @GET("users/me/profile")
    suspend fun getUserProfile(
        @Header("Authorization") token: String
    ): Response<Map<String, Any>>

    /**
     * As with the other nullable bodies, null entries are dropped by Gson rather than sent.
     */
    @PUT("users/me/profile")
    suspend fun updateUserProfile(
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── Auth (store-facing) ───────────────────────────────────────────────────
    @POST("auth/login/store")
    suspend fun loginStore(
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    // ── Store Requests ────────────────────────────────────────────────────────
    @POST("store-requests")
    suspend fun submitStoreRequest(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── Delivery Orders ───────────────────────────────────────────────────────
    @POST("delivery-orders")
    suspend fun saveDeliveryOrder(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    // ── FCM — register token for push notifications ───────────────────────────
    @POST("notifications/register-token")
    suspend fun registerFcmToken(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Needs a token, unlike the token registration call above.
     */
    @PUT("notifications/user/location")
    suspend fun updateUserLocation(
        @Header("Authorization") token: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>
}
