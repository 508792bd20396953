/*
 * Stores the evaluator's callable functions and their metadata, keyed by top-level, static-target
 * or instance-class signatures. The register methods fill the maps. invoke builds a signature from
 * the call target and resolves it with an exact-key lookup that falls back to scanning keys
 * through equalsSignature. It then runs the found lambda on a fresh InvocationContext. In
 * simplification mode, a function whose metadata sets skipSimplification throws before any lookup.
 */
package de.dalvorio.mqp.qep.eval.function

import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.eval.QepEvaluator
import de.dalvorio.mqp.qep.eval.function.platform.PlatformFunctionsProvider
import kotlin.reflect.KClass

class FunctionRegistry(private val platformFunctionsProvider: PlatformFunctionsProvider) {
    /**
     * mutableMapOf keeps insertion order, so the fallback scans in find and findMetadata return
     * the earliest registered matching key.
     */
    private val functions = mutableMapOf<FunctionSignature, InvocationContext.() -> Any?>()
    private val _identifiers = mutableMapOf<String, StaticFunctionTarget>()
    private val _metadata = mutableMapOf<FunctionSignature, FunctionMetadata>()

    /**
     * Returns a fresh copy on each read, so later registrations don't appear in a map already
     * handed out.
     */
    val identifiers: Map<String, StaticFunctionTarget>
        get() = _identifiers.toMap()

    private fun findMetadata(target: Any?, name: String): FunctionMetadata? {
        val signature = if (target == null) {
            TopLevelFunctionSignature(name)
        } else if (target is StaticFunctionTarget) {
            StaticFunctionSignature(target, name)
        } else if (target is Identifier) {
            StaticFunctionSignature(StaticFunctionTarget(target.name), name)
        } else {
            InstanceFunctionSignature(target::class, name)
        }

        // The exact key is tried first. The scan below runs only on a miss, and it lets an
        // instance signature registered for a supertype match a target of a subclass.
        if (_metadata.containsKey(signature)) {
            return _metadata[signature]
        }

        return functions.keys.find {
            it.equalsSignature(signature, target)
        }?.let {
            _metadata[it]
        }
    }

    private fun find(
        target: Any?,
        name: String
    ): (InvocationContext.() -> Any?)? {
        val signature = if (target == null) {
            TopLevelFunctionSignature(name)
        } else if (target is StaticFunctionTarget) {
            StaticFunctionSignature(target, name)
        } else {
            InstanceFunctionSignature(target::class, name)
        }

        // This is the same two-step lookup as findMetadata, except that an Identifier target is
        // not turned into a static signature here. It returns null when neither step hits.
        if (functions.containsKey(signature)) {
            return functions[signature]
        }

        return functions.keys.find {
            it.equalsSignature(signature, target)
        }?.let {
            functions[it]
        }
    }

    operator fun invoke(
        context: Map<String, Any?> = mapOf(),
        target: Any? = null,
        name: String,
        args: List<Any?> = emptyList(),
        trailingLambdaBlock: TrailingLambda? = null,
        evaluationSettings: QepEvaluator.QepEvaluationSettings?,
    ): Any? {
        // The simplification check runs before lookup, so a flagged function fails here even
        // though it exists. When no metadata matches, the call goes on to the normal lookup.
        if (evaluationSettings?.isSimplification == true) {
            val metadata = findMetadata(target, name)
            if (metadata?.skipSimplification == true) {
                throw RuntimeException("Function ${target?.let { "$it." } ?: ""}$name(...) can not be simplified")
            }
        }

        val function = find(
            target = target,
            name = name,
        ) ?: throw RuntimeException("Unknown function ${target?.let { "$it." } ?: ""}$name(...)")

        return function(
            InvocationContext(
                platformFunctionsProvider = platformFunctionsProvider,
                ctx = context,
                target = target ?: Unit,
                name = name,
                arguments = args,
                trailingLambda = trailingLambdaBlock,
            )
        )
    }

    fun registerTopLevelFunction(
        name: String,
        metadata: FunctionMetadata = FunctionMetadata(),
        function: InvocationContext.() -> Any?,
    ) {
        val signature = TopLevelFunctionSignature(name)
        // Registering the same signature again replaces both the function and its metadata.
        functions[signature] = function
        _metadata[signature] = metadata
    }

    fun registerStaticFunction(
        target: String,
        name: String,
        metadata: FunctionMetadata = FunctionMetadata(),
        function: InvocationContext.() -> Any?,
    ) {
        val t = StaticFunctionTarget(target)
        val signature = StaticFunctionSignature(t, name)

        // Only static registration records the target name, which the identifiers property
        // exposes.
        _identifiers[target] = t
        functions[signature] = function
        _metadata[signature] = metadata
    }

    fun registerInstanceFunction(
        target: KClass<*>,
        name: String,
        metadata: FunctionMetadata = FunctionMetadata(),
        function: InvocationContext.() -> Any?,
    ) {
        val signature = InstanceFunctionSignature(target, name)
        functions[signature] = function
        _metadata[signature] = metadata
    }
}
