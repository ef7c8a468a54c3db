/*
 * Sends one HTTP request on an AsyncTask background thread. doInBackground takes the first
 * argument as an HttpRequest and hands it to executeRequest. That method adds a token cookie and
 * the package, versioncode and lang parameters, packs every parameter into one JSON object string
 * sent as a single "data" field, and calls AppUtils.httpGet or httpPost according to the method.
 * The response string, or null when the method matches neither constant, becomes the task's
 * result.
 */
package com.elmeza.cleaner.security;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask {

    protected String executeRequest(HttpRequest... params) {
        String result = null;

        HttpRequest request = params[0];
        // This changes the caller's own request object; a "cookie" header the caller already set
        // is replaced.
        request.headers.put("cookie", "token=" + TokenStore.getToken());

        // These overwrite any caller parameters with the same names.
        request.params.put("package", AppConstants.sPackageName);
        request.params.put("versioncode", String.valueOf(AppConstants.sVersionCode));
        request.params.put("lang", AppConstants.sLanguage);

        JSONObject obj = new JSONObject();

        // Every JSON value is a string, so versioncode goes out as, for example, "42" rather than
        // the number 42.
        for (String key : request.params.keySet()) {
            try {
                String value = request.params.get(key);
                obj.put(key, value);
            } catch (JSONException e) {

            }
        }

        Map<String, String> data = new HashMap<>();

        data.put("data", obj.toString());

        // A method other than GET or POST leaves result null, and no request is sent.
        switch (request.method) {
            case AppConstants.HTTP_METHOD_GET:
                result = AppUtils.httpGet(request.url, request.headers, data);
                break;
            case AppConstants.HTTP_METHOD_POST:
                result = AppUtils.httpPost(request.url, request.headers, data);
                break;
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first argument is used, and it must be an HttpRequest, or the cast throws.
        return executeRequest((HttpRequest) params[0]);
    }

    /**
     * The fields are public and mutable; headers and params start empty, and executeRequest adds
     * to them.
     */
    public static class HttpRequest {
        public String url;
        public int method;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();

        public HttpRequest(String url, int method) {
            this.url = url;
            this.method = method;
        }

    }
}
