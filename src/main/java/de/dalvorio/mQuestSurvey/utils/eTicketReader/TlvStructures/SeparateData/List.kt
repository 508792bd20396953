/*
 * Parses and writes a list record whose first byte selects which fields follow. After the type
 * byte and five skipped bytes, type 1 reads two three-byte values, type 4 reads a two-byte and a
 * three-byte value, and type 41 reads a single three-byte bit field; any other type reads nothing
 * more. Length is always set to 0 and version to 1, whatever the input.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class List() : TLVParser(true, (-36).toByte()) {
    var typeDefinition = 0
    var from = 0
    var to = 0
    var bitField = 0

    override fun setLengthFromVersion(): Boolean {
        length = 0
        return true
    }

    override fun setVersionFromLength(): Boolean {
        version = 1
        return true
    }

    override fun parseInternalFields(byteArray: ByteArray?, startIndex: Int): Int {
        var i = startIndex
        typeDefinition = Converters.getUnsignedIntFromByte1(byteArray, i++)
        // type-specific fields start 6 bytes after the type byte's position
        i += 5
        when (typeDefinition) {
            1 -> {
                from = Converters.getUnsignedIntFromByte3(byteArray, i)
                to = Converters.getUnsignedIntFromByte3(byteArray, i + 3)
                // Example: type 1 at startIndex 0 reads from at 6 and to at 9, and returns 12.
                i += 6
            }
            4 -> {
                from = Converters.getUnsignedIntFromByte2(byteArray, i)
                to = Converters.getUnsignedIntFromByte3(byteArray, i + 2)
                i += 5
            }
            41 -> {
                bitField = Converters.getUnsignedIntFromByte3(byteArray, i)
                i += 3
            }
            else -> {}
        }
        return i
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startIndex: Int): Int {
        var i = startIndex
        i = Converters.getIntIntoByteArray(typeDefinition, byteArray, i, 1)
        // The five skipped bytes are not written, so whatever the array already holds there is
        // kept.
        i += 5
        // Any type other than 1, 4 or 41 writes only the type byte and returns startIndex + 6.
        when (typeDefinition) {
            1 -> {
                i = Converters.getIntIntoByteArray(from, byteArray, i, 3)
                i = Converters.getIntIntoByteArray(to, byteArray, i, 3)
            }
            4 -> {
                i = Converters.getIntIntoByteArray(from, byteArray, i, 2)
                i = Converters.getIntIntoByteArray(to, byteArray, i, 3)
            }
            41 -> {
                i = Converters.getIntIntoByteArray(bitField, byteArray, i, 3)
            }
        }
        return i
    }

    companion object {
        const val NAME = "Liste originärer Geltungsbereich"
    }
}
