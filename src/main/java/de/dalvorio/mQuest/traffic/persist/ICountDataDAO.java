package de.dalvorio.mQuest.traffic.persist;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Vector;

/**
 * Stores the rides and counts of traffic surveys.
 */
public interface ICountDataDAO {

	/**
	 * @return a new ride (not stored yet)
	 */
	IRide createRide(String questionnaireName, int questionnaireVersion, long rideID, String rideName, String deviceID,
			boolean[] disturbances);

	void storeRide(IRide ride);

	void deleteRide(String uniqueRideID);

	/**
	 * @return the active {@link IRide}s
	 */
	Vector getActiveRides();

	/**
	 * @return the {@link IRide}s of the questionnaire
	 */
	Vector getAllRides(String questionnaireName);

	/**
	 * @return the {@link IRide}s of the questionnaire with the given ride id
	 */
	Vector getRides(String questionnaireName, long rideID);

	/**
	 * @return a new count of the ride for the stop (not stored yet)
	 */
	ICount createCount(IRide ride, int stopIdx);

	void storeCount(ICount count);

	/**
	 * @return the {@link ICount}s of the ride, by stop index
	 */
	Vector getCounts(String uniqueRideID);

	/**
	 * @return the sums of the counts per category up to the stop
	 */
	int[] getCountCategorySums(String uniqueRideID, int stopIdx);
}
