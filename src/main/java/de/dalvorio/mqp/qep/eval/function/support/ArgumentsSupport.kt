/*
 * Validates the argument lists passed to evaluated functions, returning checked values or throwing
 * IllegalArgumentException. Every helper extends a nullable list and treats a null list exactly
 * like an empty one. Each checks the count first, then the runtime type at each position. The
 * generic variants are inline with reified type parameters so that the is-checks against F, S and
 * T work at runtime. Only the outer class is checked, because type arguments such as a list's
 * element type are erased.
 */
package de.dalvorio.mqp.qep.eval.function.support

/**
 * Accepts only a null or empty list; any argument at all, even a single null, throws.
 */
fun List<Any?>?.requireNullOrEmpty() {
    if (!isNullOrEmpty()) {
        throw IllegalArgumentException("Not expecting any arguments but got ${this}")
    }
}

/**
 * Lets a function take one optional string: a null or empty list yields null, and exactly one
 * String element is returned as is.
 */
fun List<Any?>?.optionalString(): String? {
    if (isNullOrEmpty()) {
        return null
    }

    if (this.size != 1) {
        throw IllegalArgumentException("Expecting at most one argument, but got ${size}")
    }

    // A single null element is not a String, so listOf(null) throws here rather than returning
    // null.
    return when (val single = first()) {
        is String -> single
        else -> throw IllegalArgumentException("Expecting a string, but got ${single}")
    }
}

/**
 * Unlike the typed variants, the one element is returned unchecked and may itself be null.
 */
fun List<Any?>?.requireSingle(): Any? {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    if (this.size != 1) {
        throw IllegalArgumentException("Expecting exactly one argument, but got ${size}")
    }

    return first()
}

/**
 * Only a boxed Int passes; a Long or Short of the same value, or null, throws.
 */
fun List<Any?>?.requireSingleInteger(): Int {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    if (this.size != 1) {
        throw IllegalArgumentException("Expecting exactly one argument, but got ${size}")
    }

    return when (val single = first()) {
        is Int -> single
        else -> throw IllegalArgumentException("Expecting an integer, but got ${single}")
    }
}

fun List<Any?>?.requireSingleString(): String {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    if (this.size != 1) {
        throw IllegalArgumentException("Expecting exactly one argument, but got ${size}")
    }

    return when (val single = first()) {
        is String -> single
        else -> throw IllegalArgumentException("Expecting a string, but got ${single}")
    }
}

inline fun <reified F : Any, reified S : Any> List<Any?>?.requireFirstOptionalSecond(): Pair<F, S?> {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    return when (this.size) {
        1 -> {
            // The !! makes a null first argument raise NullPointerException rather than
            // IllegalArgumentException.
            val first = first()!!
            when (first) {
                is F -> Pair(first, null)
                else -> throw IllegalArgumentException("Expecting a ${F::class}, but got ${first}")
            }
        }
        2 -> {
            val first = first()!!
            when (first) {
                is F -> {
                    val second = last()
                    when (second) {
                        // A null second argument counts as absent, so listOf("a", null) with S =
                        // Int gives Pair("a", null), the same result as listOf("a").
                        null, is S -> Pair(first, second as S?)
                        else -> throw IllegalArgumentException("Expecting a ${S::class}, but got ${second}")
                    }
                }
                else -> throw IllegalArgumentException("Expecting a ${F::class}, but got ${first}")
            }
        }
        else -> throw IllegalArgumentException("Expecting one or two arguments but got ${size}")
    }
}

/**
 * Both arguments are mandatory: a null second value fails the is S check and throws
 * IllegalArgumentException.
 */
inline fun <reified F : Any, reified S : Any> List<Any?>?.requireFirstRequireSecond(): Pair<F, S> {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    return when (this.size) {
        2 -> {
            val first = first()!!
            when (first) {
                is F -> {
                    val second = last()
                    when (second) {
                        is S -> Pair(first, second)
                        else -> throw IllegalArgumentException("Expecting a ${S::class}, but got ${second}")
                    }

                }
                else -> throw IllegalArgumentException("Expecting a ${F::class}, but got ${first}")
            }
        }
        else -> throw IllegalArgumentException("Expecting exactly two arguments, but got ${size}")
    }
}

inline fun <reified F : Any, reified S : Any, reified T : Any> List<Any?>?.requireFirstRequireSecondOptionalThird(): Triple<F, S, T?> {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    return when (this.size) {
        // With two arguments, last() is the second one and the third defaults to null.
        2 -> {
            val first = first()!!
            when (first) {
                is F -> {
                    val second = last()
                    when (second) {
                        is S -> Triple(first, second, null)
                        else -> throw IllegalArgumentException("Expecting a ${S::class}, but got ${second}")
                    }
                }
                else -> throw IllegalArgumentException("Expecting a ${F::class}, but got ${first}")
            }
        }
        3 -> {
            val first = first()!!
            when (first) {
                is F -> {
                    // The middle argument is read by index, and a null there raises
                    // NullPointerException through !!.
                    val second = get(1)!!
                    when (second) {
                        is S -> {
                            val third = last()
                            when (third) {
                                // As in the pair variant, a trailing null counts as an omitted
                                // third argument.
                                null, is T -> Triple(first, second, third as T?)
                                else -> throw IllegalArgumentException("Expecting a ${T::class}, but got ${third}")
                            }
                        }
                        else -> throw IllegalArgumentException("Expecting a ${S::class}, but got ${second}")
                    }
                }
                else -> throw IllegalArgumentException("Expecting a ${F::class}, but got ${first}")
            }
        }
        else -> throw IllegalArgumentException("Expecting two or three arguments but got ${size}")
    }
}

/**
 * A Map is not a Collection in Kotlin, so passing a map here throws.
 */
fun List<Any?>?.requireSingleCollection(): Collection<*> {
    if (isNullOrEmpty()) {
        throw IllegalArgumentException("Arguments list is empty")
    }

    if (this.size != 1) {
        throw IllegalArgumentException("Expecting exactly one argument, but got ${size}")
    }

    return when (val single = first()) {
        is Collection<*> -> single
        else -> throw IllegalArgumentException("Expecting a collection, but got ${single}")
    }
}

/**
 * Behaves like requireNullOrEmpty, except that the message reports the argument count.
 */
fun List<Any?>?.requireEmpty() {
    if (!isNullOrEmpty()) {
        throw IllegalArgumentException("Expecting exactly no arguments, but got ${this?.size}")
    }
}
