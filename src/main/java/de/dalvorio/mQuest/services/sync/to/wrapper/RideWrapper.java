/*
 * Builds the upload form of a ride: the constructor copies the ride's values, and setCounts adds
 * its per-stop counts. Jackson reads the private fields directly and ignores getters, so each
 * field name is its JSON property name.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON form of a counted ride and its counts per stop, uploaded by the traffic sync.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class RideWrapper {

	private long rideID;
	private String uniqueRideID;
	private String rideName;
	private String deviceID;
	private String questionnaireName;
	private int questionnaireVersion;
	private long serverSideID;
	private int status;
	private boolean active;
	private int currentStopIdx;
	private int[] countCategories;
	/**
	 * Starts empty, so a ride whose counts are never set uploads an empty list.
	 */
	private List<CountWrapper> counts = new ArrayList<CountWrapper>();

	public RideWrapper(IRide ride) {
		this.rideID = ride.getRideID();
		this.uniqueRideID = ride.getUniqueRideID();
		this.rideName = ride.getRideName();
		this.deviceID = ride.getDeviceID();
		this.questionnaireName = ride.getQuestionnaireName();
		this.questionnaireVersion = ride.getQuestionnaireVersion();
		this.serverSideID = ride.getServerSideID();
		this.status = ride.getStatus();
		this.active = ride.isActive();
		this.currentStopIdx = ride.getCurrentStopIdx();
		// Index 0 holds getCat1, up to index 4 holding getCat5.
		this.countCategories = new int[] {ride.getCat1(), ride.getCat2(), ride.getCat3(), ride.getCat4(), ride.getCat5()};
	}

	/**
	 * Stores the given list itself in place of the empty default.
	 */
	public void setCounts(List<CountWrapper> counts) {
		this.counts = counts;
	}
}
