/*
 * Models a call whose final argument is a lambda block, with an optional receiver and a safe-call
 * flag. Printing and both query helpers read the same mutable argument list, so edits made to it
 * within the module appear in the printed text and in the query results.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.print.PrintOptions

/*
 * A function call with a trailing lambda, printed as
 *
 * functionName(arguments) { lambdaBlock }
 * or
 * receiver.functionName(arguments) { lambdaBlock }
 *
 * where the argument list is omitted when empty.
 */
class TrailingLambdaFunctionExpression(
    startPos: Int,
    endPos: Int,
    val name: String,
    val target: QepNode?,
    val safeCall: Boolean,
    arguments: List<QepNode>,
    val lambdaBlock: LambdaBlock
) : QepNode(startPos, endPos) {
    /**
     * A copy of the constructor list, so later edits here leave the caller's list untouched.
     */
    internal var mutableArguments: MutableList<QepNode> = arguments.toMutableList()

    override fun toStringAST(options: PrintOptions): String {
        return buildString {
            target?.let {
                append(it.toStringAST(options))
                // With safeCall set, receiver a and name f print as a?.f.
                if (safeCall) append('?')
                append(".")
            }
            append(name)
            if (mutableArguments.isNotEmpty()) {
                append('(')
                append(mutableArguments.joinToString(", ") { it.toStringAST(options) })
                append(')')
            }
            // The space before the lambda is written even when the parentheses are left out.
            append(' ')
            append(lambdaBlock.toStringAST(options))
        }
    }

    /**
     * Only Literal and StringLine arguments contribute, in order, so arguments [Literal,
     * Identifier, StringLine] yield two values and the result's indices need not match the
     * argument indices.
     */
    fun literalArgumentValues(): List<Any?> = buildList {
        mutableArguments.forEach { node ->
            when (node) {
                is Literal -> add(node.literalValue.value)
                is StringLine -> add(node.literalValue())
                else -> Unit
            }
        }
    }

    /**
     * Repeated identifier names collapse into one entry.
     */
    fun identifierArgumentNames(): Set<String> = mutableArguments
        .filterIsInstance<Identifier>()
        .map { it.name }
        .toSet()
}
