/*
 * Requests version info for the "tv" client; any exception yields null instead of propagating.
 */
package com.example.hamdeltv

suspend fun fetchAppVersionInfo(activity : MainActivity) : AppVersionResponse? {
    return try{
        val service = ApiClient.getService(activity)
        service.checkAppVersion("tv")
    }catch (e : Exception){
        null
    }
}
