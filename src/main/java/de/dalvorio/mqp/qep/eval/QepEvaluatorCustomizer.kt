/*
 * Bundles optional type and function registrars. The plus operator below merges two bundles,
 * either of which may be null.
 */
package de.dalvorio.mqp.qep.eval

class QepEvaluatorCustomizer(
    val customTypes: CustomTypesRegistrar? = null,
    val customFunctions: CustomFunctionRegistrar? = null
)

operator fun QepEvaluatorCustomizer?.plus(other: QepEvaluatorCustomizer?): QepEvaluatorCustomizer? {
    if (this == null && other == null) {
        return null
    }
    if (this == null) {
        return other
    }
    if (other == null) {
        return this
    }
    /**
     * If either side is null, the other is returned unchanged and no new object is built.
     * Otherwise each merged registrar calls this side first and then other against the same
     * registry, skipping a null registrar. Merging two customizers that both lack type registrars
     * therefore still yields a non-null registrar that does nothing.
     */
    return QepEvaluatorCustomizer(
        customTypes = CustomTypesRegistrar {
            customTypes?.register(it)
            other.customTypes?.register(it)
        },
        customFunctions = CustomFunctionRegistrar {
            customFunctions?.register(it)
            other.customFunctions?.register(it)
        },
    )
}
