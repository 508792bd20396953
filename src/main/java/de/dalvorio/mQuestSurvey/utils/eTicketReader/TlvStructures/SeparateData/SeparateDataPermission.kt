/*
 * Wraps a SeparateDataPermissionStaticPart built for the same network and hands both parsing and
 * writing of its body to it, so the index it returns is the one the static part returns. Its
 * length is always set to 0 and its version to 1.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class SeparateDataPermission(network: Network) : TLVParser(true, (-22).toByte(), network) {
    val separateDataPermissionStaticPart = SeparateDataPermissionStaticPart(network)

    override fun setLengthFromVersion(): Boolean {
        length = 0
        return true
    }

    override fun setVersionFromLength(): Boolean {
        version = 1
        return true
    }


    override fun parseInternalFields(byteArray: ByteArray?, startIndex: Int): Int = separateDataPermissionStaticPart.parseField(byteArray, startIndex)

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startIndex: Int): Int = separateDataPermissionStaticPart.fieldIntoByteArray(byteArray, startIndex)

    companion object {
        const val NAME = "Separate Daten – Berechtigung"
    }
}
