/*
 * Collects nodes in call order and emits them as the arguments of a listOf function call with no
 * target.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression

class BuildListDsl() : QepDslBase {
    /**
     * Duplicates are kept, in the order add was called.
     */
    private val items = mutableListOf<QepNode>()

    fun add(item: QepNode) {
        items.add(item)
    }

    fun build(): FunctionExpression {
        return FunctionExpression(
            -1,
            -1,
            "listOf",
            null,
            false,
            items
        )
    }
}
