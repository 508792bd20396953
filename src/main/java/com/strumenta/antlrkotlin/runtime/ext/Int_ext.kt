package com.strumenta.antlrkotlin.runtime.ext

import kotlin.text.HexFormat

/**
 *
 * Formats this value as upper-case hexadecimal with a `0x` prefix
 * and without leading zeros.
 *
 * @return The string representation of the hexadecimal number
 */
@OptIn(ExperimentalStdlibApi::class)
fun Int.toHex(): String {
    // For example, 255 gives "0xFF" and -1 gives "0xFFFFFFFF".
    return this.toHexString(HEX_FORMAT)
}

/**
 * Built once and shared by every call.
 */
@OptIn(ExperimentalStdlibApi::class)
private val HEX_FORMAT = HexFormat {
    upperCase = true
    number {
        prefix = "0x"
        removeLeadingZeros = true
    }
}
