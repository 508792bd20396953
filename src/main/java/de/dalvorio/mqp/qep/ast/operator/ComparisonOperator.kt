package de.dalvorio.mqp.qep.ast.operator

/**
 * Sealed subset of infix operators, implemented here by GreaterThan and GreaterThanOrEqual.
 */
sealed interface ComparisonOperator : InfixOperator
