/*
 * Holds static lookup tables that route a two-letter country code to one of six short region keys,
 * and each region key to a server address string, all filled in the static initializer when the
 * class is first initialized. getServerCode performs the first lookup, and a caller that needs the
 * address passes its result to regionToServer. The same initializer fills a set of fixed preset
 * strings. The class also keeps a shared cached thread pool, several lock objects and a raw JSON
 * string as static state. Nothing here is rebuilt after initialization, so lookups see the tables
 * as the static block left them unless other code in the package edits these package-visible
 * collections.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log2.SdkLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so the tables and the pool are shared by all callers rather than held
 * per instance.
 */
public class RegionServers {
    /**
     * These six plain objects serve as monitors for synchronized blocks; each is final, so the
     * identity that synchronized depends on can never change.
     */
    private static final Object mapLock = new Object();
    private static final Object serverLock = new Object();
    private static final Object sessionLock = new Object();
    private static final Object requestLock = new Object();
    private static final Object stateLock = new Object();
    private static final Object listLock = new Object();
    /**
     * The key is an upper-case two-letter country code and the value is a region key; lookups are
     * exact and case-sensitive, so "CN" gives "sh" while "cn" finds nothing.
     */
    static HashMap<String, String> countryToRegion = new HashMap<>();
    /**
     * Maps each region key to its server address string; as initialized, its six keys cover every
     * value stored in countryToRegion, so a region returned by getServerCode resolves here.
     */
    static HashMap<String, String> regionToServer = new HashMap<>();
    /**
     * Holds fixed strings tested by exact whole-string equality; a HashSet keeps no order, so
     * iteration order is not the insertion order below.
     */
    static Set<String> presetValues = new HashSet<>();
    /**
     * A cached pool creates a new thread whenever no idle one is free and reuses finished ones, so
     * submitted tasks are not queued behind each other; idle threads end after a timeout, and by
     * default the threads are non-daemon.
     */
    static ExecutorService executor = Executors.newCachedThreadPool();

    private static SdkLogger sdkInstance = null;

    static {
        // Static field initializers run before this block in source order, so the maps and the set
        // declared above already exist when these puts run; a country missing from this table
        // makes getServerCode return null, so callers must handle null.
        countryToRegion.put("CN", "sh");
        countryToRegion.put("AO", "fr");
        countryToRegion.put("AF", "sg");
        countryToRegion.put("AL", "fr");
        countryToRegion.put("DZ", "fr");
        countryToRegion.put("AD", "fr");
        countryToRegion.put("AI", "ca");
        countryToRegion.put("AG", "ca");
        countryToRegion.put("AR", "sp");
        countryToRegion.put("AM", "sg");
        countryToRegion.put("AU", "sg");
        countryToRegion.put("AT", "fr");
        countryToRegion.put("AZ", "fr");
        countryToRegion.put("BS", "ca");
        countryToRegion.put("BH", "sg");
        countryToRegion.put("BD", "sg");
        countryToRegion.put("BB", "ca");
        countryToRegion.put("BY", "fr");
        countryToRegion.put("BE", "fr");
        countryToRegion.put("BZ", "ca");
        countryToRegion.put("BJ", "fr");
        countryToRegion.put("BM", "ca");
        countryToRegion.put("BO", "sp");
        countryToRegion.put("BW", "fr");
        countryToRegion.put("BR", "sp");
        countryToRegion.put("BN", "sg");
        countryToRegion.put("BG", "fr");
        countryToRegion.put("BF", "fr");
        countryToRegion.put("MM", "sg");
        countryToRegion.put("BI", "fr");
        countryToRegion.put("CM", "fr");
        countryToRegion.put("CA", "ca");
        countryToRegion.put("KY", "ca");
        countryToRegion.put("CF", "fr");
        countryToRegion.put("TD", "fr");
        countryToRegion.put("CL", "sp");
        countryToRegion.put("CO", "sp");
        countryToRegion.put("CG", "fr");
        countryToRegion.put("CK", "sg");
        countryToRegion.put("CR", "ca");
        countryToRegion.put("CU", "ca");
        countryToRegion.put("CY", "fr");
        countryToRegion.put("CZ", "fr");
        countryToRegion.put("DK", "fr");
        countryToRegion.put("DJ", "sh");
        countryToRegion.put("DO", "ca");
        countryToRegion.put("EC", "sp");
        countryToRegion.put("EG", "fr");
        countryToRegion.put("SV", "ca");
        countryToRegion.put("EE", "fr");
        countryToRegion.put("ET", "fr");
        countryToRegion.put("FJ", "sg");
        countryToRegion.put("FI", "fr");
        countryToRegion.put("FR", "fr");
        countryToRegion.put("GF", "ca");
        countryToRegion.put("GA", "fr");
        countryToRegion.put("GM", "fr");
        countryToRegion.put("GE", "fr");
        countryToRegion.put("DE", "fr");
        countryToRegion.put("GH", "fr");
        countryToRegion.put("GI", "fr");
        countryToRegion.put("GR", "fr");
        countryToRegion.put("GD", "ca");
        countryToRegion.put("GU", "sg");
        countryToRegion.put("GT", "ca");
        countryToRegion.put("GN", "fr");
        countryToRegion.put("GY", "ca");
        countryToRegion.put("HT", "ca");
        countryToRegion.put("HN", "ca");
        countryToRegion.put("HK", "sh");
        countryToRegion.put("HU", "fr");
        countryToRegion.put("IS", "fr");
        countryToRegion.put("IN", "sg");
        countryToRegion.put("ID", "sg");
        // One of only two entries that send a country to the "ru" region; the other is "RU"
        // further down.
        countryToRegion.put("IR", "ru");
        countryToRegion.put("IQ", "sg");
        countryToRegion.put("IE", "fr");
        countryToRegion.put("IL", "fr");
        countryToRegion.put("IT", "fr");
        countryToRegion.put("CI", "fr");
        countryToRegion.put("JM", "ca");
        countryToRegion.put("JP", "ca");
        countryToRegion.put("JO", "sg");
        countryToRegion.put("KH", "sg");
        countryToRegion.put("KZ", "fr");
        countryToRegion.put("KE", "fr");
        countryToRegion.put("KR", "ca");
        countryToRegion.put("KW", "sg");
        countryToRegion.put("KG", "fr");
        countryToRegion.put("LA", "sg");
        countryToRegion.put("LV", "fr");
        countryToRegion.put("LB", "fr");
        countryToRegion.put("LS", "fr");
        countryToRegion.put("LR", "fr");
        countryToRegion.put("LY", "fr");
        countryToRegion.put("LI", "fr");
        countryToRegion.put("LT", "fr");
        countryToRegion.put("LU", "fr");
        countryToRegion.put("MO", "sh");
        countryToRegion.put("MG", "fr");
        countryToRegion.put("MW", "fr");
        countryToRegion.put("MY", "sg");
        countryToRegion.put("MV", "sg");
        countryToRegion.put("ML", "fr");
        countryToRegion.put("MT", "fr");
        countryToRegion.put("MQ", "ca");
        countryToRegion.put("MU", "fr");
        countryToRegion.put("MX", "ca");
        countryToRegion.put("MD", "fr");
        countryToRegion.put("MC", "fr");
        countryToRegion.put("MN", "sh");
        countryToRegion.put("MS", "sp");
        countryToRegion.put("MA", "fr");
        countryToRegion.put("MZ", "fr");
        countryToRegion.put("NA", "fr");
        countryToRegion.put("NR", "sg");
        countryToRegion.put("NP", "sg");
        countryToRegion.put("NL", "fr");
        countryToRegion.put("NZ", "sg");
        countryToRegion.put("NI", "ca");
        // These four keys were already put above with the same regions. HashMap.put on an existing
        // key only replaces the value, so the map's contents and size stay the same.
        countryToRegion.put("LS", "fr");
        countryToRegion.put("LR", "fr");
        countryToRegion.put("LY", "fr");
        countryToRegion.put("LI", "fr");
        countryToRegion.put("NE", "fr");
        countryToRegion.put("NG", "fr");
        countryToRegion.put("KP", "sh");
        countryToRegion.put("NO", "fr");
        countryToRegion.put("OM", "sg");
        countryToRegion.put("PK", "sg");
        countryToRegion.put("PA", "ca");
        countryToRegion.put("PG", "sg");
        countryToRegion.put("PY", "sp");
        countryToRegion.put("PE", "sp");
        countryToRegion.put("PH", "sg");
        countryToRegion.put("PL", "fr");
        countryToRegion.put("PF", "sg");
        countryToRegion.put("PT", "fr");
        countryToRegion.put("PR", "ca");
        countryToRegion.put("QA", "sg");
        countryToRegion.put("RO", "fr");
        countryToRegion.put("RU", "ru");
        countryToRegion.put("LC", "ca");
        countryToRegion.put("VC", "ca");
        countryToRegion.put("WS", "sg");
        countryToRegion.put("SM", "fr");
        countryToRegion.put("ST", "fr");
        countryToRegion.put("SA", "sg");
        countryToRegion.put("SN", "fr");
        countryToRegion.put("SC", "fr");
        countryToRegion.put("SL", "fr");
        countryToRegion.put("SG", "sg");
        countryToRegion.put("SK", "fr");
        countryToRegion.put("SI", "fr");
        countryToRegion.put("SB", "sg");
        countryToRegion.put("SO", "fr");
        countryToRegion.put("ZA", "fr");
        countryToRegion.put("ES", "fr");
        countryToRegion.put("LK", "sg");
        countryToRegion.put("SD", "fr");
        countryToRegion.put("SR", "sp");
        countryToRegion.put("SZ", "fr");
        countryToRegion.put("SE", "fr");
        countryToRegion.put("CH", "fr");
        countryToRegion.put("SY", "fr");
        countryToRegion.put("TW", "sh");
        countryToRegion.put("TJ", "fr");
        countryToRegion.put("TH", "sg");
        countryToRegion.put("TG", "fr");
        countryToRegion.put("TO", "sg");
        countryToRegion.put("TT", "ca");
        countryToRegion.put("TN", "fr");
        countryToRegion.put("TR", "fr");
        countryToRegion.put("TM", "fr");
        countryToRegion.put("UG", "fr");
        countryToRegion.put("UA", "fr");
        countryToRegion.put("AE", "sg");
        countryToRegion.put("GB", "fr");
        countryToRegion.put("US", "ca");
        countryToRegion.put("UY", "sp");
        countryToRegion.put("UZ", "fr");
        countryToRegion.put("VE", "sp");
        countryToRegion.put("VN", "sg");
        countryToRegion.put("YE", "sg");
        countryToRegion.put("YU", "fr");
        countryToRegion.put("ZW", "fr");
        countryToRegion.put("ZR", "fr");
        countryToRegion.put("ZM", "fr");
        countryToRegion.put("GL", "sh");
        countryToRegion.put("RS", "fr");
        countryToRegion.put("BL", "ca");
        countryToRegion.put("AQ", "sh");
        countryToRegion.put("AS", "ca");
        countryToRegion.put("AW", "fr");
        countryToRegion.put("AX", "fr");
        countryToRegion.put("BA", "fr");
        countryToRegion.put("BQ", "fr");
        countryToRegion.put("BT", "sh");
        countryToRegion.put("BV", "sp");
        countryToRegion.put("CC", "sg");
        countryToRegion.put("CD", "fr");
        countryToRegion.put("CV", "fr");
        countryToRegion.put("CW", "ca");
        countryToRegion.put("CX", "sg");
        countryToRegion.put("DM", "ca");
        countryToRegion.put("FK", "sp");
        countryToRegion.put("FM", "sg");
        countryToRegion.put("GG", "fr");
        countryToRegion.put("GP", "fr");
        countryToRegion.put("GQ", "fr");
        countryToRegion.put("GS", "fr");
        countryToRegion.put("GW", "fr");
        countryToRegion.put("HM", "fr");
        countryToRegion.put("HR", "fr");
        countryToRegion.put("IM", "fr");
        countryToRegion.put("IO", "sg");
        countryToRegion.put("JE", "fr");
        countryToRegion.put("KI", "fr");
        countryToRegion.put("KN", "ca");
        countryToRegion.put("MF", "ca");
        countryToRegion.put("MH", "fr");
        countryToRegion.put("MP", "ca");
        countryToRegion.put("NF", "sg");
        countryToRegion.put("NU", "sg");
        countryToRegion.put("PM", "ca");
        countryToRegion.put("PN", "sg");
        countryToRegion.put("PW", "sg");
        countryToRegion.put("RW", "fr");
        countryToRegion.put("SH", "fr");
        countryToRegion.put("SJ", "fr");
        countryToRegion.put("SS", "fr");
        countryToRegion.put("SX", "ca");
        countryToRegion.put("TC", "ca");
        countryToRegion.put("TF", "sg");
        countryToRegion.put("TK", "sg");
        countryToRegion.put("TL", "sg");
        countryToRegion.put("TV", "sg");
        countryToRegion.put("UM", "ca");
        countryToRegion.put("VA", "fr");
        countryToRegion.put("VG", "ca");
        countryToRegion.put("VI", "ca");
        countryToRegion.put("VU", "sg");
        countryToRegion.put("WF", "sg");
        countryToRegion.put("YT", "fr");
        countryToRegion.put("ME", "fr");
        countryToRegion.put("MK", "fr");
        countryToRegion.put("NC", "sg");
        countryToRegion.put("RE", "sp");
        countryToRegion.put("FO", "fr");
        countryToRegion.put("EH", "fr");
        countryToRegion.put("ER", "fr");
        countryToRegion.put("KM", "fr");
        countryToRegion.put("MR", "fr");
        countryToRegion.put("PS", "fr");

        // Worked chain: getServerCode("BR") gives "sp", and regionToServer.get("sp") then gives
        // the address put for "sp" here; a region key that is not among these six returns null.
        regionToServer.put("sh", "203.0.113.1");
        regionToServer.put("sg", "203.0.113.2");
        regionToServer.put("ca", "203.0.113.3");
        regionToServer.put("fr", "203.0.113.4");
        regionToServer.put("sp", "203.0.113.5");
        regionToServer.put("ru", "203.0.113.6");

        // The strings are stored exactly as written, with no parsing or normalization, so a
        // membership test succeeds only for identical text.
        presetValues.add("AR#OOL4INO2X9OAO972896BN1O8O56COOOO1ODOOOOO1");
        presetValues.add("RA#OOL4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        presetValues.add("AR#O1L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        presetValues.add("RA#O1L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        presetValues.add("AR#O2L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        presetValues.add("RA#O2L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
    }

    /**
     * An empty nested interface with no methods; implementing it only tags a class as this type,
     * which code can then test with instanceof.
     */
    public interface Marker {}

    /**
     * The server code (region key) a country belongs to, e.g. "sh" for "CN"; null for a code with
     * no entry.
     */
    public static String getServerCode(String countryCode) {
        // HashMap.get returns null both for an absent code and for a null argument, because no
        // null key is stored. The input is not trimmed or case-folded, so " CN" and "cn" also
        // yield null.
        return countryToRegion.get(countryCode);
    }

    /**
     * A JSON array of objects, each with a string camera_type and a string series whose values
     * here are "0", "1" or "2"; it is kept as a raw private static string and is not parsed when
     * the class loads.
     */
    private static String cameraTypesJson = "[{\"camera_type\":\"CP351118\",\"series\":\"1\"},{\"camera_type\":\"XD351019\",\"series\":\"1\"},{\"camera_type\":\"CP351118A\",\"series\":\"1\"},{\"camera_type\":\"XM1101-W\",\"series\":\"0\"},{\"camera_type\":\"XM1101-I\",\"series\":\"0\"},{\"camera_type\":\"CP361018\",\"series\":\"1\"},{\"camera_type\":\"XM1201-W\",\"series\":\"0\"},{\"camera_type\":\"CP351018\",\"series\":\"1\"},{\"camera_type\":\"YT351006A\",\"series\":\"2\"},{\"camera_type\":\"XM1301-W\",\"series\":\"0\"},{\"camera_type\":\"XM1201-I\",\"series\":\"1\"},{\"camera_type\":\"XM1301-I\",\"series\":\"1\"},{\"camera_type\":\"XD351119A\",\"series\":\"1\"},{\"camera_type\":\"CP362018A\",\"series\":\"1\"},{\"camera_type\":\"XM1401A-I\",\"series\":\"1\"},{\"camera_type\":\"XM1401A-W\",\"series\":\"0\"},{\"camera_type\":\"CP362118A\",\"series\":\"1\"},{\"camera_type\":\"XD351019B\",\"series\":\"0\"},{\"camera_type\":\"XD363019A\",\"series\":\"1\"},{\"camera_type\":\"XD363119A\",\"series\":\"1\"},{\"camera_type\":\"YT35D006A\",\"series\":\"2\"},{\"camera_type\":\"YT362006A\",\"series\":\"2\"},{\"camera_type\":\"CP3F2018A\",\"series\":\"1\"},{\"camera_type\":\"YT351006J\",\"series\":\"2\"}]";
}
