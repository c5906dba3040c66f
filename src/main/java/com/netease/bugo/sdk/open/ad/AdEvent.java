/*
 * Builds the JSON string that ad results carry.
 */
package com.netease.bugo.sdk.open.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad event message: {"code": code, "msg": msg}.
 */
public class AdEvent {

    public static String output(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A null msg leaves the key out, because JSONObject.put with a null value removes the
            // name.
            json.put("msg", msg);
        } catch (JSONException e) {
            // Not reached with these fixed, non-null keys, so output always returns a string.
            e.printStackTrace();
        }
        return json.toString();
    }
}
