/*
 * Holds one text value of a string list record and writes it as a single UTF field; getNewObj
 * supplies a blank instance that internalizeObject then fills.
 */
package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An auto completion list entry of key and text (.acl).
 */
public class StrListStringRSObj extends StrListRSObj implements IAclValueObject
{
	public static final int TYPE = 101;

	private String string;

	@Override
	public String getString()
	{
		return string;
	}

	public void setString(String string)
	{
		this.string = string;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public StrListRSObj getNewObj()
	{
		return new StrListStringRSObj();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException
	{
		// A null text is written as the empty string, so after a round trip it reads back as ""
		// rather than null.
		out.writeUTF(string != null ? string : "");
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException
	{
		string = in.readUTF();
	}
}
