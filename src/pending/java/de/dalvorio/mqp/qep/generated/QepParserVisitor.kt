package de.dalvorio.mqp.qep.generated

import org.antlr.v4.kotlinruntime.tree.ParseTreeVisitor

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by [QepParser].
 *
 * @param T The return type of the visit operation. Use [Unit] for
 * operations with no return type.
 */
public interface QepParserVisitor<out T> : ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by [QepParser.script].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitScript(ctx: QepParser.ScriptContext): T

	/**
	 * Visit a parse tree produced by [QepParser.statements].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitStatements(ctx: QepParser.StatementsContext): T

	/**
	 * Visit a parse tree produced by [QepParser.statement].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitStatement(ctx: QepParser.StatementContext): T

	/**
	 * Visit a parse tree produced by [QepParser.block].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitBlock(ctx: QepParser.BlockContext): T

	/**
	 * Visit a parse tree produced by [QepParser.assignment].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitAssignment(ctx: QepParser.AssignmentContext): T

	/**
	 * Visit a parse tree produced by [QepParser.assignmentAndOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.expression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitExpression(ctx: QepParser.ExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.disjunction].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitDisjunction(ctx: QepParser.DisjunctionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.conjunction].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitConjunction(ctx: QepParser.ConjunctionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.equality].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitEquality(ctx: QepParser.EqualityContext): T

	/**
	 * Visit a parse tree produced by [QepParser.comparison].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitComparison(ctx: QepParser.ComparisonContext): T

	/**
	 * Visit a parse tree produced by [QepParser.infixOperation].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitInfixOperation(ctx: QepParser.InfixOperationContext): T

	/**
	 * Visit a parse tree produced by [QepParser.elvisExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitElvisExpression(ctx: QepParser.ElvisExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.elvis].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitElvis(ctx: QepParser.ElvisContext): T

	/**
	 * Visit a parse tree produced by [QepParser.infixFunctionCall].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitInfixFunctionCall(ctx: QepParser.InfixFunctionCallContext): T

	/**
	 * Visit a parse tree produced by [QepParser.additiveExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitAdditiveExpression(ctx: QepParser.AdditiveExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.multiplicativeExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext):
			T

	/**
	 * Visit a parse tree produced by [QepParser.prefixUnaryExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.unaryPrefix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitUnaryPrefix(ctx: QepParser.UnaryPrefixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.postfixUnaryExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.postfixUnarySuffix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.directlyAssignableExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitDirectlyAssignableExpression(ctx: QepParser.DirectlyAssignableExpressionContext):
			T

	/**
	 * Visit a parse tree produced by [QepParser.assignableSuffix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitAssignableSuffix(ctx: QepParser.AssignableSuffixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.indexingSuffix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitIndexingSuffix(ctx: QepParser.IndexingSuffixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.navigationSuffix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitNavigationSuffix(ctx: QepParser.NavigationSuffixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.callSuffix].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitCallSuffix(ctx: QepParser.CallSuffixContext): T

	/**
	 * Visit a parse tree produced by [QepParser.valueArguments].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitValueArguments(ctx: QepParser.ValueArgumentsContext): T

	/**
	 * Visit a parse tree produced by [QepParser.primaryExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPrimaryExpression(ctx: QepParser.PrimaryExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.parenthesizedExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.collectionLiteral].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitCollectionLiteral(ctx: QepParser.CollectionLiteralContext): T

	/**
	 * Visit a parse tree produced by [QepParser.literalConstant].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitLiteralConstant(ctx: QepParser.LiteralConstantContext): T

	/**
	 * Visit a parse tree produced by [QepParser.stringLiteral].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitStringLiteral(ctx: QepParser.StringLiteralContext): T

	/**
	 * Visit a parse tree produced by [QepParser.lineStringLiteral].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitLineStringLiteral(ctx: QepParser.LineStringLiteralContext): T

	/**
	 * Visit a parse tree produced by [QepParser.lineStringContent].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitLineStringContent(ctx: QepParser.LineStringContentContext): T

	/**
	 * Visit a parse tree produced by [QepParser.lineStringExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitLineStringExpression(ctx: QepParser.LineStringExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.multiLineStringLiteral].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMultiLineStringLiteral(ctx: QepParser.MultiLineStringLiteralContext): T

	/**
	 * Visit a parse tree produced by [QepParser.multiLineStringContent].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext): T

	/**
	 * Visit a parse tree produced by [QepParser.multiLineStringExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext):
			T

	/**
	 * Visit a parse tree produced by [QepParser.lambdaLiteral].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitLambdaLiteral(ctx: QepParser.LambdaLiteralContext): T

	/**
	 * Visit a parse tree produced by [QepParser.ifExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitIfExpression(ctx: QepParser.IfExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.controlStructureBody].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitControlStructureBody(ctx: QepParser.ControlStructureBodyContext): T

	/**
	 * Visit a parse tree produced by [QepParser.whenExpression].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitWhenExpression(ctx: QepParser.WhenExpressionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.whenEntry].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitWhenEntry(ctx: QepParser.WhenEntryContext): T

	/**
	 * Visit a parse tree produced by [QepParser.whenCondition].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitWhenCondition(ctx: QepParser.WhenConditionContext): T

	/**
	 * Visit a parse tree produced by [QepParser.valueArgument].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitValueArgument(ctx: QepParser.ValueArgumentContext): T

	/**
	 * Visit a parse tree produced by [QepParser.semis].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitSemis(ctx: QepParser.SemisContext): T

	/**
	 * Visit a parse tree produced by [QepParser.semi].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitSemi(ctx: QepParser.SemiContext): T

	/**
	 * Visit a parse tree produced by [QepParser.comparisonOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitComparisonOperator(ctx: QepParser.ComparisonOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.equalityOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitEqualityOperator(ctx: QepParser.EqualityOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.multiplicativeOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.additiveOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitAdditiveOperator(ctx: QepParser.AdditiveOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.prefixUnaryOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.postfixUnaryOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.memberAccessOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitMemberAccessOperator(ctx: QepParser.MemberAccessOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.safeNav].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitSafeNav(ctx: QepParser.SafeNavContext): T

	/**
	 * Visit a parse tree produced by [QepParser.inOperator].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitInOperator(ctx: QepParser.InOperatorContext): T

	/**
	 * Visit a parse tree produced by [QepParser.excl].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitExcl(ctx: QepParser.ExclContext): T

	/**
	 * Visit a parse tree produced by [QepParser.identifier].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitIdentifier(ctx: QepParser.IdentifierContext): T

	/**
	 * Visit a parse tree produced by [QepParser.simpleIdentifier].
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	public fun visitSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext): T
}
