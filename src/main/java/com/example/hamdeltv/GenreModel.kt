/*
 * Plain data holder for a genre: a numeric id, a display name and a count.
 */
package com.example.hamdeltv

data class GenreModel(
    val id: Int,
    val name: String,
    val count: Int
)
