/*
 * Runs on a background thread: it reads the phone's Wi-Fi address, publishes the phone as the
 * first device, then probes the other 253 addresses that share its first three octets, using a
 * pool of 64 threads. The probe results are collected in address order. For each address that
 * answered, the ARP table is re-read only when the last read copy lacks that address, and the MAC
 * prefix is then matched against the vendor asset. publishProgress hands each device to
 * onProgressUpdate, which passes it to the listener on the main thread.
 */
package com.devicescan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds the devices on the phone's Wi-Fi network: the phone itself first, then every other
 * address of its /24 subnet that answers, with its MAC from the ARP table and its maker from the
 * MAC-prefix table in the assets. Each device reaches the listener on the main thread.
 */
public class DeviceScanTask extends AsyncTask<Void, IP_MAC, Void> {

    public interface Listener {
        void onDeviceFound(IP_MAC device);
    }

    public static final String UNKNOWN = "Unknown";
    /**
     * The all-zero MAC that /proc/net/arp shows for unresolved entries; parseArp drops such rows,
     * and doInBackground uses this value when an address has no ARP entry.
     */
    private static final String NO_MAC = "00:00:00:00:00:00";
    private static final String ARP_TABLE = "/proc/net/arp";
    private static final String VENDOR_TABLE = "mac_vendors.txt";
    /**
     * Milliseconds each isReachable probe may wait.
     */
    private static final int TIMEOUT = 300;

    private final Context context;
    private final Listener listener;

    public DeviceScanTask(Context context, Listener listener) {
        // The application context is kept, so the task holds no Activity while the scan runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * IP address to MAC from an ARP table in /proc/net/arp's format; incomplete entries are left
     * out.
     */
    public static Map<String, String> parseArp(BufferedReader reader) throws IOException {
        Map<String, String> table = new HashMap<String, String>();
        // Skips the header row; an empty reader returns null here and again in the loop, giving an
        // empty map.
        reader.readLine();
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 4 && !fields[3].equals(NO_MAC)) {
                table.put(fields[0], fields[3].toUpperCase());
            }
        }
        return table;
    }

    /**
     * The maker whose prefix (the MAC's first three bytes) the table lists, one "AA:BB:CC Maker"
     * a line.
     */
    public static String lookupManufacture(InputStream vendors, String mac) throws IOException {
        // A MAC needs at least 8 characters for its "AA:BB:CC" prefix; a null MAC, such as one
        // WifiInfo may report, gives Unknown.
        if (mac == null || mac.length() < 8) {
            return UNKNOWN;
        }
        String prefix = mac.substring(0, 8).toUpperCase();
        BufferedReader reader = new BufferedReader(new InputStreamReader(vendors, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    // Drops the 8-character prefix, so "AA:BB:CC Maker" gives "Maker". Because the
                    // match is a case-sensitive startsWith, only upper-case table lines can match.
                    return line.substring(8).trim();
                }
            }
        } finally {
            // Closes the stream it was given, so every lookup needs a freshly opened asset;
            // device() opens one per call.
            reader.close();
        }
        return UNKNOWN;
    }

    /**
     * A failed asset read is only printed, and the maker stays Unknown.
     */
    private IP_MAC device(String ip, String mac) {
        String maker = UNKNOWN;
        try {
            maker = lookupManufacture(context.getAssets().open(VENDOR_TABLE), mac);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new IP_MAC(ip, mac, maker);
    }

    private static String toAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    @Override
    protected Void doInBackground(Void... params) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Address 0 means no IPv4 address is assigned, so nothing is published, not even the
        // phone.
        if (info == null || info.getIpAddress() == 0) {
            return null;
        }
        final String self = toAddress(info.getIpAddress());
        publishProgress(device(self, info.getMacAddress()));

        String subnet = self.substring(0, self.lastIndexOf('.') + 1);
        ExecutorService pool = Executors.newFixedThreadPool(64);
        Map<String, Future<Boolean>> answers = new HashMap<String, Future<Boolean>>();
        for (int i = 1; i < 255; i++) {
            final String address = subnet + i;
            if (!address.equals(self)) {
                // Every probe is queued up front so they run in parallel; the map lets the
                // collecting loop wait on them in order.
                answers.put(address, pool.submit(() -> InetAddress.getByName(address).isReachable(TIMEOUT)));
            }
        }
        // Lets the queued probes finish but accepts no new ones.
        pool.shutdown();
        Map<String, String> arp = null;
        try {
            // Waiting address by address publishes devices in ascending order; cancellation is
            // checked only between addresses.
            for (int i = 1; i < 255 && !isCancelled(); i++) {
                Future<Boolean> answer = answers.get(subnet + i);
                // get() blocks until that probe ends. A probe that threw surfaces here as an
                // exception, which ends the whole loop through the catch below.
                if (answer != null && answer.get()) {
                    // The table is re-read when the address is missing because a device that
                    // answered after the last read may have added its entry since.
                    if (arp == null || !arp.containsKey(subnet + i)) {
                        arp = parseArp(new BufferedReader(new FileReader(ARP_TABLE)));
                    }
                    // Without an ARP entry the device is still published, with the all-zero MAC
                    // and its maker lookup.
                    String mac = arp.containsKey(subnet + i) ? arp.get(subnet + i) : NO_MAC;
                    publishProgress(device(subnet + i, mac));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Interrupts any probes still running after a cancel or a failure.
            pool.shutdownNow();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(IP_MAC... devices) {
        // Each publishProgress call passes exactly one device, so only index 0 is read.
        listener.onDeviceFound(devices[0]);
    }
}
