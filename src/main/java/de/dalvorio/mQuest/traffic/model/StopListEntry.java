/*
 * Mutable pair of a stop id and a stop name, both null until set, with no checks on either value.
 */
package de.dalvorio.mQuest.traffic.model;

/**
 * A stop (list StopIdStopName).
 */
public class StopListEntry {

	private String stopId;
	private String stopName;

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
}
