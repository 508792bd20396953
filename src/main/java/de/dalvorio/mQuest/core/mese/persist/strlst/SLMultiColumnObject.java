/*
 * An auto completion entry holding an array of column strings plus the index of the column that
 * getValue returns. It is written as the index, the column count, then each column as modified
 * UTF-8.
 */
package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An auto completion list entry with several columns (.macl). The value is the column at the
 * value index.
 */
public class SLMultiColumnObject extends StrListRSObj implements IAclMultiValueObject
{
	public static final int TYPE = 102;

	private String[] columns = new String[0];
	private int valueIdxOfColumns;

	@Override
	public String[] getColumns()
	{
		return columns;
	}

	public void setColumns(String[] columns)
	{
		// Null becomes an empty array, so externalizeObject and getValue can use columns.length
		// without a check.
		this.columns = columns != null ? columns : new String[0];
	}

	public void setValueIdxOfColumns(int valueIdxOfColumns)
	{
		this.valueIdxOfColumns = valueIdxOfColumns;
	}

	@Override
	public String getValue()
	{
		// An index outside the columns, such as 3 with two columns or -1, yields null instead of
		// throwing.
		return valueIdxOfColumns >= 0 && valueIdxOfColumns < columns.length ? columns[valueIdxOfColumns] : null;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public StrListRSObj getNewObj()
	{
		return new SLMultiColumnObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException
	{
		out.writeInt(valueIdxOfColumns);
		out.writeInt(columns.length);
		// Null columns are written as empty strings, so they read back as "" rather than null.
		for (String column : columns)
			out.writeUTF(column != null ? column : "");
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException
	{
		// Reads in the order externalizeObject writes: index, count, then the columns.
		valueIdxOfColumns = in.readInt();
		columns = new String[in.readInt()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = in.readUTF();
	}
}
