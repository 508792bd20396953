/*
 * Adapts LocalDateFunction to the variable-argument evaluator. One required value and an optional
 * second are popped from argumentsStack and passed to run, and the result is pushed onto jepStack.
 * Every failure is only logged.
 */
package de.dalvorio.mQuestSurvey.modules.functions.date

import android.util.Log
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction
import de.dalvorio.mquest.mobilecorenative.datetime.LocalDateFunction
import java.util.Stack

class MQLocalDateFunction : VarargFunction() {
	override fun runWithVarargs(argumentsStack: Stack<Any>?, jepStack: Stack<Any>?) {
		// For example, an empty stack or one holding 3 values is rejected before anything is
		// popped.
		if (argumentsStack != null && (argumentsStack.size < 1 || argumentsStack.size > 2)) {
			Log.e("mQuest", "MQLocalDateFunction error: expecting 1 or 2 arguments")
			return
		}

		val arg1 = if (argumentsStack != null) argumentsStack.pop() else null
		val arg2: Any?
		if (arg1 != null) {
			// With a single argument, arg2 stays null and LocalDateFunction receives null as its
			// second parameter.
			arg2 = if (!argumentsStack!!.isEmpty()) argumentsStack.pop() else null
			try {
				val result = LocalDateFunction().run(arg1, arg2)

				if (jepStack != null) {
					jepStack.push(result)
				}
			} catch (e: Exception) {
				Log.e("mQuest", "MQLocalDateFunction error [" + e.message + "] with arguments [" + arg1 + "]/[" + arg2 + "]")
			}
		} else {
			Log.e("mQuest", "MQLocalDateFunction error: invalid/empty argument")
		}
	}
}
