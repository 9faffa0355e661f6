/*
 * Turns a topic from the server's response into the domain Topic, keeping its title and label.
 */
@file:JvmName("TopicsRepositoryKt")

package ru.brivavia.data.topics

import ru.brivavia.domain.network.response.topics.TopicsResponse
import ru.brivavia.domain.topic.Topic

fun TopicsResponse.Topic.toModel() = Topic(title, label)
