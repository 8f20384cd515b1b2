/*
 * Fetches a post's comments through the API service built from this activity.
 */
package com.example.hamdeltv

suspend fun DetailActivity.fetchComments(postId: Int): List<CommentModel> {
    return ApiClient.getService(this).getComments(postId)
}
