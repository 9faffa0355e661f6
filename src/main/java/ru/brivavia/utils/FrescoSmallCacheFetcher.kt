package ru.brivavia.utils

/**
 * Stands for Fresco's small-image cache in the DI graph; nothing reads from it yet.
 */
class FrescoSmallCacheFetcher
