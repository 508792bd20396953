/*
 * Makes collection operations callable from evaluated expressions by registering them as instance
 * functions on Collection, and registers size as a property in the type properties registry. Each
 * registered lambda passes its target and arguments to a private helper. The helper checks at
 * runtime that the target is a Collection, or a MutableCollection for remove. It then checks the
 * arguments with the shared support checks and calls the matching standard-library operation.
 */
package de.dalvorio.mqp.qep.eval.function.collection

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingle
import de.dalvorio.mqp.qep.eval.function.support.requireSingleCollection
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

object CollectionFunctions {
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        functions.registerInstanceFunction(Collection::class, "contains") {
            contains(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "containsAll") {
            containsAll(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "containsAllIn") {
            containsAllIn(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "containsAny") {
            containsAny(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "containsAnyIn") {
            containsAnyIn(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "isEmpty") {
            isEmpty(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "isNotEmpty") {
            isNotEmpty(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "indexOf") {
            indexOf(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "lastIndexOf") {
            lastIndexOf(target, arguments)
        }
        functions.registerInstanceFunction(Collection::class, "remove") {
            remove(target, arguments)
        }
        // Size is registered as a property getter, not as an instance function.
        properties.register(Collection::class,
            mapOf("size" to Collection<*>::size)
        )
    }

    private fun contains(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        val elem = args.requireSingle()
        return target.contains(elem)
    }

    private fun containsAll(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        // Unlike containsAllIn, the wanted elements are the call's own arguments, so
        // containsAll(1, 2) checks both values. An empty argument list returns true, because an
        // empty list is always contained.
        if (null == args) {
            throw IllegalArgumentException("args is null")
        }
        return target.containsAll(args)
    }

    private fun containsAllIn(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        val sub = args.requireSingleCollection()
        // Here the single argument is itself a collection of wanted elements. If that collection
        // is empty, all returns true.
        return sub.all { target.contains(it) }
    }

    private fun containsAny(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        if (null == args) {
            throw IllegalArgumentException("args is null")
        }
        // With no arguments this returns false, since any over an empty list is false.
        return args.any { target.contains(it) }
    }

    private fun containsAnyIn(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        val sub = args.requireSingleCollection()
        // An empty argument collection gives false, the opposite of containsAllIn's result for the
        // same input.
        return sub.any { target.contains(it) }
    }

    private fun isEmpty(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        // The function takes no arguments, so any argument given is checked here before the answer
        // is computed.
        args.requireNullOrEmpty()
        return target.isEmpty()
    }

    private fun isNotEmpty(target: Any?, args: List<Any?>?): Boolean {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        args.requireNullOrEmpty()
        return target.isNotEmpty()
    }

    private fun indexOf(target: Any?, args: List<Any?>?): Int {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        val elem = args.requireSingle()
        // Returns -1 when the element is absent. For a collection that is not a list, the index
        // follows its iteration order.
        return target.indexOf(elem)
    }

    private fun lastIndexOf(target: Any?, args: List<Any?>?): Int {
        if (target !is Collection<*>)
            throw IllegalArgumentException("target must be a Collection")
        val elem = args.requireSingle()
        // For [a, b, a], indexOf(a) is 0 while lastIndexOf(a) is 2.
        return target.lastIndexOf(elem)
    }

    private fun remove(target: Any?, args: List<Any?>?): Boolean {
        // The target must be mutable because remove changes it in place.
        if (target !is MutableCollection<*>)
            throw IllegalArgumentException("target must be a MutableCollection")
        val elem = args.requireSingle()
        // Removes only the first equal element and reports whether anything was removed.
        return target.remove(elem)
    }
}
