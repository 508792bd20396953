/*
 * Implements every provider hook as a throw expression, so no hook ever returns. Each builds a
 * message naming the hook and its arguments, and the exception adds a fixed prefix to it. Because
 * `throw` has type Nothing, each body fits any declared return type, including Unit. Subclasses
 * inherit these throws for hooks they leave alone, so an unimplemented hook fails on its first
 * call instead of yielding a default.
 */
package de.dalvorio.mqp.qep.eval.function.platform

import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.logging.LogLevel

/**
 * A [PlatformFunctionsProvider] whose every hook throws
 * [MissingFunctionImplementationException].
 *
 * Subclass to implement the subset of hooks that are actually used.
 */
open class ErrorThrowingPlatformFunctionsProvider : PlatformFunctionsProvider {

    /**
     * The key is part of the message, so the failing lookup can be told apart from others.
     */
    override fun localizedText(key: String): Any? =
        throw MissingFunctionImplementationException("localizedText(key=$key)")

    override fun resultOf(varName: String): Any? =
        throw MissingFunctionImplementationException("resultOf(varName=$varName)")

    override fun taskParameter(name: String): String? =
        throw MissingFunctionImplementationException("taskParameter(name=$name)")

    override fun collectResultsOfDynamicChapter(
        name: String,
        trailingLambda: TrailingLambda,
    ): Any? =
        throw MissingFunctionImplementationException("collectResultsOfDynamicChapter(name=$name) { ... }")

    override fun outputs(): Collection<Any?> =
        throw MissingFunctionImplementationException("outputs()")

    override fun fromJsonString(value: String): Any? =
        throw MissingFunctionImplementationException("fromJsonString(value=$value) { ... }")

    override fun toJsonString(value: Any?): String? =
        throw MissingFunctionImplementationException("toJsonString(value=$value) { ... }")
    
    override fun globalVarRead(name: String): String? =
        throw MissingFunctionImplementationException("globalVarRead(name=$name)")

    /**
     * The value is interpolated into the message too, so whatever was being stored appears in the
     * exception text.
     */
    override fun globalVarWrite(name: String, value: String): Unit =
        throw MissingFunctionImplementationException("globalVarWrite(name=$name, value=$value)")

    /**
     * When this provider backs the Log functions, every Log call throws instead of logging, since
     * each one forwards to this hook.
     */
    override fun log(level: LogLevel, message: String): Unit =
        throw MissingFunctionImplementationException("log(level=$level, message=$message)")

    override fun systemTimeZone(): String? =
        throw MissingFunctionImplementationException("systemTimeZone()")
}
