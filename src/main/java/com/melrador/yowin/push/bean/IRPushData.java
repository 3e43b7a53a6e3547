/*
 * Push payload model. parse(Intent) reads title, body, msgId and an optional Base64
 * "customizeData" from the extras. It delegates to parse(String), then fills any empty msgId,
 * title or desc from the plain extras. parse(String) decodes the Base64 to JSON and maps the
 * top-level fields with Gson. It then chooses a data subclass from jsonData.IR_type and maps
 * jsonData.IR_data into it. The typed accessors return that subclass only when it matches, and
 * null otherwise.
 */
package com.melrador.yowin.push.bean;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.timing.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class IRPushData {

    /**
     * Common payload fields. getDescription returns "" here, and subclasses return their fields in
     * brackets for the outer getDescription.
     */
    public static class IRBaseData {
        public String title;
        public String desc;
        public String type;

        public String getDescription() {
            return "";
        }
    }

    public static class IRDefaultData extends IRBaseData {

    }

    public static class IRInlineData extends IRBaseData {
        public int type;
        public String download_id;

        @Override
        public String getDescription() {
            return String.format("[%d][%s]", type, download_id);
        }
    }

    public static class IRRewardDrawData extends IRBaseData {

        public String offerId;

        @Override
        public String getDescription() {
            return String.format("[%s]", offerId);
        }
    }

    public static class IRRewardEntryData extends IRBaseData {
        public String offerId;
        public int coins;

        @Override
        public String getDescription() {
            return String.format("[%s][%d]", offerId, coins);
        }
    }

    public static class IRPageData extends IRBaseData {
        public String page;
        public String offerId;
        public String url;

        @Override
        public String getDescription() {
            return String.format("[%s][%s][%s]", page, offerId, url);
        }
    }

    public enum Type {
        def(0),
        reward_draw(1),
        reward_entry(2),
        page_jump(3),
        page_inline(4);

        public int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Only 1, 2 and 3 have a mapping, and every other value falls back to def. For example,
         * fromValue(4) returns def, not page_inline.
         */
        public static Type fromValue(int v) {
            if(v == 1) {
                return reward_draw;
            }
            if(v == 2) {
                return reward_entry;
            }
            if(v == 3) {
                return page_jump;
            }
            return def;
        }
    }

    /**
     * 0 means def, the type a payload gets when jsonData has no IR_type.
     */
    public int IR_type = 0;
    /**
     * Starts non-null, so parse(Intent) can fill title and desc even when no custom payload was
     * decoded.
     */
    public IRBaseData data = new IRBaseData();

    public String msgId;
    public String taskId;

    public static IRPushData parse(Intent intent) {
        if(intent == null || intent.getExtras() == null) {
            return null;
        }
        Bundle b = intent.getExtras();
        // Missing keys read as "", which TextUtils.isEmpty treats the same as absent in the
        // fallbacks below.
        String title = b.getString("title", "");
        String body = b.getString("body", "");
        String msgIdRaw = b.getString("msgId", "");
        String jsonStr = b.getString("customizeData", "");
        // Without customizeData, or when it decodes to nothing, a fresh object is used so the
        // fallbacks below still apply.
        IRPushData pushData = TextUtils.isEmpty(jsonStr) ? null : parse(jsonStr);
        if (pushData == null) {
            pushData = new IRPushData();
        }
        // Values from the decoded payload take priority. A plain extra is used only when the
        // payload left the field empty.
        if(TextUtils.isEmpty(pushData.msgId)) {
            pushData.msgId = msgIdRaw;
        }
        if(TextUtils.isEmpty(pushData.data.title)) {
            pushData.data.title = title;
        }
        if(TextUtils.isEmpty(pushData.data.desc)) {
            pushData.data.desc = body;
        }
        return pushData;
    }

    public static IRPushData parse(String base64Str) {
        log("parse base64:" + base64Str);
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception leaves this method. An empty decode gives null.
        String jsonStr = decode(base64Str);
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        log("parse custom:" + jsonStr);
        IRPushData post;
        try {
            // Maps top-level fields such as msgId, taskId and IR_type. On a Gson parse error, a
            // blank object is used instead.
            post = new Gson().fromJson(jsonStr, IRPushData.class);
        } catch (JsonParseException e) {
            post = new IRPushData();
        }
        // Data is reset whatever Gson mapped, so only jsonData.IR_data decides its type and
        // contents.
        post.data = new IRBaseData();
        try {
            // Example: {"jsonData":{"IR_type":2,"IR_data":{"offerId":"o","coins":5}}} gives
            // IR_type 2. That maps to reward_entry, so data becomes an IRRewardEntryData with
            // offerId "o" and coins 5.
            JSONObject root = new JSONObject(jsonStr);
            JSONObject jsonData = root.optJSONObject("jsonData");
            if (jsonData != null) {
                // optInt returns 0 when the key is absent. This value replaces any IR_type Gson
                // read from the top level.
                post.IR_type = jsonData.optInt("IR_type");
                JSONObject data = jsonData.optJSONObject("IR_data");
                if(data != null) {
                    IRBaseData baseData;
                    switch (Type.fromValue(post.IR_type)) {
                        case def:
                            baseData = new Gson().fromJson(data.toString(), IRBaseData.class);
                            break;
                        case reward_draw:
                            baseData = new Gson().fromJson(data.toString(), IRRewardDrawData.class);
                            break;
                        case reward_entry:
                            baseData = new Gson().fromJson(data.toString(), IRRewardEntryData.class);
                            break;
                        case page_jump:
                            baseData = new Gson().fromJson(data.toString(), IRPageData.class);
                            break;
                        default:
                            return post;
                    }
                    post.data = baseData;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON here leaves data as the empty IRBaseData set above, while the other
            // fields keep their Gson-mapped values.
            e.printStackTrace();
        }
        return post;
    }

    private static String decode(String base64Str) {
        byte[] afterb64decode = Base64.decode(base64Str, Base64.DEFAULT);
        String afterb64decodestr = "";
        // A zero-length decode, such as from an all-padding input, is reported as failure with
        // null.
        if(afterb64decode!=null&&afterb64decode.length>0){
            afterb64decodestr=new String(afterb64decode);
        }else {
            Log.d("IRPushData", "base64 decode failed");
            return null;
        }
        return afterb64decodestr;
    }

    /**
     * Copies title and desc into base. getString throws JSONException when either key is missing.
     */
    private static IRBaseData parseDefaut(IRBaseData base, JSONObject jsonData) throws JSONException {
        base.title = jsonData.getString("title");
        base.desc = jsonData.getString("desc");
        return base;
    }

    public String getDescription() {
        // For the IR_type 2 example above, this gives "[2][o][5]". A null data adds nothing after
        // the type.
        return String.format("[%d]%s", IR_type, data == null ? "" : data.getDescription());
    }

    /**
     * Non-null only when parse chose IRRewardDrawData, which happens when IR_type was 1 and
     * IR_data was present.
     */
    public IRRewardDrawData getRewardDrawData() {
        IRRewardDrawData drawData = null;
        if(data instanceof IRRewardDrawData) {
            drawData = (IRRewardDrawData) data;
        }
        return drawData;
    }

    /**
     * Non-null only when IR_type was 2 and IR_data was present, so data was mapped to
     * IRRewardEntryData.
     */
    public IRRewardEntryData getRewardEntryData() {
        IRRewardEntryData entryData = null;
        if(data instanceof IRRewardEntryData) {
            entryData = (IRRewardEntryData) data;
        }
        return entryData;
    }

    /**
     * Adds a fixed prefix so this class's messages can be picked out in the shared log.
     */
    public static void log(String log) {
        Logger.logInfo("Insta RewardsLog IRPushData " + log);
    }
}
