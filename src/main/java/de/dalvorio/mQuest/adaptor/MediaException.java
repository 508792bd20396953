/*
 * Checked exception whose only state is an int type code.
 */
package de.dalvorio.mQuest.adaptor;

public class MediaException extends Exception
{
	private int type;
	public MediaException(int type){
		super();
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
