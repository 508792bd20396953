/*
 * Carries the six text values a device sends to register for push messages: platform, application
 * id, device type, OS version, app version and device token. It is built empty and filled through
 * its setters, one value at a time.
 */
package de.dalvorio.mQuest.services.push.to;

/**
 * The registration of the device for push messages (JSON body).
 */
public class PushRegistration {

	private String platform;
	private String applicationId;
	private String deviceType;
	private String osVersion;
	private String mquestVersion;
	private String deviceToken;

	/**
	 * Every field starts null, and a field whose setter is never called stays null.
	 */
	public PushRegistration() {
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMquestVersion() {
		return mquestVersion;
	}

	public void setMquestVersion(String mquestVersion) {
		this.mquestVersion = mquestVersion;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
