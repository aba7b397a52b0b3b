/*
 * Maps region codes to fixed fallback IPs for getServerIp; only "ca" has a non-empty address.
 */
package com.nordaren.core.dns;

import java.util.HashMap;
import java.util.Map;

public class RegionHosts {

    public static final Map<String, String> regionHosts = new HashMap<String, String>() {{
        put("ca", "203.0.113.10");
        put("ru", "");
        put("sg", "");
        put("fr", "");
        put("sh","");
        put("sp","");

    }};
}
