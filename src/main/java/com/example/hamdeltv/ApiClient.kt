/*
 * Builds one shared Retrofit client and hands out ApiService proxies from it. Its OkHttp stack
 * logs traffic with credential headers hidden, keeps cookies per host in memory, and stamps fixed
 * headers plus a bearer token onto each request. Gson parses leniently and uses list deserializers
 * that turn malformed or mismatched JSON into empty or partial lists instead of throwing. The base
 * URL is read only while building the client, so resetClient must be called before getService for
 * a changed URL to take effect.
 */
package com.example.hamdeltv

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

object ApiClient {
    private var retrofit: Retrofit? = null
    /**
     * Read by the interceptor on every request, so changing it takes effect without a reset;
     * setting it to null or empty makes the next request reload it from SessionManager.
     */
    var userToken: String? = null
    
    // کوکی‌های ذخیره‌شده به تفکیک هاست
    internal val cookieStore = java.util.concurrent.ConcurrentHashMap<String, List<Cookie>>()

    // پاک کردن کلاینت تا در فراخوانی بعدی دوباره ساخته شود
    fun resetClient() { retrofit = null }

    /**
     * Each call creates a new service proxy, but the cached Retrofit and its base URL are reused
     * until resetClient clears them.
     */
    fun getService(context: Context): ApiService {
        if (retrofit == null) {
            // دریافت آدرس پایه از مدیریت کانفیگ
            val dynamicBaseUrl = ConfigManager(context).getBaseUrl()
            // The client outlives any screen, so its interceptor keeps only the application.
            val appContext = context.applicationContext

            // BODY level logs full request and response bodies; only the two headers named below
            // are masked in the output.
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                redactHeader("Authorization")
                redactHeader("Cookie")
            }

            val clientBuilder = OkHttpClient.Builder()
                .addInterceptor(logging)
                .cookieJar(object : CookieJar {
                    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                        // Overwrites the host's whole list with this response's cookies, so
                        // cookies absent from the latest response are dropped; entries are keyed
                        // by host only.
                        cookieStore[url.host] = cookies
                    }
                    override fun loadForRequest(url: HttpUrl): List<Cookie> {
                        // Hosts that have not set cookies yet get an empty list.
                        return cookieStore[url.host] ?: ArrayList()
                    }
                })
                .addInterceptor { chain ->
                    val request = chain.request()
                    // header() replaces any value of the same name already on the request rather
                    // than adding a second one.
                    val builder = request.newBuilder()
                        .header("User-Agent", "Mozilla/5.0 (Android TV)")
                        .header("Accept", "application/json")
                        .header("Cache-Control", "no-cache")

                    // Lazily fills the shared token from storage the first time it is found
                    // missing.
                    if (userToken.isNullOrEmpty()) {
                        userToken = SessionManager(appContext).getToken()
                    }
                    if (!userToken.isNullOrEmpty()) {
                        // For example, a stored token abc is sent as Authorization: Bearer abc;
                        // with no token the header is left off.
                        builder.header("Authorization", "Bearer $userToken")
                    }
                    chain.proceed(builder.build())
                }
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

            val gson: Gson = GsonBuilder()
                .setLenient()
                // رجیستر کردن آدابتورهای امن برای لیست‌ها
                // MutableList gives java.util.List<X>, the type of the model fields and responses;
                // a List<X> token would register List<? extends X>, which they never match.
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<Int>>() {}.type, SafeIntListDeserializer())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<String>>() {}.type, SafeStringListDeserializer())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<SeasonModel>>() {}.type, SafeGeneralListDeserializer<SeasonModel>())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<FilmRow>>() {}.type, SafeGeneralListDeserializer<FilmRow>())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<DownloadItem>>() {}.type, SafeGeneralListDeserializer<DownloadItem>())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<EpisodeModel>>() {}.type, SafeGeneralListDeserializer<EpisodeModel>())
                .registerTypeAdapter(object : com.google.gson.reflect.TypeToken<MutableList<MovieModel>>() {}.type, SafeGeneralListDeserializer<MovieModel>())
                .create()

            // Retrofit rejects a base URL whose path does not end in a slash, so a bad config
            // value makes this call throw.
            retrofit = Retrofit.Builder()
                .baseUrl(dynamicBaseUrl)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit!!.create(ApiService::class.java)
    }

    // --- کلاس‌های کمکی برای جلوگیری از کرش ---

    class SafeIntListDeserializer : JsonDeserializer<List<Int>> {
        /**
         * Keeps every array element readable as an int and skips the rest: [1,"2","x",null] yields
         * [1,2]. A lone number gives a one-item list, and a numeric string such as "7" gives [7];
         * objects and booleans give an empty list.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<Int> {
            val list = ArrayList<Int>()
            try {
                if (json.isJsonArray) {
                    for (e in json.asJsonArray) {
                        try {
                            list.add(e.asInt)
                        } catch (ignored: Exception) { }
                    }
                } else if (json.isJsonPrimitive) {
                    val p = json.asJsonPrimitive
                    if (p.isNumber) list.add(p.asInt)
                    if (p.isString) {
                        // A lone string that is not an integer returns an empty list right away.
                        val strVal = p.asString.toIntOrNull() ?: return emptyList()
                        list.add(strVal)
                    }
                }
            } catch (ignored: Exception) { }
            return list
        }
    }

    class SafeStringListDeserializer : JsonDeserializer<List<String>> {
        /**
         * The first array element without a string form, such as an object or null, ends the loop
         * through the outer catch, so ["a",{},"b"] yields only ["a"]. A lone number or string
         * becomes one item; a boolean gives an empty list.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<String> {
            val list = ArrayList<String>()
            try {
                if (json.isJsonArray) {
                    for (e in json.asJsonArray) list.add(e.asString)
                } else if (json.isJsonPrimitive) {
                    val p = json.asJsonPrimitive
                    if (!p.isBoolean) list.add(json.asString)
                }
            } catch (ignored: Exception) { }
            return list
        }
    }

    class SafeGeneralListDeserializer<T> : JsonDeserializer<List<T>> {
        /**
         * Any element that fails to deserialize empties the whole result, and anything but an
         * array also gives an empty list.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<T> {
            return try {
                if (json.isJsonArray) {
                    val list = ArrayList<T>()
                    for (e in json.asJsonArray) {
                        // Works because each registered type is a parameterized MutableList<X>;
                        // any other type fails the cast and falls to the catch.
                        val actualType = (typeOfT as ParameterizedType).actualTypeArguments[0]
                        list.add(context.deserialize(e, actualType))
                    }
                    list
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
