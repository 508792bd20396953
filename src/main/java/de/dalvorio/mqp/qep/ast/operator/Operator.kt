/*
 * Sealed root of operator nodes, where toStringAST yields the token's printed text.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.print.PrintOptions

sealed interface Operator {
    fun toStringAST(options: PrintOptions): String
}
