/*
 * Holds a possibly null rendered HTML string from a JSON content field.
 */
package com.example.hamdeltv

data class Content(val rendered: String?)
