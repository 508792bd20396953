package de.dalvorio.mqp.qep.ast.operator

/**
 * Sealed subset of infix operators for equality tests; Equal implements it here.
 */
sealed interface EqualityOperator : InfixOperator
