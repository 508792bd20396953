package de.dalvorio.mqp.qep.ast.support

/**
 * A value with its Type
 * If the value is null the type is null. Otherwise the type is the actual type of the value
 */
open class TypedValue(val value: Any?) {
	/**
	 * This is the value's runtime class, so a Long held as Any? still gives Long::class.
	 */
	val typeDescriptor: TypeDescriptor? = if (value != null) TypeDescriptor(value::class) else null
}
