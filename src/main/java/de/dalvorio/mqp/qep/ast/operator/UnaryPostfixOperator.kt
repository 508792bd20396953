package de.dalvorio.mqp.qep.ast.operator

/**
 * Base Interface for all unary postfix Operators
 */
sealed interface UnaryPostfixOperator : Operator
