/*
 * Copies a saved WifiConfiguration's id, name, status, key and auth sets, plus its priority when
 * AppUtils.isVerO() is false, and adds range and level from a scan.
 */
package minolor.biz.widget.networkslist;

import android.net.wifi.WifiConfiguration;

import minolor.biz.widget.AppUtils;

public class WiFiSavedNetwork extends WifiConfiguration {
	private int level = 0;
	private boolean isInRange = false;
	
	public WiFiSavedNetwork(WifiConfiguration config) {
		this.allowedKeyManagement = config.allowedKeyManagement;
		this.allowedAuthAlgorithms = config.allowedAuthAlgorithms;
		if (!AppUtils.isVerO()) {
			this.priority = config.priority;
		}
		this.networkId = config.networkId;
		this.status = config.status;
		this.SSID = config.SSID;
	}
	
	/**
	 * Expects an array of in-range flag then level, where a flag of 1 means in range; null keeps
	 * the network out of range with level 0.
	 */
	public void setNetworkIsInRangeAndLevel(int[] networkInfo) {
		if (networkInfo != null) {
			isInRange = (networkInfo[0] == 1);
			level = networkInfo[1];
		}
	}
	
	public boolean isInRange() {
		return isInRange;
	}
	
	public int getLevel() {
		return level;
	}
	
}
