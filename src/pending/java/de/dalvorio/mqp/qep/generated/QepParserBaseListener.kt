/*
 * Gives a no-op listener for QepParser parse trees, so a subclass overrides only the callbacks it
 * needs and inherits empty bodies for the rest. When ANTLR's ParseTreeWalker walks a tree with
 * this listener, each rule context gets enterEveryRule, then its own enter callback, then its
 * children in order, then its own exit callback, then exitEveryRule. Token leaves go to
 * visitTerminal and error-recovery leaves go to visitErrorNode. The class keeps no state, and each
 * override here has an empty body, so one instance can be reused across walks, and a subclass that
 * calls super gains nothing and loses nothing.
 */
package de.dalvorio.mqp.qep.generated

import org.antlr.v4.kotlinruntime.ParserRuleContext
import org.antlr.v4.kotlinruntime.tree.ErrorNode
import org.antlr.v4.kotlinruntime.tree.TerminalNode

/**
 * The constructor takes no arguments and sets nothing, so a subclass may add its own fields and
 * constructor parameters freely. Any state a subclass builds up, such as a stack of partial
 * results, belongs to that subclass and must be reset between walks if one instance is reused.
 */
open class QepParserBaseListener constructor() : QepParserListener {
    /**
     * When a walk starts from a ScriptContext, this is the first rule-specific callback, coming
     * right after enterEveryRule for that same context. No child of the script has been visited
     * yet, so this is where a subclass would set up per-walk state.
     */
    open override fun enterScript(ctx: QepParser.ScriptContext) {
    }

    /**
     * Runs only after the exit callbacks of every descendant rule have finished. Results collected
     * from the children are complete here, which makes it the natural place to read out a final
     * value.
     */
    open override fun exitScript(ctx: QepParser.ScriptContext) {
    }

    open override fun enterSemi(ctx: QepParser.SemiContext) {
    }

    open override fun exitSemi(ctx: QepParser.SemiContext) {
    }

    open override fun enterSemis(ctx: QepParser.SemisContext) {
    }

    open override fun exitSemis(ctx: QepParser.SemisContext) {
    }

    open override fun enterStatements(ctx: QepParser.StatementsContext) {
    }

    open override fun exitStatements(ctx: QepParser.StatementsContext) {
    }

    open override fun enterBlock(ctx: QepParser.BlockContext) {
    }

    open override fun exitBlock(ctx: QepParser.BlockContext) {
    }

    /**
     * Enter callbacks fire in pre-order, so if one if-expression is nested in another, the outer
     * one's enterIfExpression runs first. A subclass that keeps per-node state should push it here
     * and pop it in the matching exit.
     */
    open override fun enterIfExpression(ctx: QepParser.IfExpressionContext) {
    }

    /**
     * Exit callbacks fire in post-order and the walker pairs each exit with the enter for the same
     * ctx object. Popping here therefore restores the state of the enclosing node, even when
     * expressions are nested.
     */
    open override fun exitIfExpression(ctx: QepParser.IfExpressionContext) {
    }

    open override fun enterWhenExpression(ctx: QepParser.WhenExpressionContext) {
    }

    open override fun exitWhenExpression(ctx: QepParser.WhenExpressionContext) {
    }

    open override fun enterWhenEntry(ctx: QepParser.WhenEntryContext) {
    }

    open override fun exitWhenEntry(ctx: QepParser.WhenEntryContext) {
    }

    open override fun enterWhenCondition(ctx: QepParser.WhenConditionContext) {
    }

    open override fun exitWhenCondition(ctx: QepParser.WhenConditionContext) {
    }

    open override fun enterControlStructureBody(ctx: QepParser.ControlStructureBodyContext) {
    }

    open override fun exitControlStructureBody(ctx: QepParser.ControlStructureBodyContext) {
    }

    open override fun enterStatement(ctx: QepParser.StatementContext) {
    }

    open override fun exitStatement(ctx: QepParser.StatementContext) {
    }

    /**
     * The ctx given here is the same object later passed to exitExpression. A subclass can key a
     * map on it to carry data from the enter step to the exit step of one node.
     */
    open override fun enterExpression(ctx: QepParser.ExpressionContext) {
    }

    open override fun exitExpression(ctx: QepParser.ExpressionContext) {
    }

    open override fun enterAssignment(ctx: QepParser.AssignmentContext) {
    }

    open override fun exitAssignment(ctx: QepParser.AssignmentContext) {
    }

    open override fun enterAssignableSuffix(ctx: QepParser.AssignableSuffixContext) {
    }

    open override fun exitAssignableSuffix(ctx: QepParser.AssignableSuffixContext) {
    }

    open override fun enterNavigationSuffix(ctx: QepParser.NavigationSuffixContext) {
    }

    open override fun exitNavigationSuffix(ctx: QepParser.NavigationSuffixContext) {
    }

    open override fun enterElvisExpression(ctx: QepParser.ElvisExpressionContext) {
    }

    open override fun exitElvisExpression(ctx: QepParser.ElvisExpressionContext) {
    }

    open override fun enterElvis(ctx: QepParser.ElvisContext) {
    }

    open override fun exitElvis(ctx: QepParser.ElvisContext) {
    }

    open override fun enterInfixFunctionCall(ctx: QepParser.InfixFunctionCallContext) {
    }

    open override fun exitInfixFunctionCall(ctx: QepParser.InfixFunctionCallContext) {
    }

    open override fun enterDisjunction(ctx: QepParser.DisjunctionContext) {
    }

    open override fun exitDisjunction(ctx: QepParser.DisjunctionContext) {
    }

    open override fun enterConjunction(ctx: QepParser.ConjunctionContext) {
    }

    open override fun exitConjunction(ctx: QepParser.ConjunctionContext) {
    }

    /**
     * Leaving this empty means equality nodes do nothing in a walk, but the walker still descends
     * into their children. An empty enter callback skips no subtree.
     */
    open override fun enterEquality(ctx: QepParser.EqualityContext) {
    }

    open override fun exitEquality(ctx: QepParser.EqualityContext) {
    }

    open override fun enterComparison(ctx: QepParser.ComparisonContext) {
    }

    open override fun exitComparison(ctx: QepParser.ComparisonContext) {
    }

    open override fun enterInfixOperation(ctx: QepParser.InfixOperationContext) {
    }

    open override fun exitInfixOperation(ctx: QepParser.InfixOperationContext) {
    }

    open override fun enterInOperator(ctx: QepParser.InOperatorContext) {
    }

    open override fun exitInOperator(ctx: QepParser.InOperatorContext) {
    }

    open override fun enterExcl(ctx: QepParser.ExclContext) {
    }

    open override fun exitExcl(ctx: QepParser.ExclContext) {
    }

    open override fun enterEqualityOperator(ctx: QepParser.EqualityOperatorContext) {
    }

    open override fun exitEqualityOperator(ctx: QepParser.EqualityOperatorContext) {
    }

    open override fun enterComparisonOperator(ctx: QepParser.ComparisonOperatorContext) {
    }

    open override fun exitComparisonOperator(ctx: QepParser.ComparisonOperatorContext) {
    }

    open override fun enterAdditiveOperator(ctx: QepParser.AdditiveOperatorContext) {
    }

    open override fun exitAdditiveOperator(ctx: QepParser.AdditiveOperatorContext) {
    }

    open override fun enterMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext) {
    }

    open override fun exitMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext) {
    }

    open override fun enterAdditiveExpression(ctx: QepParser.AdditiveExpressionContext) {
    }

    open override fun exitAdditiveExpression(ctx: QepParser.AdditiveExpressionContext) {
    }

    open override fun enterMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext) {
    }

    open override fun exitMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext) {
    }

    open override fun enterAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext) {
    }

    open override fun exitAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext) {
    }

    open override fun enterPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext) {
    }

    open override fun exitPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext) {
    }

    open override fun enterUnaryPrefix(ctx: QepParser.UnaryPrefixContext) {
    }

    open override fun exitUnaryPrefix(ctx: QepParser.UnaryPrefixContext) {
    }

    open override fun enterPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext) {
    }

    open override fun exitPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext) {
    }

    open override fun enterPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext) {
    }

    open override fun exitPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext) {
    }

    open override fun enterDirectlyAssignableExpression(ctx: QepParser.DirectlyAssignableExpressionContext) {
    }

    open override fun exitDirectlyAssignableExpression(ctx: QepParser.DirectlyAssignableExpressionContext) {
    }

    open override fun enterParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext) {
    }

    open override fun exitParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext) {
    }

    open override fun enterCollectionLiteral(ctx: QepParser.CollectionLiteralContext) {
    }

    open override fun exitCollectionLiteral(ctx: QepParser.CollectionLiteralContext) {
    }

    open override fun enterLiteralConstant(ctx: QepParser.LiteralConstantContext) {
    }

    open override fun exitLiteralConstant(ctx: QepParser.LiteralConstantContext) {
    }

    open override fun enterStringLiteral(ctx: QepParser.StringLiteralContext) {
    }

    open override fun exitStringLiteral(ctx: QepParser.StringLiteralContext) {
    }

    open override fun enterLineStringLiteral(ctx: QepParser.LineStringLiteralContext) {
    }

    open override fun exitLineStringLiteral(ctx: QepParser.LineStringLiteralContext) {
    }

    open override fun enterMultiLineStringLiteral(ctx: QepParser.MultiLineStringLiteralContext) {
    }

    open override fun exitMultiLineStringLiteral(ctx: QepParser.MultiLineStringLiteralContext) {
    }

    open override fun enterLineStringContent(ctx: QepParser.LineStringContentContext) {
    }

    open override fun exitLineStringContent(ctx: QepParser.LineStringContentContext) {
    }

    open override fun enterMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext) {
    }

    open override fun exitMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext) {
    }

    open override fun enterLineStringExpression(ctx: QepParser.LineStringExpressionContext) {
    }

    open override fun exitLineStringExpression(ctx: QepParser.LineStringExpressionContext) {
    }

    open override fun enterMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext) {
    }

    open override fun exitMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext) {
    }

    open override fun enterMemberAccessOperator(ctx: QepParser.MemberAccessOperatorContext) {
    }

    open override fun exitMemberAccessOperator(ctx: QepParser.MemberAccessOperatorContext) {
    }

    /**
     * Each context class has its own pair of callbacks, and the walker picks the pair by the
     * runtime type of the node. A handler here sees only SafeNavContext nodes.
     */
    open override fun enterSafeNav(ctx: QepParser.SafeNavContext) {
    }

    open override fun exitSafeNav(ctx: QepParser.SafeNavContext) {
    }

    open override fun enterIndexingSuffix(ctx: QepParser.IndexingSuffixContext) {
    }

    open override fun exitIndexingSuffix(ctx: QepParser.IndexingSuffixContext) {
    }

    open override fun enterPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext) {
    }

    open override fun exitPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext) {
    }

    open override fun enterPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext) {
    }

    open override fun exitPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext) {
    }

    open override fun enterPrimaryExpression(ctx: QepParser.PrimaryExpressionContext) {
    }

    open override fun exitPrimaryExpression(ctx: QepParser.PrimaryExpressionContext) {
    }

    open override fun enterIdentifier(ctx: QepParser.IdentifierContext) {
    }

    open override fun exitIdentifier(ctx: QepParser.IdentifierContext) {
    }

    open override fun enterSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext) {
    }

    open override fun exitSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext) {
    }

    open override fun enterValueArguments(ctx: QepParser.ValueArgumentsContext) {
    }

    open override fun exitValueArguments(ctx: QepParser.ValueArgumentsContext) {
    }

    open override fun enterValueArgument(ctx: QepParser.ValueArgumentContext) {
    }

    open override fun exitValueArgument(ctx: QepParser.ValueArgumentContext) {
    }

    open override fun enterCallSuffix(ctx: QepParser.CallSuffixContext) {
    }

    open override fun exitCallSuffix(ctx: QepParser.CallSuffixContext) {
    }

    /**
     * Runs before any callback for rules inside the lambda literal. A subclass that tracks scope
     * can open a scope here and close it in exitLambdaLiteral.
     */
    open override fun enterLambdaLiteral(ctx: QepParser.LambdaLiteralContext) {
    }

    open override fun exitLambdaLiteral(ctx: QepParser.LambdaLiteralContext) {
    }

    /**
     * The walker calls this for each rule context before that context's own enter callback. The
     * parameter is typed only as ParserRuleContext, so a subclass that overrides it sees every
     * rule and must check the type itself if it cares which rule.
     */
    open override fun enterEveryRule(ctx: ParserRuleContext) {
    }

    /**
     * Called after the context's own exit callback, so it is the last callback for a node.
     * Anything a rule-specific exit leaves behind is already in place here.
     */
    open override fun exitEveryRule(ctx: ParserRuleContext) {
    }

    /**
     * Called once for each token leaf, with no enter or exit pair. It fires between the enter and
     * exit callbacks of the parent rule, in the order the tokens appear among that rule's
     * children.
     */
    open override fun visitTerminal(node: TerminalNode) {
    }

    /**
     * The walker sends error nodes here rather than to visitTerminal. With this empty body, tokens
     * that the parser inserted or skipped during error recovery pass through a walk without
     * notice. A subclass must override this if it has to detect malformed input while walking.
     */
    open override fun visitErrorNode(node: ErrorNode) {
    }
}
