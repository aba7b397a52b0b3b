/*
 * Three outcomes of a server code check: no result, a remote code that differs from the current
 * one, or a match.
 */
package com.pelrelio.network.servercode;

public interface ServerCodeCallback {
    void onUnavailable();
    void onMismatch(String remoteServerCode);
    void onMatch(String serverCode);
}
