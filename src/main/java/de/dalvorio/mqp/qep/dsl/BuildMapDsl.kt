/*
 * Collects string-keyed entries and emits a mapOf call whose arguments are the flattened key and
 * value nodes.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.support.toQepNode

class BuildMapDsl() : QepDslBase {
    private val keyValuePairs = mutableMapOf<QepNode, QepNode>()

    fun put(key: String, value: QepNode) {
        // Each key is converted to a node as it is stored.
        keyValuePairs[key.toQepNode()] = value
    }

    fun build(): FunctionExpression {
        // put("a", x) then put("b", y) gives arguments [a-node, x, b-node, y], since mutableMapOf
        // keeps insertion order.
        return FunctionExpression(
            -1,
            -1,
            "mapOf",
            null,
            false,
            // Arguments alternate key, value, key, value, ...
            keyValuePairs.entries.fold(listOf<QepNode>()) { acc, entry ->
                acc + listOf(entry.key, entry.value)
            }
        )
    }
}
