/*
 * Partially evaluates a parsed QEP script. Each accept method visits its children first. It then
 * returns a plain value when the QepEvaluator can compute the node, or rebuilds the same node type
 * around the simplified children. Results pass back as Any?, and toQepNode turns values into nodes
 * wherever a parent has to rebuild. The evaluator's working context is the shared state: folded
 * assignments write into it, and identifier, navigation and call methods read it, so statements
 * must be visited in script order. Many methods catch evaluator exceptions and fall back to a
 * node, so a script that cannot be fully computed still simplifies.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.ast.base.AssignmentStatement
import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.base.QepScript
import de.dalvorio.mqp.qep.ast.base.ResolvableValueNode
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
import de.dalvorio.mqp.qep.ast.literal.BooleanLiteral
import de.dalvorio.mqp.qep.ast.literal.EscapedStringLiteral
import de.dalvorio.mqp.qep.ast.literal.Literal
import de.dalvorio.mqp.qep.ast.literal.StringLine
import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator
import de.dalvorio.mqp.qep.ast.operator.Operator
import de.dalvorio.mqp.qep.ast.support.toQepNode
import de.dalvorio.mqp.qep.eval.function.platform.MissingFunctionImplementationException
import de.dalvorio.mqp.qep.eval.support.AdditionAggregator
import de.dalvorio.mqp.qep.eval.support.MultiplicationAggregator
import de.dalvorio.mqp.qep.parser.DefaultQepParser

/**
 * The default evaluator turns on lazyDictionaries and disableTooLongOperations. The optional
 * transformer is passed along on every visit call this class makes, except in isTrue and
 * simplifyDefaultWhenEntry, which visit without it.
 */
class QepSimplifier(
    val evaluator: QepEvaluator = QepEvaluator(
        evaluationSettings = QepEvaluator.QepEvaluationSettings(
            lazyDictionaries = true,
            disableTooLongOperations = true
        )
    ), val transformer: QepVisitorTransformer? = null
) : QepAstVisitor {

    /**
     * Registers the node aggregators on this simplifier's evaluator, so that a sum or product
     * mixing a value and an unresolved node yields an expression node instead of failing. The
     * registration changes the evaluator instance, including one passed in by the caller.
     */
    init {
        evaluator.additionEvaluator.register(NodeAdditionAggregator())
        evaluator.multiplicationEvaluator.register(NodeMultiplicationAggregator())
    }

    /**
     * Returns a new simplifier rather than changing this one. The customized evaluator goes
     * through init again and gets its own aggregators, while the transformer is shared.
     */
    fun customize(
        evaluationSettings: QepEvaluator.QepEvaluationSettings? = null,
        customizer: QepEvaluatorCustomizer? = null
    ): QepSimplifier {
        return QepSimplifier(evaluator.customize(evaluationSettings, customizer), transformer)
    }

    /**
     * Parses with a fresh DefaultQepParser and visits the root. The QepScript check only fails if
     * the root visit returns something other than a script, since accept(QepScript) always builds
     * one.
     */
    fun simplify(script: String): QepScript {
        val qepScript = DefaultQepParser().parse(script).visit(this, transformer)
        if (qepScript is QepScript) return qepScript
        else throw RuntimeException("Expecting QepScript node")
    }

    override fun accept(script: QepScript): QepScript {
        // Each statement's result, value or node, is turned into a node so that the script holds
        // only nodes.
        val statements = script.statements.map { it.visit(this, transformer).toQepNode() }.filter { it !is TransientNode }
        // Transient statements from folded assignments are dropped. The script spans from the
        // first to the last remaining statement, or keeps its own span when none remain.
        return if (statements.isEmpty()) QepScript(script.startPos, script.endPos, statements)
        else QepScript(statements.first().startPos, statements.last().endPos, statements)
    }

    /**
     * The expression's result is returned unwrapped, so a fully computable statement becomes a
     * plain value here.
     */
    override fun accept(statement: Statement): Any? {
        return statement.expression.visit(this, transformer)
    }

    /**
     * A one-statement block collapses to that statement's result, which may be a plain value or a
     * TransientNode. Blocks with more statements are rebuilt with transient entries removed.
     */
    override fun accept(block: Block): Any? {
        val statements = block.statements.map { it.visit(this, transformer)}
        return if (statements.size == 1) statements.first()
        else Block(block.startPos, block.endPos, statements.map { it.toQepNode() }.filter { it !is TransientNode })
    }

    /**
     * The right-hand side is simplified before the working context is touched, so the expression
     * still sees any earlier value of the same name.
     */
    override fun accept(assignment: AssignmentStatement): Any? {
        return assignment.expression.visit(this, transformer).let {
            if (it is QepNode) {
                evaluator.workingContext.remove(assignment.target.name)
                AssignmentStatement(assignment.startPos, assignment.endPos, assignment.target, it)
            } else {
                // A result that is a plain value folds the assignment away. The value goes into
                // the evaluator's working context so that later statements, visited in order, can
                // resolve the name. The statement becomes a TransientNode, which script and block
                // filtering drop. A result that is still a node keeps the assignment and removes
                // any earlier value of the name.
                evaluator.workingContext.put(assignment.target.name, it)
                TransientNode(assignment.startPos, assignment.endPos)
            }
        }
    }

    /**
     * Boolean results and everything else are split apart. No Booleans: rebuild with all parts.
     * Only Booleans: true if any is true, else false. Mixed with a true anywhere: true, whatever
     * the order. Mixed with only false Booleans: the filter keeps no Booleans, so false parts drop
     * out, and a || false || b becomes a || b. Even a single remaining node stays wrapped in a
     * DisjunctionExpression.
     */
    override fun accept(disjunctionExpression: DisjunctionExpression): Any? {
        val parts = disjunctionExpression.parts.map { it.visit(this, transformer) }
        val (values, nodes) = parts.partition { it is Boolean }
        return if (values.isEmpty()) DisjunctionExpression(disjunctionExpression.startPos, disjunctionExpression.endPos, parts.map { it.toQepNode() })
        else if (nodes.isEmpty())
            values.fold(false as Any) { acc, any ->
                if (any is Boolean && any == false) acc
                else true
            }
        else if (values.any { it is Boolean && it == true}) true
        else DisjunctionExpression(
            disjunctionExpression.startPos,
            disjunctionExpression.endPos,
            (values.filter { it is Boolean && it == true } + nodes).map { it.toQepNode() }
        )
    }

    /**
     * Mirror of the disjunction rules with the roles of true and false swapped. Any false among
     * mixed parts gives false. True parts are dropped, so a && true && b becomes a && b. All
     * Booleans fold to true only when every one is true.
     */
    override fun accept(conjunctionExpression: ConjunctionExpression): Any? {
        val parts = conjunctionExpression.parts.map { it.visit(this, transformer) }
        val (values, nodes) = parts.partition { it is Boolean }
        return if (values.isEmpty()) ConjunctionExpression(conjunctionExpression.startPos, conjunctionExpression.endPos, parts.map { it.toQepNode() })
        else if (nodes.isEmpty())
            values.fold(true as Any) { acc, any ->
                if (any is Boolean && any == true) acc
                else false
            }
        else if (values.any { it is Boolean && it == false}) false
        else ConjunctionExpression(
            conjunctionExpression.startPos,
            conjunctionExpression.endPos,
            (values.filter { it is Boolean && it == false} + nodes).map { it.toQepNode() }
        )
    }

    /**
     * Both sides are simplified first and then evaluated again as nodes before testEquality runs.
     * If either evaluation or the test throws, the expression is rebuilt from the simplified
     * sides. A non-EqualityOperator is rejected outright.
     */
    override fun accept(equalityExpression: EqualityExpression): Any? {
        return if (equalityExpression.operator is EqualityOperator) {
            val lhs = equalityExpression.lhs.visit(this, transformer)
            val rhs = equalityExpression.rhs.visit(this, transformer)
            try {
                evaluator.comparisonEvaluator.testEquality(
                    equalityExpression.operator,
                    evaluator.evaluate(lhs.toQepNode()),
                    evaluator.evaluate(rhs.toQepNode())
                )
            } catch (e: Exception) {
                EqualityExpression(
                    equalityExpression.startPos,
                    equalityExpression.endPos,
                    lhs.toQepNode(),
                    equalityExpression.operator,
                    rhs.toQepNode()
                )
            }
        } else throw RuntimeException("Expecting EqualityOperator")
    }

    /**
     * Unlike equality, the simplified results are passed to compare directly, without another
     * evaluate step. Any exception from compare keeps the comparison as a node with the simplified
     * sides.
     */
    override fun accept(comparisonExpression: ComparisonExpression): Any? {
        return if (comparisonExpression.operator is ComparisonOperator) {
            val lhs = comparisonExpression.lhs.visit(this, transformer)
            val rhs = comparisonExpression.rhs.visit(this, transformer)
            try {
                evaluator.comparisonEvaluator.compare(comparisonExpression.operator, lhs, rhs)
            } catch (e: Exception) {
                ComparisonExpression(
                    comparisonExpression.startPos,
                    comparisonExpression.endPos,
                    lhs.toQepNode(),
                    comparisonExpression.operator,
                    rhs.toQepNode()
                )
            }
        } else throw RuntimeException("Expecting ComparisonOperator")
    }

    override fun accept(elvisExpression: ElvisExpression): Any? {
        return if (elvisExpression.parts.isEmpty()) throw RuntimeException("Empty ElvisExpression")
        else {
            // Walks the parts in order, collecting those that may still matter in keep and
            // tracking the last known value. For x ?: 5 with x unknown, x stays an Identifier
            // node. Evaluating it throws, so keep is [x] and value is null. Then 5 is kept and
            // sets value to 5, which stops the loop. With two kept parts, the result is
            // ElvisExpression(x, 5).
            val keep = mutableListOf<QepNode>()
            var value: Any? = null
            // Stop at the first part that yields a non-null value
            for (orig in elvisExpression.parts) {
                // A part that is still a node is evaluated again from the original, unsimplified
                // part. If that works, its value is recorded and the loop may stop. The simplified
                // node is kept either way.
                val part = orig.visit(this, transformer)
                if (part is QepNode) {
                    try {
                        val v = evaluator.evaluate(orig)
                        value = v
                        keep.add(part)
                    } catch (e: Exception) {
                        keep.add(part)
                    }
                } else {
                    // A null value is not kept, so a null ?: in front of another part disappears.
                    // A non-null value keeps the original part, not the computed value.
                    if (part != null) {
                        keep.add(orig)
                    }
                    value = part
                }
                if (value != null) {
                    break
                }
            }
            // With at most one kept part, the last evaluated value is returned instead of a node,
            // unless that value is null and an unresolved part was kept, which is then returned.
            // For example, null ?: 5 yields 5.
            if (keep.size > 1) {
                ElvisExpression(elvisExpression.startPos, elvisExpression.endPos, keep)
            } else if (value == null && keep.isNotEmpty()) keep.first()
            else value
        }
    }

    /**
     * Parts include operator nodes between operands. compute folds them through the registered
     * aggregators, so a mix of values and unresolved nodes can come back as a new
     * AdditionExpression. Any exception keeps the simplified parts as a sum.
     */
    override fun accept(additionExpression: AdditionExpression): Any? {
        val parts = additionExpression.parts.map { it.visit(this, transformer).toQepNode() }
        return try {
            evaluator.additionEvaluator.compute(evaluator, parts)
        } catch (e: Exception) {
            AdditionExpression(additionExpression.startPos, additionExpression.endPos, parts)
        }
    }

    /**
     * Same scheme as addition, using the multiplication evaluator and the node multiplication
     * aggregator.
     */
    override fun accept(multiplicationExpression: MultiplicationExpression): Any? {
        val parts = multiplicationExpression.parts.map { it.visit(this, transformer).toQepNode() }
        return try {
            evaluator.multiplicationEvaluator.compute(evaluator, parts)
        } catch (e: Exception) {
            MultiplicationExpression(multiplicationExpression.startPos, multiplicationExpression.endPos, parts)
        }
    }

    /**
     * An operand that is still a node keeps the prefix as a node. Otherwise the evaluator computes
     * the original expression again rather than reusing the simplified operand value.
     */
    override fun accept(prefixUnaryExpression: PrefixUnaryExpression): Any? {
        val expression = prefixUnaryExpression.expression.visit(this, transformer)
        return if (expression is QepNode) PrefixUnaryExpression(
            prefixUnaryExpression.startPos,
            prefixUnaryExpression.endPos,
            prefixUnaryExpression.prefix,
            expression
        )
        else evaluator.accept(prefixUnaryExpression)
    }

    /**
     * Evaluation is tried only when the working context knows the identifier's name. If the name
     * is unknown or evaluation throws, the original expression is returned untouched.
     */
    override fun accept(postfixUnaryExpression: PostfixUnaryExpression): Any? {
        return if (evaluator.knowsIdentifier(postfixUnaryExpression.identifier.name)) {
            try {
                evaluator.accept(postfixUnaryExpression)
            } catch (e: Exception) {
                postfixUnaryExpression
            }
        } else postfixUnaryExpression
    }

    /**
     * The whole expression is tried first. Only after that fails is the target simplified. A
     * second full attempt is made when the simplified target is an Identifier the evaluator knows.
     * Otherwise a new navigation node is built around the simplified target, keeping the
     * identifier and safe-navigation flag.
     */
    override fun accept(navigationExpression: NavigationExpression): Any? {
        return try {
            evaluator.accept(navigationExpression)
        } catch (e: Exception) {
            // Navigation target may be a known variable
            val target = navigationExpression.target.visit(this, transformer)
            if (target is Identifier && evaluator.knowsIdentifier(target.name)) {
                try {
                    evaluator.accept(navigationExpression)
                } catch (e: Exception) {
                    navigationExpression
                }
            } else NavigationExpression(
                navigationExpression.startPos,
                navigationExpression.endPos,
                target.toQepNode(),
                navigationExpression.identifier,
                navigationExpression.safeNavigation
            )
        }
    }

    /**
     * Same order as navigation. The index expression itself is never simplified and is copied into
     * the rebuilt node as it was.
     */
    override fun accept(indexingExpression: IndexingExpression): Any? {
        return try {
            evaluator.accept(indexingExpression)
        } catch (e: Exception) {
            // Indexing target may be a known variable
            val target = indexingExpression.target.visit(this, transformer)
            if (target is Identifier && evaluator.knowsIdentifier(target.name)) {
                try {
                    evaluator.accept(indexingExpression)
                } catch (e: Exception) {
                    indexingExpression
                }
            } else IndexingExpression(
                indexingExpression.startPos,
                indexingExpression.endPos,
                target.toQepNode(),
                indexingExpression.indexExpression
            )
        }
    }

    /**
     * For a safe call whose target simplifies to null, the whole call yields null. If the target
     * visit returns null, the safe call to toQepNode leaves evaluatedTarget null.
     */
    override fun accept(functionExpression: FunctionExpression): Any? {
        val evaluatedTarget = functionExpression.target?.visit(this, transformer)?.toQepNode()
        if (functionExpression.target != null && evaluatedTarget == null && functionExpression.safeCall) return null
        val evaluatedArgs = functionExpression.mutableArguments.map { it.visit(this, transformer).toQepNode() }
        val simplified = FunctionExpression(
            functionExpression.startPos,
            functionExpression.endPos,
            functionExpression.name,
            evaluatedTarget,
            functionExpression.safeCall,
            evaluatedArgs
        )
        // Evaluation is attempted only when the evaluator knows every name from
        // identifierArgumentNames. If any is unknown, or the call throws, the node with the
        // simplified target and arguments is returned.
        val identifiers = functionExpression.identifierArgumentNames()
        return if (evaluator.knowsIdentifiers(identifiers)) try {
            evaluator.accept(simplified)
        } catch (e: Exception) {
            simplified
        } else {
            simplified
        }
    }

    override fun accept(trailingLambdaFunctionExpression: TrailingLambdaFunctionExpression): Any? {
        val evaluatedTarget = trailingLambdaFunctionExpression.target?.visit(this, transformer)?.toQepNode()
        if (trailingLambdaFunctionExpression.target != null && evaluatedTarget == null && trailingLambdaFunctionExpression.safeCall) return null
        val evaluatedArgs = trailingLambdaFunctionExpression.mutableArguments.map { it.visit(this, transformer).toQepNode() }
        // The lambda body is simplified as a Block. Because a one-statement block collapses to its
        // result, a non-Block result is wrapped as the single statement of the new LambdaBlock,
        // which keeps the original lambda variables.
        val evaluateLambda = trailingLambdaFunctionExpression.lambdaBlock.asBlock().visit(this, transformer)
        val simplified = TrailingLambdaFunctionExpression(
            trailingLambdaFunctionExpression.startPos,
            trailingLambdaFunctionExpression.endPos,
            trailingLambdaFunctionExpression.name,
            evaluatedTarget,
            trailingLambdaFunctionExpression.safeCall,
            evaluatedArgs,
            LambdaBlock(
                trailingLambdaFunctionExpression.startPos,
                trailingLambdaFunctionExpression.endPos,
                trailingLambdaFunctionExpression.lambdaBlock.variables,
                if (evaluateLambda is Block) evaluateLambda.statements else listOf(
                    evaluateLambda.toQepNode()
                )
            )
        )
        val identifiers = trailingLambdaFunctionExpression.identifierArgumentNames()
        // Evaluation runs on a customized evaluator with lazyDictionaries and
        // disableTooLongOperations turned on. Failures fall back to the simplified call node, as
        // for plain function calls.
        return if (evaluator.knowsIdentifiers(identifiers)) try {
            evaluator.customize(QepEvaluator.QepEvaluationSettings(
                lazyDictionaries = true,
                disableTooLongOperations = true
            )).accept(simplified)
        } catch (e: Exception) {
            simplified
        } else {
            simplified
        }
    }

    /**
     * Lambda blocks are handed to the evaluator whole. On failure the original block is returned,
     * without simplifying its body.
     */
    override fun accept(lambdaBlock: LambdaBlock): Any? {
        return try {
            evaluator.accept(lambdaBlock)
        } catch (e: Exception) {
            // Not resolvable here
            lambdaBlock
        }
    }

    /**
     * Rewraps a simplified block as a Block under the original span. accept(Block) may collapse a
     * single statement to a value or node, and if-else branches need to stay Blocks.
     */
    private fun simplifyBlock(block: Block): Block {
        val statement = block.visit(this, transformer).toQepNode()
        return Block(block.startPos, block.endPos, if (statement is Block) statement.statements else listOf(statement))
    }

    /**
     * A Boolean condition picks one branch and returns that branch's simplified result. A missing
     * branch gives null. A node condition keeps the if-else with both branches simplified. Any
     * other value, or any exception, returns the original expression.
     */
    override fun accept(ifElseExpression: IfElseExpression): Any? {
        return try {
            ifElseExpression.condition.visit(this, transformer).let {
                if (it is Boolean) {
                    return if (it) ifElseExpression.trueBranch?.visit(this, transformer)
                    else ifElseExpression.falseBranch?.visit(this, transformer)
                } else if (it is QepNode) {
                    IfElseExpression(
                        ifElseExpression.startPos,
                        ifElseExpression.endPos,
                        it,
                        ifElseExpression.trueBranch?.let { simplifyBlock(it) },
                        ifElseExpression.falseBranch?.let { simplifyBlock(it) }
                    )
                } else ifElseExpression
            }
        } catch (e: Exception) {
            return ifElseExpression
        }
    }

    /**
     * Visits the condition again without the transformer. The result is true or false only when it
     * is a Boolean, and null for nodes and other values.
     */
    private fun isTrue(entry: WhenEntry): Boolean? {
        return entry.condition.visit(this) as? Boolean
    }

    /**
     * The entry keeps its original span and block span. Only the condition and the block contents
     * are replaced by their simplified forms.
     */
    private fun simplifyWhenEntry(entry: WhenEntry): WhenEntry {
        val evaluatedCondition = entry.condition.visit(this, transformer)
        val simplifiedBlock = entry.block.visit(this, transformer).toQepNode()
        return WhenEntry(
            entry.startPos,
            entry.endPos,
            evaluatedCondition.toQepNode(),
            Block(
                entry.block.startPos,
                entry.block.endPos,
                if (simplifiedBlock is Block) simplifiedBlock.statements else listOf(simplifiedBlock)
            )
        )
    }

    /**
     * Unlike simplifyWhenEntry, the new block takes its span from the simplified node and the
     * visit runs without the transformer.
     */
    private fun simplifyDefaultWhenEntry(entry: DefaultWhenEntry): DefaultWhenEntry {
        val simplifiedBlock = entry.block.visit(this).toQepNode()
        return DefaultWhenEntry(
            entry.startPos,
            entry.endPos,
            Block(
                simplifiedBlock.startPos,
                simplifiedBlock.endPos,
                if (simplifiedBlock is Block) simplifiedBlock.statements else listOf(simplifiedBlock)
            )
        )
    }

    /**
     * An empty entry list makes first() throw, and like a non-WhenEntry or a missing default
     * entry, this ends in the catch and returns the original expression.
     */
    override fun accept(whenExpression: WhenExpression): Any? {
        return try {
            (whenExpression.entries.first().let {
                if (it is WhenEntry) {
                    // Optimisation: if the first entry is true we know the result
                    if (isTrue(it) == true){
                        it.block.visit(this, transformer)
                    } else {
                        val simplifiedEntries = whenExpression.entries.map {
                            if (it is WhenEntry) {
                                simplifyWhenEntry(it)
                            } else throw RuntimeException("Expecting WhenEntry node")
                        }
                        val defaultEntry = whenExpression.defaultEntry as? DefaultWhenEntry
                            ?: throw RuntimeException("Expecting DefaultWhenEntry node")
                        // Entries are split by whether their simplified condition is a
                        // BooleanLiteral. When all conditions are literals, the first entry that
                        // checks as true decides the result. If none does, the default block
                        // decides, so the when disappears.
                        val (booleans, expressions) = simplifiedEntries.partition { it.condition is BooleanLiteral }
                        if (expressions.isEmpty()) {
                            val trueBooleans = booleans.firstOrNull { isTrue(it) == true }
                            if (trueBooleans != null) {
                                trueBooleans.block.visit(this, transformer)
                            } else {
                                simplifyDefaultWhenEntry(defaultEntry).block.visit(this, transformer)
                            }
                        } else {
                            // Entries whose condition checks as false are removed, while true and
                            // unresolved ones stay. For conditions x, false and true, the rebuilt
                            // when keeps the x and true entries plus the default.
                            WhenExpression(
                                whenExpression.startPos,
                                whenExpression.endPos,
                                simplifiedEntries.filter { isTrue(it) ?: true },
                                simplifyDefaultWhenEntry(defaultEntry)
                            )
                        }
                    }
                } else throw RuntimeException("Expecting WhenEntry node")
            })
        } catch(e: Exception) {
            whenExpression
        }
    }

    /**
     * Returns the inner result unwrapped. accept(StringLine) wraps it again when it is still a
     * node.
     */
    override fun accept(stringNestedExpression: StringNestedExpression): Any? {
        return stringNestedExpression.expression.visit(this, transformer)
    }

    /**
     * Parentheses are dropped when the inner expression resolves to a value, and kept around it
     * when it is still a node.
     */
    override fun accept(parenthesizedExpression: ParenthesizedExpression): Any? {
        val expression = parenthesizedExpression.expression.visit(this, transformer)
        return if (expression is QepNode) ParenthesizedExpression(
            parenthesizedExpression.startPos,
            parenthesizedExpression.endPos,
            expression.toQepNode()
        )
        else expression
    }

    /**
     * Escaped string literals stay as nodes, so a string line containing one is always rebuilt as
     * a StringLine. Other literals become their evaluated values.
     */
    override fun accept(literal: Literal): Any? {
        return when (literal) {
            is EscapedStringLiteral -> literal
            else -> evaluator.accept(literal)
        }
    }

    override fun accept(stringLine: StringLine): Any? {
        return try {
            // Each child that is still a node, other than an escaped literal, is wrapped as a
            // nested expression so that it keeps its place inside the string.
            val elements = stringLine.children.map { child ->
                child.visit(this, transformer).let { element ->
                    if (element !is EscapedStringLiteral && element is QepNode) {
                        StringNestedExpression(element.startPos, element.endPos, element)
                    } else element
                }
            }
            // If any element is still a node, the line is rebuilt. Otherwise the values are joined
            // with toString, so children resolving to "a" and 3 give the string a3. Only
            // MissingFunctionImplementationException is caught here, and other exceptions reach
            // the caller.
            if(elements.any{it is QepNode}) {
                // We need to return a new StringLine
                StringLine(
                    stringLine.startPos,
                    stringLine.endPos,
                    elements.map { it.toQepNode() }
                )
            }
            else elements.joinToString("")
        } catch (e: MissingFunctionImplementationException) {
            stringLine
        }
    }

    /**
     * Unknown names stay Identifier nodes. The navigation, indexing and function methods rely on
     * this to tell whether a part is unresolved.
     */
    override fun accept(identifier: Identifier): Any? {
        return if (evaluator.knowsIdentifier(identifier.name)) evaluator.accept(identifier)
        else identifier
    }

    /**
     * The node already holds its value, which is returned as is without evaluation.
     */
    override fun accept(resolvableValue: ResolvableValueNode): Any? {
        return resolvableValue.value
    }

    /**
     * Lets the addition evaluator combine a computed value with an unresolved node by building a
     * new sum node. It has no source span, so it uses -1 for both positions.
     */
    private class NodeAdditionAggregator : AdditionAggregator {
        override fun supports(lhs: Any?, rhs: Any?): Boolean {
            val lhsIsNode = lhs is QepNode
            // True exactly when one side is a node and the other is not. Two nodes or two values
            // are left to other aggregators.
            return lhsIsNode && rhs !is QepNode || !lhsIsNode && rhs is QepNode
        }

        override fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any {
            // The operator becomes the middle part, matching the operand, operator, operand layout
            // that accept(AdditionExpression) passes to compute.
            return AdditionExpression(-1, -1, listOf(lhs, operator, rhs).map { it.toQepNode() })
        }
    }

    /**
     * Counterpart of the addition aggregator for products, with the same one-node-one-value rule
     * and -1 positions.
     */
    private class NodeMultiplicationAggregator : MultiplicationAggregator {
        override fun supports(lhs: Any?, rhs: Any?): Boolean {
            val lhsIsNode = lhs is QepNode
            return lhsIsNode && rhs !is QepNode || !lhsIsNode && rhs is QepNode
        }

        override fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any {
            return MultiplicationExpression(-1, -1, listOf(lhs, operator, rhs).map { it.toQepNode() })
        }
    }

    /**
     * Operators pass through unchanged, so they survive in the parts lists of rebuilt sums and
     * products.
     */
    override fun accept(operator: Operator): Any? {
        return operator
    }

}
