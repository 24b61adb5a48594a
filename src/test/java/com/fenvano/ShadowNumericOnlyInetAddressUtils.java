package com.fenvano;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own ShadowInetAddressUtils (minSdk 29) answers parseNumericAddressNoThrow with
 * InetAddress.getByName(host), so every host name that resolves counts as "numeric"
 * (android.net.InetAddresses.isNumericAddress("oss.proxy.example") == true once a hosts file maps it).
 * This one parses literals only, as Android does.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class ShadowNumericOnlyInetAddressUtils {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !InetAddresses.isInetAddress(address)) {
            return null;
        }
        return InetAddresses.forString(address);
    }
}
