// Stand-in for the analytics service's event call: it logs the event.
package com.tencent.beacon.f;

import android.util.Log;

import java.util.Map;

public class a_2 {
    public static void a(String event, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
        Log.d("analytics", "event " + event + " success=" + success);
    }
}
