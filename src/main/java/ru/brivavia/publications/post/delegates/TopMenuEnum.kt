package ru.brivavia.publications.post.delegates

/**
 * The editor's modes, one per top menu button.
 */
enum class TopMenuEnum {
    POST, ANNOUNCEMENT, EVENT, IDEA, SURVEY, AWARD
}
