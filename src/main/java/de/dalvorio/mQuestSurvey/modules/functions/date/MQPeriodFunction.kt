/*
 * Wraps PeriodFunction as a one-argument JEP command that replaces the top value of the shared
 * stack with its result.
 */
package de.dalvorio.mQuestSurvey.modules.functions.date

import android.util.Log
import de.dalvorio.mquest.mobilecorenative.datetime.PeriodFunction
import java.util.Stack
import org.nfunk.jep.function.PostfixMathCommand

class MQPeriodFunction : PostfixMathCommand() {

	override fun run(stack: Stack<Any>?) {
		if (stack != null && !stack.isEmpty()) {
			val arg1 = stack.pop()
			try {
				val result = PeriodFunction().run(arg1)

				stack.push(result)
			} catch (e: Exception) {
				Log.e("mQuest", "MQPeriodFunction error [" + e.message + "] with argument [" + arg1 + "]")
			}
		} else {
			Log.e("mQuest", "Stack is n/a or empty!")
		}
	}

	override fun getNumberOfParameters(): Int {
		return 1
	}
}
