/*
 * Base of the syntax tree, where each node records a start and end position and an ordered set of
 * children, and each child is linked back to the node built around it. The searches walk this tree
 * depth-first from the node they are called on, checking a node before its children and the
 * children in order. The visitor dispatch routes each concrete node type to the matching visitor
 * overload, and an optional transformer can swap in a replacement node first. Each subclass
 * supplies its own printing through toStringAST.
 */
package de.dalvorio.mqp.qep.ast.base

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
import de.dalvorio.mqp.qep.eval.QepAstVisitor
import de.dalvorio.mqp.qep.eval.QepVisitorTransformer
import de.dalvorio.mqp.qep.print.PrintOptions

abstract class QepNode(open val startPos: Int, open val endPos: Int, vararg val children: QepNode) {
    /**
     * Assigned by the init block of whichever node lists this one as a child; if a node is reused
     * under a second parent, it points to the one constructed later.
     */
    private var parent: QepNode? = null

    /**
     * Runs with whatever the subclass passed up, so a subclass must hand its child nodes to this
     * constructor for them to be linked and reached by find and findAll.
     */
    init {
        children.forEach { it.parent = this }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 until children.size.
     */
    fun getChild(index: Int) = children[index]

    /**
     * Dispatches this node, or the node the transformer replaces it with, to the matching visitor method.
     */
    fun visit(visitor: QepAstVisitor, transform: QepVisitorTransformer? = null) = (transform?.on(this) ?: this).let { n ->
        when (n) {
            // @formatter:off
            is QepScript                -> visitor.accept(n)
            is Statement                -> visitor.accept(n)
            is Block                    -> visitor.accept(n)
            is AssignmentStatement      -> visitor.accept(n)

            is DisjunctionExpression    -> visitor.accept(n)
            is ConjunctionExpression    -> visitor.accept(n)
            is EqualityExpression       -> visitor.accept(n)
            is ComparisonExpression     -> visitor.accept(n)
            is ElvisExpression          -> visitor.accept(n)
            is AdditionExpression       -> visitor.accept(n)
            is MultiplicationExpression -> visitor.accept(n)
            is PrefixUnaryExpression    -> visitor.accept(n)
            is PostfixUnaryExpression   -> visitor.accept(n)
            is NavigationExpression     -> visitor.accept(n)
            is IndexingExpression       -> visitor.accept(n)
            is FunctionExpression       -> visitor.accept(n)
            is TrailingLambdaFunctionExpression -> visitor.accept(n)
            is LambdaBlock              -> visitor.accept(n)
            is IfElseExpression         -> visitor.accept(n)
            is WhenExpression           -> visitor.accept(n)
            is StringNestedExpression   -> visitor.accept(n)
            is ParenthesizedExpression  -> visitor.accept(n)

            is Literal                  -> visitor.accept(n)
            is StringLine               -> visitor.accept(n)
            is Operator                 -> visitor.accept(n)
            is Identifier               -> visitor.accept(n)
            is ResolvableValueNode      -> visitor.accept(n)
            else -> throw RuntimeException("Unexpected node type encountered: ${this::class.simpleName}")
            // @formatter:on
        }
    }

    /**
     * Renders the node back to source text, using pretty-print options by default; the composite
     * nodes here pass the same options down to their parts.
     */
    abstract fun toStringAST(options: PrintOptions = PrintOptions.prettyPrint()): String

    /**
     * Pre-order search that returns the first match: the node itself, then, for each child in
     * order, either the child or the first match in that child's subtree. The predicate is called
     * twice on each child that doesn't match. Example: root R has children A (with child C) and B,
     * and both C and B match; C is returned because A's subtree is searched before B.
     */
    fun find(predicate: (QepNode) -> Boolean): QepNode? =
        when {
            predicate(this)     -> this
            this.children.any() -> this.children.firstNotNullOfOrNull { if (predicate(it)) it else it.find(predicate) }
            else                -> null
        }

    /**
     * Collects every matching node in pre-order, with each parent before its descendants and
     * children in order; returns an empty list when nothing matches.
     */
    fun findAll(predicate: (QepNode) -> Boolean): List<QepNode> {
        val result = mutableListOf<QepNode>()

        when {
            predicate(this) -> result += this
        }
        if (this.children.any()) {
            this.children.forEach { child ->
                result += child.findAll(predicate)
            }
        }

        return result
    }

    /**
     * Returns the first function expression, in the same order as find, whose hasSignature accepts
     * the given target and name, or null if there is none.
     */
    fun findFunction(target: String?, name: String): FunctionExpression? =
        this.find { it is FunctionExpression && it.hasSignature(target, name) }
            as? FunctionExpression

    /**
     * Works like findFunction but returns all matches in pre-order; the cast cannot fail because
     * the predicate only accepts FunctionExpression.
     */
    fun findAllFunctions(target: String?, name: String): List<FunctionExpression> =
        this.findAll { it is FunctionExpression && it.hasSignature(target, name) }
            .map { it as FunctionExpression }
}
