package ru.brivavia.domain.publications

object Publication {

    /**
     * Which comments a loaded publication carries; [mode] is the comments_mode query value.
     */
    enum class CommentsMode(val mode: String) {
        LAST_PAGE("last_page")
    }
}
