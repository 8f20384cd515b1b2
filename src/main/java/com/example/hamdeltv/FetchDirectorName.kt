package com.example.hamdeltv

suspend fun fetchDirectorName(movie: MovieModel, api: ApiService): String {
    // A missing acf block or director value falls back to "-".
    val dName = movie.acf?.safeDirector?.trim() ?: "-"
    // A purely numeric director value is an ID that has to be resolved to a name
    return if (dName.matches(Regex("\\d+"))) {
        // A failed lookup or a null name also yields "-".
        try { api.getDirectorDetails(dName.toInt()).name ?: "-" } 
        catch (e: Exception) { "-" }
    } else {
        dName
    }
}
