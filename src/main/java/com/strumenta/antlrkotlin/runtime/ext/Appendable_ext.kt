package com.strumenta.antlrkotlin.runtime.ext

/**
 *
 * Appends the UTF-16 representation of [codePoint], like
 * [java.lang.StringBuilder.appendCodePoint], which Kotlin's
 * [Appendable] does not offer.
 *
 */
fun <T: Appendable> T.appendCodePoint(codePoint: Int): T {
    // Values 0..0xFFFF fit in one UTF-16 unit. Negative values have high bits set, so they fall
    // through to the range check.
    if (codePoint ushr 16 == 0) {
        this.append(codePoint.toChar())
    } else if (codePoint < 0 || codePoint >= 0x110000) {
        throw IllegalArgumentException("Not a valid Unicode code point: ${codePoint.toHex()}")
    } else {
        // High surrogate base is shifted down by the supplementary offset (0x10000 ushr 10)
        this.append(Char.MIN_HIGH_SURROGATE - (0x10000 ushr 10) + (codePoint ushr 10))
        // Low 10 bits select the low surrogate. For example, 0x1F600 gives 0xD83D then 0xDE00.
        this.append(Char.MIN_LOW_SURROGATE + (codePoint and 0x3ff))
    }
    return this
}
