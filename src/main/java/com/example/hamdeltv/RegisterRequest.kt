package com.example.hamdeltv

/**
 * Body of the email registration; Gson writes the property names as the JSON keys.
 */
data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String
)
