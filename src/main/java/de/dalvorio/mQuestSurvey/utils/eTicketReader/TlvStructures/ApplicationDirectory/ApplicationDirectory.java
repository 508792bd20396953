package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory of the core application, the answer to its SELECT (tag 0xE1): one application entry
 * followed by one entry per permission (ticket). The permission entries describe the card records
 * from {@link #FIRST_PERMISSION_RECORD} on and are stored in {@link #dirEnPerDat_Array} under their
 * record number.
 */
public class ApplicationDirectory extends TLVParser {
	public static final String NAME = "Applikationsverzeichnis";
	public static final byte TAG = (byte) 0xE1;

	/**
	 * Record number of the first permission on the card; the records before it hold card data.
	 */
	public static final int FIRST_PERMISSION_RECORD = 5;

	public DirectoryEntryApplicationData dirEnAppDat = new DirectoryEntryApplicationData();
	public DirectoryEntryPermissionData[] dirEnPerDat_Array = new DirectoryEntryPermissionData[FIRST_PERMISSION_RECORD];
	public int numberOfPermissions;

	public ApplicationDirectory() {
		super(true, TAG);
	}

	@Override
	protected boolean setLengthFromVersion() {
		// the length follows the entries; it is taken as parsed
		return true;
	}

	@Override
	protected boolean setVersionFromLength() {
		this.version = 1;
		return true;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		int end = offset + this.length;
		offset = dirEnAppDat.parseField(bytes, offset);
		List<DirectoryEntryPermissionData> permissions = new ArrayList<>();
		while (offset < end) {
			DirectoryEntryPermissionData permission = new DirectoryEntryPermissionData();
			offset = permission.parseField(bytes, offset);
			permissions.add(permission);
		}
		numberOfPermissions = permissions.size();
		dirEnPerDat_Array = new DirectoryEntryPermissionData[FIRST_PERMISSION_RECORD + numberOfPermissions];
		for (int i = 0; i < numberOfPermissions; i++) {
			dirEnPerDat_Array[FIRST_PERMISSION_RECORD + i] = permissions.get(i);
		}
		return offset;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		offset = dirEnAppDat.fieldIntoByteArray(bytes, offset);
		for (int i = 0; i < numberOfPermissions; i++) {
			offset = dirEnPerDat_Array[FIRST_PERMISSION_RECORD + i].fieldIntoByteArray(bytes, offset);
		}
		return offset;
	}
}
