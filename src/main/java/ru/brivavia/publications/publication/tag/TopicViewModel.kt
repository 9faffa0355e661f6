package ru.brivavia.publications.publication.tag

/**
 * A topic row: [title] is shown, [label] is returned on pick.
 */
class TopicViewModel(val title: String, val label: String)
