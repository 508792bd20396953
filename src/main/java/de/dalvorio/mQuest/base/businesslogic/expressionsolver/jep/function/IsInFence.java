package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Takes three arguments: current location, fence location and allowed distance in metres. Pushes
 * 1.0 when the current location is within that distance, otherwise 0.0.
 */
public class IsInFence extends PostfixMathCommand {
	private static final int MAX_LONGITUDE = 180;
	private static final int MIN_LONGITUDE = -180;
	private static final int MAX_LATITUDE = 90;
	private static final int MIN_LATITUDE = -90;
	// the number of parameters for this function
	private static final int NUMBER_OF_FUNCTION_PARAMS = 3;
	// logger
	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(IsInPresetChapter.class.getName());

	public IsInFence() {
		// set function parameters
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	/**
	 * get Number of parameters
	 */
	@Override
	public int getNumberOfParameters() {
		// return function parameters
		return this.numberOfParameters;
	}

	/**
	 * run function
	 */
	@Override
	public void run(Stack inStack) {
		try {
			// get the current stack
			this.checkStack(inStack);
			// the parameters lie on the stack in reverse order, so the last one is popped first
			// interpret third parameter as number of meters the current location is
			// allowed to be from the target location
			String distanceInMeterAsString = String.valueOf(inStack.pop());
			// interpret second parameter as the fence location, the same rules for
			// current location apply
			String toLocation = String.valueOf(inStack.pop());
			// interpret first parameter as the current location, as this is a string
			// it is either in format "<latitude>,<longitude>" or NMEA format
			String fromLocation = String.valueOf(inStack.pop());

			// do the geo calculation
			boolean result;
			// generate location based on input
			GeoLocation target = getLocationFromString(toLocation);
			GeoLocation current = getLocationFromString(fromLocation);
			if (target != null && current != null) {
				// do calculation
				result = checkIfInFence(current, target, distanceInMeterAsString);
			} else {
				// error - can not get parameters
				logger.error("Could not check ifInFence - jep - function because parameters are wrong");
				result = false;
			}
			// push the result to the stack: true if current location is less than the
			// supplied distance away from the fence, false otherwise
			inStack.push(result ? 1.0 : 0.0);
		} catch (ParseException e) {
			// error
			logger.error("Could not check ifInFence - jep - function:", e);
		}
	}

	/**
	 * Out-of-range coordinates make this method log an error and return false.
	 */
	private boolean checkIfInFence(GeoLocation currentPosition, GeoLocation fencePosition,
			String distanceInMeterAsString) {
		// check with current location and calculate distance between values
		// get values
		double latitudeInPointA = currentPosition.getLatitude();
		double longitudeInPointA = currentPosition.getLongitude();
		double latitudInPointB = fencePosition.getLatitude();
		double longitudInPointB = fencePosition.getLongitude();
		// check values
		if ((validateLatitudeAndLongitude(longitudInPointB, latitudInPointB)) && (validateLatitudeAndLongitude(longitudeInPointA, latitudeInPointA))) {
			// calculate distance
			double distanceInMeter = calculateDistance(latitudeInPointA, latitudInPointB, longitudeInPointA,
					longitudInPointB);
			// Both distances are truncated to whole metres before comparing. For example, 100.9 m
			// against a limit of "100.5" gives 100 - 100 = 0, which counts as inside.
			int distanceInt = (int) distanceInMeter;
			// The limit may be written with decimals, for example "250.0". Text that cannot be
			// read as a number throws NumberFormatException.
			int targetDistanceInMeter = (int) Double.parseDouble(distanceInMeterAsString);
			return ((distanceInt - targetDistanceInMeter) <= 0);
		} else {
			// something wrong with parameters
			logger.error(
					"Could not check isInFence - jep - function because second parameter (longitude, latitude) is not valid");
			return false;
		}
	}

	/**
	 * Tries to parse the lat/lon string to a GeoLoction
	 * 
	 * @param locationString A string in the form of "lat,lon" or NMEA String
	 * @return the parsed location, or null for an empty or unreadable string
	 */
	private GeoLocation getLocationFromString(String locationString) {
		GeoLocation result = null;
		if ((locationString != null) && (locationString.length() > 0)) {
			// Anything starting with "$GPGGA" is read as an NMEA sentence. Any other string must
			// be "lat,lon", for example "48.1,11.5", giving latitude 48.1 and longitude 11.5.
			if (isNMEAString(locationString)) {
				// We got a NMEA message
				result = GeoLocation.fromNMEA(locationString);
			} else {
				// Try split it
				String[] parts = locationString.split(",");
				if (parts.length >= 2) {
					try {
						double latitude = Double.parseDouble(parts[0]);
						double longitude = Double.parseDouble(parts[1]);
						result = new GeoLocation(latitude, longitude);
					} catch (NumberFormatException e) {
						logger.error("Could not parse location: " + locationString, e);
					}
				}
			}
		}
		return result;
	}

	private boolean isNMEAString(String locationString) {
		if (locationString == null) {
			return false;
		}
		// simple check for the header
		return locationString.startsWith("$GPGGA");
	}

	/**
	 * calculate the distance between two points on Earth with known latitude and longitude
	 * 
	 * @param latitudeInPointA3 Latitude point A
	 * @param latitudInPointB Latitude point B
	 * @param longitudeInPointA Longitude Point A
	 * @param longitudInPointB Longitude Point B
	 * @return the distance in meters
	 */
	private double calculateDistance(double latitudeInPointA3, double latitudInPointB, double longitudeInPointA,
			double longitudInPointB) {
		// simple variables
		final int R = 6371; // radius of earth in KM
		// calculation
		Double latDistance = Math.toRadians(latitudInPointB - latitudeInPointA3);
		Double lonDistance = Math.toRadians(longitudInPointB - longitudeInPointA);
		Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(latitudeInPointA3)) * Math.cos(Math.toRadians(latitudInPointB))
						* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		// atan2 of sqrt(a) and sqrt(1 - a) gives the central angle in radians for a in the range 0
		// to 1.
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		Double distance = R * c;
		return distance * 1000; // convert to meters
	}

	/**
	 * method to check if latitude and longitude is within a specified range.
	 * 
	 * @param longitudInPointB Longitude
	 * @param latitudInPointB Latitude
	 * @return true if latitude and longitude is within range
	 **/
	private boolean validateLatitudeAndLongitude(double longitudInPointB, double latitudInPointB) {
		// The bounds are inclusive: exactly ±180 longitude and exactly ±90 latitude are valid.
		// Longitude is checked first.
		boolean isValid = true;
		// for longitude reference-to 180
		if (longitudInPointB > MAX_LONGITUDE || longitudInPointB < MIN_LONGITUDE) {
			isValid = false;
		}
		// for latitude reference-to 90
		else if (latitudInPointB > MAX_LATITUDE || latitudInPointB < MIN_LATITUDE) {
			isValid = false;
		}
		return isValid;
	}

}
