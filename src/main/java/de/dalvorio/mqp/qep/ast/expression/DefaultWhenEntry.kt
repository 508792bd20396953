/*
 * Node wrapping one block as its only child; printing yields "else -> " followed by that block's
 * printed form.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class DefaultWhenEntry(override val startPos: Int, override val endPos: Int, val block: QepNode) : QepNode(startPos, endPos, block) {
    override fun toStringAST(options: PrintOptions): String {
        return "else -> " + block.toStringAST(options)
    }
}
