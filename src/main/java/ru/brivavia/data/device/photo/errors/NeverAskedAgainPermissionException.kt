package ru.brivavia.data.device.photo.errors

import ru.brivavia.domain.ApplicationException

/**
 * The permission is refused for good; only the system settings can grant it now.
 */
class NeverAskedAgainPermissionException(message: String) : ApplicationException(message)
