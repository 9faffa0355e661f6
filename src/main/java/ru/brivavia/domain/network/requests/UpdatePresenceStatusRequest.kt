/*
 * Body setting the presence status icon and text; either may be null.
 */
package ru.brivavia.domain.network.requests

class UpdatePresenceStatusRequest(val icon: String?, val text: String?)
