package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry
import kotlinx.datetime.Clock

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
    }
}
