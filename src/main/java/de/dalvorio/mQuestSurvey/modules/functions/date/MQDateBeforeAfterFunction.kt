/*
 * Adapts DateBeforeAfterFunction, built with the given operation, to the variable-argument
 * evaluator. It pops two required values and an optional third from argumentsStack, passes them to
 * run, and pushes the result onto jepStack. Each failure is only logged under the tag mQuest and
 * pushes nothing.
 */
package de.dalvorio.mQuestSurvey.modules.functions.date

import android.util.Log
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction
import de.dalvorio.mquest.mobilecorenative.datetime.DateBeforeAfterFunction
import java.util.Stack

class MQDateBeforeAfterFunction(val operation: DateBeforeAfterFunction.Operation) : VarargFunction() {
    override fun runWithVarargs(argumentsStack: Stack<Any>?, jepStack: Stack<Any>?) {
        // A null argumentsStack skips this check and ends in the invalid-argument branch. A size
        // outside 2..3 returns before anything is popped, so for example 4 values stay on the
        // stack.
        if (argumentsStack != null && (argumentsStack.size < 2 || argumentsStack.size > 3)) {
            Log.e("mQuest", "MQDateBeforeAfterFunction error: expecting 2 or 3 args!")
            return
        }

        // arg1 is the top element of argumentsStack and arg2 the one below it.
        val arg1 = if (argumentsStack != null) argumentsStack.pop() else null
        val arg2 = if (argumentsStack != null) argumentsStack.pop() else null
        if (arg1 != null && arg2 != null) {
            // the optional third argument is only taken if present
            val arg3 = if (!argumentsStack!!.isEmpty()) argumentsStack.pop() else null
            try {
                val result = DateBeforeAfterFunction(operation).run(arg1, arg2, arg3)

                if (jepStack != null) {
                    jepStack.push(result)
                }
            } catch (e: Exception) {
                Log.e("mQuest", "MQDateBeforeAfterFunction error [" + e.message + "] with arguments [" + arg1 + "]/[" + arg2 + "]/[" + arg3 + "]")
            }
        } else {
            Log.e("mQuest", "MQDateBeforeAfterFunction error: invalid/empty argument(s): [" + arg1 + "]/[" + arg2 + "]!")
        }
    }
}
