package com.example.hamdeltv

// Loads the actors for the given comma-separated ids; empty on failure.

suspend fun fetchActorsList(api: ApiService, idsStr: String)
        : List<ActorModel> {
    // Any exception, network or parsing, yields an empty list rather than propagating.
    return try {
        api.getActorsBatch(idsStr)
    } catch (_: Exception) {
        emptyList()
    }
}
