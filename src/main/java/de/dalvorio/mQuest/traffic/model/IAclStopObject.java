package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * An auto completion list entry holding a stop of the timetable.
 */
public interface IAclStopObject extends IAclBaseObject {

	StopListEntry getStop();
}
