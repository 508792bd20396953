package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.print.PrintOptions

data class FunctionExpression(
    override val startPos: Int,
    override val endPos: Int,
    val name: String,
    val target: QepNode?,
    val safeCall: Boolean,
    val arguments: List<QepNode>
) : QepNode(startPos, endPos) {

    // Mutable copy of the arguments, used for printing and argument lookups
    internal var mutableArguments: MutableList<QepNode> = arguments.toMutableList()

    override fun toStringAST(options: PrintOptions): String = buildString {
        // The receiver and dot are printed only when a target exists, e.g. "x?.any(a)"; otherwise
        // safeCall changes nothing.
        target?.also { t ->
            append(t.toStringAST(options))
            if (safeCall) {
                append('?')
            }
            append('.')
        }
        append(name)
        append('(')
        // Prints mutableArguments, so edits to it show up here while arguments keeps the original
        // list.
        append(mutableArguments.joinToString(", ") { it.toStringAST(options) })
        append(')')
    }

    /* Check whether this function expression has the given signature: without a target only the name
     * has to match. Otherwise, both the target identifier e.g. 'Group' and the name e.g. 'any' must match.
     */
    fun hasSignature(target: String?, name: String): Boolean = if (target == null)
        this.name == name
    else
        this.name == name && this.target is Identifier && this.target.name == target


    /* Retrieve the raw argument values of literal and string arguments.
     */
    fun literalArgumentValues(): List<Any?> = mutableArguments.fold(mutableListOf()) { lst, n ->
        when (n) {
            is Literal -> lst += n.literalValue.value
            is StringLine -> lst += n.literalValue()
        }
        // Other argument kinds are skipped, so positions here need not match argument positions.
        return@fold lst
    }

    fun identifierArgumentNames(): Set<String> = mutableArguments.filterIsInstance<Identifier>().map { it.name }.toSet()
}
