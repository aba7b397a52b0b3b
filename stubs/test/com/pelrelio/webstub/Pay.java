package com.pelrelio.webstub;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.util.AccountNameCodec;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the vendor's pay and mall server ("…/Api/…", the addresses in CloudStoreUtil).
 * Accounts, camera owners and cloud orders are the native stand-in's (ShadowXmSysApi: an order
 * exists only where a test set one, since nothing is bought), the cameras those of
 * stubs/devices.json; an account name is taken as the device library gets it
 * (AccountNameCodec.encode).
 * <ul>
 * <li>Api/Api_Interactive (name, key, lan, app_id, region, api_version, api_type,
 * device_info_list; CloudStoreUtil.queryCloudInformation): for each listed camera the account
 * owns, {"cloud": …, "update": …} for the types api_type asks ("C" cloud storage, "UEA" the
 * value-added services). Cloud: an order running gives style 3 (text) with the days left, an order
 * that ended style 3 "expired", no order style 2 (the badge that invites to buy); value-added:
 * none is sold here, style 4 (nothing shown). delay: minutes until the answer may change, at
 * most a day. A wrong key gets {"error_msg":"key error","additional":server time}, the app then
 * keys its retry on that time.</li>
 * <li>Api/Api_DcpAuth (app_id, app_version, api_version, UUID_list, key, user_name, user_id;
 * CloudStoreUtil.get4GCardInfo): the SIM card (imsi, modulesn) of each listed camera of the account
 * that carries one (a "4gDeviceParams" entry with imsi and cgsn among its devices.json params).</li>
 * <li>Api/Api_cancellation_account (name, key; CloudStoreUtil.deleteAccount): removes the account
 * from the stand-in's world; result_code 0, or 1 when there is no such account.</li>
 * </ul>
 * The last two answer "Permission denied" to a wrong key, which the app retries with its other key.
 */
class Pay {
    private static final int DAY_MINUTES = 24 * 60;

    String cloudInformation(Map<String, String> form, JSONObject content) throws Exception {
        if (!WebStub.keyOk(form.get("key"))) {
            return new JSONObject().put("error_msg", "key error").put("additional", WebStub.serverTime()).toString();
        }
        String account = account(form.get("name"));
        if (account == null) {
            return new JSONObject().put("error_msg", "user not exist").toString();
        }
        String types = form.get("api_type") == null ? "" : form.get("api_type");
        JSONObject texts = Cms.texts(content.getJSONObject("cloud"), form.get("lan"));
        JSONObject devices = new JSONObject(form.get("device_info_list") == null ? "{}" : form.get("device_info_list"));
        JSONObject reply = new JSONObject();
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String uuid = it.next();
            if (!account.equals(ShadowXmSysApi.ownerOf(uuid))) {
                continue;
            }
            int cameraId = Integer.parseInt(devices.getJSONArray(uuid).getString(0));
            JSONObject parts = new JSONObject();
            for (String type : types.split(",")) {
                String kind = type.split("-")[0].trim();
                if (kind.equals("C")) {
                    parts.put("cloud", cloud(ShadowXmSysApi.cloudOrderOf(cameraId), texts, form.get("region")));
                } else if (kind.equals("UEA")) {
                    parts.put("update", information(0, DAY_MINUTES, form.get("region"), "UEA", "B", 4, ""));
                }
            }
            reply.put(uuid, parts);
        }
        return reply.toString();
    }

    private static JSONObject cloud(XmCloudeOrderInfo order, JSONObject texts, String region) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (order != null && order.getCloud_enable_state() && order.getOrder_end_time() > now) {
            long left = order.getOrder_end_time() - now;
            int days = (int) ((left + 86399) / 86400);
            int delay = (int) Math.min(DAY_MINUTES, (left + 59) / 60);
            return information(0, delay, region, "C", "R", 3, String.format(texts.getString("active"), days));
        }
        if (order != null && order.getOrder_end_time() > 0) {
            return information(0, DAY_MINUTES, region, "C", "R", 3, texts.getString("expired"));
        }
        return information(0, DAY_MINUTES, region, "C", "B", 2, "");
    }

    /** One XmCloudInformation, as the app reads it with Gson. */
    private static JSONObject information(int resultCode, int delay, String server, String function,
                                          String operation, int style, String style3Msg) throws Exception {
        return new JSONObject()
                .put("result_code", resultCode)
                .put("delay", delay)
                .put("server", server == null ? "" : server)
                .put("function", function)
                .put("operation", operation)
                .put("style", style)
                .put("style_1_msg", "")
                .put("style_3_msg", style3Msg)
                .put("URL", "")
                .put("URL_set", 0);
    }

    String cards(Map<String, String> form) throws Exception {
        if (!WebStub.keyOk(form.get("key"))) {
            return WebStub.DENIED;
        }
        String account = account(form.get("user_name"));
        if (account == null) {
            return new JSONObject().put("result_code", 1).put("msg", "user not exist").toString();
        }
        JSONObject devices = new JSONObject(form.get("UUID_list") == null ? "{}" : form.get("UUID_list"));
        JSONObject cards = new JSONObject();
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String uuid = it.next();
            JSONObject entry = Devices.entry(uuid);
            JSONObject params = entry == null ? null : entry.optJSONObject("params");
            JSONObject card = params == null ? null : params.optJSONObject("4gDeviceParams");
            if (card != null && account.equals(ShadowXmSysApi.ownerOf(uuid))) {
                cards.put(uuid, new JSONObject().put("imsi", card.optString("imsi")).put("modulesn", card.optString("cgsn")));
            }
        }
        return new JSONObject().put("result_code", 0).put("msg", "ok").put("dcp_info", cards).toString();
    }

    String cancelAccount(Map<String, String> form) throws Exception {
        if (!WebStub.keyOk(form.get("key"))) {
            return WebStub.DENIED;
        }
        String name = form.get("name");
        boolean removed = name != null && ShadowXmSysApi.removeAccount(AccountNameCodec.encode(name));
        return new JSONObject()
                .put("result_code", removed ? 0 : 1)
                .put("msg", removed ? "ok" : "user not exist")
                .toString();
    }

    /** The account of the stand-in's world that this name is, else null. */
    private static String account(String name) {
        if (name == null) {
            return null;
        }
        String account = AccountNameCodec.encode(name);
        return ShadowXmSysApi.hasAccount(account) ? account : null;
    }
}
