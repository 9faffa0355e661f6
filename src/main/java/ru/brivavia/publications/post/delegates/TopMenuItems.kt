package ru.brivavia.publications.post.delegates

import ru.cherkizovo.R

object TopMenuItems {

    /**
     * Because this is the only item with isActive true, it is the one whose label and bar are
     * visible at first.
     */
    val POST = TopMenuItem(
        button = TopMenuEnum.POST,
        icon = R.drawable.ic_edit_filled,
        text = "Запись",
        isActive = true,
        color = R.color.post_new
    )
    val AWARD = TopMenuItem(
        button = TopMenuEnum.AWARD,
        icon = R.drawable.ic_award_filled,
        text = "Значок",
        isActive = false,
        color = R.color.post_award
    )
    val ANNOUNCEMENT = TopMenuItem(
        button = TopMenuEnum.ANNOUNCEMENT,
        icon = R.drawable.ic_announcement_filled,
        text = "Новость",
        isActive = false,
        color = R.color.post_announcement
    )
    val IDEA = TopMenuItem(
        button = TopMenuEnum.IDEA,
        icon = R.drawable.ic_idea_filled,
        text = "Идея",
        isActive = false,
        color = R.color.post_idea
    )
    val EVENT = TopMenuItem(
        button = TopMenuEnum.EVENT,
        icon = R.drawable.ic_event_filled,
        text = "Событие",
        isActive = false,
        color = R.color.post_event
    )
    val SURVEY = TopMenuItem(
        button = TopMenuEnum.SURVEY,
        icon = R.drawable.ic_survey_filled,
        text = "Опрос",
        isActive = false,
        color = R.color.post_survey
    )

    /**
     * This list has a single entry, so the only position a click can report is 0.
     */
    val ONLY_ANNOUNCEMENT = listOf(
        ANNOUNCEMENT
    )

    /**
     * This list is ALL without ANNOUNCEMENT, in the same order, so every later item sits one index
     * lower. For example, AWARD is at index 4 here and at index 5 in ALL.
     */
    val NO_ANNOUNCEMENT = listOf(
        TopMenuItems.POST,
        TopMenuItems.EVENT,
        TopMenuItems.IDEA,
        TopMenuItems.SURVEY,
        TopMenuItems.AWARD
    )

    /**
     * Each list holds the same object instances, and a list's order gives the positions that
     * TopMenuDelegate clicks report.
     */
    val ALL = listOf(
        TopMenuItems.POST,
        TopMenuItems.ANNOUNCEMENT,
        TopMenuItems.EVENT,
        TopMenuItems.IDEA,
        TopMenuItems.SURVEY,
        TopMenuItems.AWARD
    )

}
