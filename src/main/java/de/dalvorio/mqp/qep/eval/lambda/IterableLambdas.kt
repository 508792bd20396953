package de.dalvorio.mqp.qep.eval.lambda

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.support.requireEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingle
import de.dalvorio.mqp.qep.eval.function.support.plus

/**
 * Holds no state; register can be called on any FunctionRegistry, and the private methods depend
 * only on their parameters.
 */
object IterableLambdas {

    /**
     * Registers built-in functions on [Iterable] that take a trailing lambda: a block with a number of
     * variables and an expression operating on them.
     *
     * They are implemented analogously to their Kotlin stdlib counterparts.
     */
    fun register(registry: FunctionRegistry) {

        registry.registerInstanceFunction(Iterable::class, "map") {
            map(target, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "mapNotNull") {
            mapNotNull(target, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "flatMap") {
            flatMap(target, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "filter") {
            filter(target, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "fold") {
            fold(target, arguments, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "reduce") {
            reduce(target, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "joinToString") {
            // The lambda stays optional here, so the nullable trailingLambda is passed on instead
            // of calling requireTrailingLambda.
            joinToString(target, arguments, trailingLambda)
        }

        registry.registerInstanceFunction(Iterable::class, "average") {
            average(target, arguments)
        }
        registry.registerInstanceFunction(Iterable::class, "count") {
            // Without a lambda this counts every element; with one it counts only the elements for
            // which the lambda yields true.
            val lambda = trailingLambda
            if (lambda == null) {
                count(target, arguments)
            } else {
                countWithPredicate(target, arguments, lambda)
            }
        }
        registry.registerInstanceFunction(Iterable::class, "sum") {
            sum(target)
        }
        registry.registerInstanceFunction(Iterable::class, "sumOf") {
            sumOf(target, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "min") {
            min(target, arguments)
        }
        registry.registerInstanceFunction(Iterable::class, "minOrNull") {
            minOrNull(target, arguments)
        }
        registry.registerInstanceFunction(Iterable::class, "minOf") {
            minOf(target, arguments, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "minOfOrNull") {
            minOfOrNull(target, arguments, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "max") {
            max(target, arguments)
        }
        registry.registerInstanceFunction(Iterable::class, "maxOrNull") {
            maxOrNull(target, arguments)
        }
        registry.registerInstanceFunction(Iterable::class, "maxOf") {
            maxOf(target, arguments, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "maxOfOrNull") {
            maxOfOrNull(target, arguments, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "groupBy") {
            groupBy(target, arguments, requireTrailingLambda())
        }

        registry.registerInstanceFunction(Iterable::class, "any") {
            any(target, arguments, requireTrailingLambda())
        }
        registry.registerInstanceFunction(Iterable::class, "all") {
            all(target, arguments, requireTrailingLambda())
        }
    }

    private fun map(target: Any?, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 1)
        // The single lambda variable is bound to each element in turn, and the results keep the
        // source order.
        return target.map {
            trailingLambda.evaluateWith(it)
        }
    }

    private fun mapNotNull(target: Any?, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 1)
        // Elements whose lambda result is null are dropped, so the result can be shorter than the
        // target.
        val mapped = target.mapNotNull {
            trailingLambda.evaluateWith(it)
        }
        return mapped
    }

    private fun flatMap(target: Any?, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 1)
        val flatMapped = target.flatMap {
            val lambdaResult = trailingLambda.evaluateWith(it)
            // The lambda must return a Collection, and a null or non-collection result aborts the
            // whole call. For example, [1, 2] with {x -> [x, x]} gives [1, 1, 2, 2].
            lambdaResult as? Collection<*> ?: throw RuntimeException("Expected a collection, but got $lambdaResult")
        }
        return flatMapped
    }

    private fun filter(target: Any?, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 1)
        val filtered = target.filter { it ->
            val lambdaResult = trailingLambda.evaluateWith(it)
            // Only a Boolean result is accepted; null or any other type raises instead of counting
            // as false.
            lambdaResult as? Boolean ?: throw RuntimeException("Expected a boolean, but got $lambdaResult")
        }
        return filtered
    }

    private fun fold(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 2)
        // The single argument is the initial accumulator, and the !! below makes a null initial
        // value fail.
        arguments.requireSingle()

        var result = arguments.first()!!
        // The two lambda variables bind in order to (accumulator, item), and each result becomes
        // the next accumulator. For example, fold(0) {acc, x -> acc + x} over [1, 2, 3] gives
        // 0+1=1, 1+2=3, 3+3=6.
        target.forEach { item ->
            result = trailingLambda.evaluateWith(result, item) ?: throw RuntimeException("Accumulator may not evaluate to null")
        }
        return result
    }

    private fun reduce(target: Any?, trailingLambda: TrailingLambda): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        validateVarCount(trailingLambda, 2)

        val iterator = target.iterator()
        // Unlike fold, there is no initial value, so an empty iterable has nothing to start from.
        if (!iterator.hasNext()) throw UnsupportedOperationException("Empty collection can't be reduced.")
        // The first element seeds the accumulator, so a one-element iterable returns that element
        // without evaluating the lambda.
        var accumulator = iterator.next()
        while (iterator.hasNext()) {
            val element = iterator.next()
            // The context map binds the first declared variable to the accumulator and the second
            // to the current element. [1, 2, 3] with {a, b -> a + b} evaluates (1+2) and then
            // (3+3).
            accumulator = trailingLambda.evaluateWithContext(
                mutableMapOf(
                    trailingLambda.block.variables[0] to accumulator,
                    trailingLambda.block.variables[1] to element
                )
            )
        }
        return accumulator
    }

    private fun joinToString(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda?): Any? {
        require(target is Iterable<*>) { "target must be an Iterable" }

        // Exactly one argument, the separator String, is required; any other count or type is
        // rejected before iteration.
        if (arguments.size != 1 || arguments.first() !is String) {
            throw IllegalArgumentException("Expected a string, but got ${arguments.joinToString(", ")}")
        }

        if (trailingLambda != null) {
            validateVarCount(trailingLambda, 1)
        }

        val separator = arguments[0] as String

        return target.joinToString(separator = separator) { it ->
            val iterationResult = trailingLambda?.evaluateWith(it) ?: it
            iterationResult as? String
                ?: throw RuntimeException("Expected a string, but got $iterationResult")
        }
    }

    private fun countWithPredicate(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Int {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        var count = 0
        // Every element is evaluated, with no early exit, and a non-Boolean lambda result raises.
        for (e in target) {
            val lambdaResult = trailingLambda.evaluateWith(e) as? Boolean
                ?: throw RuntimeException("Expected a boolean, but got $e")
            if (lambdaResult) {
                count++
            }
        }
        return count
    }

    private fun average(target: Any?, arguments: List<Any?>): Double {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        // An empty target returns NaN rather than dividing by zero. Otherwise every element must
        // be a Number. For example, [1, 2, 4] sums to 7.0 and gives 7.0 / 3.
        val size = target.count()
        if (size == 0) return Double.NaN
        var sum = 0.0
        for (element in target) {
            sum += ((element as? Number) ?: throw RuntimeException("Expected a number, but got $element")).toDouble()
        }
        return sum / size
    }

    private fun count(target: Any?, arguments: List<Any?>): Int {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        return target.count()
    }

    private fun sum(target: Any?): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }
        // Every element is checked to be a Number before any addition, so one bad element fails
        // the whole sum.
        val numbers = target.map {
            (it as? Number) ?: throw RuntimeException("Expected a number, but got $it")
        }
        // The fold starts from the Int 0, so an empty iterable yields 0, and each step combines
        // through the support plus extension.
        return numbers.fold<Number, Number>(0) { acc, number -> acc.plus(number) }
    }

    private fun sumOf(target: Any?, trailingLambda: TrailingLambda): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }

        validateVarCount(trailingLambda, 1)

        // Same as sum, but each element is first mapped through the one-variable lambda, whose
        // result must be a Number.
        val numbers = target.map { e ->
            val lambdaResult = trailingLambda.evaluateWith(e)
            lambdaResult as? Number
                ?: throw RuntimeException("Expected a number, but got $lambdaResult")
        }
        return numbers.fold<Number, Number>(0) { acc, number -> acc.plus(number) }
    }

    private fun min(target: Any?, arguments: List<Any?>): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        return target.map { it as? Number ?: throw RuntimeException("Expected a number, but got $it") }.minBy { it.toDouble() }
    }

    private fun minOrNull(target: Any?, arguments: List<Any?>): Number? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        // Same comparison as min, but an empty target yields null instead of throwing.
        return target.map { it as? Number ?: throw RuntimeException("Expected a number, but got $it") }.minByOrNull { it.toDouble() }
    }

    private fun minOf(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Every element is mapped through the lambda before comparing, the lambda result (not the
        // element) is returned, and an empty target makes minBy throw.
        return target.map { e ->
            trailingLambda.evaluateWith(e) as? Number ?: throw RuntimeException("Expected a number, but got $e")
        }.minBy { it.toDouble() }
    }

    private fun minOfOrNull(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Number? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Behaves like minOf, except that an empty target yields null.
        return target.map { e ->
            trailingLambda.evaluateWith(e) as? Number ?: throw RuntimeException("Expected a number, but got $e")
        }.minByOrNull { it.toDouble() }
    }

    private fun max(target: Any?, arguments: List<Any?>): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        return target.map { it as? Number ?: throw RuntimeException("Expected a number, but got $it") }.maxBy { it.toDouble() }
    }

    private fun maxOrNull(target: Any?, arguments: List<Any?>): Number? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()
        // Mirrors minOrNull, so an empty target yields null.
        return target.map { it as? Number ?: throw RuntimeException("Expected a number, but got $it") }.maxByOrNull { it.toDouble() }
    }

    private fun maxOf(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Number {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Mirrors minOf, returning the largest lambda result, and an empty target makes maxBy
        // throw.
        return target.map { e ->
            trailingLambda.evaluateWith(e) as? Number ?: throw RuntimeException("Expected a number, but got $e")
        }.maxBy { it.toDouble() }
    }

    private fun maxOfOrNull(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Number? {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Mirrors minOfOrNull, so an empty target yields null.
        return target.map { e ->
            trailingLambda.evaluateWith(e) as? Number ?: throw RuntimeException("Expected a number, but got $e")
        }.maxByOrNull { it.toDouble() }
    }

    private fun groupBy(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Map<Any?, List<Any?>> {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // The lambda result is used as the key as-is, null included. Kotlin's groupBy keeps keys
        // in order of first occurrence and elements in source order within each group.
        val groupBy = target.groupBy {
            val result = trailingLambda.evaluateWith(it)
            result
        }
        return groupBy
    }

    private fun any(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Boolean {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Stops at the first element whose lambda yields true, so later elements are never
        // evaluated. An empty target gives false.
        return target.any {
            trailingLambda.evaluateWith(it) as? Boolean ?: throw RuntimeException("Expected a boolean, but got $it")
        }
    }

    private fun all(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Boolean {
        require(target is Iterable<*>) { "target must be an Iterable" }
        arguments.requireEmpty()

        // Stops at the first false, and an empty target gives true. A non-Boolean result raises
        // only if evaluation reaches that element.
        return target.all {
            trailingLambda.evaluateWith(it) as? Boolean ?: throw RuntimeException("Expected a boolean, but got $it")
        }
    }

    private fun validateVarCount(lambda: TrailingLambda, expected: Int) {
        val variables = lambda.block.variables
        // Raises IllegalArgumentException through require, and the message lists the declared
        // variable names.
        require(variables.size == expected) {
            "expected exactly $expected variables, got ${variables.size}: ${variables.joinToString(", ")}"
        }
    }
}
