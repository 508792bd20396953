/*
 * Leaf node carrying only source positions; printing ignores the options and always yields the
 * fixed text TransientNode.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.print.PrintOptions

data class TransientNode(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String {
        return "TransientNode"
    }
}
