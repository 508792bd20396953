/*
 * Registers one instance function, format, for kotlinx-datetime LocalDateTime values. It turns the
 * pattern argument into a LocalDateTime format via byUnicodePattern and renders the target with
 * it. No zone is involved, so the wall-clock fields print exactly as stored.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format
import kotlinx.datetime.format.byUnicodePattern

object InstanceLevelLocalDateTimeFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerInstanceFunction(LocalDateTime::class, "format") {
      format(target, arguments)
    }
  }

  private fun format(target: Any, args: List<Any?>): String {
    require(target is LocalDateTime) { "target must be an LocalDateTime" }
    val pattern = args.requireSingleString()
    val dtp = LocalDateTime.Format {
      byUnicodePattern(pattern)
    }
    return target.format(dtp)
  }
}
