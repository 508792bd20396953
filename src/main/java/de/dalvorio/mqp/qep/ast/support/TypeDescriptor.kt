package de.dalvorio.mqp.qep.ast.support

import kotlin.reflect.KClass

/**
 * Type Descriptor of a Typed Value
 */
data class TypeDescriptor(val type: KClass<*>)
