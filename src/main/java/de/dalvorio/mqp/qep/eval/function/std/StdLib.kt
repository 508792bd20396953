/*
 * Registers a small standard library of functions and type properties into the evaluator's two
 * registries, binding each script name to a lambda that calls a private helper in this object. The
 * helpers check the shape of their argument list with `require` and throw
 * `IllegalArgumentException` on a mismatch, then return a value built from those arguments. The
 * builder-style functions (`buildMap`, `buildList`, `buildLocalization`) create a mutable
 * container, let the trailing lambda fill it, and then return a result. `buildLocalization` puts a
 * `LocalizedTextBuilder` into the lambda context, and `put`, `append` and `substitute` are
 * registered as instance functions on that type. Text escaping works on a string, on each element
 * of a collection, or on each value of a map.
 */
package de.dalvorio.mqp.qep.eval.function.std

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingle
import de.dalvorio.mqp.qep.eval.function.support.requireSingleCollection
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.function.support.optionalString
import de.dalvorio.mqp.qep.eval.function.support.requireLocalizationMap
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

object StdLib {

    /**
     * Each registered lambda reads `ctx`, `arguments`, `target`, `requireTrailingLambda()` and
     * `platformFunctionsProvider` from the receiver scope that the registry supplies when the
     * function is invoked.
     */
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {

        functions.registerTopLevelFunction("parameter") {
            parameter(ctx, arguments)
        }

        functions.registerTopLevelFunction("mapOf") {
            createMap(arguments)
        }
        // Unlike `mapOf`, this form takes no positional arguments, and its entries come only from
        // the trailing lambda writing into a fresh mutable map.
        functions.registerTopLevelFunction("buildMap") {
            createMap(arguments, requireTrailingLambda())
        }
        functions.registerTopLevelFunction("listOf") {
            createList(arguments)
        }
        functions.registerTopLevelFunction("listOfNotNull") {
            createListOfNotNull(arguments)
        }
        functions.registerTopLevelFunction("buildList") {
            createList(arguments, requireTrailingLambda())
        }

        functions.registerTopLevelFunction("splitByScope") {
            splitByScope(arguments)
        }
        functions.registerTopLevelFunction("splitAllByScope") {
            splitAllByScope(arguments)
        }

        // The trailing lambda sees the builder as `it`, which is why `put`, `append` and
        // `substitute` are registered on `LocalizedTextBuilder` just below.
        functions.registerTopLevelFunction("buildLocalization") {
            buildLocalization(arguments, requireTrailingLambda())
        }
        functions.registerInstanceFunction(LocalizedTextBuilder::class, "put") {
            localizedTextPut(target, arguments)
        }
        functions.registerInstanceFunction(LocalizedTextBuilder::class, "append") {
            localizedTextAppend(target, arguments)
        }
        functions.registerInstanceFunction(LocalizedTextBuilder::class, "substitute") {
            localizedTextSubstitute(target, arguments)
        }

        // JSON parsing and serialization are delegated to the platform provider, so this object
        // only checks that exactly one argument is given.
        functions.registerTopLevelFunction("fromJsonString") {
            arguments.requireSingleString().let { json ->
                platformFunctionsProvider.fromJsonString(json)
            }
        }
        functions.registerTopLevelFunction("toJsonString") {
            arguments.requireSingle().let { value ->
                platformFunctionsProvider.toJsonString(value)
            }
        }

        functions.registerTopLevelFunction("Label") { createLabel(arguments) }
        // Each call maps a property name to its Kotlin getter, so scripts can read `displayName`
        // and `fullScope` on values created by `Label(...)`.
        properties.register(Label::class, mapOf("displayName" to Label::displayName))
        properties.register(Label::class, mapOf("fullScope" to Label::fullScope))

        // These are registered on `Any`, so they are offered on values of every type, and `escape`
        // rejects unsupported targets only at run time.
        functions.registerInstanceFunction(Any::class, "toString") {
            target.toString()
        }
        functions.registerInstanceFunction(Any::class, "escape") {
            escape(target, arguments)
        }

    }


    // -----------------------------------------------------------------------------------------------------------------
    // Context
    // -----------------------------------------------------------------------------------------------------------------

    private fun parameter(context: Map<String, Any?>, args: List<Any?>): Any? {
        // A name that is absent from the context yields null, because `Map.get` returns null
        // instead of throwing.
        return context[args.requireSingleString()]
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Collections helpers
    // -----------------------------------------------------------------------------------------------------------------


    private fun createMap(args: List<Any?>): Map<Any, Any?> {
        // The parity check runs before any work is done, so `mapOf("a", 1, "b")` fails at once,
        // while `mapOf("a", 1, "b", 2)` gives `{a=1, b=2}`.
        require(args.size % 2 == 0) { "Expecting an even number of arguments" }
        val result = mutableMapOf<Any, Any?>()
        // `windowed(2, 2)` walks consecutive key/value pairs. A repeated key keeps the last value,
        // so `mapOf("a", 1, "a", 2)` gives `{a=2}`.
        args.asSequence().windowed(2, 2, partialWindows = false).forEach { (key, value) ->
            require(key != null) { "Map key can't be null" }
            result[key] = value
        }
        // `toMap()` returns a new read-only map, so the mutable builder never escapes to script
        // code.
        return result.toMap()
    }

    private fun createMap(args: List<Any?>, trailingLambdaContext: TrailingLambda): Map<String, Any> {
        // Builder variants accept no positional arguments, and all content must come from the
        // trailing lambda.
        args.requireNullOrEmpty()
        val result = mutableMapOf<String, Any>()
        // The lambda receives the mutable map itself and fills it in place before the copy below
        // is taken.
        trailingLambdaContext.evaluateWith(result)
        return result.toMap()
    }

    /**
     * Arguments are copied in order, and nulls are kept, so `listOf(1, null)` gives `[1, null]`.
     */
    private fun createList(args: List<Any?>): List<Any?> {
        val result = mutableListOf<Any?>()
        args.asSequence().forEach {
            result.add(it)
        }
        return result.toList()
    }

    /**
     * Nulls are dropped while order is kept, so `listOfNotNull(1, null, 2)` gives `[1, 2]`.
     */
    private fun createListOfNotNull(args: List<Any?>): List<Any> {
        val result = mutableListOf<Any>()
        args.asSequence().filterNotNull().forEach {
            result.add(it)
        }
        return result.toList()
    }

    private fun createList(args: List<Any?>, trailingLambdaContext: TrailingLambda): List<Any?> {
        // As with `buildMap`, positional arguments are rejected, and the trailing lambda appends
        // directly into `result`.
        args.requireNullOrEmpty()
        val result = mutableListOf<Any?>()
        trailingLambdaContext.evaluateWith(result)
        return result.toList()
    }

    /**
     * Expects positional arguments in the order (item map, categories, common map), and the type
     * checks below enforce that order.
     */
    private fun splitByScope(args: List<Any?>): List<Map<String, Any?>> {
        require(args.size == 3) { "Expecting exactly 3 arguments" }
        val contentPlaceholder = args[0]
        val categories = args[1]
        val commonPart = args[2]
        require(contentPlaceholder is Map<*, *>) { "First argument must be a map" }
        require(categories is Collection<*>) { "Second argument must be a list of values" }
        require(commonPart is Map<*, *>) { "Third argument must be a map" }

        // Categories are deduplicated through `toSet()` before they reach `ScopedItems`. The item
        // is processed before `processMissingScopes` receives the common part.
        val processor = ScopedItems(categories.toSet() as Set<String>)
        processor.processItem(contentPlaceholder as Map<String, Any>)

        processor.processMissingScopes(commonPart as Map<String, Any>)
        return processor.result
    }

    /**
     * Same contract as `splitByScope`, except that the first argument is a collection of item
     * maps, all of which are processed before the common part is applied.
     */
    private fun splitAllByScope(args: List<Any?>): List<Map<String, Any?>> {
        require(args.size == 3) { "Expecting exactly 3 arguments" }
        val scopedItems = args[0]
        val categories = args[1]
        val commonPart = args[2]
        require(scopedItems is Collection<*>) { "First argument must be a list of objects (maps)" }
        require(categories is Collection<*>) { "Second argument must be a list of values" }
        require(commonPart is Map<*, *>) { "Third argument must be a map" }

        val processor = ScopedItems(categories.toSet() as Set<String>)

        scopedItems.forEach {
            // Each element is checked as it is reached, so a non-map element throws after earlier
            // elements were already handed to the processor, and no result is returned.
            require(it is Map<*, *>) { "Input item must be a map" }
            @Suppress("UNCHECKED_CAST")
            it as Map<String, Any>
            processor.processItem(it)
        }

        processor.processMissingScopes(commonPart as Map<String, Any>)
        return processor.result
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Localized Text
    // -----------------------------------------------------------------------------------------------------------------

    private fun buildLocalization(args: List<Any?>, trailingLambdaContext: TrailingLambda): Map<String, String> {
        // The prefix is optional and is passed to the lambda under the key
        // `qep::localizedText::prefix`, next to the builder bound as `it`.
        val linePrefix = args.optionalString()
        val result = LocalizedTextBuilder()
        trailingLambdaContext.evaluateWithContext(
            mutableMapOf<String, Any?>(
                "it" to result,
                "qep::localizedText::prefix" to linePrefix
            )
        )
        // The result is read only after the lambda has finished all of its `put`, `append` and
        // `substitute` calls.
        return result.getResult()
    }

    /**
     * Backs `it.put(key, text)` inside `buildLocalization`, and accepts only a builder target with
     * exactly two string arguments.
     */
    private fun localizedTextPut(target: Any?, args: List<Any?>) {
        require(target is LocalizedTextBuilder) { "target must be an LocalizedTextBuilder" }
        require(args.size == 2) { "Expecting exactly 2 arguments, but got ${args.size}" }
        require(args.isNotEmpty()) { "Arguments list is empty" }
        require(args.size == 2) { "Expecting exactly two arguments, but got ${args.size}" }
        val key = args.first()!!
        require(key is String) { "Expecting a ${String::class}, but got $key" }
        val text = args.last()
        require(text is String) { "Expecting a ${String::class}, but got $text" }
        target.put(key, text)
    }

    private fun localizedTextAppend(target: Any?, args: List<Any?>) {
        require(target is LocalizedTextBuilder) { "target must be an LocalizedTextBuilder" }
        require(args.size == 1) { "Expecting exactly 1 argument, but got ${args.size}" }
        val arg0 = args.requireSingle()
        require(arg0 != null) { "Expecting non-null argument"}
        // A plain string is appended as is. Any other non-null value must pass
        // `requireLocalizationMap`, or the call throws.
        if (arg0 is String) {
            target.append(arg0)
        }
        else {
            target.append(arg0.requireLocalizationMap())
        }
    }

    /**
     * Backs `it.substitute(id, value)` and requires an `Int` id and a non-null value as the two
     * arguments.
     */
    private fun localizedTextSubstitute(target: Any?, args: List<Any?>) {
        require(target is LocalizedTextBuilder) { "target must be an LocalizedTextBuilder" }
        require(args.size == 2) { "Expecting exactly 2 argument, but got ${args.size}" }
        require(args.isNotEmpty()) { "Arguments list is empty" }
        require(args.size == 2) { "Expecting exactly two arguments, but got ${args.size}" }
        val id = args.first()!!
        require(id is Int) { "Expecting a ${Int::class}, but got $id" }
        val value = args.last()
        require(value is Any) { "Expecting a ${Any::class}, but got $value" }
        target.substitute(id, value)
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Domain types
    // -----------------------------------------------------------------------------------------------------------------

    private fun createLabel(args: List<Any?>): Label {
        // A label is built from exactly one string argument, and any other count or type throws.
        return Label(args.requireSingleString())
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Escape
    // -----------------------------------------------------------------------------------------------------------------

    private fun escapeText(text: String, modes: Collection<*>): String {
        // Modes are applied left to right on the result of the previous one, so order matters:
        // ["html", "linefeed"] turns "a<b\n" into "a&lt;b<br>", while ["linefeed", "html"] would
        // escape the inserted tag into "&lt;br&gt;". An unknown mode throws.
        return modes.fold(text) { value, mode ->
            when (mode) {
                "html" -> value
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;")
                "linefeed" -> value
                    .replace("\n", "<br>")
                    .replace("\\n", "<br>")
                else -> throw IllegalArgumentException("Unexpected escape mode $mode")
            }
        }
    }

    private fun escape(target: Any?, args: List<Any?>): Any? {
        // Modes arrive as one collection argument, such as `["html", "linefeed"]`, and an empty
        // collection is rejected.
        val modes = args.requireSingleCollection()
        require(modes.isNotEmpty()) { "Escape modes must not be empty" }

        // The result keeps the shape of the target: a string gives a string, a collection gives a
        // list in the same order, and a map keeps its keys with escaped values. For example,
        // `["a<b"]` with `["html"]` gives `["a&lt;b"]`.
        return when (target) {
            is String -> escapeText(target, modes)
            is Collection<*> -> target.map {
                // Every element must be a string, and the first non-string element stops the whole
                // call with an exception.
                require(it is String) { "List to escape contains non-string value $it" }
                escapeText(it, modes)
            }
            is Map<*, *> -> target.mapValues {
                val value = it.value
                require(value is String) { "Map to escape contains non-string value $value" }
                escapeText(value, modes)
            }
            else -> throw IllegalArgumentException("Escaping only possible for strings, collections of strings, or localized text maps")
        }
    }
}
