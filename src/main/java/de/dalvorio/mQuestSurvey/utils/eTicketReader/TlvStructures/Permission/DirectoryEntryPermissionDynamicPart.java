/*
 * Models a two-byte TLV element with tag 0x84, holding a status byte and a sync-number byte, and
 * connects it to the TLVParser base through override hooks. The version hooks map version 1 to
 * length 2 and back, and mark any other value with version -1. The parse and write hooks handle
 * the two bytes in the same order, status then sync number, so a round trip keeps both.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class DirectoryEntryPermissionDynamicPart extends TLVParser {

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------
    public static final byte DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_TAG = (byte) 0x84;
    public static final int DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_LENGTH_VERSION_1 = 2;
    public static final byte DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_VERSION_1 = 0x01;

    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------
    public byte perStatus = 0x00;
    public byte perSyncNumber = 0x00;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    /**
     * new instance.
     */
    public DirectoryEntryPermissionDynamicPart() {
        super(true, DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_TAG);
    }

    //-------------------------------------------------------------------------
    // Override methods
    //-------------------------------------------------------------------------
    @Override
    protected boolean setLengthFromVersion() {
        // Only version 1 is known; any other version resets the length to 0, sets the version to
        // -1 and returns false.
        if (this.version == DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_VERSION_1) {
            this.length = DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_LENGTH_VERSION_1;
            return true;
        } else {
            this.length = 0;
            this.version = -1;
            return false;
        }
    }

    @Override
    protected boolean setVersionFromLength() {
        // Inverse of setLengthFromVersion: only a length of exactly 2 gives version 1; any other
        // length sets version to -1 but leaves the length as given.
        if (this.length == DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_LENGTH_VERSION_1) {
            this.version = DIRECTORY_ENTRY_PERMISSION_DYNAMIC_PART_VERSION_1;
            return true;
        } else {
            this.version = -1;
            return false;
        }
    }

    @Override
    protected int parseInternalFields(byte[] datagram, int offset) {
        int datagramOffset = offset;

        // Needs two bytes from offset; with offset 5 it reads bytes 5 and 6 and returns 7, the
        // position just after this payload.
        this.perStatus = datagram[datagramOffset++];
        this.perSyncNumber = datagram[datagramOffset++];

        return datagramOffset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] datagram, int offset) {
        int datagramOffset = offset;

        // Writes in the same order that parseInternalFields reads; the array must have room for
        // two bytes at offset.
        datagram[datagramOffset++] = this.perStatus;
        datagram[datagramOffset++] = this.perSyncNumber;

        return datagramOffset;
    }

}
