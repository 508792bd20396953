/*
 * Runs small scripts through QepEvaluator, with names supplied by withContext. Covers folds and
 * templates, short-circuit conditions and the null value of an unmatched when and an empty block.
 */
package de.dalvorio.mqp.qep

import de.dalvorio.mqp.qep.eval.QepEvaluator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QepEvaluatorTest {
    private fun eval(script: String, context: Map<String, Any?> = emptyMap()) =
        QepEvaluator().withContext(context).evaluate(script)

    @Test
    fun evaluatesScriptWithContext() {
        // ${'$'} puts a literal dollar sign into the Kotlin raw string, so the script keeps its
        // own template. The prices sum to 12, which is 2 over the limit 10.
        val script = """
            val total = items.fold(0) { acc, v -> acc + v.price }
            if (total > limit) { "over by ${'$'}{total - limit}" } else { "ok" }
        """.trimIndent()
        val items = listOf(mapOf("price" to 7), mapOf("price" to 5))
        assertEquals("over by 2", eval(script, mapOf("items" to items, "limit" to 10)))
    }

    @Test
    fun conditionsStopAtTheFirstDecidingOperand() {
        // With x null the left operand already decides each result, so x.a is not needed.
        assertEquals(false, eval("x != null && x.a > 1", mapOf("x" to null)))
        assertEquals(true, eval("x == null || x.a > 1", mapOf("x" to null)))
    }

    @Test
    fun whenWithoutMatchAndEmptyBlockGiveNull() {
        assertNull(eval("when { 1 > 2 -> { \"a\" } }"))
        assertEquals("b", eval("when {\n 1 > 2 -> { \"a\" }\n else -> { \"b\" }\n}"))
        assertNull(eval("{}"))
    }
}
