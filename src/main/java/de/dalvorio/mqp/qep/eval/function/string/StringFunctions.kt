package de.dalvorio.mqp.qep.eval.function.string

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

internal object StringFunctions {

    /**
     * Both registries must be supplied; target and arguments inside each lambda come from the
     * receiver that FunctionRegistry supplies when the function is invoked.
     */
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        functions.registerInstanceFunction(String::class, "contains") {
            contains(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "endsWith") {
            endsWith(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "startsWith") {
            startsWith(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "substringAfterLast") {
            substringAfterLast(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "substringBeforeLast") {
            substringBeforeLast(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "trim") {
            trim(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "trimIndent") {
            trimIndent(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toDouble") {
            toDouble(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toDoubleOrNull") {
            toDoubleOrNull(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toInt") {
            toInt(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toIntOrNull") {
            toIntOrNull(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toLong") {
            toLong(target, arguments)
        }

        functions.registerInstanceFunction(String::class, "toLongOrNull") {
            toLongOrNull(target, arguments)
        }

        // The length property maps straight to String.length, so "abc" yields 3.
        properties.register(String::class, mapOf(
            "length" to String::length
        ))
    }

    /**
     * Accepts either [needle] or [needle, ignoreCase]. A null ignoreCase counts as false, so on
     * "xaby" the arguments ["AB", null] return false while ["AB", true] return true.
     */
    private fun contains(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        if (args.isEmpty()) {
            throw IllegalArgumentException("Arguments list is empty")
        }

        // first argument is the needle, the optional second one the ignoreCase flag
        val pair = when (args.size) {
            1 -> {
                // The non-null assertion runs before the type check, so a null needle raises
                // NullPointerException rather than the IllegalArgumentException below.
                val needle = args.first()!!

                if (needle !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $needle")
                }

                Pair(needle as String, null)
            }
            2 -> {
                val needle = args.first()!!

                if (needle !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $needle")
                }

                // With exactly two arguments, last() is the second element, i.e. the flag.
                val ignoreCase =  args.last()

                if (ignoreCase != null && ignoreCase !is Boolean) {
                    throw IllegalArgumentException("Expecting a ${Boolean::class}, but got $ignoreCase")
                }

                Pair(needle as String, ignoreCase as Boolean?)
            }
            else -> throw IllegalArgumentException("Expecting one or two arguments but got ${args.size}")
        }

        val needle = pair.first
        val ignoreCase = pair.second

        // The Boolean result is returned as Any? so it fits the registry's untyped function shape.
        return target.contains(needle, ignoreCase ?: false)
    }

    /**
     * Same argument contract as contains. For example, "Report.PDF" with [".pdf", true] returns
     * true, but with [".pdf"] alone returns false because case is then compared exactly.
     */
    private fun endsWith(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        if (args.isEmpty()) {
            throw IllegalArgumentException("Arguments list is empty")
        }

        val pair = when (args.size) {
            1 -> {
                // A null pattern fails here with NullPointerException before reaching the String
                // check.
                val pattern = args.first()!!

                if (pattern !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $pattern")
                }

                Pair(pattern as String, null)
            }
            2 -> {
                val pattern = args.first()!!

                if (pattern !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $pattern")
                }

                val ignoreCase =  args.last()

                if (ignoreCase != null && ignoreCase !is Boolean) {
                    throw IllegalArgumentException("Expecting a ${Boolean::class}, but got $ignoreCase")
                }

                Pair(pattern as String, ignoreCase as Boolean?)
            }
            else -> throw IllegalArgumentException("Expecting one or two arguments but got ${args.size}")
        }

        val pattern = pair.first
        val ignoreCase = pair.second

        return target.endsWith(pattern, ignoreCase ?: false)
    }

    /**
     * Same contract as endsWith but anchored at the start: "Hello" with ["he", true] returns true,
     * with ["he"] returns false.
     */
    private fun startsWith(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        if (args.isEmpty()) {
            throw IllegalArgumentException("Arguments list is empty")
        }

        val pair = when (args.size) {
            1 -> {
                val pattern = args.first()!!

                if (pattern !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $pattern")
                }

                Pair(pattern as String, null)
            }
            2 -> {
                val pattern = args.first()!!

                if (pattern !is String) {
                    throw IllegalArgumentException("Expecting a ${String::class}, but got $pattern")
                }

                val ignoreCase =  args.last()

                if (ignoreCase != null && ignoreCase !is Boolean) {
                    throw IllegalArgumentException("Expecting a ${Boolean::class}, but got $ignoreCase")
                }

                Pair(pattern as String, ignoreCase as Boolean?)
            }
            else -> throw IllegalArgumentException("Expecting one or two arguments but got ${args.size}")
        }

        val pattern = pair.first
        val ignoreCase = pair.second

        return target.startsWith(pattern, ignoreCase ?: false)
    }

    /**
     * Returns the text after the last occurrence of the delimiter, or the whole target when the
     * delimiter is absent. For example, "a.b.c" with "." gives "c", and "abc" with "." gives
     * "abc".
     */
    private fun substringAfterLast(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        // The argument list must hold one String delimiter.
        val s = args.requireSingleString()
        return target.substringAfterLast(s)
    }

    /**
     * Returns the text before the last occurrence of the delimiter, or the whole target when it is
     * absent. For example, "a.b.c" with "." gives "a.b".
     */
    private fun substringBeforeLast(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        val s = args.requireSingleString()
        return target.substringBeforeLast(s)
    }

    private fun trim(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        // trim takes no arguments, so any supplied ones are checked here first.
        args.requireNullOrEmpty()
        // Removes leading and trailing characters for which Char.isWhitespace holds, so "  x \n"
        // becomes "x".
        return target.trim().toString()
    }

    private fun trimIndent(target: Any?, args: List<Any?>) : Any? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Removes the common minimal indent of all non-blank lines and drops a blank first and
        // last line, so "\n    a\n      b\n" becomes "a\n  b".
        return target.trimIndent()
    }

    private fun toDouble(target: Any?, args: List<Any?>) : Double {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Throws NumberFormatException on unparseable text such as "1,5"; "1e3" parses to 1000.0.
        return target.toDouble()
    }

    private fun toDoubleOrNull(target: Any?, args: List<Any?>) : Double? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Returns null instead of throwing, so "abc" yields null.
        return target.toDoubleOrNull()
    }

    private fun toInt(target: Any?, args: List<Any?>) : Int {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Values outside the Int range throw: "2147483648" fails here with NumberFormatException,
        // while toLong accepts it.
        return target.toInt()
    }

    private fun toIntOrNull(target: Any?, args: List<Any?>) : Int? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // For the same out-of-range "2147483648", this returns null rather than throwing.
        return target.toIntOrNull()
    }

    private fun toLong(target: Any?, args: List<Any?>) : Long {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Throws NumberFormatException for non-numeric text or values beyond the Long range, e.g.
        // "9223372036854775808".
        return target.toLong()
    }

    private fun toLongOrNull(target: Any?, args: List<Any?>) : Long? {
        if (target !is String) {
            throw IllegalArgumentException("target must be a string")
        }

        args.requireNullOrEmpty()
        // Returns null for input such as "12x" or an empty string instead of throwing.
        return target.toLongOrNull()
    }

}
