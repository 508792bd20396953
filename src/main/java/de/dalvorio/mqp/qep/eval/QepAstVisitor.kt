/*
 * Declares the visitor contract over the QEP syntax tree: script structure (script, block,
 * statement, assignment), each expression node kind, literals, string lines and operators. The
 * interface holds no state and fixes no traversal order. Each implementation decides whether and
 * when to visit child nodes and what value each node yields. Every overload returns Any?, so
 * callers must cast or check results themselves. A null return carries whatever meaning the
 * implementation gives it.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepScript
import de.dalvorio.mqp.qep.ast.base.ResolvableValueNode
import de.dalvorio.mqp.qep.ast.base.Statement
import de.dalvorio.mqp.qep.ast.expression.AdditionExpression
import de.dalvorio.mqp.qep.ast.expression.ComparisonExpression
import de.dalvorio.mqp.qep.ast.expression.ConjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.DisjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.ElvisExpression
import de.dalvorio.mqp.qep.ast.expression.EqualityExpression
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression
import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.ast.expression.IfElseExpression
import de.dalvorio.mqp.qep.ast.expression.IndexingExpression
import de.dalvorio.mqp.qep.ast.expression.LambdaBlock
import de.dalvorio.mqp.qep.ast.expression.MultiplicationExpression
import de.dalvorio.mqp.qep.ast.expression.NavigationExpression
import de.dalvorio.mqp.qep.ast.expression.ParenthesizedExpression
import de.dalvorio.mqp.qep.ast.expression.PostfixUnaryExpression
import de.dalvorio.mqp.qep.ast.expression.PrefixUnaryExpression
import de.dalvorio.mqp.qep.ast.expression.StringNestedExpression
import de.dalvorio.mqp.qep.ast.expression.TrailingLambdaFunctionExpression
import de.dalvorio.mqp.qep.ast.expression.WhenExpression
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.ast.operator.Operator

/**
 * One accept overload per node type, each returning Any?. Kotlin picks the overload from the
 * argument's static type, not its runtime type. A node held as Statement or ResolvableValueNode
 * goes to the general accept(statement) or accept(resolvableValue) overload unless the caller
 * narrows it first. Adding a node type means adding an overload here and in every implementation.
 */
@Suppress("FunctionName")
interface QepAstVisitor {
    /**
     * The suppression above only silences a naming inspection and does not change compiled calls.
     * Kotlin resolves these overloads by its usual rules: when an argument's static type fits
     * several overloads, the most specific one wins, and if none is more specific the call fails
     * to compile.
     */
    fun accept(assignment: AssignmentStatement) : Any?
    fun accept(block: Block) : Any?
    fun accept(script: QepScript) : Any?
    fun accept(resolvableValue: ResolvableValueNode) : Any?
    fun accept(statement: Statement) : Any?
    fun accept(additionExpression: AdditionExpression) : Any?
    fun accept(comparisonExpression: ComparisonExpression) : Any?
    fun accept(conjunctionExpression: ConjunctionExpression) : Any?
    fun accept(disjunctionExpression: DisjunctionExpression) : Any?
    fun accept(elvisExpression: ElvisExpression) : Any?
    fun accept(equalityExpression: EqualityExpression) : Any?
    fun accept(functionExpression: FunctionExpression) : Any?
    fun accept(identifier: Identifier) : Any?
    fun accept(ifElseExpression: IfElseExpression) : Any?
    fun accept(indexingExpression: IndexingExpression) : Any?
    fun accept(lambdaBlock: LambdaBlock) : Any?
    fun accept(multiplicationExpression: MultiplicationExpression) : Any?
    fun accept(navigationExpression: NavigationExpression) : Any?
    fun accept(parenthesizedExpression: ParenthesizedExpression) : Any?
    fun accept(postfixUnaryExpression: PostfixUnaryExpression) : Any?
    fun accept(prefixUnaryExpression: PrefixUnaryExpression) : Any?
    fun accept(stringNestedExpression: StringNestedExpression) : Any?
    fun accept(trailingLambdaFunctionExpression: TrailingLambdaFunctionExpression) : Any?
    fun accept(whenExpression: WhenExpression) : Any?
    fun accept(literal: Literal) : Any?
    fun accept(stringLine: StringLine) : Any?
    fun accept(operator: Operator) : Any?
}
