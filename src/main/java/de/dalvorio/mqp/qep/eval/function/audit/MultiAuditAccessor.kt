/*
 * Holds a multi-audit key so instance functions can scope outputs by it.
 */
package de.dalvorio.mqp.qep.eval.function.audit

data class MultiAuditAccessor(val multiAuditKey: String)
