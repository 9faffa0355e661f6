/*
 * Builds device description strings from android.os.Build and finds the device's local IP address.
 * getPhoneModelAndVersion and getOSVersion share the private getOsVersion formatter, so both
 * report the OS as "Android_<release>" unless the release already starts with "Android".
 * getIPAddress walks the network interfaces on its own and never throws; it returns an empty
 * string instead.
 */
package ru.brivavia.utils

import android.os.Build
import java.net.NetworkInterface
import java.util.Collections

object DeviceUtils {

    fun getPhoneModelAndVersion(versionName: String): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already begins with the manufacturer, the model is returned alone,
        // without the OS or app version. Otherwise, manufacturer "Maker", model "Z1", release "13"
        // and version "2.0" give "Maker_Z1_Android_13_2.0".
        return if (model.startsWith(manufacturer))
            model
        else {
            (manufacturer + "_"
                    + model + "_"
                    + getOsVersion() + "_"
                    + versionName)
        }
    }

    fun getOSVersion(): String = getOsVersion()

    private fun getOsVersion(): String {
        val value = android.os.Build.VERSION.RELEASE
        // Both capitalizations are accepted, so release "13" becomes "Android_13" while "Android
        // 13" stays unchanged.
        return if (value.startsWith("Android") || value.startsWith("android")) {
            value
        } else {
            "Android" + "_" + value
        }
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // Text without a colon is treated as IPv4, because IPv6 text always
                        // contains colons.
                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                return if (delim < 0) sAddr.uppercase() else sAddr.substring(
                                    0,
                                    delim
                                ).uppercase()
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        } // exceptions are ignored
        // Also reached when no interface has an address of the requested family.
        return ""
    }

}
