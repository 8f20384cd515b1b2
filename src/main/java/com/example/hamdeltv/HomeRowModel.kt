/*
 * Describes one home row: its title, type, movies and the two load flags the adapter reads.
 */
package com.example.hamdeltv

import java.io.Serializable

data class HomeRowModel(
    val id: Int,
    val title: String,
    val type: String,
    val movies: ArrayList<MovieModel> = ArrayList(),
    var isLoaded: Boolean = false,
    var isLoading: Boolean = false
) : Serializable
