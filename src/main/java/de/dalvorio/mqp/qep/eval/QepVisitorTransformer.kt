/*
 * Rewrites a QEP node into a replacement node.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.ast.base.QepNode

fun interface QepVisitorTransformer {
    fun on(node: QepNode): QepNode
}
