/*
 * Wraps a RideListEntry as a string list record keyed by its ride id. externalizeObject writes
 * name, route, block, start time, day type and next-day value, and internalizeObject reads them
 * back in that same order. The ride id is not among the written fields, so reading copies it back
 * from strKey.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.RideListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 * A ride of the timetable as auto completion list entry (.iacl); its key is the rideId.
 */
public class SLRideObject extends StrListRSObj implements IAclRideObject
{
	public static final int TYPE = 201;

	private RideListEntry ride;

	public SLRideObject()
	{
		// The no-argument form gives the blank entry that getNewObj hands out for reading.
		this(new RideListEntry());
	}

	public SLRideObject(RideListEntry ride)
	{
		this.ride = ride;
		// The key is copied once here; changing the entry's id later does not change it.
		this.strKey = ride.getRideId();
	}

	@Override
	public RideListEntry getRide()
	{
		return ride;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public StrListRSObj getNewObj()
	{
		return new SLRideObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException
	{
		out.writeUTF(ride.getRideName() != null ? ride.getRideName() : "");
		out.writeUTF(ride.getRouteId() != null ? ride.getRouteId() : "");
		out.writeUTF(ride.getBlockId() != null ? ride.getBlockId() : "");
		// A null start is written as 0, so it reads back as a Date at the epoch, not null.
		out.writeLong(ride.getRideStart() != null ? ride.getRideStart().getTime() : 0L);
		out.writeUTF(ride.getDaytypeId() != null ? ride.getDaytypeId() : "");
		out.writeInt(ride.getNextDay());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException
	{
		ride.setRideId(strKey);
		ride.setRideName(in.readUTF());
		ride.setRouteId(in.readUTF());
		ride.setBlockId(in.readUTF());
		ride.setRideStart(new Date(in.readLong()));
		ride.setDaytypeId(in.readUTF());
		ride.setNextDay(in.readInt());
	}
}
