package de.dalvorio.mqp.qep.generated

import org.antlr.v4.kotlinruntime.tree.ParseTreeListener

/**
 * This interface defines a complete listener for a parse tree produced by
 * [QepParser].
 */
public interface QepParserListener : ParseTreeListener {
	/**
	 * Enter a parse tree produced by [QepParser.script].
	 * @param ctx the parse tree
	 */
	fun enterScript(ctx: QepParser.ScriptContext)
	/**
	 * Exit a parse tree produced by [QepParser.script].
	 * @param ctx the parse tree
	 */
	fun exitScript(ctx: QepParser.ScriptContext)
	/**
	 * Enter a parse tree produced by [QepParser.statements].
	 * @param ctx the parse tree
	 */
	fun enterStatements(ctx: QepParser.StatementsContext)
	/**
	 * Exit a parse tree produced by [QepParser.statements].
	 * @param ctx the parse tree
	 */
	fun exitStatements(ctx: QepParser.StatementsContext)
	/**
	 * Enter a parse tree produced by [QepParser.statement].
	 * @param ctx the parse tree
	 */
	fun enterStatement(ctx: QepParser.StatementContext)
	/**
	 * Exit a parse tree produced by [QepParser.statement].
	 * @param ctx the parse tree
	 */
	fun exitStatement(ctx: QepParser.StatementContext)
	/**
	 * Enter a parse tree produced by [QepParser.semi].
	 * @param ctx the parse tree
	 */
	fun enterSemi(ctx: QepParser.SemiContext)
	/**
	 * Exit a parse tree produced by [QepParser.semi].
	 * @param ctx the parse tree
	 */
	fun exitSemi(ctx: QepParser.SemiContext)
	/**
	 * Enter a parse tree produced by [QepParser.semis].
	 * @param ctx the parse tree
	 */
	fun enterSemis(ctx: QepParser.SemisContext)
	/**
	 * Exit a parse tree produced by [QepParser.semis].
	 * @param ctx the parse tree
	 */
	fun exitSemis(ctx: QepParser.SemisContext)
	/**
	 * Enter a parse tree produced by [QepParser.assignment].
	 * @param ctx the parse tree
	 */
	fun enterAssignment(ctx: QepParser.AssignmentContext)
	/**
	 * Exit a parse tree produced by [QepParser.assignment].
	 * @param ctx the parse tree
	 */
	fun exitAssignment(ctx: QepParser.AssignmentContext)
	/**
	 * Enter a parse tree produced by [QepParser.controlStructureBody].
	 * @param ctx the parse tree
	 */
	fun enterControlStructureBody(ctx: QepParser.ControlStructureBodyContext)
	/**
	 * Exit a parse tree produced by [QepParser.controlStructureBody].
	 * @param ctx the parse tree
	 */
	fun exitControlStructureBody(ctx: QepParser.ControlStructureBodyContext)
	/**
	 * Enter a parse tree produced by [QepParser.block].
	 * @param ctx the parse tree
	 */
	fun enterBlock(ctx: QepParser.BlockContext)
	/**
	 * Exit a parse tree produced by [QepParser.block].
	 * @param ctx the parse tree
	 */
	fun exitBlock(ctx: QepParser.BlockContext)
	/**
	 * Enter a parse tree produced by [QepParser.expression].
	 * @param ctx the parse tree
	 */
	fun enterExpression(ctx: QepParser.ExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.expression].
	 * @param ctx the parse tree
	 */
	fun exitExpression(ctx: QepParser.ExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.disjunction].
	 * @param ctx the parse tree
	 */
	fun enterDisjunction(ctx: QepParser.DisjunctionContext)
	/**
	 * Exit a parse tree produced by [QepParser.disjunction].
	 * @param ctx the parse tree
	 */
	fun exitDisjunction(ctx: QepParser.DisjunctionContext)
	/**
	 * Enter a parse tree produced by [QepParser.conjunction].
	 * @param ctx the parse tree
	 */
	fun enterConjunction(ctx: QepParser.ConjunctionContext)
	/**
	 * Exit a parse tree produced by [QepParser.conjunction].
	 * @param ctx the parse tree
	 */
	fun exitConjunction(ctx: QepParser.ConjunctionContext)
	/**
	 * Enter a parse tree produced by [QepParser.equality].
	 * @param ctx the parse tree
	 */
	fun enterEquality(ctx: QepParser.EqualityContext)
	/**
	 * Exit a parse tree produced by [QepParser.equality].
	 * @param ctx the parse tree
	 */
	fun exitEquality(ctx: QepParser.EqualityContext)
	/**
	 * Enter a parse tree produced by [QepParser.comparison].
	 * @param ctx the parse tree
	 */
	fun enterComparison(ctx: QepParser.ComparisonContext)
	/**
	 * Exit a parse tree produced by [QepParser.comparison].
	 * @param ctx the parse tree
	 */
	fun exitComparison(ctx: QepParser.ComparisonContext)
	/**
	 * Enter a parse tree produced by [QepParser.infixOperation].
	 * @param ctx the parse tree
	 */
	fun enterInfixOperation(ctx: QepParser.InfixOperationContext)
	/**
	 * Exit a parse tree produced by [QepParser.infixOperation].
	 * @param ctx the parse tree
	 */
	fun exitInfixOperation(ctx: QepParser.InfixOperationContext)
	/**
	 * Enter a parse tree produced by [QepParser.elvisExpression].
	 * @param ctx the parse tree
	 */
	fun enterElvisExpression(ctx: QepParser.ElvisExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.elvisExpression].
	 * @param ctx the parse tree
	 */
	fun exitElvisExpression(ctx: QepParser.ElvisExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.infixFunctionCall].
	 * @param ctx the parse tree
	 */
	fun enterInfixFunctionCall(ctx: QepParser.InfixFunctionCallContext)
	/**
	 * Exit a parse tree produced by [QepParser.infixFunctionCall].
	 * @param ctx the parse tree
	 */
	fun exitInfixFunctionCall(ctx: QepParser.InfixFunctionCallContext)
	/**
	 * Enter a parse tree produced by [QepParser.additiveExpression].
	 * @param ctx the parse tree
	 */
	fun enterAdditiveExpression(ctx: QepParser.AdditiveExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.additiveExpression].
	 * @param ctx the parse tree
	 */
	fun exitAdditiveExpression(ctx: QepParser.AdditiveExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.multiplicativeExpression].
	 * @param ctx the parse tree
	 */
	fun enterMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.multiplicativeExpression].
	 * @param ctx the parse tree
	 */
	fun exitMultiplicativeExpression(ctx: QepParser.MultiplicativeExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.prefixUnaryExpression].
	 * @param ctx the parse tree
	 */
	fun enterPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.prefixUnaryExpression].
	 * @param ctx the parse tree
	 */
	fun exitPrefixUnaryExpression(ctx: QepParser.PrefixUnaryExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.unaryPrefix].
	 * @param ctx the parse tree
	 */
	fun enterUnaryPrefix(ctx: QepParser.UnaryPrefixContext)
	/**
	 * Exit a parse tree produced by [QepParser.unaryPrefix].
	 * @param ctx the parse tree
	 */
	fun exitUnaryPrefix(ctx: QepParser.UnaryPrefixContext)
	/**
	 * Enter a parse tree produced by [QepParser.postfixUnaryExpression].
	 * @param ctx the parse tree
	 */
	fun enterPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.postfixUnaryExpression].
	 * @param ctx the parse tree
	 */
	fun exitPostfixUnaryExpression(ctx: QepParser.PostfixUnaryExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.postfixUnarySuffix].
	 * @param ctx the parse tree
	 */
	fun enterPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext)
	/**
	 * Exit a parse tree produced by [QepParser.postfixUnarySuffix].
	 * @param ctx the parse tree
	 */
	fun exitPostfixUnarySuffix(ctx: QepParser.PostfixUnarySuffixContext)
	/**
	 * Enter a parse tree produced by [QepParser.directlyAssignableExpression].
	 * @param ctx the parse tree
	 */
	fun enterDirectlyAssignableExpression(ctx: QepParser.DirectlyAssignableExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.directlyAssignableExpression].
	 * @param ctx the parse tree
	 */
	fun exitDirectlyAssignableExpression(ctx: QepParser.DirectlyAssignableExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.assignableSuffix].
	 * @param ctx the parse tree
	 */
	fun enterAssignableSuffix(ctx: QepParser.AssignableSuffixContext)
	/**
	 * Exit a parse tree produced by [QepParser.assignableSuffix].
	 * @param ctx the parse tree
	 */
	fun exitAssignableSuffix(ctx: QepParser.AssignableSuffixContext)
	/**
	 * Enter a parse tree produced by [QepParser.indexingSuffix].
	 * @param ctx the parse tree
	 */
	fun enterIndexingSuffix(ctx: QepParser.IndexingSuffixContext)
	/**
	 * Exit a parse tree produced by [QepParser.indexingSuffix].
	 * @param ctx the parse tree
	 */
	fun exitIndexingSuffix(ctx: QepParser.IndexingSuffixContext)
	/**
	 * Enter a parse tree produced by [QepParser.navigationSuffix].
	 * @param ctx the parse tree
	 */
	fun enterNavigationSuffix(ctx: QepParser.NavigationSuffixContext)
	/**
	 * Exit a parse tree produced by [QepParser.navigationSuffix].
	 * @param ctx the parse tree
	 */
	fun exitNavigationSuffix(ctx: QepParser.NavigationSuffixContext)
	/**
	 * Enter a parse tree produced by [QepParser.callSuffix].
	 * @param ctx the parse tree
	 */
	fun enterCallSuffix(ctx: QepParser.CallSuffixContext)
	/**
	 * Exit a parse tree produced by [QepParser.callSuffix].
	 * @param ctx the parse tree
	 */
	fun exitCallSuffix(ctx: QepParser.CallSuffixContext)
	/**
	 * Enter a parse tree produced by [QepParser.valueArguments].
	 * @param ctx the parse tree
	 */
	fun enterValueArguments(ctx: QepParser.ValueArgumentsContext)
	/**
	 * Exit a parse tree produced by [QepParser.valueArguments].
	 * @param ctx the parse tree
	 */
	fun exitValueArguments(ctx: QepParser.ValueArgumentsContext)
	/**
	 * Enter a parse tree produced by [QepParser.valueArgument].
	 * @param ctx the parse tree
	 */
	fun enterValueArgument(ctx: QepParser.ValueArgumentContext)
	/**
	 * Exit a parse tree produced by [QepParser.valueArgument].
	 * @param ctx the parse tree
	 */
	fun exitValueArgument(ctx: QepParser.ValueArgumentContext)
	/**
	 * Enter a parse tree produced by [QepParser.lambdaLiteral].
	 * @param ctx the parse tree
	 */
	fun enterLambdaLiteral(ctx: QepParser.LambdaLiteralContext)
	/**
	 * Exit a parse tree produced by [QepParser.lambdaLiteral].
	 * @param ctx the parse tree
	 */
	fun exitLambdaLiteral(ctx: QepParser.LambdaLiteralContext)
	/**
	 * Enter a parse tree produced by [QepParser.primaryExpression].
	 * @param ctx the parse tree
	 */
	fun enterPrimaryExpression(ctx: QepParser.PrimaryExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.primaryExpression].
	 * @param ctx the parse tree
	 */
	fun exitPrimaryExpression(ctx: QepParser.PrimaryExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.ifExpression].
	 * @param ctx the parse tree
	 */
	fun enterIfExpression(ctx: QepParser.IfExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.ifExpression].
	 * @param ctx the parse tree
	 */
	fun exitIfExpression(ctx: QepParser.IfExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.whenExpression].
	 * @param ctx the parse tree
	 */
	fun enterWhenExpression(ctx: QepParser.WhenExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.whenExpression].
	 * @param ctx the parse tree
	 */
	fun exitWhenExpression(ctx: QepParser.WhenExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.whenEntry].
	 * @param ctx the parse tree
	 */
	fun enterWhenEntry(ctx: QepParser.WhenEntryContext)
	/**
	 * Exit a parse tree produced by [QepParser.whenEntry].
	 * @param ctx the parse tree
	 */
	fun exitWhenEntry(ctx: QepParser.WhenEntryContext)
	/**
	 * Enter a parse tree produced by [QepParser.whenCondition].
	 * @param ctx the parse tree
	 */
	fun enterWhenCondition(ctx: QepParser.WhenConditionContext)
	/**
	 * Exit a parse tree produced by [QepParser.whenCondition].
	 * @param ctx the parse tree
	 */
	fun exitWhenCondition(ctx: QepParser.WhenConditionContext)
	/**
	 * Enter a parse tree produced by [QepParser.parenthesizedExpression].
	 * @param ctx the parse tree
	 */
	fun enterParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.parenthesizedExpression].
	 * @param ctx the parse tree
	 */
	fun exitParenthesizedExpression(ctx: QepParser.ParenthesizedExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.collectionLiteral].
	 * @param ctx the parse tree
	 */
	fun enterCollectionLiteral(ctx: QepParser.CollectionLiteralContext)
	/**
	 * Exit a parse tree produced by [QepParser.collectionLiteral].
	 * @param ctx the parse tree
	 */
	fun exitCollectionLiteral(ctx: QepParser.CollectionLiteralContext)
	/**
	 * Enter a parse tree produced by [QepParser.literalConstant].
	 * @param ctx the parse tree
	 */
	fun enterLiteralConstant(ctx: QepParser.LiteralConstantContext)
	/**
	 * Exit a parse tree produced by [QepParser.literalConstant].
	 * @param ctx the parse tree
	 */
	fun exitLiteralConstant(ctx: QepParser.LiteralConstantContext)
	/**
	 * Enter a parse tree produced by [QepParser.stringLiteral].
	 * @param ctx the parse tree
	 */
	fun enterStringLiteral(ctx: QepParser.StringLiteralContext)
	/**
	 * Exit a parse tree produced by [QepParser.stringLiteral].
	 * @param ctx the parse tree
	 */
	fun exitStringLiteral(ctx: QepParser.StringLiteralContext)
	/**
	 * Enter a parse tree produced by [QepParser.lineStringLiteral].
	 * @param ctx the parse tree
	 */
	fun enterLineStringLiteral(ctx: QepParser.LineStringLiteralContext)
	/**
	 * Exit a parse tree produced by [QepParser.lineStringLiteral].
	 * @param ctx the parse tree
	 */
	fun exitLineStringLiteral(ctx: QepParser.LineStringLiteralContext)
	/**
	 * Enter a parse tree produced by [QepParser.multiLineStringLiteral].
	 * @param ctx the parse tree
	 */
	fun enterMultiLineStringLiteral(ctx: QepParser.MultiLineStringLiteralContext)
	/**
	 * Exit a parse tree produced by [QepParser.multiLineStringLiteral].
	 * @param ctx the parse tree
	 */
	fun exitMultiLineStringLiteral(ctx: QepParser.MultiLineStringLiteralContext)
	/**
	 * Enter a parse tree produced by [QepParser.lineStringContent].
	 * @param ctx the parse tree
	 */
	fun enterLineStringContent(ctx: QepParser.LineStringContentContext)
	/**
	 * Exit a parse tree produced by [QepParser.lineStringContent].
	 * @param ctx the parse tree
	 */
	fun exitLineStringContent(ctx: QepParser.LineStringContentContext)
	/**
	 * Enter a parse tree produced by [QepParser.lineStringExpression].
	 * @param ctx the parse tree
	 */
	fun enterLineStringExpression(ctx: QepParser.LineStringExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.lineStringExpression].
	 * @param ctx the parse tree
	 */
	fun exitLineStringExpression(ctx: QepParser.LineStringExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.multiLineStringContent].
	 * @param ctx the parse tree
	 */
	fun enterMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext)
	/**
	 * Exit a parse tree produced by [QepParser.multiLineStringContent].
	 * @param ctx the parse tree
	 */
	fun exitMultiLineStringContent(ctx: QepParser.MultiLineStringContentContext)
	/**
	 * Enter a parse tree produced by [QepParser.multiLineStringExpression].
	 * @param ctx the parse tree
	 */
	fun enterMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext)
	/**
	 * Exit a parse tree produced by [QepParser.multiLineStringExpression].
	 * @param ctx the parse tree
	 */
	fun exitMultiLineStringExpression(ctx: QepParser.MultiLineStringExpressionContext)
	/**
	 * Enter a parse tree produced by [QepParser.assignmentAndOperator].
	 * @param ctx the parse tree
	 */
	fun enterAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.assignmentAndOperator].
	 * @param ctx the parse tree
	 */
	fun exitAssignmentAndOperator(ctx: QepParser.AssignmentAndOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.equalityOperator].
	 * @param ctx the parse tree
	 */
	fun enterEqualityOperator(ctx: QepParser.EqualityOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.equalityOperator].
	 * @param ctx the parse tree
	 */
	fun exitEqualityOperator(ctx: QepParser.EqualityOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.comparisonOperator].
	 * @param ctx the parse tree
	 */
	fun enterComparisonOperator(ctx: QepParser.ComparisonOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.comparisonOperator].
	 * @param ctx the parse tree
	 */
	fun exitComparisonOperator(ctx: QepParser.ComparisonOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.inOperator].
	 * @param ctx the parse tree
	 */
	fun enterInOperator(ctx: QepParser.InOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.inOperator].
	 * @param ctx the parse tree
	 */
	fun exitInOperator(ctx: QepParser.InOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.elvis].
	 * @param ctx the parse tree
	 */
	fun enterElvis(ctx: QepParser.ElvisContext)
	/**
	 * Exit a parse tree produced by [QepParser.elvis].
	 * @param ctx the parse tree
	 */
	fun exitElvis(ctx: QepParser.ElvisContext)
	/**
	 * Enter a parse tree produced by [QepParser.additiveOperator].
	 * @param ctx the parse tree
	 */
	fun enterAdditiveOperator(ctx: QepParser.AdditiveOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.additiveOperator].
	 * @param ctx the parse tree
	 */
	fun exitAdditiveOperator(ctx: QepParser.AdditiveOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.multiplicativeOperator].
	 * @param ctx the parse tree
	 */
	fun enterMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.multiplicativeOperator].
	 * @param ctx the parse tree
	 */
	fun exitMultiplicativeOperator(ctx: QepParser.MultiplicativeOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.prefixUnaryOperator].
	 * @param ctx the parse tree
	 */
	fun enterPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.prefixUnaryOperator].
	 * @param ctx the parse tree
	 */
	fun exitPrefixUnaryOperator(ctx: QepParser.PrefixUnaryOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.postfixUnaryOperator].
	 * @param ctx the parse tree
	 */
	fun enterPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.postfixUnaryOperator].
	 * @param ctx the parse tree
	 */
	fun exitPostfixUnaryOperator(ctx: QepParser.PostfixUnaryOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.excl].
	 * @param ctx the parse tree
	 */
	fun enterExcl(ctx: QepParser.ExclContext)
	/**
	 * Exit a parse tree produced by [QepParser.excl].
	 * @param ctx the parse tree
	 */
	fun exitExcl(ctx: QepParser.ExclContext)
	/**
	 * Enter a parse tree produced by [QepParser.memberAccessOperator].
	 * @param ctx the parse tree
	 */
	fun enterMemberAccessOperator(ctx: QepParser.MemberAccessOperatorContext)
	/**
	 * Exit a parse tree produced by [QepParser.memberAccessOperator].
	 * @param ctx the parse tree
	 */
	fun exitMemberAccessOperator(ctx: QepParser.MemberAccessOperatorContext)
	/**
	 * Enter a parse tree produced by [QepParser.safeNav].
	 * @param ctx the parse tree
	 */
	fun enterSafeNav(ctx: QepParser.SafeNavContext)
	/**
	 * Exit a parse tree produced by [QepParser.safeNav].
	 * @param ctx the parse tree
	 */
	fun exitSafeNav(ctx: QepParser.SafeNavContext)
	/**
	 * Enter a parse tree produced by [QepParser.simpleIdentifier].
	 * @param ctx the parse tree
	 */
	fun enterSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext)
	/**
	 * Exit a parse tree produced by [QepParser.simpleIdentifier].
	 * @param ctx the parse tree
	 */
	fun exitSimpleIdentifier(ctx: QepParser.SimpleIdentifierContext)
	/**
	 * Enter a parse tree produced by [QepParser.identifier].
	 * @param ctx the parse tree
	 */
	fun enterIdentifier(ctx: QepParser.IdentifierContext)
	/**
	 * Exit a parse tree produced by [QepParser.identifier].
	 * @param ctx the parse tree
	 */
	fun exitIdentifier(ctx: QepParser.IdentifierContext)
}
