/*
 * Copies its defaults from MQuestConfiguration's static fields once, when the object is built;
 * later changes to those fields leave existing instances as they are.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Connection settings of a survey server profile. A new instance carries the configured defaults
 * of the gateway (host, mandator, port, protocol).
 */
public class QuestServerSettings {

	private String host;
	private String mandator;
	private String clientPort;
	private String clientProtocol;
	private boolean sslEnabled;

	public QuestServerSettings() {
		// A null configured host falls back to "localhost".
		this.host = MQuestConfiguration.defaultServiceGatewayHost != null ? MQuestConfiguration.defaultServiceGatewayHost : "localhost";
		// Taken unchanged, so it stays null when no mandator is configured.
		this.mandator = MQuestConfiguration.mandatorId;
		this.clientPort = MQuestConfiguration.defaultServiceGatewayPort != null ? MQuestConfiguration.defaultServiceGatewayPort : "443";
		this.clientProtocol = MQuestConfiguration.defaultServiceGatewayProtocol != null ? MQuestConfiguration.defaultServiceGatewayProtocol : "https";
		// Worked out once from the protocol: "https" gives true, while "http" or any other value
		// gives false. setClientProtocol does not update this flag later; only setSslEnabled
		// changes it.
		this.sslEnabled = "https".equals(this.clientProtocol);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMandator() {
		return mandator;
	}

	public void setMandator(String mandator) {
		this.mandator = mandator;
	}

	public String getClientPort() {
		return clientPort;
	}

	public void setClientPort(String clientPort) {
		this.clientPort = clientPort;
	}

	public String getClientProtocol() {
		return clientProtocol;
	}

	public void setClientProtocol(String clientProtocol) {
		this.clientProtocol = clientProtocol;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}
}
