package com.example.hamdeltv

fun DetailActivity.loadMovieComments() {
    // Loads comments for this activity's current movieId.
    loadComments(movieId)
}
