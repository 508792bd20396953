package de.dalvorio.mqp.qep.eval.function.localization

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/** Registers `localizedText` using an optional prefix from the context and the platform functions provider. */
object LocalizationFunctions {

    /**
     * @param functionRegistry target registry
     * @param properties unused
     */
    fun register(functionRegistry: FunctionRegistry, properties: TypePropertiesRegistry) {
        functionRegistry.registerTopLevelFunction("localizedText") {
            val key = arguments.requireSingleString()
            // The prefix is optional, and a non-String value is treated as absent. With prefix
            // "app" and key "title", the lookup key is "app_title".
            val prefix = ctx.get("qep::localizedText::prefix") as? String
            platformFunctionsProvider.localizedText(if(prefix != null) "${prefix}_${key}" else key)
        }
    }

}
