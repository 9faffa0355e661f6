/*
 * Converts a domain Topic into the list row model, copying only title and label.
 */
@file:JvmName("PickTopicPresenterKt")

package ru.brivavia.publications.publication.tag

import ru.brivavia.domain.topic.Topic

fun Topic.toViewModel(): TopicViewModel = TopicViewModel(
        title = title,
        label = label
)
