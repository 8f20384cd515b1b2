/*
 * Fetches the user's profile with a "Bearer "-prefixed token; errors reach the caller.
 */
package com.example.hamdeltv

suspend fun fetchUserProfile(activity: MainActivity,token : String) : UserProfile{
    val service =  ApiClient.getService(activity)
    val bearer = "Bearer $token"
    return service.getUserProfile(bearer)

}
