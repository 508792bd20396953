/*
 * Runs parsed QEP scripts by walking the syntax tree: each node calls back into one of the accept
 * methods here, which visits its children and returns a plain Kotlin value. Script variables live
 * in workingContext, which assignments and the ++ and -- operators write to, and stdContext is a
 * read-only fallback. Functions and reserved identifiers come from functionRegistry, which the
 * init block fills. Arithmetic and comparisons are handed to the helper evaluators. customize,
 * capture and simplifier each build a fresh evaluator with the same platform provider and a copy
 * of the current variables, so the usual order is construct, then withContext, then evaluate.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.base.QepScript
import de.dalvorio.mqp.qep.ast.base.ResolvableValueNode
import de.dalvorio.mqp.qep.ast.base.Statement
import de.dalvorio.mqp.qep.ast.expression.AdditionExpression
import de.dalvorio.mqp.qep.ast.expression.ComparisonExpression
import de.dalvorio.mqp.qep.ast.expression.ConjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.DefaultWhenEntry
import de.dalvorio.mqp.qep.ast.expression.DisjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.ElvisExpression
import de.dalvorio.mqp.qep.ast.expression.EqualityExpression
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.ast.expression.IfElseExpression
import de.dalvorio.mqp.qep.ast.expression.IndexingExpression
import de.dalvorio.mqp.qep.ast.expression.LambdaBlock
import de.dalvorio.mqp.qep.ast.expression.MultiplicationExpression
import de.dalvorio.mqp.qep.ast.expression.NavigationExpression
import de.dalvorio.mqp.qep.ast.expression.ParenthesizedExpression
import de.dalvorio.mqp.qep.ast.expression.PostfixUnaryExpression
import de.dalvorio.mqp.qep.ast.expression.PrefixUnaryExpression
import de.dalvorio.mqp.qep.ast.expression.StringNestedExpression
import de.dalvorio.mqp.qep.ast.expression.TrailingLambdaFunctionExpression
import de.dalvorio.mqp.qep.ast.expression.WhenEntry
import de.dalvorio.mqp.qep.ast.expression.WhenExpression
import de.dalvorio.mqp.qep.ast.literal.CollectionLiteral
import de.dalvorio.mqp.qep.ast.literal.EscapedStringLiteral
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.ast.operator.Decrement
import de.dalvorio.mqp.qep.ast.operator.Increment
import de.dalvorio.mqp.qep.ast.operator.Not
import de.dalvorio.mqp.qep.ast.operator.Operator
import de.dalvorio.mqp.qep.ast.operator.UnaryMinus
import de.dalvorio.mqp.qep.ast.operator.UnaryPlus
import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.audit.AuditFunctions
import de.dalvorio.mqp.qep.eval.function.collection.CollectionFunctions
import de.dalvorio.mqp.qep.eval.function.collection.ListFunctions
import de.dalvorio.mqp.qep.eval.function.collection.MapFunctions
import de.dalvorio.mqp.qep.eval.function.date.DateTimeComparators
import de.dalvorio.mqp.qep.eval.function.date.DateTimeFunctions
import de.dalvorio.mqp.qep.eval.function.globalvars.GlobalVarFunctions
import de.dalvorio.mqp.qep.eval.function.localization.LocalizationFunctions
import de.dalvorio.mqp.qep.eval.function.logging.LoggingFunctions
import de.dalvorio.mqp.qep.eval.function.num.NumberFunctions
import de.dalvorio.mqp.qep.eval.function.platform.NullReturningPlatformFunctionsProvider
import de.dalvorio.mqp.qep.eval.function.platform.PlatformFunctionsProvider
import de.dalvorio.mqp.qep.eval.function.results.ResultsFunctions
import de.dalvorio.mqp.qep.eval.function.std.StdLib
import de.dalvorio.mqp.qep.eval.function.string.StringFunctions
import de.dalvorio.mqp.qep.eval.function.task.TaskFunctions
import de.dalvorio.mqp.qep.eval.lambda.IterableLambdas
import de.dalvorio.mqp.qep.eval.lambda.MapLambdas
import de.dalvorio.mqp.qep.eval.lambda.StdLambdas
import de.dalvorio.mqp.qep.eval.support.AdditionEvaluator
import de.dalvorio.mqp.qep.eval.support.ComparisonEvaluator
import de.dalvorio.mqp.qep.eval.support.MultiplicationEvaluator
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry
import de.dalvorio.mqp.qep.parser.DefaultQepParser

/**
 * Evaluates parsed QEP AST nodes against an in-memory context and a registered
 * function/type environment.
 */
class QepEvaluator(
    val customizer: QepEvaluatorCustomizer? = null,
    val evaluationSettings: QepEvaluationSettings? = QepEvaluationSettings(),
    val platformFunctionsProvider: PlatformFunctionsProvider = NullReturningPlatformFunctionsProvider(),
) : QepAstVisitor {
    /**
     * Only evaluate(String) uses this; it parses the script again on every call.
     */
    val parser = DefaultQepParser()

    /**
     * This class never writes to this map. Identifier lookups, postfix operators and function
     * calls all read it as a fallback.
     */
    internal val stdContext = mutableMapOf<String, Any?>()
    /**
     * Its identifiers map also sets the reserved names. withContext, addContext and assignments
     * all reject a variable with one of these names.
     */
    internal val functionRegistry = FunctionRegistry(
        platformFunctionsProvider
    )
    /**
     * Navigation asks this registry for a member only after the map-key lookup has failed.
     */
    internal val typePropertiesRegistry = TypePropertiesRegistry()
    /**
     * Equality and ordering expressions both go through this evaluator. The init block also
     * registers the date-time comparators into it.
     */
    internal val comparisonEvaluator = ComparisonEvaluator()
    internal val additionEvaluator = AdditionEvaluator()
    internal val multiplicationEvaluator = MultiplicationEvaluator()

    /**
     * The variable scope. withContext replaces its contents, addContext merges into it, and
     * assignments and increments write single entries.
     */
    internal var workingContext: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Only requireExplicitNull is read in this class, by identifier lookup. The whole settings
     * object is passed to every registry invocation.
     */
    data class QepEvaluationSettings(
        val requireExplicitNull: Boolean = false,
        val isSimplification: Boolean = false,
        val lazyDictionaries: Boolean = false,
        val disableTooLongOperations: Boolean = false,
    )

    /**
     * Customizer types and functions are registered first, then the built-in groups. Every new
     * evaluator, including each capture(), runs this whole sequence again.
     */
    init {
        customizer?.customTypes?.register(this.typePropertiesRegistry)
        customizer?.customFunctions?.register(this.functionRegistry)

        AuditFunctions.register(
            functionRegistry, typePropertiesRegistry
        )

        GlobalVarFunctions.register(
            functionRegistry, typePropertiesRegistry
        )

        LoggingFunctions.register(
            functionRegistry, typePropertiesRegistry
        )

        DateTimeFunctions.register(functionRegistry, typePropertiesRegistry)
        // This group extends the comparison evaluator rather than the function registry.
        DateTimeComparators.register(comparisonEvaluator)

        CollectionFunctions.register(functionRegistry, typePropertiesRegistry)
        ListFunctions.register(functionRegistry)
        MapFunctions.register(functionRegistry, typePropertiesRegistry)
        StdLambdas.register(functionRegistry)
        IterableLambdas.register(functionRegistry)
        MapLambdas.register(functionRegistry)

        StringFunctions.register(functionRegistry, typePropertiesRegistry)
        NumberFunctions.register(functionRegistry, typePropertiesRegistry)
        StdLib.register(functionRegistry, typePropertiesRegistry)
        LocalizationFunctions.register(functionRegistry, typePropertiesRegistry)

        TaskFunctions.register(functionRegistry, typePropertiesRegistry)
        ResultsFunctions.register(functionRegistry, typePropertiesRegistry)
    }

    /**
     * Returns a new evaluator and leaves this one unchanged. The customizers are combined with the
     * plus operator, a null settings argument keeps the current settings, and the variables are
     * copied entry by entry into the new instance's own map.
     */
    fun customize(
        evaluationSettings: QepEvaluationSettings? = null,
        customizer: QepEvaluatorCustomizer? = null
    ): QepEvaluator {
        val customia = this.customizer + customizer

        return QepEvaluator(
            customizer = customia,
            evaluationSettings = evaluationSettings ?: this.evaluationSettings,
            platformFunctionsProvider = this.platformFunctionsProvider
        ).withContext(workingContext)
    }

    /**
     * Builds the evaluator that a trailing lambda receives. Because it has its own copy of the
     * variables, assignments made through it go into the copy and not into this evaluator's
     * context.
     */
    internal fun capture(): QepEvaluator =
        QepEvaluator(
            customizer = customizer,
            evaluationSettings = evaluationSettings,
            platformFunctionsProvider = platformFunctionsProvider
        ).withContext(workingContext)

    /**
     * Merges rather than replaces. The shadowing check runs before any change, so a rejected call
     * leaves the context as it was.
     */
    internal fun addContext(ctx: Map<String, Any?>) {
        val shadowedKeys = functionRegistry.identifiers.keys.intersect(ctx.keys)
        if (shadowedKeys.isNotEmpty()) {
            throw RuntimeException("The following context identifiers shadow built-in symbols: $shadowedKeys")
        }

        // Removing keys before putAll moves them to the end of the insertion-ordered map, so a
        // merged key iterates after the untouched entries.
        val overriddenKeys = ctx.keys.intersect(workingContext.keys)
        overriddenKeys.forEach { workingContext.remove(it) }
        workingContext.putAll(ctx)
    }

    /**
     * This evaluator has requireExplicitNull and isSimplification set to true. Its other settings
     * fall back to their defaults rather than being inherited from this evaluator.
     */
    fun simplifier(transformer: QepVisitorTransformer? = null): QepSimplifier =
        QepSimplifier(
            QepEvaluator(
                customizer = customizer,
                evaluationSettings = QepEvaluationSettings(
                    requireExplicitNull = true,
                    isSimplification = true
                ),
                platformFunctionsProvider = platformFunctionsProvider
            ).withContext(workingContext),
            transformer
        )

    /**
     * Mutates this instance and returns it for chaining. The check runs before clear(), so a
     * rejected context keeps the previous variables.
     */
    fun withContext(ctx: Map<String, Any?>): QepEvaluator = apply {
        val shadowedKeys = functionRegistry.identifiers.keys.intersect(ctx.keys)
        if (shadowedKeys.isNotEmpty()) {
            throw RuntimeException("The following context identifiers shadow built-in symbols: $shadowedKeys")
        }

        workingContext.clear()
        workingContext.putAll(ctx)
    }

    /**
     * The parse result is cast to QepNode, so a result of any other type fails with a
     * ClassCastException.
     */
    @Throws(Exception::class)
    fun evaluate(script: String): Any? {
        val parsed = parser.parse(script)

        return (parsed as QepNode).visit(this)
    }

    @Throws(Exception::class)
    fun evaluate(script: QepNode): Any? =
        script.visit(this)

    // --- Internal Logic ---

    internal fun knowsIdentifier(name: String): Boolean =
        workingContext.containsKey(name) || stdContext.containsKey(name)

    /**
     * For an empty set this returns true, because all() on an empty collection is true. Unlike
     * identifier lookup, it does not consult the function registry's identifiers.
     */
    internal fun knowsIdentifiers(names: Set<String>): Boolean =
        names.all {
            workingContext.containsKey(it) || stdContext.containsKey(it)
        }

    /**
     * Shorthand that lets the accept methods below write child.visit().
     */
    private fun QepNode.visit(): Any? = visit(this@QepEvaluator)

    // --- Visitor Implementation ---

    override fun accept(script: QepScript): Any? =
        script.statements
            .map { it.visit(this) }
            .lastOrNull()

    /**
     * A statement's value is its expression's value. Scripts and blocks return the value of their
     * last statement, or null when they have no statements.
     */
    override fun accept(statement: Statement): Any? =
        statement.expression.visit(this)

    /**
     * Every statement is visited for its side effects, in order, before the last value is taken.
     */
    override fun accept(block: Block): Any? =
        block.statements
            .map { it.visit(this) }
            .lastOrNull()

    /**
     * The reserved-name check runs before the right side is evaluated, so a rejected assignment
     * has no side effects.
     */
    override fun accept(assignment: AssignmentStatement): Any? {
        if (functionRegistry.identifiers.keys.contains(assignment.target.name)) {
            throw RuntimeException("The following context identifiers shadow built-in symbols: ${assignment.target.name}")
        }

        val value = assignment.expression.visit(this)
        // A null result is still stored as a key. Because the key exists, a later lookup of the
        // name does not raise the implicit-null error.
        workingContext[assignment.target.name] = value

        return value
    }

    /**
     *  Disjunction:        a || b -> a.visit() || b.visit()
     */
    override fun accept(disjunctionExpression: DisjunctionExpression): Any? {
        // A single operand is returned unchecked, so it can be of any type.
        if (disjunctionExpression.children.size == 1) {
            return disjunctionExpression.children.first().visit()
        }

        // Operands are visited in order until one is true; the rest are not visited.
        for (it in disjunctionExpression.children) {
            val evaluated = it.visit()
            // Checks happen lazily. `true || 5` returns true without visiting 5, while `5 || true`
            // throws.
            if (evaluated !is Boolean) throw RuntimeException("Boolean expected")

            if (evaluated) {
                return true
            }
        }

        return false
    }

    /**
     *  Conjunction:        a && b -> a.visit() && b.visit()
     */
    override fun accept(conjunctionExpression: ConjunctionExpression): Any? {
        // A single operand is returned unchecked, so it can be of any type.
        if (conjunctionExpression.children.size == 1) {
            return conjunctionExpression.children.first().visit()
        }

        // Operands are visited in order until one is false; the rest are not visited.
        for (it in conjunctionExpression.children) {
            val evaluated = it.visit()
            // `false && 5` returns false before 5 is checked, while `5 && false` throws.
            if (evaluated !is Boolean) throw RuntimeException("Boolean expected")

            if (!evaluated) {
                return false
            }
        }
        return true
    }

    override fun accept(equalityExpression: EqualityExpression): Any? =
        comparisonEvaluator.testEquality(
            operator = equalityExpression.operator,
            lhs = equalityExpression.lhs.visit(),
            rhs = equalityExpression.rhs.visit()
        )

    override fun accept(comparisonExpression: ComparisonExpression): Any? =
        comparisonEvaluator.compare(
            operator = comparisonExpression.operator,
            lhs = comparisonExpression.lhs.visit(),
            rhs = comparisonExpression.rhs.visit()
        )

    /**
     * Returns the first operand that is not null, with operands visited left to right. In `a ?: b
     * ?: c` with a null and b equal to 2, the result is 2 and c is never visited.
     */
    override fun accept(elvisExpression: ElvisExpression): Any? {
        if (elvisExpression.children.size == 1) {
            return elvisExpression.children.first().visit()
        }

        // The deque is a copy, so consuming it does not touch the node's children.
        val exps = ArrayDeque(elvisExpression.children.toList())

        while (exps.isNotEmpty()) {
            val res = exps.removeFirst().visit()

            if (res != null) {
                return res
            }
        }

        return null
    }

    /**
     * The evaluator is passed along so the helper can visit the parts itself.
     */
    override fun accept(additionExpression: AdditionExpression): Any? =
        additionEvaluator.compute(this, additionExpression.parts)

    /**
     * As with addition, the helper visits the parts itself.
     */
    override fun accept(multiplicationExpression: MultiplicationExpression): Any? =
        multiplicationEvaluator.compute(this, multiplicationExpression.parts)

    /**
     * The operand is evaluated once, before the operator is chosen. Numeric results are always
     * Doubles, so `+3` gives 3.0.
     */
    override fun accept(prefixUnaryExpression: PrefixUnaryExpression): Any? {
        val res = prefixUnaryExpression.expression.visit()

        return when (prefixUnaryExpression.prefix) {
            is Not -> {
                if (res !is Boolean) throw RuntimeException("Boolean expected")
                !res
            }
            is UnaryPlus -> {
                if (res !is Number) throw RuntimeException("Number expected")
                // Int, Long and other Number types are all widened to Double here.
                res.toDouble()
            }
            is UnaryMinus -> {
                if (res !is Number) throw RuntimeException("Number expected")
                -res.toDouble()
            }
            is Increment -> {
                // The result is written back only when the operand is a bare Identifier. `++(x)`
                // wraps x in a ParenthesizedExpression, so it returns x + 1.0 but leaves x
                // unchanged.
                if (res !is Number) throw RuntimeException("Number expected")
                (res.toDouble() + 1).also { v -> (prefixUnaryExpression.expression as? Identifier)?.let { workingContext[it.name] = v } }
            }
            is Decrement -> {
                if (res !is Number) throw RuntimeException("Number expected")
                (res.toDouble() - 1).also { v -> (prefixUnaryExpression.expression as? Identifier)?.let { workingContext[it.name] = v } }
            }
            else -> throw RuntimeException("Unknown operator ${prefixUnaryExpression.prefix}")
        }
    }

    override fun accept(postfixUnaryExpression: PostfixUnaryExpression): Any? {
        // The contexts are read directly instead of visiting the identifier. This skips the
        // requireExplicitNull check and the registry identifiers, and a null entry in
        // workingContext falls through to stdContext.
        val value = postfixUnaryExpression.identifier.let {
            workingContext[it.name] ?: stdContext[it.name]
        }

        when (postfixUnaryExpression.postfix) {
            is Increment -> {
                if (value !is Number) throw RuntimeException("Number expected")
                workingContext[postfixUnaryExpression.identifier.name] = value.toDouble() + 1
            }

            is Decrement -> {
                if (value !is Number) throw RuntimeException("Number expected")
                workingContext[postfixUnaryExpression.identifier.name] = value.toDouble() - 1
            }

            else -> throw RuntimeException("Unknown operator ${postfixUnaryExpression.postfix}")
        }

        // Returns the old, unconverted value. With x = 2 (an Int), `x++` returns 2 and stores 3.0.
        return value
    }

    /**
     * Members are resolved in this order: null receiver, then map key, then registered type
     * property, then null.
     */
    override fun accept(navigationExpression: NavigationExpression): Any? {
        val target = navigationExpression.target.visit()
        val memberName = navigationExpression.identifier.name

        return if (target == null) {
            if (navigationExpression.safeNavigation) {
                null
            } else {
                throw RuntimeException("NullPointerException: target of $memberName is null")
            }
        } else if (target is Map<*, *> && target.containsKey(memberName)) {
            @Suppress("UNCHECKED_CAST")
            (target as Map<String, Any?>)[memberName]

        } else if (typePropertiesRegistry.hasProperty(target, memberName)) {
            typePropertiesRegistry[target, memberName]
        } else {
            // TODO: Do we jump kotlin-style immediately to NPE here?
            null
        }
    }

    /**
     * Both the target and the index are evaluated before their types are checked.
     */
    override fun accept(indexingExpression: IndexingExpression): Any? {
        val target = indexingExpression.target.visit()
        val idx = indexingExpression.indexExpression.visit()

        return when (target) {
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                (target as Map<Any?, Any?>)[idx]
            }
            is List<*> -> {
                // Arithmetic produces Doubles, so an index such as 1.0 is rejected here. An index
                // outside the list's bounds fails in List.get.
                if (idx !is Int) throw RuntimeException("Int index expected")
                target[idx]
            }
            else -> throw RuntimeException("Unsupported indexing")
        }
    }

    /**
     * Arguments are evaluated before the target, so their side effects happen first.
     */
    override fun accept(functionExpression: FunctionExpression): Any? {
        val fname = functionExpression.name
        val args = functionExpression.mutableArguments.map { it.visit() }
        val target = functionExpression.target?.visit()

        // A null target node means the call has no receiver. A receiver that evaluates to null
        // returns null under `?.` and throws otherwise.
        return if (functionExpression.target == null || target != null) {
            // For a key in both maps, `workingContext + stdContext` keeps the stdContext value.
            // The result is a new map, so the function cannot write variables back through it.
            functionRegistry.invoke(
                context = workingContext + stdContext,
                target = target,
                name = fname,
                args = args,
                evaluationSettings = evaluationSettings
            )
        } else if (functionExpression.safeCall) {
            null
        } else {
            throw RuntimeException("NullPointerException: target of $fname is null")
        }
    }

    override fun accept(trailingLambdaFunctionExpression: TrailingLambdaFunctionExpression): Any? {
        // Rejects repeated lambda parameter names before anything is evaluated; `_` may repeat.
        // For example, `{ a, a -> }` throws while `{ _, _ -> }` is accepted.
        val duplicateKeysFound = trailingLambdaFunctionExpression.lambdaBlock.variables
            .filterNot { it == "_" }
            .groupingBy { it }
            .eachCount()
            .filter { it.value > 1 }

        if (duplicateKeysFound.isNotEmpty()) {
            throw RuntimeException("Conflicting variable names: ${duplicateKeysFound.keys.joinToString(", ")}")
        }

        val fname = trailingLambdaFunctionExpression.name
        val args = trailingLambdaFunctionExpression.mutableArguments.map { it.visit() }
        val target = trailingLambdaFunctionExpression.target?.visit()

        return if (trailingLambdaFunctionExpression.target == null || target != null) {
            // capture() runs after the arguments and target have been evaluated, so the lambda's
            // snapshot includes any variables they assigned.
            functionRegistry.invoke(
                context = workingContext + stdContext,
                target = target,
                name = fname,
                args = args,
                trailingLambdaBlock = TrailingLambda(capture(), trailingLambdaFunctionExpression.lambdaBlock),
                evaluationSettings = evaluationSettings
            )
        } else if (trailingLambdaFunctionExpression.safeCall) {
            null
        } else {
            throw RuntimeException("NullPointerException: target of $fname is null")
        }
    }

    /**
     * Same rule as blocks: every statement runs and the last value is returned.
     */
    override fun accept(lambdaBlock: LambdaBlock): Any? =
        lambdaBlock.statements
            .map { it.visit() }
            .lastOrNull()

    /**
     * Only the chosen branch is visited. A missing branch yields null.
     */
    override fun accept(ifElseExpression: IfElseExpression): Any? {
        val condition = ifElseExpression.condition.visit()

        if (condition !is Boolean) throw RuntimeException("Boolean condition expected")

        val value: Any? = if (condition) {
            ifElseExpression.trueBranch?.visit()
        } else {
            ifElseExpression.falseBranch?.visit()
        }

        return value
    }

    /**
     * Entries are tested in order and the first true condition wins; later entries are not
     * evaluated. An entry of the wrong class throws only when it is reached.
     */
    override fun accept(whenExpression: WhenExpression): Any? {
        whenExpression.entries.forEach {
            if (it !is WhenEntry) throw RuntimeException("WhenEntry expected")

            val condition = it.condition.visit()

            if (condition !is Boolean) throw RuntimeException("Boolean condition expected")

            if (condition) {
                return it.block.visit()
            }
        }

        // The default entry runs only when no condition matched. Without one, the result is null.
        whenExpression.defaultEntry?.also { res ->
            if (res !is DefaultWhenEntry) throw RuntimeException("DefaultWhenEntry expected")
            return res.block.visit()
        }

        return null
    }

    /**
     * A collection literal becomes a List of its visited items. Other literals return their stored
     * value, except escaped strings, which are translated below.
     */
    override fun accept(literal: Literal): Any? =
        if (literal is CollectionLiteral) {
            literal.items.map { it.visit() }
        } else if (literal is EscapedStringLiteral) {
            when (val payload = literal.payload) {
                "\\t" -> "\t"
                "\\b" -> "\b"
                "\\n" -> "\n"
                "\\r" -> "\r"
                "\\'" -> "'"
                "\\\"" -> "\""
                "\\\\" -> "\\"
                "\\\$" -> "$"
                else -> {
                    if (!payload.startsWith("\\u")) throw RuntimeException("Unsupported escape sequence: $payload")
                    payload.substringAfter("\\u").toInt(16).toChar().toString()
                }
            }
        } else {
            literal.literalValue.value
        }

    /**
     * The visited parts are concatenated, and null is rendered as "null". A Double such as 3.0
     * becomes "3" while 2.5 stays "2.5"; NaN fails the remainder test and stays "NaN".
     */
    override fun accept(stringLine: StringLine): Any =
        stringLine
            .children
            .joinToString("") {
                // Arithmetic gives Doubles, so a whole number is shown without its ".0".
                when (val value = it.visit()) {
                    is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
                    else -> value?.toString() ?: "null"
                }
            }

    /**
     * The embedded expression's own value is returned, and turning it into text is left to the
     * enclosing string line.
     */
    override fun accept(stringNestedExpression: StringNestedExpression): Any? =
        stringNestedExpression.expression.visit()

    override fun accept(parenthesizedExpression: ParenthesizedExpression): Any? =
        parenthesizedExpression.expression.visit()

    /**
     * Names are resolved from working variables, then registry identifiers, then stdContext. A
     * null working entry falls through to the later sources because of `?:`.
     */
    override fun accept(identifier: Identifier): Any? {
        val item = workingContext[identifier.name] ?: functionRegistry.identifiers[identifier.name] ?: stdContext[identifier.name]

        // The implicit-null error applies only when the name is not a key in workingContext. An
        // explicitly assigned null returns null even under requireExplicitNull.
        if (item == null && !workingContext.containsKey(identifier.name)) {
            return if (evaluationSettings?.requireExplicitNull == true) {
                throw RuntimeException("Implicit null value '${identifier.name}'")
            } else {
                null
            }
        }

        return item
    }

    /**
     * The node already carries its value, so no lookup or evaluation happens.
     */
    override fun accept(resolvableValue: ResolvableValueNode): Any? =
        resolvableValue.value

    /**
     * An operator node evaluates to itself.
     */
    override fun accept(operator: Operator): Any? = operator
}
