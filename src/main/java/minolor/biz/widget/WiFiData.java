/*
 * Holds one snapshot of Wi-Fi state for display: availability, connection type, SSID, security,
 * RSSI, network id and several text fields. Every field starts with a default that is not null
 * (empty strings, id -1, rssi MIN_RSSI), so getters return null only if a setter was given null.
 * The widget text is built in steps: setWidgetData starts it, addToWidgetData appends, and
 * resetWidgetData clears it.
 */
package minolor.biz.widget;

/**
 * This class is used to hold most of needed data for Wi-Fi
 */
public class WiFiData {

	/**
	 * Used as the starting RSSI, below any level a real signal reports.
	 */
	public static final int MIN_RSSI = -200;
	private boolean networkAvailable = false;
	private String networkState = "";
	private boolean isMobile = false;
	private int id = -1;
	private boolean isSecured = false;
	private String ssId = "";
	private String stateName = "";
	private String supplState = "";
	/**
	 * Long adapter description, kept apart from the shorter widget text in shortData.
	 */
	private String adapterData = "";
	private String shortData = "";
	private int networkIconIndex = 0;
	private int rssi = MIN_RSSI;


	public String getNetworkState() {
		return networkState;
	}
	
	public void setNetworkState(String netState) {
		networkState = netState;
	}
	
	public String getAdapterData()
	{
		return adapterData;
	}
	
	public String getWidgetData()
	{
		return shortData;
	}
	
	public void setAdapterData(String data)
	{
		adapterData = data;
	}
	
	public void setWidgetData(String data, CharSequence speedLabel, CharSequence ipLabel)
	{
		// Removes every occurrence of both sequences. For example, data "Link speed 72" with
		// speedLabel "Link speed " leaves "72". A null argument throws NullPointerException.
		shortData = data.replace(speedLabel, "").replace(ipLabel, "");
	}
	
	public void addToWidgetData(String add)
	{
		// String concatenation; a null argument appends the text "null".
		shortData += add;
	}
	
	public void resetWidgetData()
	{
		shortData = "";
	}
	
	public String getSupplicantState()
	{
		return supplState;
	}
	
	public void setSupplicantState(String supplState)
	{
		this.supplState = supplState;
	}

	
	public String getSSID()
	{
		return ssId;
	}
	
	public void setSSID(String ssId)
	{
		this.ssId = ssId;
	}
	
	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean isNetworkAvailable) {
		this.networkAvailable = isNetworkAvailable;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobileConnection(boolean isMobile) {
		this.isMobile = isMobile;
	}
	
	public int getNetworkAvailableIconIndex() {
		return networkIconIndex;
	}

	public void setNetworkAvailableIconIndex(int networkAvIcon) {
		this.networkIconIndex = networkAvIcon;
	}
	
	public String getState() {
		return stateName;
	}
	
	/**
	 * Display name of the state, independent of the supplicant state held in supplState.
	 */
	public void setState(String state) {
		this.stateName = state;
	}
	
	public int getRssiLevel() {
		return rssi;
	}

	public void setRssiLevel(int rssiLevel) {
		this.rssi = rssiLevel;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getNetworkId() {
		return id;
	}

	public boolean isSecured() {
		return isSecured;
	}

	public void setSecured(boolean isSecured) {
		this.isSecured = isSecured;
	}
}
