package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.DefaultWhenEntry
import de.dalvorio.mqp.qep.ast.expression.WhenEntry
import de.dalvorio.mqp.qep.ast.expression.WhenExpression

/**
 * DSL builder for [WhenExpression], allowing subject-less `when { }` conditional expressions.
 *
 * Conditions are provided as [QepNode]s, and each branch is defined using `case_ { ... }`
 * or `default_ { ... }`.
 */
class WhenExpressionDsl : QepDslBase {
    /**
     * Entries keep the order in which case_ was called.
     */
    private val entries = mutableListOf<WhenEntry>()
    /**
     * Stays null when default_ is never called, so the built expression has no default branch.
     */
    private var defaultEntry: DefaultWhenEntry? = null

    /**
     * Defines a case with the given [condition] expression.
     * The result of [block] is wrapped as a block.
     */
    fun case_(condition: QepNode, block: () -> QepNode) {
        // block runs right away, when the case is registered, not when build() runs.
        entries += WhenEntry(
            -1, -1,
            condition = condition,
            block = block().asBlock()
        )
    }

    /**
     * Defines the default ("else") case.
     * The [block] provides the fallback result.
     */
    fun default_(block: () -> QepNode) {
        // A later default_ call replaces the earlier one.
        defaultEntry = DefaultWhenEntry(
            -1, -1,
            block = block().asBlock()
        )
    }

    /**
     * Builds the [WhenExpression].
     */
    fun build(): WhenExpression {
        return WhenExpression(
            -1, -1,
            entries = entries,
            defaultEntry = defaultEntry
        )
    }
}
