package de.dalvorio.mqp.qep.eval.function.std

/**
 * Encapsulates a label string and provides scope-related queries.
 *
 * A label may be simple ("score") or scoped with "::" ("QS0::score").
 */
data class Label(val value: String) {
    /**
     * Last segment after dropping trailing empty ones: "QS0::score" and "score::" both give
     * "score". An empty value or one made only of "::" throws.
     */
    val displayName: String
        get() = value.split(Regex("::")).dropLastWhile { it.isEmpty() }.last()

    /**
     * "A::B::c" gives "A::B"; a leading "::" gives "".
     */
    val fullScope: String
        get() {
            val idx = value.lastIndexOf("::")
            return if (idx > 0) value.substring(0, idx) else ""
        }

    fun scopes(): List<String> {
        val parts = value.split(Regex("::")).dropLastWhile { it.isEmpty() }
        return parts.dropLast(1)
    }

    override fun toString(): String = value
}
