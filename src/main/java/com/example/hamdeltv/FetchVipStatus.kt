/*
 * Checks the user's VIP status with a "Bearer "-prefixed token; errors reach the caller.
 */
package com.example.hamdeltv

suspend fun fetchVipStatus(activity: MainActivity,token : String) : VipStatusResponse{
    val service =  ApiClient.getService(activity)
    val bearer = "Bearer $token"
    return service.checkVipStatus(bearer)
}
