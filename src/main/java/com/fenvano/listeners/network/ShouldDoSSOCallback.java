/*
 * Reports whether single sign-on applies, along with an organization string.
 */
package com.fenvano.listeners.network;

public interface ShouldDoSSOCallback {
    void shouldDoSSoStatus(boolean shouldDoSSo, String org);
}
