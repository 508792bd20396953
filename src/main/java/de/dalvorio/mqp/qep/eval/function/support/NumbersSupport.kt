/*
 * Adds two numbers of possibly different boxed types by converting both to the widest type
 * present.
 */
package de.dalvorio.mqp.qep.eval.function.support

operator fun Number.plus(other: Number): Number {
    val numbers = listOf(this, other)
    // Types are tried widest first, so Int 2 plus Long 3 gives Long 5. Short or Byte sums come
    // back as Int, because Kotlin's plus on those types returns Int.
    return when {
        numbers.any { it is Double } -> toDouble() + other.toDouble()
        numbers.any { it is Float } -> toFloat() + other.toFloat()
        numbers.any { it is Long } -> toLong() + other.toLong()
        numbers.any { it is Int } -> toInt() + other.toInt()
        numbers.any { it is Short } -> toShort() + other.toShort()
        numbers.any { it is Byte } -> toByte() + other.toByte()
        else -> throw IllegalArgumentException("Unknown number types - ${this} [${this::class}], ${other} [${other::class}]")
    }

}
