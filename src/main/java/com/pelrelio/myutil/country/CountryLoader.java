/*
 * Reads line-per-entry country lists from the app's assets under country256/, decoding each file
 * as UTF-8, and returns them as string lists. Three loaders read a fixed code file, a fixed local
 * file, or a language-named file chosen from the context locale. The language-named file falls
 * back to the English one when it cannot be read. Every loader passes its list through
 * promoteLocaleEntry, which moves one entry to the front based on the JVM default language.
 */
package com.pelrelio.myutil.country;

import android.content.Context;
import android.content.res.AssetManager;

import com.nordaren.utils.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryLoader {

    /**
     * Each line of CountryCode.txt becomes one entry, in file order. An IOException is printed,
     * and whatever was read before it is kept.
     */
    public static List<String> loadCountryCodes(Context context) {
        List<String> countryCodes = new ArrayList<String>();
        AssetManager mgr = context.getAssets();
        BufferedReader reader = null;
        try {
            InputStream in = mgr.open("country256/CountryCode.txt");
            reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String str;
            while ((str = reader.readLine()) != null) {
                countryCodes.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return promoteLocaleEntry(countryCodes);
    }

    /**
     * Same reading and error handling as loadCountryCodes, but reads local.txt.
     */
    public static List<String> loadLocalCountries(Context context) {
        List<String> countryCodes = new ArrayList<String>();
        AssetManager mgr = context.getAssets();
        BufferedReader reader = null;
        try {
            InputStream in = mgr.open("country256/local.txt");
            reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String str;
            while ((str = reader.readLine()) != null) {
                countryCodes.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return promoteLocaleEntry(countryCodes);
    }

    public static List<String> loadLocaleCountries(Context context) {
        final Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        // Chinese is split by region: zh-TW reads zh_Hant.txt, while zh-CN and every other zh
        // region read zh_Hans.txt. Any other language is lowercased, so fr-FR reads fr.txt.
        if (lang.toLowerCase().equals("zh")) {
            if (country.toLowerCase().equals("cn")) {
                lang = "zh_Hans";
            } else if (country.toLowerCase().equals("tw")) {
                lang = "zh_Hant";
            } else {
                lang = "zh_Hans";
            }
        } else {
            lang = lang.toLowerCase();
        }
        return loadCountriesFromAsset(context, lang);
    }

    public static List<String> loadCountriesFromAsset(Context context, String lang) {
        AssetManager mgr = context.getAssets();
        List<String> countries = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            InputStream in = mgr.open("country256/" + lang + ".txt");
            reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String str;
            while ((str = reader.readLine()) != null) {
                countries.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 加载默认国家列表
            if (!lang.equals("en")) {
                countries = loadCountriesFromAsset(context, "en");
            }
        }
        finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.d("countryName","count:"+countries.size());
        return promoteLocaleEntry(countries);
    }

    /**
     * Moves the entry at a fixed index to the front and shifts the earlier entries down by one.
     * For a default language starting with zh, entry 48 becomes entry 0 and entries 0..47 move to
     * 1..48, and en uses 238. Any other language removes and reinserts entry 0, leaving the order
     * unchanged. The list must hold more entries than the chosen index, or remove throws
     * IndexOutOfBoundsException. This reads Locale.getDefault(), which may differ from the context
     * configuration locale used by loadLocaleCountries.
     */
    private static List<String> promoteLocaleEntry(List<String> countries) {
        String defaultLoc = Locale.getDefault().getLanguage();
        int targetPosition = 0;
        if (defaultLoc.startsWith("zh")) {
            targetPosition = 48;
        } else if (defaultLoc.startsWith("en")) {
            targetPosition = 238;
        }
        countries.add(0, countries.remove(targetPosition));
        return countries;
    }
}
