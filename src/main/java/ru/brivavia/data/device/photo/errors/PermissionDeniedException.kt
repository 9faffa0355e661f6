package ru.brivavia.data.device.photo.errors

import ru.brivavia.domain.ApplicationException

/**
 * The user refused a permission; asking again may still succeed.
 */
class PermissionDeniedException(message: String) : ApplicationException(message)
