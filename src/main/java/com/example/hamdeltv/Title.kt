/*
 * Holds one optional rendered text value parsed from a title object.
 */
package com.example.hamdeltv

data class Title(
    val rendered: String?
)
