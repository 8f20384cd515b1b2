/*
 * Declares the Retrofit contract the app uses to reach a WordPress REST backend, covering sign-in
 * and device limits, content listings, comments, favorites, watch history and app-version checks.
 * Each method is a suspend function, so callers run it from a coroutine, and Retrofit throws an
 * HttpException on a non-2xx reply instead of returning a body. Paths have no leading slash, so
 * Retrofit appends them to the path of the base URL given to its builder. That base must therefore
 * end where both the wp/v2 and kelaket/v1 prefixes begin. Calls that need a signed-in user take
 * the full Authorization header value from the caller.
 */
package com.example.hamdeltv

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations. Kotlin fills in default
 * arguments at the call site, so per_page, page and orderby are always sent, even when the caller
 * omits them.
 */
interface ApiService {

    // ==========================================
    // 1. سیستم احراز هویت (Auth) و مدیریت کاربر
    // ==========================================

    @GET("kelaket/v1/vip/status")
    suspend fun checkVipStatus(
        @Header("Authorization") token: String
    ): VipStatusResponse

    /**
     * Password login on the JWT route. verifyOtp returns the same LoginResponse, so both sign-in
     * paths give the caller the same token shape.
     */
    @POST("jwt-auth/v1/token")
    suspend fun loginUser(@Body request: LoginRequest): LoginResponse

    /**
     * Registration only reports an outcome through SimpleResponse. In this interface, only
     * loginUser and verifyOtp return a LoginResponse.
     */
    @POST("kelaket/v1/auth/register")
    suspend fun registerUser(@Body request: RegisterRequest): SimpleResponse

    /**
     * The server can only tell which user's profile to return from the Authorization header, since
     * no id is sent.
     */
    @GET("wp/v2/users/me")
    suspend fun getUserProfile(@Header("Authorization") token: String): UserProfile

    // --- سیستم تایید شماره موبایل (OTP) ---
    @POST("kelaket/v1/auth/send-otp")
    suspend fun sendOtp(@Body request: SendOtpRequest): SimpleResponse

    @POST("kelaket/v1/auth/verify-otp")
    suspend fun verifyOtp(@Body request: VerifyOtpRequest): LoginResponse

    // --- سیستم محدودیت دستگاه ---
    @POST("kelaket/v1/auth/devices")
    suspend fun getActiveDevices(@Body request: ManageDeviceRequest): List<DeviceItem>

    /**
     * Same route and body as getActiveDevices, differing only in the Authorization header. The
     * list is read with POST because the request carries a body.
     */
    @POST("kelaket/v1/auth/devices")
    suspend fun getActiveDevicesWithToken(
        @Header("Authorization") token: String,
        @Body request: ManageDeviceRequest
    ): List<DeviceItem>

    @POST("kelaket/v1/auth/devices/remove")
    suspend fun removeDevice(@Body request: RemoveDeviceRequest): SimpleResponse

    /**
     * Twin of removeDevice on the same route; the two differ only in sending the Authorization
     * header.
     */
    @POST("kelaket/v1/auth/devices/remove")
    suspend fun removeDeviceWithToken(
        @Header("Authorization") token: String,
        @Body request: RemoveDeviceRequest
    ): SimpleResponse

    // --- سیستم آپدیت ---
    @GET("kelaket/v1/app/version")
    suspend fun checkAppVersion(@Query("platform") platform: String): AppVersionResponse

    // ==========================================
    // 2. دریافت اطلاعات محتوا و خانه (Content)
    // ==========================================

    @GET("wp/v2/categories")
    suspend fun getSubCategories(
        @Query("parent") parentId: Int,
        @Query("per_page") perPage: Int = 50,
        @Query("orderby") orderBy: String = "id"
    ): List<CategoryModel>

    /**
     * Paged listing filtered by type_of_post and ordered by modification date. With the defaults,
     * page 3 asks for items 41 to 60.
     */
    @GET("wp/v2/posts")
    suspend fun getPostsByType(
        @Query("type_of_post") typeId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1,
        @Query("orderby") orderBy: String = "modified"
    ): List<MovieModel>

    @GET("kelaket/v1/posts/most_viewed")
    suspend fun getMostViewedPosts(): List<MovieModel>

    @GET("kelaket/v1/posts/recent")
    suspend fun getRecentPosts(@Query("count") count: Int = 20): List<MovieModel>

    /**
     * Unlike the Int ids used elsewhere, the media id is a String and goes into the path exactly
     * as given.
     */
    @GET("wp/v2/media/{id}")
    suspend fun getMediaDetail(@Path("id") id: String): MediaModel

    @GET("wp/v2/posts/{id}")
    suspend fun getPostDetails(@Path("id") id: Int): MovieModel

    /**
     * Same paging as getPostsByType, but filtered by actor term id and with the server's default
     * ordering.
     */
    @GET("wp/v2/posts")
    suspend fun getPostsByActor(
        @Query("actor") actorId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1
    ): List<MovieModel>

    @GET("wp/v2/posts")
    suspend fun getPostsByDirector(
        @Query("director") directorId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1
    ): List<MovieModel>

    @GET("wp/v2/posts")
    suspend fun getPostsByCategory(
        @Query("categories") categoryId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1,
        @Query("orderby") orderBy: String = "modified"
    ): List<MovieModel>

    /**
     * No page parameter is exposed, so at most perPage comments (default 20) can be fetched for a
     * post.
     */
    @GET("wp/v2/comments")
    suspend fun getComments(
        @Query("post") postId: Int,
        @Query("per_page") perPage: Int = 20
    ): List<CommentModel>

    /**
     * Needs the user's Authorization header. The reply is decoded as the created CommentModel.
     */
    @POST("wp/v2/comments")
    suspend fun sendComment(
        @Header("Authorization") token: String,
        @Body request: PostCommentRequest
    ): CommentModel

    @GET("wp/v2/actor/{id}")
    suspend fun getActorDetails(@Path("id") id: Int): ActorModel

    /**
     * Director replies are decoded into ActorModel, so that model has to fit both actor and
     * director JSON.
     */
    @GET("wp/v2/director/{id}")
    suspend fun getDirectorDetails(@Path("id") id: Int): ActorModel

    /**
     * ids is sent as a single query value, formatted entirely by the caller.
     */
    @GET("kelaket/v1/actors/batch")
    suspend fun getActorsBatch(@Query("ids") ids: String): List<ActorModel>

    /**
     * WordPress reads include as a comma-separated id list, and orderby include keeps that list's
     * order. For example, "12,7,30" yields post 12, then 7, then 30. The per_page default of 50
     * caps how many ids one call can resolve.
     */
    @GET("wp/v2/posts")
    suspend fun getPostsByIds(
        @Query("include") ids: String,
        @Query("per_page") count: Int = 50,
        @Query("orderby") orderby: String = "include"
    ): List<MovieModel>

    @GET("kelaket/v1/search")
    suspend fun searchPosts(@Query("term") query: String): List<MovieModel>

    // ==========================================
    // ژانرها
    // ==========================================

    @GET("wp/v2/genre")
    suspend fun getAllGenres(@Query("per_page") count: Int = 100): List<GenreModel>

    @GET("wp/v2/posts")
    suspend fun getPostsByGenre(
        @Query("genre") genreId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1,
        @Query("orderby") orderBy: String = "modified"
    ): List<MovieModel>

    // ==========================================
    // 3. مدیریت نشان‌شده‌ها و تاریخچه (Favorites & History)
    // ==========================================

    // ثبت تاریخچه تماشا (موقعیت و مدت زمان)
    @FormUrlEncoded
    @POST("kelaket/v1/history")
    suspend fun addToHistory(
        @Header("Authorization") token: String,
        @Field("post_id") id: Int,
        @Field("progress") position: Long,
        @Field("duration") duration: Long,
        @Field("unique_key") uniqueKey: String? = null
    ): SimpleResponse

    /**
     * Form-encoded POST; the action string is passed through unchanged. getUserFavorites reads the
     * same route with GET.
     */
    @FormUrlEncoded
    @POST("kelaket/v1/favorites")
    suspend fun addToFavorites(
        @Header("Authorization") token: String,
        @Field("post_id") id: Int,
        @Field("action") action: String
    ): SimpleResponse

    @GET("kelaket/v1/favorites")
    suspend fun getUserFavorites(
        @Header("Authorization") token: String,
        @Query("per_page") count: Int = 50
    ): List<MovieModel>

    /**
     * addToHistory writes to this same route as a form POST. When its uniqueKey is null, Retrofit
     * leaves the unique_key field out, so only post_id, progress and duration are sent.
     */
    @GET("kelaket/v1/history")
    suspend fun getUserHistory(
        @Header("Authorization") token: String,
        @Query("per_page") count: Int = 50
    ): List<MovieModel>

    // ==========================================
    // 4. نوتیفیکیشن‌ها (Notifications)
    // ==========================================

    @GET("kelaket/v1/notifications/list")
    suspend fun getNotificationList(): List<NotificationItem>

    // ==================================================
    // فیلتر بر اساس کشور و سال
    // ==================================================

    // گرفتن پست‌های یک کشور
    @GET("wp/v2/posts")
    suspend fun getPostsByCountry(
        @Query("country") countryId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1
    ): List<MovieModel>

    // گرفتن پست‌های یک سال
    @GET("wp/v2/posts")
    suspend fun getPostsByYear(
        @Query("yearr") yearId: Int,
        @Query("per_page") count: Int = 20,
        @Query("page") page: Int = 1
    ): List<MovieModel>
}
