package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Base class for string list records identified by a string key.
 *
 */
public abstract class StrListRSObj implements IAclBaseObject
{

	// Protected fields
	protected String strKey;

	//-----------------------------------------------------------------------------
	// Implemented methods
	//-----------------------------------------------------------------------------
	public void externalize(DataOutput out) throws IOException
	{

		if (out == null) {
			throw new IllegalArgumentException("out stream cannot be null");  // NOI18N
		}
		out.writeUTF(strKey);   //      writing the key

		try {
			externalizeObject(out);
		}
		catch (EOFException ex) {
			throw new IllegalStateException("corrupt stream content");    // NOI18N
		}

	}

	public void internalize(DataInput in) throws IOException
	{

		if (in == null) {
			throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
		}

		strKey  = in.readUTF();  //       reading the key

		try {
			internalizeObject(in);

		}
		catch (EOFException ex) {
			throw new IllegalStateException("corrupt stream content");    // NOI18N
		}

	}

	@Override
	public String getKey() {
		return strKey;
	}

	public void setKey(String key) {
		strKey  = key;
	}

	@Override
	public String toString() 
	{
		return strKey ;
	}


	/**
	 * Two objects are equal if their keys are equal.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof StrListRSObj && strKey.equals(((StrListRSObj)obj).getKey())) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Implements the hash code method.
	 */
	@Override
	public int hashCode() 
	{

		return strKey.hashCode();
	}


	/**
	 * @param key The key string. 
	 * @return The object type. 
	 */
	static public StrListRSObj getAclObjectType(String key) {
		StrListRSObj listObject = null;
		
		// it's a multi column table
		int index = key.toLowerCase().indexOf(".macl");
		if (index > 0) {
			listObject = new SLMultiColumnObject();
			
			return listObject;
		}

		// it's a flat table
		index = key.indexOf(".acl");
		if (index < 0) {
			
			int iaclIndex = key.indexOf(".iacl");
			String fileType = (iaclIndex < 0) ? "" : key.substring(0, iaclIndex);
			
			// scheme definition from the name of the schema file
			if (fileType.equals("RideIdRideNameRouteId")) {
				listObject = new SLRideObject();
			}
			else if (fileType.equals("RouteIdStopIdxStopId")) {
				listObject = new SLRouteObject();
			}
			else if (fileType.equals("StopIdStopName")) {
				listObject = new SLStopObject();
			}
			// a string only scheme
			else {
				listObject = null;
			}

		}

		// it's a separator table
		else {
			key.substring(0, index);
			
			listObject = null;
		}

		if (listObject == null) {
			listObject = new StrListStringRSObj();
		}
		
		return listObject;
	}	

	public abstract StrListRSObj getNewObj();


	/**
	 * Dumps the object in to the out stream.
	 * @param out Must not be Null
	 */
	protected abstract void externalizeObject(DataOutput out) throws IOException;

	/**
	 * Read the object from the input stream.
	 * @param in Must not be Null
	 */
	protected abstract void internalizeObject(DataInput in) throws IOException;

}
