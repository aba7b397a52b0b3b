package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The country-to-server-code table that decides whether a device can be bound on the server the
 * user is logged in to (DeviceListFragment asks RegionServers.getServerCode).
 */
public class RegionServersTest {

    @Test
    public void countryResolvesToItsRegionServerCode() {
        assertEquals("sh", RegionServers.getServerCode("CN"));
        assertEquals("sp", RegionServers.getServerCode("AR"));
        assertEquals("sg", RegionServers.getServerCode("AU"));
        // Matching is case-sensitive: a lowercase code finds nothing, just like an unlisted
        // country, and neither falls back to a default server.
        assertNull(RegionServers.getServerCode("cn"));
        assertNull(RegionServers.getServerCode("ZZ"));
    }
}
