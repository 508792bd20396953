/*
 * Bridges InstantPlusMinusFunction, built with the given operation, to the variable-argument
 * evaluator. It pops two required values and an optional time zone id from argumentsStack, runs
 * the function and pushes its result onto jepStack. Errors are logged under mQuest and push
 * nothing.
 */
package de.dalvorio.mQuestSurvey.modules.functions.date

import android.util.Log
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction
import de.dalvorio.mquest.mobilecorenative.datetime.InstantPlusMinusFunction
import java.util.Stack

class MQInstantPlusMinusFunction(val operation: InstantPlusMinusFunction.Operation) : VarargFunction() {
	override fun runWithVarargs(argumentsStack: Stack<Any>?, jepStack: Stack<Any>?) {
		// Only 2 or 3 arguments pass. A wrong count returns before any pop and leaves
		// argumentsStack untouched.
		if (argumentsStack != null && (argumentsStack.size < 2 || argumentsStack.size > 3)) {
			Log.e("mQuest", "MQInstantPlusMinusFunction error: expecting 2 or 3 args!")
			return
		}

		val arg1 = if (argumentsStack != null) argumentsStack.pop() else null
		val arg2 = if (argumentsStack != null) argumentsStack.pop() else null
		if (arg1 != null && arg2 != null) {
			// argumentsStack cannot be null here, because a null stack would have left arg1 and
			// arg2 null. With exactly 2 values, arg3 stays null.
			val arg3 = if (argumentsStack!!.isEmpty()) null else argumentsStack.pop()
			// a third argument that is no String is ignored
			val timeZoneIdString: String? = if (arg3 != null && arg3 is String) arg3 as String? else null
			try {
				val result = InstantPlusMinusFunction(operation).run(arg1, arg2, timeZoneIdString)

				if (jepStack != null) {
					jepStack.push(result)
				}
			} catch (e: Exception) {
				// arg3 is logged as it was popped, even when it was dropped for not being a
				// String.
				Log.e("mQuest", "MQInstantPlusMinusFunction error [" + e.message + "] with arguments [" + arg1 + "]/[" + arg2 + "]/[" + arg3 + "]")
			}
		} else {
			Log.e("mQuest", "MQInstantPlusMinusFunction error: invalid/empty argument(s): [" + arg1 + "]/[" + arg2 + "]!")
		}
	}
}
