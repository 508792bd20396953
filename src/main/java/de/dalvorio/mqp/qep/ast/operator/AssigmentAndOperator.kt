package de.dalvorio.mqp.qep.ast.operator

/**
 * Sealed marker for compound assign-and-operate tokens, such as DivideAssignment, under Operator.
 */
sealed interface AssigmentAndOperator : Operator {
}
