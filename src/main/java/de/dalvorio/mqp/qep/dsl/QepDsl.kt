/*
 * Wraps the node-returning builders of QepDslBase so each returned node is also appended to a list
 * in call order, and toStringAst prints that list one node per line. Only calls that resolve to
 * this QepDsl receiver are recorded. Helpers such as equal, comparison and identifier are not
 * overridden, so their results appear only inside nodes that are recorded.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.expression.IfElseExpression
import de.dalvorio.mqp.qep.ast.expression.TrailingLambdaFunctionExpression
import de.dalvorio.mqp.qep.ast.expression.WhenExpression
import de.dalvorio.mqp.qep.parser.DefaultQepParser
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Extends [QepDslBase] to keep track of all created nodes so that they can be printed
 * as a sequence of statements.
 */
class QepDsl : QepDslBase {
    /**
     * Top-level nodes in creation order. A recording method used only to build an argument is
     * appended here as its own statement too, e.g. literal(1) inside equal(...) at top level.
     */
    private val statements = mutableListOf<QepNode>()

    override fun raw(script: String): QepNode {
        val raw = super.raw(script)
        statements.add(raw)
        return raw
    }

    override fun block(script: String): QepNode {
        val raw = super.block(script)
        statements.add(raw)
        return raw
    }

    /**
     * A recording call that reaches this QepDsl from inside the lambda is appended before the
     * assignment itself, because super.assignment returns only after the lambda has run.
     */
    override fun assignment(identifier: String, expression: AssignmentDsl.() -> QepNode): AssignmentStatement {
        val assignment = super.assignment(identifier, expression)
        statements.add(assignment)
        return assignment
    }

    override fun literal(value: Any?): QepNode {
        val literal = super.literal(value)
        statements.add(literal)
        return literal
    }

    override fun whenExpression(block: WhenExpressionDsl.() -> Unit): WhenExpression {
        val whenExpression = super.whenExpression(block)
        statements.add(whenExpression)
        return whenExpression
    }

    override fun ifElseExpression(block: IfElseExpressionDsl.() -> Unit): IfElseExpression {
        val ifElseExpression = super.ifElseExpression(block)
        statements.add(ifElseExpression)
        return ifElseExpression
    }

    override fun buildList(block: BuildListDsl.() -> Unit): FunctionExpression {
        val buildListExpression = super.buildList(block)
        statements.add(buildListExpression)
        return buildListExpression
    }

    override fun buildMap(block: BuildMapDsl.() -> Unit): FunctionExpression {
        val buildMapExpression = super.buildMap(block)
        statements.add(buildMapExpression)
        return buildMapExpression
    }

    override fun function(name: String, block: FunctionDsl.() -> Unit): FunctionExpression {
        val functionExpression = super.function(name, block)
        statements.add(functionExpression)
        return functionExpression
    }

    override fun trailingLambdaFunction(
        name: String,
        block: TrailingLambdaFunctionDsl.() -> Unit
    ): TrailingLambdaFunctionExpression {
        val functionExpression = super.trailingLambdaFunction(name, block)
        statements.add(functionExpression)
        return functionExpression
    }

    /**
     * Returns an empty string when nothing was recorded.
     */
    fun toStringAst(options: PrintOptions): String {
        return statements.joinToString("\n") { it.toStringAST(options) }
    }

    companion object {
        /**
         * One parser instance, shared by every QepDsl and used by QepDslBase's default raw and
         * block.
         */
        val parser = DefaultQepParser()
    }
}
