/*
 * The constructor reads everything once: server settings from the properties DAO, app version and
 * device id from the environment factory, the current time, the first IPv4 address, and the state
 * of the active network, telephony and Wi-Fi. Most values are stored as localised texts made by
 * onOff, notConfigured and signalLevelText, and the getters return them unchanged.
 * getSignalStrength combines the stored connection type with either the stored Wi-Fi level or the
 * GSM value the caller sets later through setGsmSignalStrength.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Snapshot of the app's server settings, the device and its connectivity, taken when it is created, for the
 * system overview and the connection details dialog. The GSM signal strength is added later by the caller.
 */
public class MQuestAppSummary {

	/** No network connection. */
	public static final int CONNECTION_NONE = 0;
	/** Connected through Wi-Fi. */
	public static final int CONNECTION_WLAN = 1;
	/** Connected through the mobile network. */
	public static final int CONNECTION_MOBILE = 2;
	/** Connected through another wireless network. */
	public static final int CONNECTION_WIRELESS = 3;

	private String mandator;
	private String host;
	private String port;
	private String sslInfo;
	private String user;
	private String mquestVersion;
	private String deviceID;
	private String date;
	/**
	 * Stays CONNECTION_NONE unless an active network reports that it is connected.
	 */
	private int currentConnectionType = CONNECTION_NONE;
	private String ipAddress;
	/**
	 * The mobile fields stay null when there is no telephony service, and the Wi-Fi fields stay
	 * null without a Wi-Fi service or connection info.
	 */
	private String mobileInfoEnabled;
	private String mobileDataStateInfo;
	private String mobileCarrier;
	private String dataTransmissionInfo;
	private String mobileDataRoamingInfo;
	private String wifiInfoEnabled;
	private String wifiSignalStrength;
	private String wifiSignalStrengthRaw;
	private String wifiMac;
	/** GSM signal strength 0-31, 99 or -1 while unknown. */
	private int gsmSignalStrength = -1;

	public MQuestAppSummary(Context context) {
		// Requires the questioning factory and its properties DAO to be set up before a summary is
		// created.
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		// A missing or empty setting becomes the localised not-configured text instead of being
		// shown as an empty value.
		mandator = notConfigured(properties.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true));
		host = notConfigured(properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
		port = notConfigured(properties.getUTF(MQuestConfigurationKeys.GATEWAY_PORT, true, true));
		// SSL counts as on only when the protocol is exactly "https"; any other spelling or a
		// missing value shows as off.
		sslInfo = onOff("https".equals(properties.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true)));
		user = notConfigured(properties.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true));
		mquestVersion = AbstractEnvAdaptorFactory.getInstance().getAppVersion();
		deviceID = AbstractEnvAdaptorFactory.getInstance().getDeviceId();
		date = DateFormat.getDateTimeInstance().format(new Date());
		ipAddress = findIpAddress();

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
		// A connected Wi-Fi network maps to WLAN and a mobile one to MOBILE; any other network
		// type maps to WIRELESS.
		if (network != null && network.isConnected()) {
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				currentConnectionType = CONNECTION_WLAN;
			} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
				currentConnectionType = CONNECTION_MOBILE;
			} else {
				currentConnectionType = CONNECTION_WIRELESS;
			}
		}

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			// Mobile counts as enabled when its network info exists and is available, even while
			// another network is the active one.
			NetworkInfo mobile = connectivity != null ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
			mobileInfoEnabled = onOff(mobile != null && mobile.isAvailable());
			mobileDataStateInfo = I18NTexts.getI18NText(telephony.getDataState() == TelephonyManager.DATA_CONNECTED
					? I18NTexts.SUMMARY_MSG_CONNECTED : I18NTexts.SUMMARY_MSG_NO_CONNECTION);
			mobileCarrier = notConfigured(telephony.getNetworkOperatorName());
			// Any data activity counts as on; only DATA_ACTIVITY_NONE shows as off.
			dataTransmissionInfo = onOff(telephony.getDataActivity() != TelephonyManager.DATA_ACTIVITY_NONE);
			mobileDataRoamingInfo = onOff(telephony.isNetworkRoaming());
		}

		// The Wi-Fi service is taken from the application context, so the manager does not hold on
		// to the given context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			wifiInfoEnabled = onOff(wifi.isWifiEnabled());
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if (wifiInfo != null) {
				// The RSSI is mapped to four levels, 0 to 3, matching signalLevelText; for example
				// -50 dBm gives level 3, excellent. The raw value is kept as well, in dBm.
				wifiSignalStrength = signalLevelText(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4));
				wifiSignalStrengthRaw = wifiInfo.getRssi() + " dBm";
				wifiMac = wifiInfo.getMacAddress();
			}
		}
	}

	/**
	 * @return true on Android 3 (Honeycomb), whose text views show no HTML
	 */
	public static boolean isAndroid3HoneycombDevice() {
		// Covers API levels 11 to 13 inclusive.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public void setGsmSignalStrength(int gsmSignalStrength) {
		this.gsmSignalStrength = gsmSignalStrength;
	}

	/**
	 * @return one of {@link #CONNECTION_NONE}, {@link #CONNECTION_WLAN}, {@link #CONNECTION_MOBILE},
	 *         {@link #CONNECTION_WIRELESS}
	 */
	public int getCurrentConnectionType() {
		return currentConnectionType;
	}

	/**
	 * CONNECTION_NONE and any unexpected value both give the no-connection text.
	 */
	public String getCurrentConnectionTypeAsString() {
		switch (currentConnectionType) {
		case CONNECTION_WLAN:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_CONNECTION_TYPE_WLAN);
		case CONNECTION_MOBILE:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_CONNECTION_TYPE_MOBILE);
		case CONNECTION_WIRELESS:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_CONNECTION_TYPE_WIRELESS);
		default:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_NO_CONNECTION);
		}
	}

	/**
	 * @return the signal strength of the current connection: Wi-Fi level, or the GSM strength (0-31) in four steps
	 */
	public String getSignalStrength() {
		// On Wi-Fi the stored Wi-Fi level is returned, which is null when no connection info was
		// available.
		if (currentConnectionType == CONNECTION_WLAN) {
			return wifiSignalStrength;
		}
		// -1 means the caller has not set a value yet; 99 is the GSM code for a signal that cannot
		// be detected.
		if (gsmSignalStrength < 0 || gsmSignalStrength == 99) {
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_UNKNOWN);
		}
		// 0 to 31 is split into steps of eight: 0-7 poor, 8-15 fair, 16-23 good and 24-31
		// excellent, so 20 / 8 = 2 gives good. Math.min caps any larger value at excellent.
		return signalLevelText(Math.min(3, gsmSignalStrength / 8));
	}

	public String getMandator() {
		return mandator;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getSslInfo() {
		return sslInfo;
	}

	public String getUser() {
		return user;
	}

	public String getMquestVersion() {
		return mquestVersion;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDate() {
		return date;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getMobileInfoEnabled() {
		return mobileInfoEnabled;
	}

	public String getMobileDataStateInfo() {
		return mobileDataStateInfo;
	}

	public String getMobileCarrier() {
		return mobileCarrier;
	}

	public String getDataTransmissionInfo() {
		return dataTransmissionInfo;
	}

	public String getMobileDataRoamingInfo() {
		return mobileDataRoamingInfo;
	}

	public String getWifiInfoEnabled() {
		return wifiInfoEnabled;
	}

	public String getWifiSignalStrength() {
		return wifiSignalStrength;
	}

	public String getWifiSignalStrengthRaw() {
		return wifiSignalStrengthRaw;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	private static String onOff(boolean on) {
		return I18NTexts.getI18NText(on ? I18NTexts.SUMMARY_MSG_ACTIVATED : I18NTexts.SUMMARY_MSG_DEACTIVATED);
	}

	/**
	 * Only null and the empty string count as not configured; a string of spaces is returned as it
	 * is.
	 */
	private static String notConfigured(String value) {
		return value == null || value.length() == 0 ? I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_NOT_CONFIGURED) : value;
	}

	/** Level 0 (poor) to 3 (excellent). */
	private static String signalLevelText(int level) {
		// Any level outside 1 to 3, including negative ones, falls through to poor.
		switch (level) {
		case 3:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_SIGNAL_STRENGTH_EXCELLENT);
		case 2:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_SIGNAL_STRENGTH_GOOD);
		case 1:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_SIGNAL_STRENGTH_FAIR);
		default:
			return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_SIGNAL_STRENGTH_POOR);
		}
	}

	private static String findIpAddress() {
		try {
			// Interfaces are walked in the order the system lists them, and the first IPv4 address
			// that is not loopback wins; IPv6 addresses are skipped.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no address to show
		}
		// Reached when no such address exists, or when listing fails, for example when
		// Collections.list gets null and throws.
		return I18NTexts.getI18NText(I18NTexts.SUMMARY_MSG_UNKNOWN);
	}
}
