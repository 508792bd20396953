package de.dalvorio.mqp.qep.eval.function

/**
 * The value a receiver name such as `Audit` or `Instant` evaluates to, so that `Audit.score()`
 * finds the static function registered for that name.
 */
data class StaticFunctionTarget(val name: String) {
    override fun toString(): String = name
}
