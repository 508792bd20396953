/*
 * Holds a location record of one type byte, a three-byte number and a two-byte organisation
 * number, read from and written to a byte array through the TLVParser overrides. Version 1 is the
 * only accepted version, and it maps to a length of 6 in both directions; any other version or
 * length sets version to -1 and returns false.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class LocationID() : TLVParser(false, 0.toByte()) {
    var locationType = 0
    var locationNumber = 0
    var orgNumber = 0

    override fun setLengthFromVersion(): Boolean {
        var ok = true
        when (version) {
            1 -> length = 6
            else -> {
                ok = false
                length = 0
                version = -1
            }
        }
        return ok
    }

    override fun setVersionFromLength(): Boolean {
        var ok = true
        when (length) {
            6 -> version = 1
            else -> {
                ok = false
                version = -1
            }
        }
        return ok
    }

    override fun parseInternalFields(byteArray: ByteArray?, startIndex: Int): Int {
        // Read as an unsigned byte, so values above 127 stay positive, e.g. 0xFF gives 255.
        locationType = byteArray!![startIndex].toInt() and 0xFF
        locationNumber = Converters.getUnsignedIntFromByte3(byteArray, startIndex + 1)
        orgNumber = Converters.getUnsignedIntFromByte2(byteArray, startIndex + 4)
        // Returns the index just past the six bytes read, e.g. startIndex 10 gives 16.
        return startIndex + 6
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startIndex: Int): Int {
        var i = startIndex
        // Writes the fields back in the same 1, 3, 2 byte order that parseInternalFields reads
        // them.
        i = Converters.getIntIntoByteArray(locationType, byteArray, i, 1)
        i = Converters.getIntIntoByteArray(locationNumber, byteArray, i, 3)
        i = Converters.getIntIntoByteArray(orgNumber, byteArray, i, 2)
        return i
    }

    override fun toString() = "${locationType}/${locationNumber}"
}
