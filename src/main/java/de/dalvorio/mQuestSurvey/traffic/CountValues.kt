/*
 * Reads and writes the in, out and manning counts of one fixed category, numbered 1 to 5, on any
 * ICount, so callers can handle a category by its index instead of naming its fields. For an index
 * outside 1 to 5, the getters return null and the setters change nothing.
 */
package de.dalvorio.mQuestSurvey.traffic

import de.dalvorio.mQuest.traffic.model.ICount

/**
 * categoryIndex is fixed at construction and is never checked against the range 1 to 5.
 */
class CountValues(private val categoryIndex:Int) {

    fun getIn(count:ICount) : Int? {
        return when(categoryIndex) {
            1 -> count.cat1In
            2 -> count.cat2In
            3 -> count.cat3In
            4 -> count.cat4In
            5 -> count.cat5In
            else -> null
        }
    }
    fun getOut(count:ICount) : Int? {
        return when(categoryIndex) {
            1 -> count.cat1Out
            2 -> count.cat2Out
            3 -> count.cat3Out
            4 -> count.cat4Out
            5 -> count.cat5Out
            else -> null
        }
    }
    fun getManning(count:ICount) : Int? {
        return when(categoryIndex) {
            1 -> count.cat1Manning
            2 -> count.cat2Manning
            3 -> count.cat3Manning
            4 -> count.cat4Manning
            5 -> count.cat5Manning
            else -> null
        }
    }
    /**
     * A null value is stored as 0, so a read after setIn(count, null) gives 0, not null; setOut
     * and setManning do the same.
     */
    fun setIn(count:ICount, value: Int?) {
        when(categoryIndex) {
            1 -> count.cat1In=value ?: 0
            2 -> count.cat2In=value ?: 0
            3 -> count.cat3In=value ?: 0
            4 -> count.cat4In=value ?: 0
            5 -> count.cat5In=value ?: 0
        }
    }
    fun setOut(count:ICount, value: Int?) {
        when(categoryIndex) {
            1 -> count.cat1Out=value ?: 0
            2 -> count.cat2Out=value ?: 0
            3 -> count.cat3Out=value ?: 0
            4 -> count.cat4Out=value ?: 0
            5 -> count.cat5Out=value ?: 0
        }
    }
    fun setManning(count:ICount, value: Int?) {
        when(categoryIndex) {
            1 -> count.cat1Manning=value ?: 0
            2 -> count.cat2Manning=value ?: 0
            3 -> count.cat3Manning=value ?: 0
            4 -> count.cat4Manning=value ?: 0
            5 -> count.cat5Manning=value ?: 0
        }
    }

    /**
     * Pairs a stop index with an old and a new value, the same nullable pair that
     * CategoryLimits.exceeded compares.
     */
    class Update(
        val stopIndex: Int,
        val oldValue: Int?,
        val newValue: Int?
    )
}
