/*
 * Adds the ordering comparator and the equality comparator for dates and instants to the given
 * ComparisonEvaluator.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.support.ComparisonEvaluator

internal object DateTimeComparators {
    fun register(registry: ComparisonEvaluator) {
        registry.register(DateTimeComparator)
        registry.register(DateTimeEqualityComparator)
    }
}
