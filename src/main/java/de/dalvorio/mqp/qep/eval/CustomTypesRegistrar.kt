/*
 * Contract for adding extra type properties into a TypePropertiesRegistry.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

fun interface CustomTypesRegistrar {
    fun register(typesRegistry: TypePropertiesRegistry)
}
