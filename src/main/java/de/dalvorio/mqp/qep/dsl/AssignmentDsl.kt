/*
 * Builds an assignment node from a variable name and a lambda that yields the assigned value.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.Identifier

class AssignmentDsl(val identifier: String, val expression: AssignmentDsl.() -> QepNode) : QepDslBase {
    /**
     * The expression lambda runs here, on each build call, with this builder as its receiver.
     */
    fun build(): AssignmentStatement = AssignmentStatement(
        -1,
        -1,
        Identifier(-1, -1, identifier),
        expression()
    )
}
