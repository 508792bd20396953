package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * An auto completion list entry holding a route of the timetable.
 */
public interface IAclRouteObject extends IAclBaseObject {

	RouteListEntry getRoute();
}
