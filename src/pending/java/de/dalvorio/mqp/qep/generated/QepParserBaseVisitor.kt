package de.dalvorio.mqp.qep.generated

import de.dalvorio.mqp.qep.generated.QepParser.*
import org.antlr.v4.kotlinruntime.tree.AbstractParseTreeVisitor
import org.antlr.v4.kotlinruntime.tree.RuleNode

/**
 * This class provides an empty implementation of [QepParserVisitor], which can be extended to create a visitor
 * which only needs to handle a subset of the available methods.
 */
public abstract class QepParserBaseVisitor<T> : AbstractParseTreeVisitor<T>(), QepParserVisitor<T> {
	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitScript(ctx: ScriptContext): T {
		// The script rule is the root, so with this default a visit walks every child in source
		// order. The result is whatever aggregateResult makes of the children's results, starting
		// from defaultResult().
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitStatements(ctx: StatementsContext): T {
		// A context with no children returns defaultResult() unchanged. An empty statement list
		// therefore yields the default value rather than failing.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitStatement(ctx: StatementContext): T {
		// The children are visited one at a time, and shouldVisitNextChild is asked before each
		// one. Returning false from it ends the loop early, and this method returns the result
		// gathered up to that point.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitSemi(ctx: SemiContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitSemis(ctx: SemisContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitAssignment(ctx: AssignmentContext): T {
		// Token children are not sent to any method of this class. visitChildren passes them to
		// visitTerminal, so any handling of a token has to go there or into an override of this
		// method.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitControlStructureBody(ctx: ControlStructureBodyContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitBlock(ctx: BlockContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitExpression(ctx: ExpressionContext): T {
		// A subclass can override only the rules it cares about and still reach them. Every rule
		// it leaves alone forwards to its children here. An override that calls neither
		// visitChildren nor visit on its children stops the walk at that node, and nothing beneath
		// it is visited.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitDisjunction(ctx: DisjunctionContext): T {
		// Each rule is forwarded to its children. Any rule a subclass leaves alone passes its
		// children's results upward through aggregateResult.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitConjunction(ctx: ConjunctionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitEquality(ctx: EqualityContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitComparison(ctx: ComparisonContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitInfixOperation(ctx: InfixOperationContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitElvisExpression(ctx: ElvisExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitInfixFunctionCall(ctx: InfixFunctionCallContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitAdditiveExpression(ctx: AdditiveExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMultiplicativeExpression(ctx: MultiplicativeExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPrefixUnaryExpression(ctx: PrefixUnaryExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitUnaryPrefix(ctx: UnaryPrefixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPostfixUnaryExpression(ctx: PostfixUnaryExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPostfixUnarySuffix(ctx: PostfixUnarySuffixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitDirectlyAssignableExpression(ctx: DirectlyAssignableExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitAssignableSuffix(ctx: AssignableSuffixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitIndexingSuffix(ctx: IndexingSuffixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitNavigationSuffix(ctx: NavigationSuffixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitCallSuffix(ctx: CallSuffixContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitValueArguments(ctx: ValueArgumentsContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitValueArgument(ctx: ValueArgumentContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitLambdaLiteral(ctx: LambdaLiteralContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPrimaryExpression(ctx: PrimaryExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitIfExpression(ctx: IfExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitWhenExpression(ctx: WhenExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitWhenEntry(ctx: WhenEntryContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitWhenCondition(ctx: WhenConditionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitParenthesizedExpression(ctx: ParenthesizedExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitCollectionLiteral(ctx: CollectionLiteralContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitLiteralConstant(ctx: LiteralConstantContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitStringLiteral(ctx: StringLiteralContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitLineStringLiteral(ctx: LineStringLiteralContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMultiLineStringLiteral(ctx: MultiLineStringLiteralContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitLineStringContent(ctx: LineStringContentContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitLineStringExpression(ctx: LineStringExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMultiLineStringContent(ctx: MultiLineStringContentContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMultiLineStringExpression(ctx: MultiLineStringExpressionContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitAssignmentAndOperator(ctx: AssignmentAndOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitEqualityOperator(ctx: EqualityOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitComparisonOperator(ctx: ComparisonOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitInOperator(ctx: InOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitElvis(ctx: ElvisContext): T {
		// For a rule whose children are only tokens, the result comes entirely from visitTerminal
		// calls combined by aggregateResult.
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitAdditiveOperator(ctx: AdditiveOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMultiplicativeOperator(ctx: MultiplicativeOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPrefixUnaryOperator(ctx: PrefixUnaryOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitPostfixUnaryOperator(ctx: PostfixUnaryOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitExcl(ctx: ExclContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitMemberAccessOperator(ctx: MemberAccessOperatorContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitSafeNav(ctx: SafeNavContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitSimpleIdentifier(ctx: SimpleIdentifierContext): T {
		return visitChildren(ctx)
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling [visitChildren].</p>
	 */
	override fun visitIdentifier(ctx: IdentifierContext): T {
		// The type parameter T is returned from every method. When T is not nullable,
		// defaultResult() and aggregateResult must always give a value of T, since every method
		// here passes their output straight back.
		return visitChildren(ctx)
	}
}
