/*
 * Converts a loosely typed image value to a string, with numbers becoming whole-number ids.
 */
package com.example.hamdeltv

data class ActorAcf(
    val image: Any?
) {
    fun getImageUrl(): String? = when(image) {
        is String -> image.ifEmpty { null }
        is Double -> image.toInt().toString()
        is Int -> image.toString()
        else -> null
    }
}
