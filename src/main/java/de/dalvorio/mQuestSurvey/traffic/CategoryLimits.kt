/*
 * Holds per-category limits for in, out and manning counts and reports whether a count change
 * crosses the limit that countIndicator selects.
 */
package de.dalvorio.mQuestSurvey.traffic

class CategoryLimits(private val inLimit: Int, private val outLimit: Int, private val manningLimit: Int) {
    fun exceeded(countIndicator: Int, oldValue: Int?, newValue: Int?): CheckResult {
        // Indicator 1 picks outLimit, 2 picks inLimit and 3 picks manningLimit; any other value
        // means no limit.
        val inLimit: Int = when(countIndicator) {
            1 -> outLimit
            2 -> inLimit
            3 -> manningLimit
            else -> Int.MAX_VALUE
        }
        val nnOldValue = oldValue ?: 0
        val nnNewValue = newValue ?: 0
        // True only on an upward crossing: with limit 10, going from 10 to 11 is exceeded, but 11
        // to 12 is not, and null counts as 0.
        val exceedsLimit = nnNewValue > nnOldValue && nnOldValue <= inLimit && nnNewValue > inLimit
        return CheckResult(countIndicator, exceedsLimit, inLimit)
    }

    class CheckResult(val countIndicator: Int, val exceedsLimit: Boolean, val limit: Int)
}
