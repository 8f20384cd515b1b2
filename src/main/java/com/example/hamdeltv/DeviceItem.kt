/*
 * One device row; type and current decide how it is shown.
 */
package com.example.hamdeltv

data class DeviceItem(
    val id: String,
    val name: String,
    val type: String,
    val desc: String?,
    val current: Boolean
)
