/*
 * Turns plain Kotlin runtime values back into QEP syntax tree nodes, so a computed value can be
 * printed or evaluated again as a QEP expression. Numbers, booleans and strings become literals.
 * Collections and maps are converted element by element. Date and time values become static calls
 * on their type name, and any unsupported type throws a RuntimeException.
 */
package de.dalvorio.mqp.qep.ast.support

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.ast.literal.BooleanLiteral
import de.dalvorio.mqp.qep.ast.literal.CollectionLiteral
import de.dalvorio.mqp.qep.ast.literal.DoubleLiteral
import de.dalvorio.mqp.qep.ast.literal.FloatLiteral
import de.dalvorio.mqp.qep.ast.literal.IntLiteral
import de.dalvorio.mqp.qep.ast.literal.LongLiteral
import de.dalvorio.mqp.qep.ast.literal.NullLiteral
import de.dalvorio.mqp.qep.ast.literal.StringLiteral
import de.dalvorio.mqp.qep.eval.function.audit.MultiAuditAccessor

import kotlin.time.Duration

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone

/**
 * Every node built here gets start and end position -1, since it comes from no source text. Map
 * entries are flattened into alternating key and value arguments of a mapOf call, so mapOf("a" to
 * 1) yields arguments [StringLiteral a, IntLiteral 1].
 */
fun Any?.toQepNode(): QepNode {
	return when (this) {
		// A QepNode is returned as is, so input that has already been converted is not wrapped
		// again.
		null -> NullLiteral(-1, -1)
		is QepNode -> this
		is Int -> IntLiteral(-1, -1, toString(), this)
		is Long -> LongLiteral(-1, -1, toString(), this)
		is Float -> FloatLiteral(-1, -1, toString(), this)
		is Double -> DoubleLiteral(-1, -1, toString(), this)
		is Boolean -> BooleanLiteral(-1, -1, toString(), this)
		is String -> StringLiteral(-1, -1, this)
		is Collection<*> -> CollectionLiteral(-1, -1, toString(), map { it.toQepNode() })
		is Map<*, *> -> FunctionExpression(
			-1,
			-1,
			"mapOf",
			null,
			false,
			map { listOf(it.key.toQepNode(), it.value.toQepNode()) }.flatten()
		)

		is MultiAuditAccessor -> FunctionExpression(
			-1,
			-1,
			"ofKey",
			Identifier(-1, -1, "MultiAudit"),
			false,
			listOf(this.multiAuditKey.toQepNode())
		)

		is Instant, is Duration, is LocalDate, is LocalTime, is LocalDateTime, is TimeZone, is DateTimePeriod -> {
			// The type that QEP registers names the receiver, not a subclass of it such as
			// FixedOffsetTimeZone. The result is Name.parse(value.toString()), TimeZone.of for a zone.
			val name = when (this) {
				is TimeZone -> "TimeZone"
				is DatePeriod -> "DatePeriod"
				is DateTimePeriod -> "DateTimePeriod"
				else -> this::class.simpleName!!
			}
			// The single argument is the value's string form, passed through toQepNode and so
			// turned into a StringLiteral. DatePeriod is tested before DateTimePeriod because it
			// is a subtype that also matches the outer branch.
			FunctionExpression(
				-1,
				-1,
				if (this is TimeZone) "of" else "parse",
				Identifier(-1, -1, name),
				false,
				listOf(this.toString().toQepNode())
			)
		}

		else -> throw RuntimeException("Don't know how to convert ${this::class}} to QepNode")
	}
}
