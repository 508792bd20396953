/*
 * Registers the date and time functions that scripts can call, under the names scripts use for
 * them. Each call to get builds and returns a new HashMap. The provider reuses one AuditFunctions
 * instance, but every caller of get still receives its own map. Paired names such as instantPlus
 * and instantMinus use the same function class, and the Operation value passed to its constructor
 * decides which way it works.
 */
package de.dalvorio.mQuestSurvey.modules.functions

import de.dalvorio.mQuestSurvey.modules.functions.date.MQDateBeforeAfterFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQDurationFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQInstantFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQInstantNowFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQInstantPlusMinusFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQLocalDateFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQLocalDateNowFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQLocalDatePlusMinusFunction
import de.dalvorio.mQuestSurvey.modules.functions.date.MQPeriodFunction
import de.dalvorio.mquest.mobilecorenative.datetime.DateBeforeAfterFunction
import de.dalvorio.mquest.mobilecorenative.datetime.InstantPlusMinusFunction
import de.dalvorio.mquest.mobilecorenative.datetime.LocalDatePlusMinusFunction

import org.nfunk.jep.function.PostfixMathCommandI

/**
 * The keys set below are the only function names this class exposes; a repeated key would silently
 * replace the earlier entry.
 */
class AuditFunctions : PlatformFunctions {
    override fun get(): Map<String, PostfixMathCommandI> =
        hashMapOf<String, PostfixMathCommandI>().also {
            it["period"] = MQPeriodFunction()
            it["duration"] = MQDurationFunction()

            it["now"] = MQInstantNowFunction()
            it["today"] = MQLocalDateNowFunction()
            it["instant"] = MQInstantFunction()
            // Both instant entries are separate instances of one class, told apart only by the
            // PLUS or MINUS operation.
            it["instantPlus"] = MQInstantPlusMinusFunction(InstantPlusMinusFunction.Operation.PLUS)
            it["instantMinus"] = MQInstantPlusMinusFunction(InstantPlusMinusFunction.Operation.MINUS)
            it["localDate"] = MQLocalDateFunction()
            // Same pattern for local dates: the Operation argument alone selects adding or
            // subtracting.
            it["localDatePlus"] = MQLocalDatePlusMinusFunction(LocalDatePlusMinusFunction.Operation.PLUS)
            it["localDateMinus"] = MQLocalDatePlusMinusFunction(LocalDatePlusMinusFunction.Operation.MINUS)

            // isBefore and isAfter share one comparison class, configured with BEFORE or AFTER.
            it["isBefore"] = MQDateBeforeAfterFunction(DateBeforeAfterFunction.Operation.BEFORE)
            it["isAfter"] = MQDateBeforeAfterFunction(DateBeforeAfterFunction.Operation.AFTER)
        }
}
