/*
 * Sealed marker shared by operators such as Plus and Or, so its subtypes must live in this
 * package.
 */
package de.dalvorio.mqp.qep.ast.operator

sealed interface InfixOperator : Operator
