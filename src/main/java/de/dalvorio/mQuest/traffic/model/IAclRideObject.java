package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * An auto completion list entry holding a ride of the timetable.
 */
public interface IAclRideObject extends IAclBaseObject {

	RideListEntry getRide();
}
