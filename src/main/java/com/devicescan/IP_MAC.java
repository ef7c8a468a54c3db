/*
 * Mutable holder of one found device's address, MAC and maker, built by DeviceScanTask and handed
 * to its listener.
 */
package com.devicescan;

/**
 * A device on the network: its address, MAC and maker ("Unknown" when none matches).
 */
public class IP_MAC {
    public String mIp;
    public String mMac;
    public String mManufacture;

    public IP_MAC(String ip, String mac, String manufacture) {
        mIp = ip;
        mMac = mac;
        mManufacture = manufacture;
    }
}
