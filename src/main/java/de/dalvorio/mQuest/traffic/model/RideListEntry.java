/*
 * Mutable holder for one timetable ride: the ride, route, block and day type ids, the ride name,
 * the start time and a next-day flag. It has no constructor, so every field is null or 0 until its
 * setter runs.
 */
package de.dalvorio.mQuest.traffic.model;

import java.util.Date;

/**
 * A ride of the timetable (list RideIdRideNameRouteId).
 */
public class RideListEntry {

	private String rideId;
	private String rideName;
	private String routeId;
	private String blockId;
	/**
	 * The Date is stored and returned by reference, so a caller that changes it changes this entry
	 * too.
	 */
	private Date rideStart;
	private String daytypeId;
	/**
	 * Defaults to 0, which the getter reads as a start on the same day.
	 */
	private int nextDay;

	public String getRideId() {
		return rideId;
	}

	public void setRideId(String rideId) {
		this.rideId = rideId;
	}

	public String getRideName() {
		return rideName;
	}

	public void setRideName(String rideName) {
		this.rideName = rideName;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public Date getRideStart() {
		return rideStart;
	}

	public void setRideStart(Date rideStart) {
		this.rideStart = rideStart;
	}

	public String getDaytypeId() {
		return daytypeId;
	}

	public void setDaytypeId(String daytypeId) {
		this.daytypeId = daytypeId;
	}

	/**
	 * @return 1 if the ride starts on the next day, else 0
	 */
	public int getNextDay() {
		return nextDay;
	}

	public void setNextDay(int nextDay) {
		this.nextDay = nextDay;
	}
}
