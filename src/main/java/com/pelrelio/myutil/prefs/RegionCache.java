/*
 * Process-wide singleton holding a country list built once from three parallel lists read by
 * CountryLoader, used for name-to-code and code-to-name lookups. Until load succeeds the list is
 * empty, and the lookups return their defaults, "CN" and "中国".
 */
package com.pelrelio.myutil.prefs;

import android.content.Context;

import com.pelrelio.model.CountryInfo;
import com.pelrelio.myutil.country.CountryLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家简要信息缓存
 */

public class RegionCache {

    List<CountryInfo> regions = new ArrayList<>();

    private RegionCache() {
    }

    public static RegionCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 加载国家缓存
     */
    public void load(Context context) {
        // Since only a successful load adds entries, a failed load leaves the list empty and a
        // later call tries again.
        if (!regions.isEmpty()) {//已经加载过，不需要加载了
            return;
        }
        List<String> codes = CountryLoader.loadCountryCodes(context);
        List<String> nameEnList = CountryLoader.loadLocaleCountries(context);
        List<String> nameCnList = CountryLoader.loadLocalCountries(context);
        if (codes == null || nameEnList == null || nameCnList == null) {
            //加载失败，然后就不要创建了
            return;
        }
        // Index i of all three lists is combined into one entry, so the lists must have equal
        // sizes.
        if (codes.isEmpty() || nameEnList.isEmpty() || nameCnList.isEmpty() ||
                codes.size() != nameEnList.size() || codes.size() != nameCnList.size()) {
            //确保不空，且同一个索引的是同一个国家
            return;
        }
        for (int i = 0; i < codes.size(); i++) {
            CountryInfo info = new CountryInfo(codes.get(i), nameEnList.get(i), nameCnList.get(i));
            regions.add(info);
        }
    }

    /**
     * 根据国家名称获得代码
     *
     * @return 国家代码
     */
    public String getCodeByName(String name) {
        String code = "CN";
        if (name == null || name.isEmpty()) {
            return code;
        }
        // Linear scan with an exact, case-sensitive match; the first match wins, and an unknown
        // name still yields "CN".
        for (CountryInfo item : regions) {
            if (name.equals(item.getName())) {
                code = item.getCode();
                break;
            }
        }
        return code;
    }

    /**
     * 根据国家代码查询名称
     *
     * @return 国家名称
     */
    public String getNameByCode(String code) {
        String name = "中国";
        if (code == null || code.isEmpty()) {
            return name;
        }
        // Same scan by code; an unknown code falls back to "中国".
        for (CountryInfo item : regions) {
            if (code.equals(item.getCode())) {
                name = item.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Holder-class idiom: INSTANCE is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final RegionCache INSTANCE = new RegionCache();
    }
}
