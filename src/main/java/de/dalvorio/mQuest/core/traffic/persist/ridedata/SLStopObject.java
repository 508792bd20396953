/*
 * Wraps a StopListEntry as a string list record keyed by its stop id. The stop name is its only
 * written field, and internalizeObject sets the id from strKey before reading the name back.
 */
package de.dalvorio.mQuest.core.traffic.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.traffic.model.IAclStopObject;
import de.dalvorio.mQuest.traffic.model.StopListEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A stop of the timetable as auto completion list entry (.iacl); its key is the stopId.
 */
public class SLStopObject extends StrListRSObj implements IAclStopObject
{
	public static final int TYPE = 203;

	private StopListEntry stop;

	public SLStopObject()
	{
		// Blank entry for getNewObj to fill when reading.
		this(new StopListEntry());
	}

	public SLStopObject(StopListEntry stop)
	{
		this.stop = stop;
		this.strKey = stop.getStopId();
	}

	@Override
	public StopListEntry getStop()
	{
		return stop;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public StrListRSObj getNewObj()
	{
		return new SLStopObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException
	{
		// A null name is stored as "", so it comes back as an empty string.
		out.writeUTF(stop.getStopName() != null ? stop.getStopName() : "");
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException
	{
		stop.setStopId(strKey);
		stop.setStopName(in.readUTF());
	}
}
