package de.dalvorio.mQuestSurvey.modules.functions

import org.nfunk.jep.function.PostfixMathCommandI

/**
 * Each key is the name scripts use, and each value is the function registered under it.
 */
interface PlatformFunctions {
    /**
     * A map of all the functions that should be registered to the engine
     */
    fun get(): Map<String, PostfixMathCommandI>
}
