/*
 * Supplies default implementations for building QEP AST nodes. raw and block parse script text
 * with the shared QepDsl.parser, and literal converts a Kotlin value via toQepNode. Each
 * structured builder creates a fresh sub-DSL, runs the caller's lambda on it and returns its
 * build() result. Comparison and equality helpers take their operators from QepDslOperators, and
 * nodes constructed directly here receive -1 for both leading constructor arguments. QepDsl
 * overrides the node-returning builders to record them, while IfElseExpressionDsl keeps these
 * defaults.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.ComparisonExpression
import de.dalvorio.mqp.qep.ast.expression.EqualityExpression
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.ast.expression.IfElseExpression
import de.dalvorio.mqp.qep.ast.expression.TrailingLambdaFunctionExpression
import de.dalvorio.mqp.qep.ast.expression.WhenExpression
import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator
import de.dalvorio.mqp.qep.ast.support.toQepNode

interface QepDslBase {
    fun raw(script: String): QepNode = QepDsl.parser.parse(script)

    fun block(script: String): QepNode = QepDsl.parser.parseBlock(script)

    fun assignment(identifier: String, expression: AssignmentDsl.() -> QepNode): AssignmentStatement =
        AssignmentDsl(identifier, expression).build()

    fun literal(value: Any?): QepNode = value.toQepNode()

    /**
     * The lambda is applied to the new FunctionDsl before build(), so everything it sets is in
     * place when the node is assembled; a lambda that sets nothing still reaches build().
     */
    fun function(name: String, block: FunctionDsl.() -> Unit): FunctionExpression {
        val functionDsl = FunctionDsl(name)
        block(functionDsl)
        return functionDsl.build()
    }

    fun trailingLambdaFunction(
        name: String,
        block: TrailingLambdaFunctionDsl.() -> Unit
    ): TrailingLambdaFunctionExpression {
        val functionDsl = TrailingLambdaFunctionDsl(name)
        block(functionDsl)
        return functionDsl.build()
    }

    fun whenExpression(block: WhenExpressionDsl.() -> Unit): WhenExpression {
        val whenDsl = WhenExpressionDsl()
        block(whenDsl)
        return whenDsl.build()
    }

    fun ifElseExpression(block: IfElseExpressionDsl.() -> Unit): IfElseExpression {
        val ifElseDsl = IfElseExpressionDsl()
        block(ifElseDsl)
        return ifElseDsl.build()
    }

    fun buildList(block: BuildListDsl.() -> Unit): FunctionExpression {
        val builderDsl = BuildListDsl()
        block(builderDsl)
        return builderDsl.build()
    }

    fun buildMap(block: BuildMapDsl.() -> Unit): FunctionExpression {
        val builderDsl = BuildMapDsl()
        block(builderDsl)
        return builderDsl.build()
    }

    // readable comparison expressions
    fun greaterThan(lhs: QepNode, rhs: QepNode): ComparisonExpression = comparison(lhs, QepDslOperators.gt(), rhs)
    fun greaterThanOrEqual(lhs: QepNode, rhs: QepNode): ComparisonExpression = comparison(lhs, QepDslOperators.gte(), rhs)
    fun lessThan(lhs: QepNode, rhs: QepNode): ComparisonExpression = comparison(lhs, QepDslOperators.lt(), rhs)
    fun lessThanOrEqual(lhs: QepNode, rhs: QepNode): ComparisonExpression = comparison(lhs, QepDslOperators.lte(), rhs)

    // readable equality expressions
    fun equal(lhs: QepNode, rhs: QepNode): EqualityExpression = equality(lhs, QepDslOperators.eq(), rhs)
    fun notEqual(lhs: QepNode, rhs: QepNode): EqualityExpression = equality(lhs, QepDslOperators.neq(), rhs)

    // function comparison expressions
    fun comparison(lhs: QepNode, operator: ComparisonOperator, rhs: QepNode): ComparisonExpression {
        // The cast lets the operator fill a node slot of the constructor; an operator object that
        // is not also a QepNode is rejected with a RuntimeException before the cast.
        if (operator !is QepNode) throw RuntimeException("Invalid operator")
        return ComparisonExpression(-1, -1, lhs, operator as QepNode, rhs)
    }

    fun equality(lhs: QepNode, operator: EqualityOperator, rhs: QepNode): EqualityExpression {
        if (operator !is QepNode) throw RuntimeException("Invalid operator")
        return EqualityExpression(-1, -1, lhs, operator as QepNode, rhs)
    }

    /**
     * Builds an identifier node without parsing, so the name is taken as given, e.g.
     * identifier("a") as the lhs of greaterThan.
     */
    fun identifier(name: String): Identifier = Identifier(-1, -1, name)

}
