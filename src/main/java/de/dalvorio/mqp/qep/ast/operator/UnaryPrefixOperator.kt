/*
 * Sealed marker for operators written before their single operand.
 */
package de.dalvorio.mqp.qep.ast.operator

sealed interface UnaryPrefixOperator : Operator
