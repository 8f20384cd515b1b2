package com.example.hamdeltv

/**
 * Body of a new comment: the post id and the comment text, under the keys WordPress reads.
 */
data class PostCommentRequest(
    val post: Int,
    val content: String
)
