package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.devicescan.DeviceScanTask;
import com.devicescan.IP_MAC;
import com.elmeza.cleaner.security.activity.WifiActivity;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The devices on the phone's network. The phone's Wi-Fi address is 127.0.0.1, so the subnet
 * scanned is this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    @Test
    public void listsThePhoneFirstThenTheHostsThatAnswer() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setMacAddress("00:03:93:12:34:56");
        shadowOf(info).setSSID("HomeNet");
        // This must run before buildActivity, so the connection info is already in place when
        // setup() drives the activity's lifecycle.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);

        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        ListView list = wifi.findViewById(R.id.listview_wifi);
        // The adapter fills after setup() returns. Waiting for two rows means the phone plus at
        // least one other host.
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 2);

        assertTrue(((TextView) wifi.findViewById(R.id.text_wifi_name)).getText().toString().contains("HomeNet"));
        IP_MAC self = (IP_MAC) list.getAdapter().getItem(0);
        assertEquals("127.0.0.1", self.mIp);
        // Apple is expected from the 00:03:93 prefix of the MAC set on the shadowed connection
        // above.
        assertEquals("Apple", self.mManufacture);
        IP_MAC other = (IP_MAC) list.getAdapter().getItem(1);
        assertEquals("127.0.0.2", other.mIp);
        assertEquals(DeviceScanTask.UNKNOWN, other.mManufacture);
        // A ListView that has not been laid out has no child views. populateItems builds them, so
        // getChildAt(0) below returns the phone's row.
        shadowOf(list).populateItems();
        // The phone's row shows its MAC wrapped in parentheses.
        assertEquals("(00:03:93:12:34:56)", ((TextView) list.getChildAt(0).findViewById(R.id.item_wifi_mac)).getText().toString());
    }

    @Test
    public void makerLookupByMacPrefix() throws Exception {
        // Each table line holds a MAC prefix and a maker name, separated by a space.
        String table = "00:03:93 Apple\n00:00:0C Cisco\n";
        // The lower-case MAC matches the upper-case 00:00:0C prefix, so the lookup must ignore
        // case. A new stream is built for each call.
        assertEquals("Cisco", DeviceScanTask.lookupManufacture(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)), "00:00:0c:aa:bb:cc"));
        assertEquals(DeviceScanTask.UNKNOWN, DeviceScanTask.lookupManufacture(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)), "11:22:33:44:55:66"));
        // A null MAC gives UNKNOWN, the same as an unknown prefix, rather than an exception.
        assertEquals(DeviceScanTask.UNKNOWN, DeviceScanTask.lookupManufacture(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)), null));
    }

    @Test
    public void arpTableParsingLeavesIncompleteEntriesOut() throws Exception {
        // A header row and two entries in the /proc/net/arp column layout. The second entry has
        // flags 0x0 and an all-zero MAC, which marks an incomplete entry.
        String arp = "IP address       HW type     Flags       HW address            Mask     Device\n"
                + "127.0.0.5        0x1         0x2         00:00:0c:01:02:03     *        wlan0\n"
                + "127.0.0.9        0x1         0x0         00:00:00:00:00:00     *        wlan0\n";

        Map<String, String> table = DeviceScanTask.parseArp(new BufferedReader(new StringReader(arp)));

        // Only the complete entry is kept, and its MAC comes back upper-cased.
        assertEquals(1, table.size());
        assertEquals("00:00:0C:01:02:03", table.get("127.0.0.5"));
    }
}
