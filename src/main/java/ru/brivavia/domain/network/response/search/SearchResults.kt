/*
 * Domain-typed counterpart of RawSearchResults, holding the same six groups with items plus a
 * count in each. The groups hold User, Post, Group, Topic and Doc.
 */
package ru.brivavia.domain.network.response.search

import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.topic.Topic
import ru.brivavia.domain.users.User

/**
 * Search results by kind: userItems are publications, wikies and files are both docs.
 */
class SearchResults(
    val users: UserResults,
    val userItems: UserItemResults,
    val groups: GroupResults,
    val tags: TagResults,
    val wikies: DocResults,
    val files: DocResults
)

/**
 * Found users with their total count.
 */
class UserResults(val items: List<User>, val count: Int)

class UserItemResults(val items: List<Post>, val count: Int)

class GroupResults(val items: List<Group>, val count: Int)

class TagResults(val items: List<Topic>, val count: Int)

/**
 * Used for both wikies and files, so the type alone does not tell the two kinds apart.
 */
class DocResults(val items: List<Doc>, val count: Int)
