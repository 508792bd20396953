/*
 * Leaf node holding an arbitrary value; printing ignores the options and returns the value's
 * toString.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.print.PrintOptions

data class ResolvableValueNode(override val startPos: Int, override val endPos: Int, val value: Any) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String {
        return value.toString()
    }
}
