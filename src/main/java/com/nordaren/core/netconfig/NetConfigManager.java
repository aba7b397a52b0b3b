package com.nordaren.core.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.StringIntPair;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.AssetUtils;
import com.nordaren.utils.ByteUtils;
import com.nordaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetConfigManager implements NetConfigApi {
    /**
     * The singleton is created eagerly at class load. Callers must call start() before any method
     * that touches context or appCode.
     */
    private static NetConfigManager instance = new NetConfigManager();

    private SdkLogger callback;

    private NetConfigManagerImpl configStore = new NetConfigManagerImpl();

    private String appCode ;
    private String serverCode ;
    private Context context;
    static HashMap<String, String> countryLanguages = new HashMap<>();

    static HashMap<String, String> serverIps = new HashMap<>();

    static HashMap<String, String> defaultNetIps = new HashMap<>();



    static HashMap<String, String> defaultServerIps = new HashMap<>();

    static Set<String> signatures = new HashSet<String>();

    static Set<XmPanoEx> defaultPanoExs = new HashSet<XmPanoEx>();

    static {
        // Built-in fallback entries used when neither the server nor preferences supply any. The
        // set holds two entries for the same sensor name under different PanoTypeEx values, and
        // both are kept.
        defaultPanoExs.add(new XmPanoEx(44720500936540883L, "GC2053","3604",ByteUtils.hexToBytes("0078e01011031e1480070e51000000004e8f3100056b1b04ff78ffff2e71060009d2ffff12700200a9070000ef31feffc037feffeee3ffff485705008601fcff8347ffff0fc72c04a3a402005971ffff4617feff8f0900002fffffff55a1fdff")));
        defaultPanoExs.add(new XmPanoEx(9026168380457043L, "SC1145","3604",ByteUtils.hexToBytes("0050400b010214140005b4000000000097a000000e79dc03d4fafffffd060400ba630000b2afffff00feffff902affff8024ffff47fdffffa726fbffedfafcff8f6dffff13c3e203140bffff0cabffff471fffff8ffeffffe60000003118ffff")));
        defaultPanoExs.add(new XmPanoEx(11929702000230995L, "SC4236","3604",ByteUtils.hexToBytes("00800018a602201400088041000000000403f5ffb1da31049c42ffff119c00004d44000032defeffaf080000b287fefffb81feffe3fdffff4474fbff96cdfdff91a0ffff2ed73e04f799fefffa97feffd17dfeff3cffffff2c030000aa4bfeff")));
        defaultPanoExs.add(new XmPanoEx(9730543017001043L, "SC2145","3604",ByteUtils.hexToBytes("0078e01029021e1480070e0100000000e8490200ed4aec034e650000f05dfbffc7f9ffff375effff62fcffffc645ffffed26ffffa2f8fffff505fdff0fa4050019a8ffff0e16f50326fbfeffd47c00009a1fffffe4f9ffffe3feffff9c1fffff")));
        defaultPanoExs.add(new XmPanoEx(12949913063129427L, "SC2035","3604",ByteUtils.hexToBytes("0078e010e0021e1480070e21000000004c3b190098d9fe03eceb0000998a09007023000050c9ffff3efbffff0f8ffeffb77cfeff29f9ffff6e33fbff251df7ffa0e3ffffbdd20e04968bffff58c50000a66afeff1f000000ab030000d443feff")));
        defaultPanoExs.add(new XmPanoEx(11629810203754707L, "SC1135","3604",ByteUtils.hexToBytes("0050000f950214140005f01000000000ddb2f6ff050f14045bd6ffff6d65f7ff721affffb658feff590200000dbcfeff5eaafeff930200005231f7ffc3a70900887000001d872004c76ffeff49b0000098a1feff6bfaffff66fdffffa087feff")));
        defaultPanoExs.add(new XmPanoEx(9730543017001427L, "SC2145","3604",ByteUtils.hexToBytes("0078e01029021e1480070e3100000000e8490200ed4aec034e650000f05dfbffc7f9ffff375effff62fcffffc645ffffed26ffffa2f8fffff505fdff0fa4050019a8ffff0e16f50326fbfeffd47c00009a1fffffe4f9ffffe3feffff9c1fffff")));
        defaultPanoExs.add(new XmPanoEx(46057507075916627L, "GC2053","3604",ByteUtils.hexToBytes("0078e01081031e1480070e6100000000f3084aff02fde403bebc000041fd0900a836fcff392e0000a1f6ffff10defdff6934feffbd410000eef7efff8ac6f3ffd02c00008fbc0d0433dfffffa7cf01006500feffd8010000f50500009347feff")));
    }

    @Override
    public void start(Context context,String appCode) {
        this.context = context;
        this.appCode = appCode;
        configStore.start(context,appCode);
    }

    @Override
    public void setLogger(SdkLogger logger) {
        configStore.setLogger(logger);
        this.callback = logger;
    }

    public Boolean verify(String userId, String code) {
        return configStore.checkBind(userId,code);
    }

    @Override
    public String getNetType(String key) {
        String server = configStore.getNetType(key);
        // An empty value from the store falls back to the built-in table. Keys missing from both
        // return null.
        if (TextUtils.isEmpty(server)) {
            return defaultNetIps.get(key);
        }
        return server;
    }

    @Override
    public String getIotServerIp(String code) {
        LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp begin");
        // Resolving the domain first fills serverCode as a side effect. getCurrentServerIp depends
        // on it for its fallback.
        if (TextUtils.isEmpty(serverCode)) {
            LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp mServer is null");
            getServerDomain();
        }
        String ip = configStore.getIotServerIp(code);
        LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp " + ip + " servercode " + code);
        if (TextUtils.isEmpty(ip)) {
            // The fallback is keyed by the code argument, not by serverCode. Unknown codes return
            // null.
            ip = defaultServerIps.get(code);
            LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp mDefaultServerIpMap" + ip);
        }
        return ip;
    }



    public String getLanguageForCountry(String country) {
        String tmpServer = configStore.getDomainByCountry(country);
        // The store may return the literal "error", in any case, instead of an empty value. Both
        // cases fall back to the built-in table.
        if (TextUtils.isEmpty(tmpServer) || tmpServer.toLowerCase().equals("error")) {
            // The built-in keys are upper-case, so the country is upper-cased before lookup. A
            // null country throws here.
            return countryLanguages.get(country.toUpperCase());
        }
        return tmpServer;
    }

    @Override
    public String getServerDomain() {
        String tmpServer = configStore.getServerDomain();
        boolean b = (TextUtils.isEmpty(tmpServer) || tmpServer.toLowerCase().equals("error"));
        if (b) {
            // appCode must be set by start() first, or toUpperCase throws. The same applies to
            // context on the next line.
            tmpServer = countryLanguages.get(appCode.toUpperCase());
            // When the configured domain is empty or "error", the domain is looked up by appCode
            // as a country code and saved under a per-appCode key. A missing mapping stores null.
            SharedPreferences preferences = context.getSharedPreferences("__XM_SDK_SP" + AppUtils.getAppIdentifier(context), Context.MODE_PRIVATE);

            SharedPreferences.Editor  editor = preferences.edit();
            editor.putString("__XM_SDK_SERVER_SP__"+appCode.toUpperCase(), tmpServer);
            editor.commit();

        }

        // "sh" is the last-resort domain, so this method never returns empty. It also caches the
        // result in serverCode for the IP getters.
        if (TextUtils.isEmpty(tmpServer)) {
            tmpServer = "sh";
        }
        serverCode = tmpServer;
        return tmpServer;
    }

    public String getCurrentServerIp(String code){

        LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp begin");
        if (TextUtils.isEmpty(serverCode)) {
            LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp mServer is null");
            getServerDomain();
        }
        String ip = configStore.getServerIp(code);
        LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp " + ip + " servercode " + code);
        if (TextUtils.isEmpty(ip)) {
            // Unlike getIotServerIp, the fallback here ignores the code argument and uses the
            // resolved serverCode. A domain with no entry in serverIps returns null.
            ip = serverIps.get(serverCode);
            LogUtil.Logger2.debug("netconfigManager", "xmReLocateCountry getServerIp mDefaultServerIpMap" + ip);
        }
        return ip;
    }

    @Override
    public String[] getModelPairs() {
        String[] strings = configStore.getModelPairs();
        // A null or empty array from the store is replaced by the built-in signature set. That set
        // is a HashSet, so its order is not fixed.
        if (strings == null || strings.length == 0) {
            String[] tmp = new String[signatures.size()];
            strings = signatures.toArray(tmp);
        }
        return strings;
    }

    @Override
    public StringIntPair[] getCameraTypes() {
        // The parsed asset is cached in a static field for the whole process. A failed parse
        // leaves the field null, so the next call retries.
        if (deviceModels != null) return deviceModels;
        String filecontent = AssetUtils.readAsset(context, "DeviceModelToDeviceType.txt");
        try {
            JSONArray array = new JSONArray(filecontent);
            StringIntPair[] models = new StringIntPair[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each element must have "model" and "series". One bad element aborts the loop and
                // returns null, and the field is left unset.
                models[i] = new StringIntPair(jsonObject.getString("model"), jsonObject.getInt("series"));
            }
            deviceModels = models;
            return models;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static StringIntPair[] deviceModels;

    /**
     * This maps a model string to a device type id and returns -1 when nothing matches. A null
     * table returns -1 before any parsing. A null model throws at the first toUpperCase.
     */
    public static int getDevTypeId(StringIntPair[] deviceStringIntPairMap, String model) {
        LogUtil.Logger2.debug("AAAAAEEEEE", "getDevTypeIdInMap para:" + model);
        if (deviceStringIntPairMap == null) return -1;


            // Only models containing one of these five tags take the tag-parsing path. The checks
            // run on the upper-cased model, so matching ignores case.
            if (model.toUpperCase().contains("PW")||model.toUpperCase().contains("QQ")||model.toUpperCase().contains("QA")||model.toUpperCase().contains("CL")||model.toUpperCase().contains("SK")) {
                // the tag is the part after the last '-' and before the first '_'
                String[] result = model.split("-");
                int length = result.length;
                if (length > 0) {
                    // The tag is taken from the last '-' segment. For "ABC-PW51-Y1_x" it is
                    // "Y1_X", and cutting at the first '_' leaves "Y1".
                    String Modeltagstr = result[length - 1];
                    Modeltagstr = Modeltagstr.toUpperCase();

                    result = Modeltagstr.split("_");
                    length = result.length;
                    if (length > 0) {
                        Modeltagstr = result[0];
                    }

                    // 'Y' is tested before 'B', so a tag holding both letters returns 2. Either
                    // letter returns before the "PW" check below runs.
                    if (Modeltagstr.contains("Y")) {
                        return 2;
                    } else if (Modeltagstr.contains("B")) {
                        return 10;
                    }
                }

                // two characters after "PW" give the device type
                int startIndex = model.toUpperCase().indexOf("PW");
                if (startIndex >= 0) {
                    // This reads two characters after "PW". If fewer than two remain, substring
                    // throws StringIndexOutOfBoundsException. A model with a "QQ" tag and no "PW"
                    // skips this step, because startIndex is -1.
                    String DevType = model.substring(startIndex + 2, startIndex + 4);
                    if ("51".equals(DevType)) {
                        return 11;
                    }
                }
            }


        // The first entry whose name is a case-insensitive suffix of the model wins. Table order
        // therefore matters when one name is a suffix of another.
        for (int i = 0; i < deviceStringIntPairMap.length; i++) {
            if (model.toLowerCase().endsWith(deviceStringIntPairMap[i].name.toLowerCase())) {
                LogUtil.Logger2.info("AAAAAEEEEEMapDev", " " + model.toLowerCase() + " " + deviceStringIntPairMap[i].name.toLowerCase() + " " + deviceStringIntPairMap[i].count);
                return deviceStringIntPairMap[i].count;
            }
        }

        // These two literal checks run only when no table entry matched. An exact "00000" gives 0,
        // and any model starting with "01111" gives 1.
        if (model.equals("00000")) {
            return 0;
        } else if (model.startsWith("01111")) {
            return 1;
        }

        return -1;

    }

    /**
     * Returns the table's own spelling of the first name that is a case-insensitive suffix of the
     * model. With no match it returns the model as given, and a null table gives "".
     */
    public static String getDevModel(StringIntPair[] deviceStringIntPairMap, String model) {
        if (deviceStringIntPairMap == null) return "";

        for (int i = 0; i < deviceStringIntPairMap.length; i++) {
            if (model.toLowerCase().endsWith(deviceStringIntPairMap[i].name.toLowerCase())) {
                return deviceStringIntPairMap[i].name;
            }
        }
        return model;

    }


    @Override
    public XmPanoEx[] getPanoExes() {
        // The merge rule is that server entries always come first. Local or built-in entries are
        // added only when their PanoTypeEx matches no server entry.
        XmPanoEx[] exs = configStore.getPanoExes();
        XmPanoEx[] localExs = loadLocalPanoExs();
        // loadLocalPanoExs returns the built-in set when nothing is stored. So both being null
        // happens only when a stored value failed to parse.
        if (exs == null && localExs == null) {
            XmPanoEx[] tmp = new XmPanoEx[defaultPanoExs.size()];
            LogUtil.Logger2.debug("AAAAA", "mDefaultPanoEx.length:" + defaultPanoExs.size());
            return defaultPanoExs.toArray(tmp);
        } else if (exs == null && localExs != null) {
            LogUtil.Logger2.debug("AAAAA", "localExs.length:" + localExs.length);
            return localExs;
        } else if (exs != null && localExs == null) {
            List<XmPanoEx> list = new ArrayList<>();
            list.addAll(Arrays.asList(exs));
            for (XmPanoEx p : defaultPanoExs) {
                boolean isContain = true;
                for (int i = 0; i < exs.length; i++) {
                    // Uniqueness is judged by PanoTypeEx alone. Sensor, lens and correction bytes
                    // of a duplicate are ignored, and the server's copy is kept.
                    if (p.getmPanoTypeEx() == exs[i].getmPanoTypeEx())
                        isContain = false;
                }
                if (isContain) {
                    list.add(p);
                }
            }
            LogUtil.Logger2.debug("AAAAA", "exs.length:" + exs.length + "list.size:" + list.size());
            return list.toArray(new XmPanoEx[list.size()]);
        } else if (exs != null && localExs != null) {
            List<XmPanoEx> list = new ArrayList<>();
            list.addAll(Arrays.asList(exs));
            for (int j = 0; j < localExs.length; j++) {
                boolean isContain = true;
                for (int i = 0; i < exs.length; i++) {
                    if (localExs[j].getmPanoTypeEx() == exs[i].getmPanoTypeEx())
                        isContain = false;
                }
                if (isContain) {
                    list.add(localExs[j]);
                }
            }
            // Only the merge of server and local entries is written back. The next load then
            // returns this list, including the server entries.
            savePanoExs(list);
            LogUtil.Logger2.debug("AAAAA", "exs.length:" + exs.length + "localExs.length:" + localExs.length + "list.size:" + list.size());
            return list.toArray(new XmPanoEx[list.size()]);
        }
        // This is never reached, because the four branches above cover every combination of null
        // and non-null.
        return null;
    }

    /**
     * This writes the list as a JSON array under "LocalPanoEx", storing the correction bytes as
     * hex. An entry that throws while serializing is skipped and the rest are still saved.
     */
    private void savePanoExs(List<XmPanoEx> exs) {
        JSONArray jsonArray = new JSONArray();

        for (XmPanoEx ex : exs) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PanoTypeEx",ex.getmPanoTypeEx());
                jsonObject.put("sensor",ex.getmSensor());
                jsonObject.put("lens",ex.getmLens());
                jsonObject.put("byte",ByteUtils.bytesToHex(ex.getmCorrectData()));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.Logger2.debug("PanoExDebug","put:"+jsonArray.toString());
        SharedPreferences preferences = context.getSharedPreferences("__XM_SDK_SP" + AppUtils.getAppIdentifier(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LocalPanoEx", jsonArray.toString());
        // commit() writes synchronously on the calling thread. The reader below uses the same
        // preferences file name.
        editor.commit();

    }

    /**
     * An empty or absent stored value returns the built-in set. Only a parse error returns null,
     * and callers rely on this to tell the two cases apart.
     */
    private XmPanoEx[] loadLocalPanoExs() {
        SharedPreferences preferences = context.getSharedPreferences("__XM_SDK_SP" + AppUtils.getAppIdentifier(context), Context.MODE_PRIVATE);
        String str = preferences.getString("LocalPanoEx", "");
        LogUtil.Logger2.debug("PanoExDebug","Local devTypeJsonStr:"+str);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                XmPanoEx[] tmp = new XmPanoEx[jsonArray.length()];
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // PanoTypeEx was put as a long, but it is read back as a string and parsed.
                    // getString coerces the number, so both forms load.
                    long PanoTypeEx = Long.valueOf(jsonObject.getString("PanoTypeEx"));
                    tmp[j] = new XmPanoEx(PanoTypeEx,
                            jsonObject.getString("sensor"),
                            jsonObject.getString("lens"),
                            ByteUtils.hexToBytes(jsonObject.getString("byte")));
                    LogUtil.Logger2.debug("PanoExDebug","getLocal panoEx:"+tmp[j].getmPanoTypeEx());
                }
                return tmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            XmPanoEx[] tmp = new XmPanoEx[defaultPanoExs.size()];
            tmp = defaultPanoExs.toArray(tmp);
                LogUtil.Logger2.debug("PanoExDebug","getLocal panoEx");
                return tmp;
        }
        return null;
    }

    public static NetConfigManager getInstance() {
        return instance;
    }

    private NetConfigManager() {


    }

    static {
        // Country code to server-domain table. Later puts overwrite earlier ones, so a key listed
        // twice keeps its last value. The LS, LR, LY and LI repeats below carry the same values.
        countryLanguages.put("CN", "sh");
        countryLanguages.put("AO", "fr");
        countryLanguages.put("AF", "sg");
        countryLanguages.put("AL", "fr");
        countryLanguages.put("DZ", "fr");
        countryLanguages.put("AD", "fr");
        countryLanguages.put("AI", "ca");
        countryLanguages.put("AG", "ca");
        countryLanguages.put("AR", "sp");
        countryLanguages.put("AM", "sg");
        countryLanguages.put("AU", "sg");
        countryLanguages.put("AT", "fr");

        countryLanguages.put("AZ", "fr");
        countryLanguages.put("BS", "ca");
        countryLanguages.put("BH", "sg");
        countryLanguages.put("BD", "sg");
        countryLanguages.put("BB", "ca");
        countryLanguages.put("BY", "fr");
        countryLanguages.put("BE", "fr");
        countryLanguages.put("BZ", "ca");
        countryLanguages.put("BJ", "fr");
        countryLanguages.put("BM", "ca");
        countryLanguages.put("BO", "sp");
        countryLanguages.put("BW", "fr");
        countryLanguages.put("BR", "sp");
        countryLanguages.put("BN", "sg");
        countryLanguages.put("BG", "fr");
        countryLanguages.put("BF", "fr");

        countryLanguages.put("MM", "sg");
        countryLanguages.put("BI", "fr");
        countryLanguages.put("CM", "fr");
        countryLanguages.put("CA", "ca");
        countryLanguages.put("KY", "ca");
        countryLanguages.put("CF", "fr");
        countryLanguages.put("TD", "fr");
        countryLanguages.put("CL", "sp");
        countryLanguages.put("CO", "sp");
        countryLanguages.put("CG", "fr");
        countryLanguages.put("CK", "sg");
        countryLanguages.put("CR", "ca");
        countryLanguages.put("CU", "ca");
        countryLanguages.put("CY", "fr");
        countryLanguages.put("CZ", "fr");
        countryLanguages.put("DK", "fr");
        countryLanguages.put("DJ", "sh");
        countryLanguages.put("DO", "ca");
        countryLanguages.put("EC", "sp");
        countryLanguages.put("EG", "fr");
        countryLanguages.put("SV", "ca");
        countryLanguages.put("EE", "fr");
        countryLanguages.put("ET", "fr");
        countryLanguages.put("FJ", "sg");
        countryLanguages.put("FI", "fr");
        countryLanguages.put("FR", "fr");
        countryLanguages.put("GF", "ca");
        countryLanguages.put("GA", "fr");
        countryLanguages.put("GM", "fr");
        countryLanguages.put("GE", "fr");
        countryLanguages.put("DE", "fr");
        countryLanguages.put("GH", "fr");
        countryLanguages.put("GI", "fr");
        countryLanguages.put("GR", "fr");
        countryLanguages.put("GD", "ca");
        countryLanguages.put("GU", "sg");
        countryLanguages.put("GT", "ca");
        countryLanguages.put("GN", "fr");
        countryLanguages.put("GY", "ca");
        countryLanguages.put("HT", "ca");
        countryLanguages.put("HN", "ca");
        countryLanguages.put("HK", "sh");
        countryLanguages.put("HU", "fr");
        countryLanguages.put("IS", "fr");
        countryLanguages.put("IN", "sg");
        countryLanguages.put("ID", "sg");
        countryLanguages.put("IR", "ru");
        countryLanguages.put("IQ", "sg");
        countryLanguages.put("IE", "fr");
        countryLanguages.put("IL", "fr");
        countryLanguages.put("IT", "fr");
        countryLanguages.put("CI", "fr");
        countryLanguages.put("JM", "ca");
        countryLanguages.put("JP", "ca");
        countryLanguages.put("JO", "sg");
        countryLanguages.put("KH", "sg");
        countryLanguages.put("KZ", "fr");
        countryLanguages.put("KE", "fr");
        countryLanguages.put("KR", "ca");
        countryLanguages.put("KW", "sg");
        countryLanguages.put("KG", "fr");
        countryLanguages.put("LA", "sg");
        countryLanguages.put("LV", "fr");
        countryLanguages.put("LB", "fr");
        countryLanguages.put("LS", "fr");
        countryLanguages.put("LR", "fr");
        countryLanguages.put("LY", "fr");
        countryLanguages.put("LI", "fr");
        countryLanguages.put("LT", "fr");
        countryLanguages.put("LU", "fr");
        countryLanguages.put("MO", "sh");
        countryLanguages.put("MG", "fr");
        countryLanguages.put("MW", "fr");
        countryLanguages.put("MY", "sg");
        countryLanguages.put("MV", "sg");
        countryLanguages.put("ML", "fr");
        countryLanguages.put("MT", "fr");
        countryLanguages.put("MQ", "ca");
        countryLanguages.put("MU", "fr");
        countryLanguages.put("MX", "ca");
        countryLanguages.put("MD", "fr");
        countryLanguages.put("MC", "fr");
        countryLanguages.put("MN", "sh");
        countryLanguages.put("MS", "sp");
        countryLanguages.put("MA", "fr");
        countryLanguages.put("MZ", "fr");
        countryLanguages.put("NA", "fr");
        countryLanguages.put("NR", "sg");
        countryLanguages.put("NP", "sg");
        countryLanguages.put("NL", "fr");
        countryLanguages.put("NZ", "sg");
        countryLanguages.put("NI", "ca");

        countryLanguages.put("LS", "fr");//	莱索托	Lesotho	Africa - Southern Africa - Lesotho	LS / LSO
        countryLanguages.put("LR", "fr");//	利比里亚	Liberia	Africa - Western Africa - Liberia	LR / LBR
        countryLanguages.put("LY", "fr");//	利比亚	Libyan Arab Jamahiriya	Africa - Northern Africa - Libyan Arab Jamahiriya	LY / LBY
        countryLanguages.put("LI", "fr");//	列支敦士登	Liechtenstein	Europe - Western Europe - Liechtenstein	LI / LIE

        countryLanguages.put("NE", "fr");//	尼日尔	Niger	Africa - Western Africa - Niger	NE / NER
        countryLanguages.put("NG", "fr");//	尼日利亚	Nigeria	Africa - Western Africa - Nigeria	NG / NGA
        countryLanguages.put("KP", "sh");//	朝鲜	Korea, Democratic People's Repubulic of	Asia - Eastern Asia - Korea, Democratic People's Repubulic of	KP / PRK
        countryLanguages.put("NO", "fr");//	挪威	Norway	Europe - Northern Europe - Norway	NO / NOR
        countryLanguages.put("OM", "sg");//	阿曼	Oman	Asia - Western Asia - Oman	OM / OMN
        countryLanguages.put("PK", "sg");//	巴基斯坦	Pakistan	Asia - Southern Asia - Pakistan	PK / PAK
        countryLanguages.put("PA", "ca");//	巴拿马	Panama	Americas - Central America - Panama	PA / PAN
        countryLanguages.put("PG", "sg");//	巴布亚新禾几亚	Papua New Guinea	Oceania - Melanesia - Papua New Guinea	PG / PNG
        countryLanguages.put("PY", "sp");//	巴拉圭	Paraguay	Americas - South America - Paraguay	PY / PRY
        countryLanguages.put("PE", "sp");//	秘鲁	Peru	Americas - South America - Peru	PE / PER
        countryLanguages.put("PH", "sg");//	菲律宾	Philippines	Asia - South-Eastern Asia - Philippines	PH / PHL
        countryLanguages.put("PL", "fr");//	波兰	Poland	Europe - Eastern Europe - Poland	PL / POL
        countryLanguages.put("PF", "sg");//	波利尼西亚法属	French Polynesia	Oceania - Polynesia - French Polynesia	PF / PYF
        countryLanguages.put("PT", "fr");//	葡萄牙	Portugal	Europe - Southern Europe - Portugal	PT / PRT
        countryLanguages.put("PR", "ca");//	波多黎各	Puerto Rico	Americas - Caribbean - Puerto Rico	PR / PRI
        countryLanguages.put("QA", "sg");//	卡塔尔	Qatar	Asia - Western Asia - Qatar	QA / QAT
        countryLanguages.put("RO", "fr");//	罗马尼亚	Romania	Europe - Eastern Europe - Romania
        countryLanguages.put("RU", "ru");//	俄罗斯联邦	Russian Federation	Europe - Eastern Europe - Russian Federation	RU / RUS
        countryLanguages.put("LC", "ca");//	圣卢西亚	Saint Lucia	Americas - Caribbean - Saint Lucia	LC / LCA
        countryLanguages.put("VC", "ca");//	圣文森特和格林纳丁斯	Saint Vincent and the Grenadines	Americas - Caribbean - Saint Vincent and the Grenadines	VC / VCT
        countryLanguages.put("WS", "sg");//	萨摩亚	Samoa	Oceania - Polynesia - Samoa	WS / WSM
        countryLanguages.put("SM", "fr");//	圣马力诺	San Marino	Europe - Southern Europe - San Marino	SM / SMR
        countryLanguages.put("ST", "fr");//	圣多美和普林西比	Sao Tome and Principe	Africa - Central Africa - Sao Tome and Principe	ST / STP
        countryLanguages.put("SA", "sg");//	沙特阿拉伯	Saudi Arabia	Asia - Western Asia - Saudi Arabia	SA / SAU
        countryLanguages.put("SN", "fr");//	塞内加尔	Senegal	Africa - Western Africa - Senegal	SN / SEN
        countryLanguages.put("SC", "fr");//	塞舌尔	Seychelles	Africa - Eastern Africa - Seychelles	SC / SYC
        countryLanguages.put("SL", "fr");//	塞拉里昂	Sierra Leone	Africa - Western Africa - Sierra Leone	SL / SLE
        countryLanguages.put("SG", "sg");//	新加坡	Singapore	Asia - South-Eastern Asia - Singapore	SG / SGP
        countryLanguages.put("SK", "fr");//	斯洛伐克	Slovakia	Europe - Eastern Europe - Slovakia	SK / SVK
        countryLanguages.put("SI", "fr");//	斯洛文尼亚	Slovenia	Europe - Southern Europe - Slovenia	SI / SVN
        countryLanguages.put("SB", "sg");//	所罗门群岛	Solomon Islands	Oceania - Melanesia - Solomon Islands	SB / SLB
        countryLanguages.put("SO", "fr");//	索马里	Somalia	Africa - Eastern Africa - Somalia	SO / SOM
        countryLanguages.put("ZA", "fr");//	南非	South Africa	Africa - Southern Africa - South Africa	ZA / ZAF
        countryLanguages.put("ES", "fr");//	西班牙	Spain	Europe - Southern Europe - Spain	ES / ESP
        countryLanguages.put("LK", "sg");//	斯里兰卡	Sri Lanka	Asia - Southern Asia - Sri Lanka	LK / LKA
        countryLanguages.put("SD", "fr");//	苏丹	Sudan	Africa - Northern Africa - Sudan	SD / SDN
        countryLanguages.put("SR", "sp");//	苏里南	Suriname	Americas - South America - Suriname	SR / SUR
        countryLanguages.put("SZ", "fr");//	斯威士兰	Swaziland	Africa - Southern Africa - Swaziland	SZ / SWZ
        countryLanguages.put("SE", "fr");//	瑞典	Sweden	Europe - Northern Europe - Sweden
        countryLanguages.put("CH", "fr");//	瑞士	Switzerland	Europe - Western Europe - Switzerland
        countryLanguages.put("SY", "fr");//	叙利亚阿拉伯	Syrian Arab Republic	Asia - Western Asia - Syrian Arab Republic
        countryLanguages.put("TW", "ca");//	台湾省	Taiwan, Province of China	Asia - Eastern Asia - Taiwan, Province of China
        countryLanguages.put("TJ", "fr");//	塔吉克斯坦	Tajikistan	Asia - Central Asia - Tajikistan
        countryLanguages.put("TH", "sg");//	泰国	Thailand	Asia - South-Eastern Asia - Thailand
        countryLanguages.put("TG", "fr");//	多哥	Togo	Africa - Western Africa - Togo
        countryLanguages.put("TO", "sg");//	汤加	Tonga	Oceania - Polynesia - Tonga
        countryLanguages.put("TT", "ca");//	千里达及多巴哥	Trinidad and Tobago	Americas - Caribbean - Trinidad and Tobago
        countryLanguages.put("TN", "fr");//	突尼斯	Tunisia	Africa - Northern Africa - Tunisia
        countryLanguages.put("TR", "fr");//	土耳其	Turkey	Asia - Western Asia - Turkey
        countryLanguages.put("TM", "fr");//	土库曼斯坦	Turkmenistan	Asia - Central Asia - Turkmenistan
        countryLanguages.put("UG", "fr");//	乌干达	Uganda	Africa - Eastern Africa - Uganda
        countryLanguages.put("UA", "fr");//	乌克兰	Ukraine	Europe - Eastern Europe - Ukraine
        countryLanguages.put("AE", "sg");//	阿联酋	United Arab Emirates	Asia - Western Asia - United Arab Emirates
        countryLanguages.put("GB", "fr");//	英国	United Kingdom	Europe - Northern Europe - United Kingdom
        countryLanguages.put("US", "ca");//	美国	United States	Americas - Northern America - United States
        countryLanguages.put("UY", "sp");//	乌拉圭	Uruguay	Americas - South America - Uruguay
        countryLanguages.put("UZ", "fr");//	乌兹别克斯坦	Uzbekistan	Asia - Central Asia - Uzbekistan
        countryLanguages.put("VE", "sp");//	委内瑞拉	Venezuela	Americas - South America - Venezuela
        countryLanguages.put("VN", "sg");//	越南	Viet Nam	Asia - South-Eastern Asia - Viet Nam
        countryLanguages.put("YE", "sg");//	也门	Yemen	Asia - Western Asia - Yemen
        countryLanguages.put("YU", "fr");//	南斯拉夫	Yugoslavia	Europe - Southern Europe - Yugoslavia


        countryLanguages.put("ZW", "fr");//	津巴布韦	Zimbabwe	Africa - Eastern Africa - Zimbabwe
        countryLanguages.put("ZR", "fr");//	扎伊尔	Zaire	Africa - Central Africa - Zaire	ZR / ZAR
        countryLanguages.put("ZM", "fr");//	赞比亚	Zambia	Africa - Eastern Africa - Zambia	ZM / ZMB
        countryLanguages.put("GL", "sh");//	格陵兰	Greenland	Americas - Northern America - Greenland	GL / GRL
        countryLanguages.put("RS", "fr");//	塞尔维亚	Serbia	Europe - Southern Europe - Serbia	RS / SRB
        countryLanguages.put("BL", "ca");//圣特巴勒米	Saint Bathelemy
        countryLanguages.put("AQ", "sh");
        countryLanguages.put("AS", "ca");
        countryLanguages.put("AW", "fr");
        countryLanguages.put("AX", "fr");
        countryLanguages.put("BA", "fr");
        countryLanguages.put("BQ", "fr");
        countryLanguages.put("BT", "sh");
        countryLanguages.put("BV", "sp");
        countryLanguages.put("CC", "sg");
        countryLanguages.put("CD", "fr");
        countryLanguages.put("CV", "fr");
        countryLanguages.put("CW", "ca");
        countryLanguages.put("CX", "sg");
        countryLanguages.put("DM", "ca");
        countryLanguages.put("FK", "sp");
        countryLanguages.put("FM", "sg");
        countryLanguages.put("GG", "fr");
        countryLanguages.put("GP", "fr");
        countryLanguages.put("GQ", "fr");
        countryLanguages.put("GS", "fr");
        countryLanguages.put("GW", "fr");
        countryLanguages.put("HM", "fr");
        countryLanguages.put("HR", "fr");
        countryLanguages.put("IM", "fr");
        countryLanguages.put("IO", "sg");
        countryLanguages.put("JE", "fr");
        countryLanguages.put("KI", "fr");
        countryLanguages.put("KN", "ca");
        countryLanguages.put("MF", "ca");
        countryLanguages.put("MH", "fr");
        countryLanguages.put("MP", "ca");
        countryLanguages.put("NF", "sg");
        countryLanguages.put("NU", "sg");
        countryLanguages.put("PM", "ca");
        countryLanguages.put("PN", "sg");
        countryLanguages.put("PW", "sg");
        countryLanguages.put("RW", "fr");
        countryLanguages.put("SH", "fr");
        countryLanguages.put("SJ", "fr");
        countryLanguages.put("SS", "fr");
        countryLanguages.put("SX", "ca");
        countryLanguages.put("TC", "ca");
        countryLanguages.put("TF", "sg");
        countryLanguages.put("TK", "sg");
        countryLanguages.put("TL", "sg");
        countryLanguages.put("TV", "sg");
        countryLanguages.put("UM", "ca");
        countryLanguages.put("VA", "fr");
        countryLanguages.put("VG", "ca");
        countryLanguages.put("VI", "ca");
        countryLanguages.put("VU", "sg");
        countryLanguages.put("WF", "sg");
        countryLanguages.put("YT", "fr");
        countryLanguages.put("ME", "fr");
        countryLanguages.put("MK", "fr");
        countryLanguages.put("NC", "sg");
        countryLanguages.put("RE", "sp");
        countryLanguages.put("FO", "fr");
        countryLanguages.put("EH", "fr");
        countryLanguages.put("ER", "fr");
        countryLanguages.put("KM", "fr");
        countryLanguages.put("MR", "fr");
        countryLanguages.put("PS", "fr");
        countryLanguages.put("AC", "ca");
        countryLanguages.put("CP", "ca");
        countryLanguages.put("DG", "sg");
        countryLanguages.put("EA", "fr");
        countryLanguages.put("IC", "fr");
        countryLanguages.put("TA", "ca");

        // Domain-to-IP fallback used by getCurrentServerIp. Keys must match the domain values in
        // the country table.
        serverIps.put("sh", "203.0.113.1");
        serverIps.put("sg", "203.0.113.2");
        serverIps.put("ca", "203.0.113.3");
        serverIps.put("fr", "203.0.113.4");
        serverIps.put("sp", "203.0.113.5");
        serverIps.put("ru", "203.0.113.6");

        // Fallback keyed by the code passed to getIotServerIp. Several domains share one address
        // here.
        defaultServerIps.put("ca", "203.0.113.7");
        defaultServerIps.put("fr", "203.0.113.7");
        defaultServerIps.put("ru", "203.0.113.7");
        defaultServerIps.put("sg", "203.0.113.8");
        defaultServerIps.put("sh", "203.0.113.9");
        defaultServerIps.put("sp", "203.0.113.7");

        // Fallback for getNetType. Keys must match those the caller passes.
        defaultNetIps.put("net_world", "203.0.113.10");
        defaultNetIps.put("net_edu", "203.0.113.11");
        defaultNetIps.put("net_tel", "203.0.113.2");
        defaultNetIps.put("net_cnc", "203.0.113.3");
        defaultNetIps.put("net_cmc", "203.0.113.5");

        signatures.add("AR#OOL4INO2X9OAO972896BN1O8O56COOOO1ODOOOOO1");
        signatures.add("RA#OOL4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        signatures.add("AR#O1L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        signatures.add("RA#O1L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        signatures.add("AR#O2L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        signatures.add("RA#O2L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
    }
}
