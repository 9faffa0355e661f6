/*
 * Holds one page of posts and the URL for the next load-more request; either may be null.
 */
package ru.brivavia.domain.publications

class PostsData(
    val posts: List<Post>?,
    val loadMoreUrl: String?
)
