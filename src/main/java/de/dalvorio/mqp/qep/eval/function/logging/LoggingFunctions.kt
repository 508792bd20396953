package de.dalvorio.mqp.qep.eval.function.logging

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/**
 * Logging functions: `Log.debug`, `Log.info`, `Log.warn`, `Log.error`.
 *
 * All four expect a single [String] argument and forward it to
 * [PlatformFunctionsProvider.log] with the matching [LogLevel]. With
 * [NullReturningPlatformFunctionsProvider] the functions are no-ops.
 */
object LoggingFunctions {

    fun register(functionRegistry: FunctionRegistry, properties: TypePropertiesRegistry) {
        functionRegistry.registerStaticFunction("Log", "debug") {
            // The argument is checked before the provider is called, so a wrong argument fails
            // even when the provider's log does nothing.
            val message = arguments.requireSingleString()
            platformFunctionsProvider.log(LogLevel.DEBUG, message)
            // The lambda ends with Unit, so every Log call yields no value whatever the provider's
            // log returns.
            Unit
        }

        functionRegistry.registerStaticFunction("Log", "info") {
            val message = arguments.requireSingleString()
            platformFunctionsProvider.log(LogLevel.INFO, message)
            Unit
        }

        functionRegistry.registerStaticFunction("Log", "warn") {
            val message = arguments.requireSingleString()
            platformFunctionsProvider.log(LogLevel.WARN, message)
            Unit
        }

        functionRegistry.registerStaticFunction("Log", "error") {
            val message = arguments.requireSingleString()
            platformFunctionsProvider.log(LogLevel.ERROR, message)
            Unit
        }
    }
}
