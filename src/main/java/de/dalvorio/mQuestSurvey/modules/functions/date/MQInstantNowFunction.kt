/*
 * Wraps InstantNowFunction as a zero-argument JEP command that pushes its result without popping
 * anything.
 */
package de.dalvorio.mQuestSurvey.modules.functions.date

import android.util.Log
import de.dalvorio.mquest.mobilecorenative.datetime.InstantNowFunction
import java.util.Stack
import org.nfunk.jep.function.PostfixMathCommand

class MQInstantNowFunction : PostfixMathCommand() {
	override fun run(stack: Stack<Any>) {
		try {
			val result = InstantNowFunction().run()

			stack.push(result)
		} catch (e: Exception) {
			Log.e("mQuest", "MQInstantNowFunction error [" + e.message + "]")
		}
	}

	override fun getNumberOfParameters(): Int {
		return 0
	}
}
