package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.Equal
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator
import de.dalvorio.mqp.qep.ast.operator.GreaterThan
import de.dalvorio.mqp.qep.ast.operator.GreaterThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.LessThan
import de.dalvorio.mqp.qep.ast.operator.LessThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.NotEqual

/**
 * A collection of operator shortcuts to simplify writing QEP expressions.
 *
 * Usage examples:
 * ```kotlin
 * val gte = gte() // -> GreaterThanOrEqual(-1, -1)
 * val eq = eq()   // -> Equal(-1, -1)
 * ```
 */
object QepDslOperators {
    /**
     * Each call returns a new operator instance with both constructor values set to -1, the same
     * pair every builder in this DSL passes.
     */
    fun gt(): ComparisonOperator = GreaterThan(-1, -1)
    fun gte(): ComparisonOperator = GreaterThanOrEqual(-1, -1)
    fun lt(): ComparisonOperator = LessThan(-1, -1)
    fun lte(): ComparisonOperator = LessThanOrEqual(-1, -1)
    fun eq(): EqualityOperator = Equal(-1, -1)
    fun neq(): EqualityOperator = NotEqual(-1, -1)
}
