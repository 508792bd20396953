/*
 * Registers get, add and removeAt on List, after first letting TopLevelListFunctions register its
 * own functions. Each helper checks the target's runtime type, reads its arguments and calls the
 * matching standard list operation. An index out of range is not caught here, so the list's own
 * exception propagates to the caller.
 */
package de.dalvorio.mqp.qep.eval.function.collection

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleInteger

object ListFunctions {
    fun register(functions: FunctionRegistry) {
        TopLevelListFunctions.register(functions)
        functions.registerInstanceFunction(List::class, "get") {
            get(target, arguments)
        }
        functions.registerInstanceFunction(List::class, "add") {
            add(target, arguments)
        }
        functions.registerInstanceFunction(List::class, "removeAt") {
            removeAt(target, arguments)
        }
    }

    private fun get(target: Any?, args: List<Any?>?): Any? {
        if (target !is List<*>)
            throw IllegalArgumentException("target must be a list")
        val idx = args.requireSingleInteger()
        return target[idx]
    }

    private fun add(target: Any?, args: List<Any?>?) {
        if (target !is MutableList<*>)
            throw IllegalArgumentException("target must be a MutableList")

        // MutableList<*> cannot accept new elements, so it is cast to MutableList<Any?>. The cast
        // is unchecked because element types are erased at runtime.
        @Suppress("UNCHECKED_CAST")
        val list = target as MutableList<Any?>

        if (args.isNullOrEmpty()) {
            throw IllegalArgumentException("Arguments list is empty")
        }

        // two arguments: index first, element last
        val index: Int
        val elem: Any?
        when (args.size) {
            // One argument appends at the end, so add(5) on [1, 2] gives [1, 2, 5].
            1 -> list.add(args.first())
            2 -> {
                // The index must already be an Int, so a Long or another number type fails this
                // cast. For example, add(0, 9) on [1, 2] gives [9, 1, 2].
                index = args.first() as? Int
                    ?: throw IllegalArgumentException("index must be an int")
                elem = args.last()
                list.add(index, elem)
            }
            else -> throw IllegalArgumentException("Expecting one argument or two arguments, but got ${args.size}")
        }
    }

    private fun removeAt(target: Any?, args: List<Any?>?): Any? {
        if (target !is MutableList<*>)
            throw IllegalArgumentException("target must be a MutableList")
        val idx = args.requireSingleInteger()
        // Returns the removed element, so removeAt(0) on [4, 5] yields 4 and leaves [5].
        @Suppress("UNCHECKED_CAST")
        return (target as MutableList<Any?>).removeAt(idx)
    }
}
