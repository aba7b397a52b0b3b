package com.pelrelio.model;

import java.util.Locale;

/**
 * One country of the region lists: its code (country256/CountryCode.txt), its name in the phone's
 * language (CountryLoader.loadLocaleCountries) and its local name (country256/local.txt).
 */
public class CountryInfo {

    private String code;
    private String name;
    private String localName;

    public CountryInfo(String code, String name, String localName) {
        this.code = code;
        this.name = name;
        this.localName = localName;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * The English name of the code, from the platform's locale data (so a search by English name
     * works in every phone language); the name when the platform has none.
     */
    public String getEnglishName() {
        // A country-only locale, so only the region is looked up, e.g. "DE" gives "Germany".
        String english = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        // The platform gives back the code itself when it has no name for it, so that case also
        // falls back to name.
        return english == null || english.isEmpty() || english.equals(code) ? name : english;
    }
}
