package com.strumenta.antlrkotlin.runtime.ext

/**
 *
 * No direct translation to Kotlin possible as Kotlin's
 * [Char] does not have constants or the needed methods like
 * [Char.charCount] etc.
 *
 */
fun Char.Companion.toChars(codePoint: Int, destination: CharArray, offset: Int): Int {
    if (codePoint ushr 16 == 0) {
        destination.setSafe(offset, codePoint.toChar())
        return 1
    } else if (codePoint < 0 || codePoint >= 0x110000) {
        throw IllegalArgumentException("Not a valid Unicode code point: ${codePoint.toHex()}")
    } else {
        // The low surrogate is written first, so a pair that does not fit throws before either
        // slot changes.
        destination.setSafe(offset + 1, Char.MIN_LOW_SURROGATE + (codePoint and 0x3ff))
        // High surrogate base is shifted down by the supplementary offset (0x10000 ushr 10)
        destination.setSafe(offset, Char.MIN_HIGH_SURROGATE - (0x10000 ushr 10) + (codePoint ushr 10))
        // Returns the number of chars written, 1 or 2.
        return 2
    }
}

/**
 * Bounds check that reports both the array size and the index.
 */
private fun CharArray.setSafe(index: Int, value: Char) {
    if (index < 0 || index >= this.size) {
        throw IndexOutOfBoundsException("Size: ${this.size}, offset: $index")
    }
    this[index] = value
}

/**
 *
 * No direct translation to Kotlin possible as Kotlin's
 * [Char] does not have constants or the needed methods like
 * [Char.charCount] etc.
 *
 */
fun Char.Companion.charCount(codePoint: Int): Int {
    // The value is not validated: anything at or above 0x10000 counts 2, and negatives count 1.
    return if (codePoint >= 0x10000) 2 else 1
}

/**
 *
 * No direct translation to Kotlin possible as Kotlin's
 * [Char] does not have constants or the needed methods like
 * [Char.isSupplementaryCodePoint] etc.
 *
 */
fun Char.Companion.isSupplementaryCodePoint(codePoint: Int): Boolean {
    // Supplementary range is 0x10000..0x10FFFF inclusive.
    return 0x10000 <= codePoint
            && codePoint < 0x110000
}
