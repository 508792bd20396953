package de.dalvorio.mqp.qep.ast.support

/**
 * Subclass of TypedValue for TRUE and FALSE values
 * Singleton. Usage {b=true}: BooleanTypedValue.TRUE_CONST
 * Usage {b=variableOfTypeBoolean}: BooleanTypedValue.forValue(variableOfTypeBoolean)
 */
class BooleanTypedValue private constructor(b: Boolean) : TypedValue(b) {

	/**
	 * The private constructor leaves these two constants as the only instances, so identity
	 * comparison between them is reliable.
	 */
	companion object {
		val TRUE_CONST = BooleanTypedValue(true)
		val FALSE_CONST = BooleanTypedValue(false)

		fun forValue(b: Boolean): BooleanTypedValue = if (b) TRUE_CONST else FALSE_CONST
	}
}
