/*
 * Registers every date and time function group into one function registry, then adds two static
 * parse functions so that LocalDateTime and LocalTime values written out as parse calls can be
 * evaluated again. The clock field is mutable shared state: a new clock affects every later call
 * that reads it, across all registries.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime

/**
 * Registers the date and time function groups of this package.
 */
object DateTimeFunctions {
    /**
     * The clock that `Instant.now()` and `LocalDate.now()` read.
     */
    var clock: Clock = Clock.System

    fun register(functionRegistry: FunctionRegistry, typePropertiesRegistry: TypePropertiesRegistry) {
        TopLevelInstantFunctions.register(functionRegistry)
        InstanceLevelInstantFunctions.register(functionRegistry)
        TopLevelLocalDateFunctions.register(functionRegistry)
        InstanceLevelLocalDateFunctions.register(functionRegistry)
        InstanceLevelLocalDateTimeFunctions.register(functionRegistry)
        TopLevelDatePeriodFunctions.register(functionRegistry)
        TopLevelDateTimePeriodFunctions.register(functionRegistry)
        TopLevelDurationFunctions.register(functionRegistry)
        TopLevelTimeZoneFunctions.register(functionRegistry)
        // The simplifier writes such values back as LocalDateTime.parse(...) and LocalTime.parse(...).
        functionRegistry.registerStaticFunction("LocalDateTime", "parse") {
            // requireSingleString takes the call's argument list. LocalDateTime.parse and
            // LocalTime.parse accept only ISO 8601 text and throw on any other form, so a
            // malformed literal fails at evaluation.
            LocalDateTime.parse(arguments.requireSingleString())
        }
        functionRegistry.registerStaticFunction("LocalTime", "parse") {
            LocalTime.parse(arguments.requireSingleString())
        }
    }
}
