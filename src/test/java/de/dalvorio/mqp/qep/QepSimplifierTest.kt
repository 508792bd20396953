/*
 * Checks that simplified scripts and DSL-built scripts are QEP the evaluator runs.
 */
package de.dalvorio.mqp.qep

import de.dalvorio.mqp.qep.dsl.qep
import de.dalvorio.mqp.qep.eval.QepEvaluator
import de.dalvorio.mqp.qep.print.PrintOptions
import org.junit.Assert.assertEquals
import org.junit.Test

class QepSimplifierTest {
    @Test
    fun simplifiedScriptPrintsAndEvaluatesAgain() {
        val evaluator = QepEvaluator().withContext(mapOf("rate" to 2))
        // rate is known from the context and price is not, so the if folds to its first branch
        // with rate replaced by 2. Evaluating that with price 5 gives 10.0.
        val simplified = evaluator.simplifier()
            .simplify("if (rate > 1) { price * rate } else { price }\n")
            .toStringAST(PrintOptions.compact())
        assertEquals("price * 2", simplified)
        assertEquals(10.0, QepEvaluator().withContext(mapOf("price" to 5)).evaluate(simplified))
    }

    @Test
    fun dslWritesCodeThatParses() {
        val code = qep {
            assignment("a") { literal(2) }
            whenExpression {
                case_(raw("a > 1")) { literal("big") }
                default_ { literal("small") }
            }
        }
        assertEquals("big", QepEvaluator().evaluate(code))
    }
}
