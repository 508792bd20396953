/*
 * Registers the Audit and MultiAudit functions exposed to expressions, each reading a stored
 * platform result whose variable name SurveyScore builds. Static Audit functions read single-audit
 * outputs, while MultiAudit.ofKey returns a MultiAuditAccessor whose instance functions read the
 * same outputs scoped by its key. Depending on the function, a result comes back as stored, parsed
 * from JSON, or converted to a Boolean.
 */
package de.dalvorio.mqp.qep.eval.function.audit

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

object AuditFunctions {
    /**
     * The properties registry is accepted but not read here.
     */
    fun register(functionRegistry: FunctionRegistry, @Suppress("UNUSED_PARAMETER") properties: TypePropertiesRegistry) {
        functionRegistry.registerStaticFunction("Audit", "outputs") {
            arguments.requireEmpty()
            // Returns whatever the provider reports, with no name lookup or conversion.
            platformFunctionsProvider.outputs()
        }

        registerScoreFunctions(functionRegistry)
        registerMultiAuditScoreFunctions(functionRegistry)
    }

    private fun registerScoreFunctions(functionRegistry: FunctionRegistry) {
        // Intermediate scores are returned as stored, unlike the scoped intermediates below, which
        // are parsed from JSON.
        functionRegistry.registerStaticFunction("Audit", "scoreIntermediate") {
            // Exactly one string argument names the score, and SurveyScore turns it into the
            // stored variable name.
            val key = arguments.requireSingleString()
            platformFunctionsProvider.resultOf(SurveyScore.AuditScoreIntermediateOutput.varName(key))
        }

        functionRegistry.registerStaticFunction("Audit", "scopedIntermediate") {
            val key = arguments.requireSingleString()
            loadJsonOutput(this, SurveyScore.ScopedScoreIntermediateOutput.varName(key))
        }

        functionRegistry.registerStaticFunction("Audit", "classification") {
            val key = arguments.requireSingleString()
            loadJsonOutput(this, SurveyScore.AuditClassificationOutput.varName(key))
        }

        // The stored value becomes a Boolean by truncation, so 0 or 0.4 gives false, 1 gives true,
        // and a missing value gives null.
        functionRegistry.registerStaticFunction("Audit", "passed") {
            arguments.requireEmpty()
            loadBooleanOutput(this, SurveyScore.AuditPassOutput.varName())
        }

        functionRegistry.registerStaticFunction("Audit", "score") {
            arguments.requireEmpty()
            platformFunctionsProvider.resultOf(SurveyScore.AuditScoreOutput.varName())
        }

        // The stored display value is a JSON string that is parsed before return; a missing value
        // gives null.
        functionRegistry.registerStaticFunction("Audit", "scoreDisplay") {
            loadJsonOutput(this, SurveyScore.AuditScoreDisplayOutput.varName())
        }

        functionRegistry.registerStaticFunction("Audit", "scoreLabels") {
            loadJsonOutput(this, SurveyScore.AuditScoreLabelOutput.varName())
        }

        functionRegistry.registerStaticFunction("Audit", "scopedClassification") {
            val key = arguments.requireSingleString()
            loadJsonOutput(this, SurveyScore.ScopedClassificationOutput.varName(key))
        }

        // Unlike passed, this value is parsed from JSON rather than converted to a Boolean.
        functionRegistry.registerStaticFunction("Audit", "scopedPassed") {
            loadJsonOutput(this, SurveyScore.ScopedPassOutput.varName())
        }

        functionRegistry.registerStaticFunction("Audit", "scopedScore") {
            loadJsonOutput(this, SurveyScore.ScopedScoreOutput.varName())
        }
    }

    /**
     * Multi-audit functions work in two steps: MultiAudit.ofKey(key) builds an accessor, then its
     * instance functions combine the accessor's key with their own arguments to name the stored
     * output.
     */
    private fun registerMultiAuditScoreFunctions(registry: FunctionRegistry) {
        registry.registerStaticFunction("MultiAudit", "ofKey") {
            val key = arguments.requireSingleString()
            // No lookup happens yet; the accessor only carries the key for later calls.
            MultiAuditAccessor(key)
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "classification") {
            val key = arguments.requireSingleString()
            // Confirms the receiver type and smart-casts target so its multiAuditKey can be read;
            // any other receiver fails with IllegalArgumentException.
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            // Both keys go into the variable name: the call argument as the output key, and the
            // accessor's key as the parent.
            loadJsonOutput(this, SurveyScore.AuditClassificationOutput.varName(key, parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "passed") {
            arguments.requireEmpty()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            // Only the parent key is named, so any other varName parameters keep their defaults.
            loadBooleanOutput(this, SurveyScore.AuditPassOutput.varName(multiAuditKey = parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "score") {
            arguments.requireEmpty()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            // Returned as stored, matching the static Audit.score.
            platformFunctionsProvider.resultOf(SurveyScore.AuditScoreOutput.varName(multiAuditKey = parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "scoreDisplay") {
            arguments.requireEmpty()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            loadJsonOutput(this, SurveyScore.AuditScoreDisplayOutput.varName(multiAuditKey = parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "scoreLabels") {
            arguments.requireEmpty()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            loadJsonOutput(this, SurveyScore.AuditScoreLabelOutput.varName(multiAuditKey = parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "scopedClassification") {
            val key = arguments.requireSingleString()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            loadJsonOutput(this, SurveyScore.ScopedClassificationOutput.varName(key, parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "scopedPassed") {
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            loadJsonOutput(this, SurveyScore.ScopedPassOutput.varName(multiAuditKey = parentKey))
        }

        registry.registerInstanceFunction(MultiAuditAccessor::class, "scopedScore") {
            arguments.requireEmpty()
            require(target is MultiAuditAccessor) { "Target must be a MultiAuditAccessor" }
            val parentKey = target.multiAuditKey
            loadJsonOutput(this, SurveyScore.ScopedScoreOutput.varName(multiAuditKey = parentKey))
        }
    }
}
