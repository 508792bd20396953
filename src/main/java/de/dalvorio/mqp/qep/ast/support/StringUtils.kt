package de.dalvorio.mqp.qep.ast.support

/**
 * Turns a runtime string into the text of a QEP string literal, the inverse of the escapes that
 * the evaluator resolves.
 */
object StringUtils {
    fun escapeString(value: String): String = buildString {
        value.forEach {
            when (it) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '$' -> append("\\$")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                '\b' -> append("\\b")
                else -> append(it)
            }
        }
    }
}
