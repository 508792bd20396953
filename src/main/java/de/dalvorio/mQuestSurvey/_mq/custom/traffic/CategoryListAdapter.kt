/*
 * Shows one row per counted stop in a RecyclerView for a single count category, with the stop
 * index, name, comment marker and out, in and manning values. CountController supplies the row
 * count, per-stop counts and the selected index. A tap selects a stop and rebinds the whole list
 * to move the highlight, while a long press also asks the ActionDelegate to show a context for
 * that row. category must be set before the first bind, and the scroll helpers do nothing until
 * setViewReference has been called with a live view.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.CountValues
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import java.lang.ref.WeakReference

class CategoryListAdapter(private val delegate: ActionDelegate, private val countControl: CountController) : androidx.recyclerview.widget.RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {

    /**
     * Implemented by the host; it receives the category index and the zero-based row position of a
     * long-pressed row.
     */
    interface ActionDelegate {
        fun showListItemContext(categoryIndex: Int, listIndex: Int)
    }

    /**
     * Binding before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var category: CountConfig.Category
    /**
     * Held weakly so the adapter does not keep the view alive; if the reference is unset or has
     * been cleared, the scroll methods return silently.
     */
    private var recyclerViewRef: WeakReference<androidx.recyclerview.widget.RecyclerView?>? = null

    /**
     * -1 means the attribute has not been resolved yet.
     */
    private var ripple_background_resource_cache = -1

    /**
     * The id is simply the row position, so it names a slot in the list, not a particular stop.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return countControl.numberOfListItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.mq_traffic_count_screen_2_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.applyColumnVisibility(category)

        // Row positions start at 0 but stop indices passed to the controller start at 1, so row 0
        // reads count 1. selectedListIdx, however, is compared below with the zero-based pos.
        val itemListIdx = pos + 1
        val item = countControl.getCount(itemListIdx)
        //display stop index and the stop name
        holder.itemTitle.text = item.stopIdx.toString() + "  " + (item.stopName ?: '-')

        // Created on each bind from the category's userIndex; it decides which stored values are
        // read for this category.
        val values = CountValues(category.userIndex)
        // A null value is shown as "-".
        holder.outValueView.text = print(values.getOut(item))
        holder.inValueView.text = print(values.getIn(item))
        holder.manningValueView.text = print(values.getManning(item))

        holder.itemView.setOnClickListener {
            //update the selected position and notify the data set has changed to update the list highlight if needed
            countControl.selectStop(itemListIdx, true)
            // The whole list is rebound because both the previously selected row and the new one
            // must be redrawn.
            notifyDataSetChanged()
        }
        holder.itemView.setOnLongClickListener {
            //update the selected position, notify the data set has changed and show the item context
            countControl.selectStop(itemListIdx, true)
            notifyDataSetChanged()

            // Passes the zero-based pos, not the one-based itemListIdx.
            delegate.showListItemContext(category.index, pos)
            // Returning true consumes the long press, so the plain click listener does not also
            // run.
            true
        }

        // A null or empty comment hides the indicator.
        holder.commentIndicator.visibility = if (TextUtils.isEmpty(item.comment)) View.GONE else View.VISIBLE

        if (pos == countControl.selectedListIdx) {
            holder.itemTitle.setTypeface(null, Typeface.BOLD)

            //set the background color for the selected list item
            holder.itemView.setBackgroundColor(Color.LTGRAY)
        } else {
            // Both branches set the typeface and background because holders are recycled; without
            // this, a reused row would keep the bold grey selected style.
            holder.itemTitle.setTypeface(null, Typeface.NORMAL)

            //set the default background for normal (not selected) list items
            holder.itemView.setBackgroundResource(getRippleBackground(holder.itemView.context))
        }
    }

    private fun print(value: Int?): CharSequence {
        return value?.toString() ?: "-"
    }

    fun setViewReference(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        recyclerViewRef = WeakReference(recyclerView)
    }

    fun scrollToSelectedPosition() {
        val recyclerViewRef = recyclerViewRef?.get()
        if (recyclerViewRef != null) {
            // Requires the RecyclerView to use a LinearLayoutManager.
            val layoutManager = recyclerViewRef.layoutManager as androidx.recyclerview.widget.LinearLayoutManager

            //get all entire visible views position
            val first = layoutManager.findFirstCompletelyVisibleItemPosition()
            val last = layoutManager.findLastCompletelyVisibleItemPosition()

            //calc the distance of the selected position to the visible area
            val selectedPosition = countControl.selectedListIdx
            // Example: with rows 10 to 18 fully visible, selecting 7 gives a distance of 3 and a
            // smooth centring scroll, while selecting 19 gives 1 and an instant jump.
            val distance: Int
            if (selectedPosition < first) {
                distance = first - selectedPosition
            } else if (selectedPosition > last) {
                distance = selectedPosition - last
            } else {
                //current position is already in the visible area => do nothing
                return
            }

            if (distance <= 2) {
                recyclerViewRef.scrollToPosition(selectedPosition)
            } else {
                SurveyScroller.smoothScroll2Center(recyclerViewRef, selectedPosition)
            }
        }
    }

    fun scrollToTop() {
        val recyclerViewRef = recyclerViewRef?.get()
        if (recyclerViewRef != null) {
            val layoutManager = recyclerViewRef.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            // When no row is fully visible, the position is -1, so this check fails and the list
            // smooth-scrolls to the top.
            if (firstVisible == 0) {
                //list is already at the top => scroll to the selected position
                scrollToSelectedPosition()
            } else {
                recyclerViewRef.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Resolves the theme's selectableItemBackground once and caches its resource id. The context
     * passed on the first call therefore decides the background for every later row.
     */
    fun getRippleBackground(context: Context) : Int {
        if (ripple_background_resource_cache == -1) {
            val typedValue = TypedValue()
            val theme = context.theme
            theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            ripple_background_resource_cache = typedValue.resourceId
        }
        return ripple_background_resource_cache
    }

    class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        val itemTitle: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_title)
        val commentIndicator: ImageView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_comment_indicator)
        val outValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_out)
        val inValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_in)
        val manningValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_manning)

        private val columnDivider1: View = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_divider_1)
        private val columnDivider2: View = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_divider_2)

        fun applyColumnVisibility(category: CountConfig.Category) {
            // Codes 1, 2 and 3 control the out, in and manning columns respectively.
            val canOut = category.canCount(1)
            val canIn = category.canCount(2)
            val canManning = category.canCount(3)

            outValueView.visibility = if (canOut) View.VISIBLE else View.GONE
            inValueView.visibility = if (canIn) View.VISIBLE else View.GONE
            manningValueView.visibility = if (canManning) View.VISIBLE else View.GONE

            // Divider 1 shows when out is visible next to another column, and divider 2 only when
            // in and manning are both visible. For example, with only out and manning, divider 1
            // shows and divider 2 is hidden.
            columnDivider1.visibility = if (canOut && canIn || canOut && canManning) View.VISIBLE else View.GONE
            columnDivider2.visibility = if (canIn && canManning) View.VISIBLE else View.GONE
        }
    }
}
