package ru.brivavia.utils.helpers

/**
 * Shared by the chat screens for images made of several users' pictures; [colorGenerator] gives
 * the colours of users without one.
 */
class CompositeImageHelper(val colorGenerator: ColorGenerator)
