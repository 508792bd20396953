/*
 * Lets DiffUtil compute tab changes between two category arrays, matching tabs by userIndex.
 * Contents count as equal whenever the items match, so only inserts, removals and moves are
 * reported, never content changes.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import androidx.recyclerview.widget.DiffUtil

import de.dalvorio.mQuestSurvey.traffic.CountConfig

class TabsDiffUtilCallback(
    private val oldCategories: Array<CountConfig.Category>, private var newCategories: Array<CountConfig.Category>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldCategories.size

    override fun getNewListSize(): Int = newCategories.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Out-of-range positions compare as different instead of throwing.
        return oldItemPosition < oldCategories.size && newItemPosition < newCategories.size && oldCategories[oldItemPosition].userIndex == newCategories[newItemPosition].userIndex
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }
}
