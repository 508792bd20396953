/*
 * Reads and writes the static product-specific part of a permission, with a layout chosen by the
 * network passed in. For MDV it skips 53 bytes and then handles five LocationID records in the
 * fixed order start, end, via1, via2, via3. For ZVON and MVV it scans forward for the list's byte
 * and parses the List from there. Writing covers only the MDV layout, so for other networks it
 * writes nothing and returns startIndex.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.LocationID
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class SeparateDataPermissionStaticPart(network: Network) : TLVParser(true, (-123).toByte(), network) {
    val start: LocationID = LocationID()
    val end: LocationID = LocationID()
    val via1: LocationID = LocationID()
    val via2: LocationID = LocationID()
    val via3: LocationID = LocationID()
    val list: List = List()

    override fun setLengthFromVersion(): Boolean {
        length = 0
        return true
    }

    override fun setVersionFromLength(): Boolean {
        version = 1
        return true
    }

    override fun parseInternalFields(byteArray: ByteArray?, startIndex: Int): Int {
        var i: Int
        when (network) {
            Network.MDV -> {
                // Example: startIndex 0 puts start at 53, and each LocationID parse returns the
                // index after it, which feeds the next one.
                i = startIndex + 53
                i = start.parseField(byteArray, i)
                i = end.parseField(byteArray, i)
                i = via1.parseField(byteArray, i)
                i = via2.parseField(byteArray, i)
                i = via3.parseField(byteArray, i)
            }
            Network.ZVON, Network.MVV -> {
                // search from startIndex for the first list tag byte
                var i1 = -1
                if (byteArray != null) {
                    // Scanning starts at startIndex, so the first -36 byte at or after it
                    // is used.
                    for (i2 in startIndex until byteArray.size) {
                        // -36 is the same byte value List passes to its TLVParser constructor, so
                        // the List is parsed starting from that byte.
                        if (byteArray[i2].toInt() == -36) {
                            i1 = i2
                            break
                        }
                    }
                }
                i = if (i1 >= 0) {
                    list.parseField(byteArray, i1)
                } else {
                    // With no such byte, nothing is parsed and startIndex is returned.
                    startIndex
                }
            }
            else -> {
                i = startIndex
            }
        }
        return i
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startIndex: Int): Int {
        var i = startIndex
        if (network == Network.MDV) {
            i += 53
            i = start.fieldIntoByteArray(byteArray, i)
            i = end.fieldIntoByteArray(byteArray, i)
            i = via1.fieldIntoByteArray(byteArray, i)
            i = via2.fieldIntoByteArray(byteArray, i)
            i = via3.fieldIntoByteArray(byteArray, i)
        }
        return i
    }

    companion object {
        const val NAME = "Separate Daten – Berechtigung – Statischer produktspezifischer Teil"
    }
}
