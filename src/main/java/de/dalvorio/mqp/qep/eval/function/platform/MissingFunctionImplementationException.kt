package de.dalvorio.mqp.qep.eval.function.platform

/**
 * Thrown by the implementations in [ErrorThrowingPlatformFunctionsProvider]
 * to signal that a platform function was used that has not been implemented.
 */
class MissingFunctionImplementationException(
    name: String
) : RuntimeException("Missing implementation for platform function: $name")
