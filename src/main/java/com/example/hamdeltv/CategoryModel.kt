/*
 * Holds one category's id, name and count, mapped by Gson from JSON.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class CategoryModel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("count") val count: Int
)
