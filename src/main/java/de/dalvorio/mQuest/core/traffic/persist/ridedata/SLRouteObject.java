/*
 * Wraps a RouteListEntry as a string list record keyed by its route id. Only the stop id and stop
 * index are written, in that order, and internalizeObject reads them back the same way, taking the
 * route id from strKey.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclRouteObject;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A route of the timetable as auto completion list entry (.iacl); its key is the routeId.
 */
public class SLRouteObject extends StrListRSObj implements IAclRouteObject
{
	public static final int TYPE = 202;

	private RouteListEntry route;

	public SLRouteObject()
	{
		this(new RouteListEntry());
	}

	public SLRouteObject(RouteListEntry route)
	{
		this.route = route;
		// The key is copied once here; a later change to the route id leaves it unchanged.
		this.strKey = route.getRouteId();
	}

	@Override
	public RouteListEntry getRoute()
	{
		return route;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public StrListRSObj getNewObj()
	{
		return new SLRouteObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException
	{
		// A null stop id is written as "" and so reads back as an empty string.
		out.writeUTF(route.getStopId() != null ? route.getStopId() : "");
		out.writeInt(route.getStopIndex());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException
	{
		route.setRouteId(strKey);
		route.setStopId(in.readUTF());
		route.setStopIndex(in.readInt());
	}
}
