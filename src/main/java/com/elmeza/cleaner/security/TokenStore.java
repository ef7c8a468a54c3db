/*
 * Lazily fetches a token by posting the app's package name as JSON to URL_TOKEN, and caches it in
 * a static field for the life of the process.
 */
package com.elmeza.cleaner.security;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The token the server hands out at URL_TOKEN, fetched once and kept for every request's cookie.
 */
public class TokenStore {
    private static String token = null;

    /**
     * Synchronized so that concurrent first callers make only one request; a failed or unparsable
     * answer leaves token null, so the next call asks the server again and callers must handle
     * null.
     */
    public static synchronized String getToken() {
        if (token == null) {
            Map<String, String> data = new HashMap<>();
            JSONObject json = new JSONObject();
            try {
                json.put("package", AppConstants.sPackageName);
            } catch (JSONException e) {
                Logger.e("TokenStore", "", e);
            }
            data.put("data", json.toString());
            String answer = AppUtils.httpPost(AppConstants.URL_TOKEN, new HashMap<String, String>(), data);
            if (answer != null) {
                try {
                    token = new JSONObject(answer).getString("token");
                } catch (Exception e) {
                    Logger.e("TokenStore", answer, e);
                }
            }
        }
        return token;
    }
}
