@file:JvmName("AuditFunctionsKt")

package de.dalvorio.mqp.qep.eval.function.audit

import de.dalvorio.mqp.qep.eval.function.InvocationContext

/**
 * Returns null when no result is stored. Otherwise the result's string form is parsed as JSON.
 */
internal fun loadJsonOutput(ctx: InvocationContext, varName: String): Any? {
    val result = ctx.platformFunctionsProvider.resultOf(varName)
    return result?.let { ctx.platformFunctionsProvider.fromJsonString(result.toString()) }
}

/**
 * Returns null when nothing is stored. A number, or a string holding one, is false only if it
 * truncates to 0 (0.7 gives false). Any other value gives true.
 */
internal fun loadBooleanOutput(ctx: InvocationContext, varName: String): Boolean? {
    val result = ctx.platformFunctionsProvider.resultOf(varName)
    return if (result != null) {
        ((result as? Number) ?: result.toString().toDoubleOrNull())?.toInt() != 0
    } else {
        null
    }
}
