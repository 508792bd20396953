/*
 * Converts the parse tree produced by the generated QepParser into a tree of QepNode objects,
 * overriding the generated visitor one grammar rule at a time. Each visit method asks its context
 * for the sub-rules it needs and visits them recursively. It then wraps the results in an AST node
 * whose span runs from the start index of the first token to the stop index of the last. Rules
 * that only pass one child through collapse to that child, so a lone identifier is not wrapped in
 * empty disjunction, comparison or addition layers. Unmapped terminals and rules become
 * TransientNode placeholders, which the private visitChildren helper drops, and malformed shapes
 * raise QepAstException with the offending context. The builder holds no fields, so one instance
 * can visit any number of trees.
 */
package de.dalvorio.mqp.qep.parser

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepEOF
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.base.QepScript
import de.dalvorio.mqp.qep.ast.base.Statement
import de.dalvorio.mqp.qep.ast.base.TransientNode
import de.dalvorio.mqp.qep.ast.expression.AdditionExpression
import de.dalvorio.mqp.qep.ast.expression.ComparisonExpression
import de.dalvorio.mqp.qep.ast.expression.ConjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.DefaultWhenEntry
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
import de.dalvorio.mqp.qep.ast.expression.WhenEntry
import de.dalvorio.mqp.qep.ast.expression.WhenExpression
import de.dalvorio.mqp.qep.ast.expression.suffix.CallArguments
import de.dalvorio.mqp.qep.ast.expression.suffix.CallSuffix
import de.dalvorio.mqp.qep.ast.expression.suffix.IndexingSuffix
import de.dalvorio.mqp.qep.ast.expression.suffix.LambdaSuffix
import de.dalvorio.mqp.qep.ast.expression.suffix.NavigationSuffix
import de.dalvorio.mqp.qep.ast.literal.BooleanLiteral
import de.dalvorio.mqp.qep.ast.literal.CollectionLiteral
import de.dalvorio.mqp.qep.ast.literal.EscapedStringLiteral
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.ast.literal.StringLiteral
import de.dalvorio.mqp.qep.ast.operator.And
import de.dalvorio.mqp.qep.ast.operator.Assignment
import de.dalvorio.mqp.qep.ast.operator.Decrement
import de.dalvorio.mqp.qep.ast.operator.Divide
import de.dalvorio.mqp.qep.ast.operator.DivideAssignment
import de.dalvorio.mqp.qep.ast.operator.Elvis
import de.dalvorio.mqp.qep.ast.operator.Equal
import de.dalvorio.mqp.qep.ast.operator.GreaterThan
import de.dalvorio.mqp.qep.ast.operator.GreaterThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.Increment
import de.dalvorio.mqp.qep.ast.operator.LessThan
import de.dalvorio.mqp.qep.ast.operator.LessThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.Minus
import de.dalvorio.mqp.qep.ast.operator.MinusAssignment
import de.dalvorio.mqp.qep.ast.operator.Modulo
import de.dalvorio.mqp.qep.ast.operator.ModuloAssignment
import de.dalvorio.mqp.qep.ast.operator.Multiply
import de.dalvorio.mqp.qep.ast.operator.MultiplyAssignment
import de.dalvorio.mqp.qep.ast.operator.Not
import de.dalvorio.mqp.qep.ast.operator.NotEqual
import de.dalvorio.mqp.qep.ast.operator.Or
import de.dalvorio.mqp.qep.ast.operator.Plus
import de.dalvorio.mqp.qep.ast.operator.PlusAssignment
import de.dalvorio.mqp.qep.ast.operator.UnaryMinus
import de.dalvorio.mqp.qep.ast.operator.UnaryPlus
import de.dalvorio.mqp.qep.ast.operator.UnaryPrefixOperator
import de.dalvorio.mqp.qep.generated.QepParser
import de.dalvorio.mqp.qep.generated.QepParserBaseVisitor
import org.antlr.v4.kotlinruntime.ParserRuleContext
import org.antlr.v4.kotlinruntime.tree.TerminalNode

/**
 * Every override returns a QepNode, and callers cast results to the concrete type they expect,
 * such as Identifier, Block, CallArguments or QepScript. Changing what one visit method returns
 * can therefore surface as a ClassCastException in another method of this class.
 */
internal class QepAstBuilder : QepParserBaseVisitor<QepNode>() {
    /**
     * Visits every child of a context, terminals included, and removes TransientNode results.
     * Terminals that visitTerminal does not map, such as brackets or quotes, fall through to the
     * base visitor, which returns defaultResult(), so they vanish here. The result is null, not an
     * empty list, when the context has no children, which is why callers use isNullOrEmpty or an
     * elvis fallback.
     */
    private fun ParserRuleContext.visitChildren() =
        this.children
            ?.map { it.accept(this@QepAstBuilder) as QepNode }
            ?.filterNot { it is TransientNode }

    override fun visitScript(ctx: QepParser.ScriptContext): QepNode {
        // Delegates entirely to visitStatements; no other child of the script context is visited
        // here.
        return ctx.statements().accept(this)
    }

    /**
     * Visiting statement() rather than all children keeps separators and other terminals out of
     * the list.
     */
    override fun visitStatements(ctx: QepParser.StatementsContext): QepNode {
        // Add a safety condition that stops if no statements were parsed,
        // but EOF without exception was thrown
        val statements = ctx.statement().map { it.accept(this) as QepNode }
        // The guard fires only when the list is empty and the context also has no stop token; an
        // empty script that does have a stop token still yields a QepScript with no statements.
        if (statements.isEmpty() && ctx.stop == null) {
            throw QepAstException(ctx, "No statements were parsed")
        }

        return QepScript(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            statements,
        )
    }

    override fun visitStatement(ctx: QepParser.StatementContext): QepNode {
        val expr = ctx.expression()
        // Expression statements are wrapped in a Statement node, while assignments come back as
        // the AssignmentStatement from visitAssignment with no extra wrapper, so both node types
        // can appear in a script's statement list.
        return if (expr != null) {
            Statement(
                ctx.start!!.startIndex,
                ctx.stop!!.stopIndex,
                expr.accept(this),
            )
        } else {
            // Expecting assignment
            val ass = ctx.assignment()
            if (ass != null) {
                ass.accept(this)
            } else {
                // Shouldn't happen
                TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
            }
        }
    }

    override fun visitAssignment(ctx: QepParser.AssignmentContext): QepNode {
        // The cast requires visitSimpleIdentifier to return an Identifier; only the identifier and
        // the right-hand expression are read, and the token between them is not visited here.
        val identifier = ctx.simpleIdentifier().accept(this) as Identifier
        val expression = ctx.expression().accept(this)
        return AssignmentStatement(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            identifier,
            expression,
        )
    }

    override fun visitDisjunction(ctx: QepParser.DisjunctionContext): QepNode {
        // Operands alternate with the Or nodes that visitTerminal builds for the operator token;
        // those are filtered out, so a || b || c gives the three operand nodes and
        // DisjunctionExpression holds operands only.
        val childList = ctx.visitChildren()?.filterNot { it is Or }
        if (childList.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing disjunction: empty disjunction context")
        } else if (childList.size == 1) {
            return childList.first()
        }

        return DisjunctionExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList,
        )
    }

    override fun visitConjunction(ctx: QepParser.ConjunctionContext): QepNode {
        // Same shape as visitDisjunction: And nodes are dropped and a lone operand passes through,
        // so a && b gives a ConjunctionExpression over [a, b].
        val childList = ctx.visitChildren()?.filterNot { it is And }
        if (childList.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing conjunction: empty conjunction context")
        } else if (childList.size == 1) {
            return childList.first()
        }

        return ConjunctionExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList,
        )
    }

    override fun visitEquality(ctx: QepParser.EqualityContext): QepNode {
        // Unlike disjunction, the operator stays in the list: a == b visits to [left operand,
        // Equal, right operand], which maps by position onto EqualityExpression's three arguments.
        val childList = ctx.visitChildren()
        if (childList.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing equality: empty equality context")
        } else if (childList.size == 1) {
            return childList.first()
        } else if (childList.size != 3) {
            throw QepAstException(ctx, "Error parsing equality: equality must consist of 3 parts")
        }
        return EqualityExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList[0],
            childList[1],
            childList[2],
        )
    }

    override fun visitComparison(ctx: QepParser.ComparisonContext): QepNode {
        // Mirrors visitEquality: a < b visits to [left, LessThan, right], and only one node or
        // exactly three are accepted.
        val childList = ctx.visitChildren()
        if (childList.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing comparison: empty comparison context")
        } else if (childList.size == 1) {
            return childList.first()
        } else if (childList.size != 3) {
            throw QepAstException(ctx, "Error parsing comparison: comparison must consist of 3 parts")
        }
        return ComparisonExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList[0],
            childList[1],
            childList[2],
        )
    }

    override fun visitElvisExpression(ctx: QepParser.ElvisExpressionContext): QepNode {
        // The Elvis nodes from visitElvis are removed, so a ?: b ?: c becomes an ElvisExpression
        // over [a, b, c] in source order.
        val childList = ctx.visitChildren()?.filterNot { it is Elvis }
        if (childList.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing elvis: empty elvis context")
        } else if (childList.size == 1) {
            return childList.first()
        }

        return ElvisExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList,
        )
    }

    override fun visitAdditiveExpression(ctx: QepParser.AdditiveExpressionContext): QepNode {
        // Operators are not filtered here: a + b - c yields [a, Plus, b, Minus, c], so
        // AdditionExpression receives operands and operator nodes interleaved in source order. An
        // empty context throws a plain RuntimeException instead of QepAstException.
        val childList = ctx.visitChildren()
        if (childList.isNullOrEmpty()) {
            throw RuntimeException("Error parsing additive expression: empty additive expression context")
        } else if (childList.size == 1) {
            return childList.first()
        }
        return AdditionExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList,
        )
    }

    override fun visitMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext): QepNode {
        // Same interleaving as the additive rule: a * b % c becomes [a, Multiply, b, Modulo, c].
        val childList = ctx.visitChildren()
        if (childList.isNullOrEmpty()) {
            throw RuntimeException("Error parsing multiplicative expression: empty multiplicative expression context")
        } else if (childList.size == 1) {
            return childList.first()
        }
        return MultiplicationExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            childList,
        )
    }

    override fun visitPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext): QepNode {
        val unaryPrefixes = ctx.unaryPrefix()
        val postfixUnaryExpr = ctx.postfixUnaryExpression()
        // With no prefix the operand is returned as is; more than one prefix is rejected rather
        // than nested into several PrefixUnaryExpression nodes.
        if (unaryPrefixes.isEmpty()) {
            return postfixUnaryExpr.accept(this)
        } else if (unaryPrefixes.size > 1) {
            throw QepAstException(ctx, "Error parsing prefix unary expression context: at most one prefix expected")
        }

        // The cast requires the visited prefix to produce a UnaryPrefixOperator node.
        return PrefixUnaryExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            unaryPrefixes.first().accept(this) as UnaryPrefixOperator,
            postfixUnaryExpr.accept(this),
        )
    }

    /**
     * Folds the suffixes left to right onto the primary expression, replacing current with a wider
     * node at each step. For a.b(1) the steps are Identifier a, then NavigationExpression(a, b),
     * then the call rewrites that navigation into a FunctionExpression named b with target a.
     * Every node built here gets the span of the whole postfix expression, not of the part folded
     * so far.
     */
    override fun visitPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext): QepNode {
        val primaryExpr = ctx.primaryExpression()

        var current: QepNode = primaryExpr.accept(this)
        ctx.postfixUnarySuffix()
            .map { it.accept(this) as QepNode }
            .forEach {
                when (it) {
                    is IndexingSuffix -> {
                        // Indexing applies only to an Identifier or NavigationExpression, so
                        // f(x)[0] fails, because after the call current is a FunctionExpression.
                        if (current !is Identifier && current !is NavigationExpression) {
                            throw QepAstException(ctx, "Indexing only applicable on identifiers or navigation")
                        }

                        current =
                            IndexingExpression(
                                ctx.start!!.startIndex,
                                ctx.stop!!.stopIndex,
                                current,
                                it.expression,
                            )
                    }

                    is Increment -> {
                        // a++ is accepted, while a.b++ is rejected because current is a
                        // NavigationExpression by the time the increment arrives.
                        if (current !is Identifier) {
                            throw QepAstException(ctx, "Increment Suffix (++) only applicable on identifiers")
                        }

                        current =
                            PostfixUnaryExpression(
                                ctx.start!!.startIndex,
                                ctx.stop!!.stopIndex,
                                current as Identifier,
                                it,
                            )
                    }

                    is Decrement -> {
                        if (current !is Identifier) {
                            throw QepAstException(ctx, "Decrement Suffix (--) only applicable on identifiers")
                        }

                        // A decrement ends the suffix chain
                        return PostfixUnaryExpression(
                            ctx.start!!.startIndex,
                            ctx.stop!!.stopIndex,
                            current as Identifier,
                            it,
                        )
                    }

                    is NavigationSuffix -> {
                        // Navigation accepts any current node as its target, so a.b.c nests as
                        // NavigationExpression(NavigationExpression(a, b), c), and safeNavigation
                        // records whether ?. was used.
                        current =
                            NavigationExpression(
                                ctx.start!!.startIndex,
                                ctx.stop!!.stopIndex,
                                current,
                                it.identifier,
                                it.safeNavigation,
                            )
                    }

                    is CallSuffix -> {
                        // Constructing FunctionExpression
                        when (current) {
                            is Identifier ->
                                FunctionExpression(
                                    ctx.start!!.startIndex,
                                    ctx.stop!!.stopIndex,
                                    (current as Identifier).name,
                                    null,
                                    false,
                                    it.arguments,
                                )

                            is NavigationExpression ->
                                FunctionExpression(
                                    ctx.start!!.startIndex,
                                    ctx.stop!!.stopIndex,
                                    (current as NavigationExpression).identifier.name,
                                    (current as NavigationExpression).target,
                                    (current as NavigationExpression).safeNavigation,
                                    it.arguments,
                                )

                            else -> throw QepAstException(ctx, "Call Suffix supports only identifiers and navigation")
                        }.also {
                            // A call on a bare identifier has no target and is never a safe call;
                            // a call on a navigation reuses its member name, receiver and ?. flag,
                            // so x?.f(1) becomes FunctionExpression f on x with the safe flag set.
                            current = it
                        }
                    }

                    is LambdaSuffix -> {
                        // Constructing TrailingLambdaFunctionExpression
                        when (current) {
                            is Identifier ->
                                TrailingLambdaFunctionExpression(
                                    ctx.start!!.startIndex,
                                    ctx.stop!!.stopIndex,
                                    (current as Identifier).name,
                                    null,
                                    false,
                                    mutableListOf(),
                                    LambdaBlock(
                                        it.startPos,
                                        it.endPos,
                                        it.variables,
                                        it.statements,
                                    ),
                                )

                            is NavigationExpression ->
                                TrailingLambdaFunctionExpression(
                                    ctx.start!!.startIndex,
                                    ctx.stop!!.stopIndex,
                                    (current as NavigationExpression).identifier.name,
                                    (current as NavigationExpression).target,
                                    (current as NavigationExpression).safeNavigation,
                                    mutableListOf(),
                                    LambdaBlock(
                                        it.startPos,
                                        it.endPos,
                                        it.variables,
                                        it.statements,
                                    ),
                                )

                            is FunctionExpression ->
                                TrailingLambdaFunctionExpression(
                                    ctx.start!!.startIndex,
                                    ctx.stop!!.stopIndex,
                                    (current as FunctionExpression).name,
                                    (current as FunctionExpression).target,
                                    (current as FunctionExpression).safeCall,
                                    (current as FunctionExpression).mutableArguments,
                                    LambdaBlock(
                                        it.startPos,
                                        it.endPos,
                                        it.variables,
                                        it.statements,
                                    ),
                                )

                            else ->
                                throw QepAstException(
                                    ctx,
                                    "Call Suffix supports only identifiers, navigation, and functions",
                                )
                        }.also {
                            // After an identifier or navigation the trailing lambda gets an empty
                            // argument list; after a FunctionExpression the earlier arguments
                            // carry over, so f(1) { it } keeps one argument plus the LambdaBlock.
                            // The LambdaBlock keeps the suffix's own span rather than the whole
                            // expression's.
                            current = it
                        }
                    }

                    else -> throw QepAstException(ctx, "Unsupported suffix $it")
                }
            }
        // With no suffixes this is simply the primary expression's node.
        return current
    }

    /**
     * Returns the node of the first alternative the context holds, checking them in the order
     * below.
     */
    override fun visitPrimaryExpression(ctx: QepParser.PrimaryExpressionContext): QepNode {
        ctx.literalConstant()?.let {
            return it.accept(this)
        }
        ctx.stringLiteral()?.let {
            return it.accept(this)
        }
        ctx.parenthesizedExpression()?.let {
            return it.accept(this)
        }
        ctx.collectionLiteral()?.let {
            return it.accept(this)
        }
        ctx.simpleIdentifier()?.let {
            return it.accept(this)
        }
        ctx.ifExpression()?.let {
            return it.accept(this)
        }
        ctx.whenExpression()?.let {
            return it.accept(this)
        }
        ctx.block()?.let {
            return it.accept(this)
        }
        // Returned directly rather than through visitChildren, so this placeholder is not filtered
        // and becomes current in visitPostfixUnaryExpression.
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * Turns one suffix into an intermediate node, such as a CallSuffix, LambdaSuffix,
     * NavigationSuffix, IndexingSuffix or operator, which visitPostfixUnaryExpression then
     * consumes while folding it onto its receiver.
     */
    override fun visitPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext): QepNode {
        ctx.callSuffix()?.let {
            // Value arguments are checked first: when the call suffix has them, the method returns
            // the CallSuffix at once.
            it.valueArguments()?.also { valArgCtx ->
                val list = valArgCtx.accept(this) as CallArguments
                return CallSuffix(
                    ctx.start!!.startIndex,
                    ctx.stop!!.stopIndex,
                    list.arguments,
                )
            }

            it.lambdaLiteral()?.let { lambdaLit ->
                val lambda = lambdaLit.statements().accept(this) as QepScript
                // Declared parameter names are taken as raw text, so { x, y -> ... } gives [x, y];
                // with none declared, the single implicit name it is used.
                val variables =
                    lambdaLit
                        .simpleIdentifier()
                        .map { child -> child.text }
                        .ifEmpty { listOf("it") }

                // The span covers the whole suffix, and visitPostfixUnaryExpression reuses it for
                // the LambdaBlock.
                return LambdaSuffix(
                    ctx.start!!.startIndex,
                    ctx.stop!!.stopIndex,
                    variables,
                    lambda.statements,
                )
            }
        }
        ctx.navigationSuffix()?.let {
            // safeNav() is non-null only for the ?. form; the flag is later copied onto
            // NavigationExpression and FunctionExpression.
            val safeNav = it.memberAccessOperator().safeNav() != null
            val identifier =
                it
                    .simpleIdentifier()
                    .accept(this) as Identifier
            return NavigationSuffix(ctx.start!!.startIndex, ctx.stop!!.stopIndex, safeNav, identifier)
        }
        ctx.indexingSuffix()?.let {
            // The index expression is visited in full here and paired with its receiver later in
            // IndexingExpression.
            val indexingExpression = it.expression().accept(this)
            return IndexingSuffix(
                ctx.start!!.startIndex,
                ctx.stop!!.stopIndex,
                indexingExpression,
            )
        }
        ctx.postfixUnaryOperator()?.let {
            // Visits this suffix context's own children, so its single operator child yields
            // Increment or Decrement through visitPostfixUnaryOperator.
            val operator = ctx.visitChildren()
            if (operator.isNullOrEmpty()) {
                return TransientNode(it.start!!.startIndex, it.stop!!.stopIndex)
            }
            if (operator.size > 1) {
                throw QepAstException(ctx, "Only one postfixUnaryOperator expected")
            }
            return operator.first()
        }

        // A TransientNode returned here reaches the else branch in visitPostfixUnaryExpression,
        // which throws the unsupported-suffix error.
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    // region String
    override fun visitLineStringExpression(ctx: QepParser.LineStringExpressionContext): QepNode {
        // visitChildren runs on the children of the embedded expression rather than on the
        // expression itself, and exactly one non-transient child must remain to become the nested
        // node. The span runs from the LineStrExprStart token to the closing brace, so it includes
        // both delimiters.
        val expr = ctx.expression().visitChildren()
        if (expr.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing LineStringExpression: empty context")
        } else if (expr.size != 1) {
            throw QepAstException(ctx, "Error parsing LineStringExpression: expected exactly one expression")
        }
        return StringNestedExpression(
            ctx.LineStrExprStart().symbol.startIndex,
            ctx.RCURL().symbol.stopIndex,
            expr.first(),
        )
    }

    override fun visitMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext): QepNode {
        // Same rules as visitLineStringExpression, with the span anchored at the
        // MultiLineStrExprStart token.
        val expr = ctx.expression().visitChildren()
        if (expr.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing MultiLineStringExpression: empty context")
        } else if (expr.size != 1) {
            throw QepAstException(ctx, "Error parsing MultiLineStringExpression: expected exactly one expression")
        }
        return StringNestedExpression(
            ctx.MultiLineStrExprStart().symbol.startIndex,
            ctx.RCURL().symbol.stopIndex,
            expr.first(),
        )
    }

    override fun visitParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext): QepNode {
        // The span includes both parentheses, so the wrapper keeps the grouping and its position
        // even though the inner expression has its own node.
        val expr = ctx.expression().accept(this)
        return ParenthesizedExpression(
            ctx.LPAREN().symbol.startIndex,
            ctx.RPAREN().symbol.stopIndex,
            expr,
        )
    }
    // endregion

    // region Control
    override fun visitIfExpression(ctx: QepParser.IfExpressionContext): QepNode {
        val condition = ctx.expression().accept(this)
        // Each body visits to a Block through visitControlStructureBody, which the casts below
        // depend on.
        val body = ctx.controlStructureBody().map { it.accept(this) as QepNode }

        // With no body at all, both branches are null and only the condition is kept.
        if (body.isEmpty()) {
            return IfElseExpression(
                ctx.start!!.startIndex,
                ctx.stop!!.stopIndex,
                condition,
                null,
                null,
            )
        }

        // The first body is always the then-branch, whether or not an else follows.
        val ifBody = body.first() as Block

        // Without the else keyword only the first body is used.
        if (ctx.ELSE() == null) {
            return IfElseExpression(
                ctx.start!!.startIndex,
                ctx.stop!!.stopIndex,
                condition,
                ifBody,
                null,
            )
        }

        // With else present, more than two bodies is an error; if (c) { x } else { y } gives
        // exactly two Blocks.
        if (body.size > 2) {
            throw QepAstException(ctx, "Error parsing IfExpression condition: too many body parts")
        }
        val elseBody = body.last() as Block

        return IfElseExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            condition,
            ifBody,
            elseBody,
        )
    }

    override fun visitControlStructureBody(ctx: QepParser.ControlStructureBodyContext): QepNode {
        // The block's statements are visited one by one through visitChildren, bypassing
        // visitBlock and visitStatements. That means there is no empty-statement guard and no
        // QepScript wrapper, and a block without children becomes an empty Block.
        val statements = ctx.block().statements().visitChildren()

        return Block(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            statements ?: emptyList(),
        )
    }

    override fun visitWhenExpression(ctx: QepParser.WhenExpressionContext): QepNode {
        // Entries are split by type: WhenEntry results go to the first list and everything else,
        // such as the DefaultWhenEntry from an else branch, to the second, while source order is
        // kept in both.
        val (entriesList, defaultEntry) =
            ctx
                .whenEntry()
                .map { it.accept(this) as QepNode }
                .partition { it is WhenEntry }

        // At most one default entry is allowed; its position among the other entries is not
        // checked.
        if (defaultEntry.size > 1) {
            throw QepAstException(ctx, "Error parsing WhenExpression: only one default entry is allowed")
        }

        return WhenExpression(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            entriesList,
            defaultEntry.firstOrNull(),
        )
    }

    override fun visitWhenEntry(ctx: QepParser.WhenEntryContext): QepNode {
        // The body is visited before the entry kind is decided because both kinds need it.
        val body = ctx.controlStructureBody().accept(this)

        if (ctx.ELSE() != null) {
            return DefaultWhenEntry(
                ctx.start!!.startIndex,
                ctx.stop!!.stopIndex,
                body,
            )
        }

        val condition = ctx.whenCondition().map { it.accept(this) as QepNode }
        // Exactly one condition is required, so an entry listing several conditions is rejected.
        if (condition.size != 1) {
            throw QepAstException(ctx, "Error parsing WhenEntry: only one condition expected")
        }

        return WhenEntry(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            condition.first(),
            body,
        )
    }
    // endregion

    override fun visitBlock(ctx: QepParser.BlockContext): QepNode {
        // Add a safety condition that stops if no statements were parsed,
        // but EOF without exception was thrown
        val statements = ctx.statements().visitChildren()
        // Same guard as visitStatements, but here statements are gathered with visitChildren, so
        // separator terminals are dropped and a null child list becomes an empty Block.
        if ((statements.isNullOrEmpty()) && ctx.stop == null) {
            throw QepAstException(ctx, "No statements were parsed")
        }

        return Block(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            statements ?: emptyList(),
        )
    }

    override fun visitValueArguments(ctx: QepParser.ValueArgumentsContext): QepNode {
        // Each argument is visited in order; visitPostfixUnarySuffix unwraps the CallArguments and
        // keeps only its list.
        val arguments =
            ctx.valueArgument().map { it.accept(this) as QepNode }

        return CallArguments(
            ctx.start!!.startIndex,
            ctx.stop!!.stopIndex,
            arguments,
        )
    }

    override fun visitSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext): QepNode {
        val nextIdentifier = ctx.Identifier()
        // The span comes from the Identifier token alone, and the name is its exact text.
        return Identifier(
            nextIdentifier.symbol.startIndex,
            nextIdentifier.symbol.stopIndex,
            nextIdentifier.text,
        )
    }

    override fun visitLiteralConstant(ctx: QepParser.LiteralConstantContext): QepNode {
        val children = ctx.children

        // A literal constant must be exactly one terminal token, and the branches below dispatch
        // on that token's type.
        if (children.isNullOrEmpty()) {
            throw QepAstException(ctx, "Error parsing Literal constant: empty context")
        }
        if (ctx.childCount != 1) {
            throw QepAstException(ctx, "Error parsing Literal constant: only one literal expected")
        }

        val constant =
            ctx.getChild(0) as? TerminalNode
                ?: throw QepAstException(ctx, "Error parsing Literal constant: expected one literal")

        // Token types of the literal tokens in QepParser
        return when (constant.symbol.type) {
            // Becomes a BooleanLiteral whose value is true only when the token text is exactly
            // true; any other text of this token type gives false.
            53 -> {
                BooleanLiteral(
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                    constant.text,
                    constant.symbol.text == "true",
                )
            }

            54 ->
                Literal.nullLiteral(
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                )

            // The text is range-checked with toIntOrNull, so 2147483647 passes while 2147483648
            // throws, and the literal is passed on with radix 10.
            51 ->
                if (constant.text.toIntOrNull() == null) {
                    throw QepAstException(ctx, "Integer literal out of range")
                } else Literal.intLiteral(
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                    constant.text,
                    10,
                )
            // No range check is made here, unlike the int branch; the text and radix 10 are passed
            // on as given.
            52 ->
                Literal.longLiteral(
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                    constant.text,
                    10,
                )

            // The float and double factories take the text first and the span after, the reverse
            // of the int and long argument order.
            49 ->
                Literal.floatLiteral(
                    constant.text,
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                )

            50 ->
                Literal.doubleLiteral(
                    constant.text,
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                )

            else ->
                TransientNode(
                    constant.symbol.startIndex,
                    constant.symbol.stopIndex,
                )
        }
    }

    override fun visitCollectionLiteral(ctx: QepParser.CollectionLiteralContext): QepNode {
        val expressions =
            ctx
                .expression()
                .map { it.accept(this) as QepNode }

        // The span is taken from the square brackets, and the raw source text of the whole literal
        // is stored alongside each element node, visited in order.
        return CollectionLiteral(
            ctx.LSQUARE().symbol.startIndex,
            ctx.RSQUARE().symbol.stopIndex,
            ctx.text,
            expressions,
        )
    }

    // region String
    override fun visitStringLiteral(ctx: QepParser.StringLiteralContext): QepNode {
        val lineString = ctx.lineStringLiteral()
        val multilineString = ctx.multiLineStringLiteral()

        // Exactly one of the two string forms is expected; the quote tokens give the span, and the
        // content parts come from visitChildren, where the quote terminals themselves fall away as
        // TransientNode.
        val (expression, start, stop) =
            if (lineString != null) {
                Triple(
                    lineString.visitChildren(),
                    lineString.QUOTE_OPEN().symbol.startIndex,
                    lineString.QUOTE_CLOSE().symbol.stopIndex,
                )
            } else if (multilineString != null) {
                Triple(
                    multilineString.visitChildren(),
                    multilineString.TRIPLE_QUOTE_OPEN().symbol.startIndex,
                    multilineString.TRIPLE_QUOTE_CLOSE().symbol.stopIndex,
                )
            } else {
                throw QepAstException(ctx, "Error parsing string literal")
            }

        // No content gives an empty StringLine. A single plain text part, as in "abc", is returned
        // as that StringLiteral with the text token's span rather than the quotes'. Anything else,
        // such as "a${b}" giving [StringLiteral a, StringNestedExpression b], becomes a
        // StringLine.
        return if (expression.isNullOrEmpty()) {
            StringLine(start, stop, emptyList())
        } else if (expression.size == 1 && expression.first() is StringLiteral) {
            expression.first()
        } else {
            StringLine(start, stop, expression)
        }
    }

    override fun visitLineStringContent(ctx: QepParser.LineStringContentContext): QepNode {
        // Plain text and escape sequences become separate nodes, and the escape node receives the
        // raw token text.
        ctx.LineStrText()?.also {
            return StringLiteral(
                it.symbol.startIndex,
                it.symbol.stopIndex,
                it.text,
            )
        }
        ctx.LineStrEscapedChar()?.also {
            return EscapedStringLiteral(
                it.symbol.startIndex,
                it.symbol.stopIndex,
                it.text,
            )
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    override fun visitMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext): QepNode {
        // A part counts as first or last by comparing it with the first and last non-terminal
        // children of its parent, so the delimiter tokens never count.
        val isFirst = ctx == ctx.getParent()?.children?.firstOrNull { it !is TerminalNode }
        val isLast = ctx == ctx.getParent()?.children?.lastOrNull { it !is TerminalNode }
        // One newline directly after the opening quotes and one directly before the closing quotes
        // are removed. A triple-quoted string whose only part is newline, abc, newline therefore
        // yields abc, and any further newlines are kept.
        var text: String = ctx.text
        if (isFirst) {
            text = text.removePrefix("\n")
        }
        if (isLast) {
            text = text.removeSuffix("\n")
        }
        // Text and quote parts both use the trimmed text of the whole context, paired with the
        // span of their token.
        ctx.MultiLineStrText()?.also {
            return StringLiteral(
                it.symbol.startIndex,
                it.symbol.stopIndex,
                text,
            )
        }
        ctx.MultiLineStringQuote()?.also {
            return StringLiteral(
                it.symbol.startIndex,
                it.symbol.stopIndex,
                text,
            )
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }
    // endregion

    // region Operators
    override fun visitElvis(ctx: QepParser.ElvisContext): QepNode {
        // The Elvis node exists so that visitElvisExpression can recognise the operator and drop
        // it from its child list.
        return Elvis(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * Each operator visitor returns the node for whichever token the context holds, checked in the
     * order shown and spanning just that token. When none matches, it returns a TransientNode,
     * which visitChildren discards.
     */
    override fun visitEqualityOperator(ctx: QepParser.EqualityOperatorContext): QepNode {
        ctx.EQEQ()?.also {
            return Equal(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.EXCL_EQ()?.also {
            return NotEqual(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * For a >= b the GE token gives GreaterThanOrEqual, which becomes the middle element of the
     * three-part list visitComparison expects.
     */
    override fun visitComparisonOperator(ctx: QepParser.ComparisonOperatorContext): QepNode {
        ctx.RANGLE()?.also {
            return GreaterThan(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.GE()?.also {
            return GreaterThanOrEqual(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.LANGLE()?.also {
            return LessThan(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.LE()?.also {
            return LessThanOrEqual(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * Plus and Minus nodes stay in AdditionExpression's child list, so their positions mirror the
     * source.
     */
    override fun visitAdditiveOperator(ctx: QepParser.AdditiveOperatorContext): QepNode {
        ctx.ADD()?.also {
            return Plus(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.SUB()?.also {
            return Minus(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    override fun visitMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext): QepNode {
        ctx.MULT()?.also {
            return Multiply(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.DIV()?.also {
            return Divide(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.MOD()?.also {
            return Modulo(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * Besides the sign and increment tokens, the excl sub-rule yields Not; being a rule rather
     * than a token, its span comes from the rule's start and stop tokens.
     */
    override fun visitPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext): QepNode {
        ctx.ADD()?.also {
            return UnaryPlus(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.SUB()?.also {
            return UnaryMinus(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.INCR()?.also {
            return Increment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.DECR()?.also {
            return Decrement(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.excl()?.also {
            return Not(it.start!!.startIndex, it.stop!!.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * The same Increment and Decrement classes serve prefix and postfix use; the enclosing
     * PrefixUnaryExpression or PostfixUnaryExpression tells them apart.
     */
    override fun visitPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext): QepNode {
        ctx.INCR()?.also {
            return Increment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.DECR()?.also {
            return Decrement(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }

    /**
     * Compound assignment tokens map one to one onto operator nodes, and a context with none of
     * them yields a TransientNode.
     */
    override fun visitAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext): QepNode {
        ctx.ADD_ASSIGNMENT()?.also {
            return PlusAssignment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.SUB_ASSIGNMENT()?.also {
            return MinusAssignment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.MULT_ASSIGNMENT()?.also {
            return MultiplyAssignment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.DIV_ASSIGNMENT()?.also {
            return DivideAssignment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        ctx.MOD_ASSIGNMENT()?.also {
            return ModuloAssignment(it.symbol.startIndex, it.symbol.stopIndex)
        }
        return TransientNode(ctx.start!!.startIndex, ctx.stop!!.stopIndex)
    }
    // endregion

    // Token types: -1 is EOF, the others are the assignment and logical operator tokens
    override fun visitTerminal(node: TerminalNode): QepNode =
        when (node.symbol.type) {
            -1 ->
                QepEOF(
                    node.symbol.stopIndex,
                    node.symbol.stopIndex,
                )

            // The QepEOF above gets the stop index as both its start and its stop, so it marks the
            // end of input with no width of its own.
            32 ->
                Assignment(
                    node.symbol.startIndex,
                    node.symbol.stopIndex,
                )

            // The And and Or nodes built here are what visitConjunction and visitDisjunction
            // filter out of their child lists.
            26 ->
                And(
                    node.symbol.startIndex,
                    node.symbol.stopIndex,
                )

            27 ->
                Or(
                    node.symbol.startIndex,
                    node.symbol.stopIndex,
                )

            else -> super.visitTerminal(node)
        }

    /**
     * Unhandled rules and unmapped terminals reach this placeholder with span -1 to -1.
     * visitChildren removes it, but methods that return a child's result directly can pass it on.
     */
    override fun defaultResult(): QepNode = TransientNode(-1, -1)
}
