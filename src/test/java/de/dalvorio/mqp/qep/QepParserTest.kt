/*
 * Checks that DefaultQepParser reports bad input as QepParsingException and that a parsed script
 * with escapes evaluates as expected.
 */
package de.dalvorio.mqp.qep

import de.dalvorio.mqp.qep.parser.DefaultQepParser
import de.dalvorio.mqp.qep.parser.QepParsingException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class QepParserTest {
    @Test
    fun syntaxErrorsGiveLineAndColumn() {
        val error = assertThrows(QepParsingException::class.java) {
            // The second line, val b = (a + 2, is 14 characters long and ends with the bracket
            // still open.
            DefaultQepParser().parse("val a = 1\nval b = (a + 2")
        }
        assertTrue(error.message, error.message!!.startsWith("[Line 2:14 "))
    }

    @Test
    fun badTokensAreParseErrors() {
        assertThrows(QepParsingException::class.java) { DefaultQepParser().parse("\"a\\qb\"") }
        assertThrows(QepParsingException::class.java) { DefaultQepParser().parse("x = }") }
        // 3000000000 is above the Int maximum 2147483647.
        assertThrows(QepParsingException::class.java) { DefaultQepParser().parse("3000000000") }
    }

    @Test
    fun parsesStringsWithEscapesAndExpressions() {
        // The script text is "a\t\$b ${1 + 1}": \t becomes a tab, \$ becomes a literal dollar and
        // the template evaluates to 2.
        val script = DefaultQepParser().parse("\"a\\t\\\$b \${1 + 1}\"")
        assertEquals("a\t\$b 2", de.dalvorio.mqp.qep.eval.QepEvaluator().evaluate(script))
    }
}
