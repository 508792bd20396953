/*
 * Checks the evaluator's built-in functions against InMemoryPlatformFunctions. Its maps supply the
 * stored results and texts, and the last test reads back its globalVars and logged state.
 */
package de.dalvorio.mqp.qep

import de.dalvorio.mqp.qep.eval.QepEvaluator
import de.dalvorio.mqp.qep.eval.function.date.DateTimeFunctions
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class QepFunctionsTest {
    private val platform = InMemoryPlatformFunctions(
        results = mapOf("AuditScoreOutput" to 87.5, "AuditPassOutput" to 0),
        texts = mapOf("app_title" to "Title"),
    )

    private fun eval(script: String) = QepEvaluator(platformFunctionsProvider = platform).evaluate(script)

    @Test
    fun datesAndDurations() {
        DateTimeFunctions.clock = object : Clock {
            override fun now() = Instant.parse("2024-01-31T23:30:00Z")
        }
        // DateTimeFunctions.clock is shared, so the finally puts the system clock back for other
        // tests.
        try {
            // In Europe/Berlin, the zone the platform reports, 23:30 UTC on 31 January is 00:30 on
            // 1 February. One day more gives 2 February, whereas in UTC it would be 1 February.
            assertEquals(
                LocalDate(2024, 2, 2),
                eval("Instant.now().toLocalDate(TimeZone.currentSystemDefault()).plus(DatePeriod.parse(\"P1D\"))")
            )
            assertEquals(90L, eval("Duration.parse(\"PT1H30M\")").let { (it as kotlin.time.Duration).inWholeMinutes })
        } finally {
            DateTimeFunctions.clock = Clock.System
        }
    }

    @Test
    fun stringsCollectionsLambdasAndNumbers() {
        assertEquals(true, eval("\"  abc \".trim().startsWith(\"ab\")"))
        // The expected elements are Doubles, so whole-number input multiplied by 10 yields 20.0
        // and 30.0.
        assertEquals(listOf(20.0, 30.0), eval("listOf(1, 2, 3).filter { it > 1 }.map { it * 10 }"))
        assertEquals(mapOf("a" to 1), eval("buildMap { it.put(\"a\", 1) }"))
        assertEquals(3.14, eval("3.14159.round(2)"))
    }

    @Test
    fun auditScoresFromStoredResults() {
        assertEquals(87.5, eval("Audit.score()"))
        assertEquals(false, eval("Audit.passed()"))
    }

    @Test
    fun globalVarsLocalizationAndLogging() {
        eval("GlobalVar.put(\"visits\", listOf(1, 2))")
        assertEquals(listOf(1, 2), eval("GlobalVar.get(\"visits\")"))
        // The only text is stored under app_title, so localizedText("title") inside
        // buildLocalization("app") resolves to that key.
        assertEquals("Title", eval("buildLocalization(\"app\") { it.put(\"en\", localizedText(\"title\")) }.en"))
        eval("Log.info(\"done\")")
        assertEquals(listOf("INFO done"), platform.logged)
    }
}
