/*
 * Provides the qep entry point, which renders a DSL lambda to text, and a node-to-Block helper.
 */
@file:JvmName("QepDslKt")

package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

fun QepNode.asBlock(): Block {
    if (this is Block) {
        return this
    }
    // Wraps a single node in a Block that reuses the node's own positions.
    return Block(this.startPos, this.endPos, listOf(this))
}

fun qep(
    printOptions: PrintOptions = PrintOptions.prettyPrint(),
    block: QepDsl.() -> Unit
): String {
    val dsl = QepDsl()
    block(dsl)
    return dsl.toStringAst(printOptions)
}
