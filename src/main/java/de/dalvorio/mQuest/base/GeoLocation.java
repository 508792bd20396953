/*
 * Holds a position with optional time text, provider, satellite count, accuracy and altitude, and
 * converts it to and from a comma-separated line starting with "$GPGGA". toNMEA multiplies the
 * coordinates by 100 and writes the sign as a hemisphere letter. fromNMEA divides by 100,
 * reapplies the sign, and returns null for input it does not recognise. Only latitude and
 * longitude can change after construction.
 */
package de.dalvorio.mQuest.base;

public class GeoLocation {
	
	private double latitude;
	private double longitude;
	private double altitude;
	private final String timeString;
	private final int provider;
	private final int numberOfSatellites;
	private final double accuracy;

	public GeoLocation(double latitude, double longitude, double altitude, String timeString, int provider, int numberOfSatellites, double accuracy) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.timeString = timeString;
		this.provider = provider;
		this.numberOfSatellites = numberOfSatellites;
		this.accuracy = accuracy;
	}
	
	public GeoLocation(double latitude, double longitude) {
		// Short form for plain coordinates: empty time string and all other metadata zero.
		this(latitude, longitude, 0, "", 0, 0, 0);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String toNMEA(){
		StringBuffer buffer = new StringBuffer("$GPGGA,");
		buffer.append(timeString + ",");
		
		// Only strictly positive values count as N or E; zero and negative values are written
		// under S or W as the magnitude. For example, latitude 52.5 gives "5250.0,N," and
		// longitude -13.25 gives "1325.0,W,".
		if (this.latitude >0){
			buffer.append(latitude*100 + ",");
			buffer.append("N,");			
		}else{
			buffer.append(latitude*-100 + ",");
			buffer.append("S,");						
		}

		if (this.longitude >0){
			buffer.append(longitude*100 + ",");
			buffer.append("E,");			
		}else{
			buffer.append(longitude*-100 + ",");
			buffer.append("W,");						
		}	
		
		buffer.append( String.valueOf(provider) + ",");
		buffer.append( numberOfSatellites + ",");
		buffer.append( String.valueOf(accuracy) + ",");
		buffer.append( altitude + ",M,,M,,*45" );
		
		return buffer.toString();
	}
	
	public static GeoLocation fromNMEA(final String nmeaString){
		if (nmeaString == null){
			return null;
		}
		if (!nmeaString.startsWith("$GPGGA")){
			return null;
		}
		
		// String.split drops trailing empty fields, so a line ending in empty fields can have
		// fewer entries than the layout below lists.
		String[] arg = nmeaString.split(",");
		//0: nmea string type
		//1: time
		//2: latitude
		//3: N/S => signum
		//4: longitude
		//5: E/W => signum
		//6: provider
		//7: number of satellites
		//8: accuracy
		//9: altitude
		
		//so at least 6 entries are present.
		if (arg.length<6){
			return null;
		}

		String timeString = arg[1];
		// Coordinates are parsed without a fallback, so a non-numeric field 2 or 4 throws
		// NumberFormatException instead of returning null. For example, "5250.0" becomes 52.5.
		double latitude = Double.parseDouble(arg[2])/100; 
		double longitude = Double.parseDouble(arg[4])/100;
		
		// Any letter other than S (or W below), in either case, keeps the value positive.
		boolean positiveLat = !("S".equals(arg[3].toUpperCase())); //S => negative
		if (!positiveLat){
			latitude = latitude * -1;
		}
		boolean positiveLon = !("W".equals(arg[5].toUpperCase())); //W => negative
		if (!positiveLon){
			longitude = longitude * -1;
		}
		
		// Optional trailing fields default to 0 when they are absent or cannot be parsed.
		int provider = (arg.length>6) ? parseIntGraceful(arg[6],0) : 0;
		int numberOfSatellites = (arg.length>7) ? parseIntGraceful(arg[7],0) : 0;
		double accuracy = (arg.length>8) ? parseDoubleGraceful(arg[8],0) : 0;
		
		double altitude = 0;
		
		return new GeoLocation(latitude, longitude, altitude, timeString, provider, numberOfSatellites, accuracy);
	}
	
	private static int parseIntGraceful(final String source, final int fallback){
		try{
			return Integer.parseInt(source);
		}catch(NumberFormatException e){
			return fallback;
		}
	}

	private static double parseDoubleGraceful(final String source, final double fallback){
		try{
			return Double.parseDouble(source);
		}catch(NumberFormatException e){
			return fallback;
		}
	}
	
}
