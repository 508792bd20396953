package de.dalvorio.mQuest.traffic.model;

/**
 * A stop of a route (list RouteIdStopIdxStopId).
 */
public class RouteListEntry {

	private String routeId;
	private String stopId;
	private int stopIndex;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	/**
	 * @return the position of the stop on the route, from 1
	 */
	public int getStopIndex() {
		return stopIndex;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}
}
