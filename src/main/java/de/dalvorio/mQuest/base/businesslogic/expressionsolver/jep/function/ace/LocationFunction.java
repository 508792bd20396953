package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>Name: LocationFunction</p>
 * 
 * <p>Description: Splits one argument of type NMEA-String
 * to one of {@code LatitudeFunction} or {@code LongitudeFunction}</p>
 */
public class LocationFunction extends PostfixMathCommand {
	
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.get(LocationFunction.class);

	@Override
	public void run(Stack stack) {
		if(stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return;
		}
		
		Object possibleNMEA = stack.pop();
		
		// Non-strings and unparseable NMEA both push an empty string, so the expression still gets
		// a value.
		if(!(possibleNMEA instanceof String)) {
			log.error("Expected arguments to be an NMEA-String, got: " + possibleNMEA);
			stack.push("");
			return;
		}
		
		String nmea = (String)possibleNMEA;
		
		GeoLocation gl = GeoLocation.fromNMEA(nmea);
		
		// A null GeoLocation is treated as invalid NMEA input.
		if(gl == null) {
			log.error("Expected valid NMEA-String, got: " + nmea);
			stack.push("");
			return;
		}
		
		// Subclasses pick the attribute; the base class re-exports the parsed location as NMEA.
		stack.push(getLocationAttribute(gl));
	}

	/**
	 * Overriden by {@code LatitudeFunction} and {@code LongitudeFunction} - merely returns
	 * an exported NMEA-String by default
	 */
	protected Object getLocationAttribute(GeoLocation gl) {
		return gl.toNMEA();
	}

	/* (non-Javadoc)
	 * @see org.nfunk.jep.function.PostfixMathCommand#getNumberOfParameters()
	 */
	@Override
	public int getNumberOfParameters() {
		return 1;
	}

	/**
	 * <p>Name: LatitudeFunction</p>
	 * 
	 * <p>Description: Splits one argument of type NMEA-String
	 * and returns the latitude of the NMEA-String or an empty string</p>
	 */
	public static class LatitudeFunction extends LocationFunction {

		/* (non-Javadoc)
		 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.LocationFunction#getLocationAttribute(de.dalvorio.mQuest.base.GeoLocation)
		 */
		@Override
		protected Object getLocationAttribute(GeoLocation gl) {
			// Pushed as a String, the same type as the empty-string error value.
			return String.valueOf(gl.getLatitude());
		}
	}
	
	/**
	 * <p>Name: LongitudeFunction</p>
	 * 
	 * <p>Description: Splits one argument of type NMEA-String
	 * and returns the longitude of the NMEA-String or an empty string</p>
	 */
	public static class LongitudeFunction extends LocationFunction {

		/* (non-Javadoc)
		 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.LocationFunction#getLocationAttribute(de.dalvorio.mQuest.base.GeoLocation)
		 */
		@Override
		protected Object getLocationAttribute(GeoLocation gl) {
			// Pushed as a String, the same type as the empty-string error value.
			return String.valueOf(gl.getLongitude());
		}
	}
}
