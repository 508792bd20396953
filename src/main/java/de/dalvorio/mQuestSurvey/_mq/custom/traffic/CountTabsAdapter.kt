/*
 * Shows one page per active count category inside a RecyclerView, each page holding up to three
 * count columns with headers, an inner list and three count buttons. setup must run before the
 * adapter is attached, because it fills the lateinit listAdapters and categories that the item
 * count and binding read. It builds one CategoryListAdapter for each entry of allCategories, keyed
 * by category index, while only activeCategories become pages. Binding is split into the payload
 * names "tab", "header", "list" and "buttons" so a caller can refresh parts of a page, and button
 * clicks and long clicks go to ActionDelegate.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController

class CountTabsAdapter(
    private val delegate: ActionDelegate, private val countControl: CountController, private val allCategories: Array<CountConfig.Category>
) : RecyclerView.Adapter<CountTabsAdapter.ViewHolder>() {

    /**
     * Receives count button presses; listAdapter is the category's inner list adapter, or null
     * when none was built for that category index, and tabsAdapter is this adapter instance.
     */
    interface ActionDelegate {
        fun incrementAction(countIndicator: Int, category: CountConfig.Category, listAdapter: CategoryListAdapter?, tabsAdapter: CountTabsAdapter)
        fun decrementAction(countIndicator: Int, category: CountConfig.Category, listAdapter: CategoryListAdapter?, tabsAdapter: CountTabsAdapter)
    }

    /**
     * Holds the views of one category page, looked up once when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val columnTitle1: TextView
        private val columnTitle2: TextView
        private val columnTitle3: TextView
        private val columnDivider1: View
        private val columnDivider2: View
        private val buttonDivider1: View
        private val buttonDivider2: View
        val list: RecyclerView
        val outButton: View
        val inButton: View
        val manningButton: View

        init {
            columnTitle1 = itemView.findViewById(R.id.mq_traffic_count_screen_column_title_1)
            columnTitle2 = itemView.findViewById(R.id.mq_traffic_count_screen_column_title_2)
            columnTitle3 = itemView.findViewById(R.id.mq_traffic_count_screen_column_title_3)
            columnDivider1 = itemView.findViewById(R.id.mq_traffic_count_screen_column_divider_1)
            columnDivider2 = itemView.findViewById(R.id.mq_traffic_count_screen_column_divider_2)
            buttonDivider1 = itemView.findViewById(R.id.mq_traffic_count_screen_button_divider_1)
            buttonDivider2 = itemView.findViewById(R.id.mq_traffic_count_screen_button_divider_2)
            list = itemView.findViewById(R.id.mq_traffic_count_screen_recycler_view)
            outButton = itemView.findViewById(R.id.mq_traffic_count_screen_out_button)
            inButton = itemView.findViewById(R.id.mq_traffic_count_screen_in_button)
            manningButton = itemView.findViewById(R.id.mq_traffic_count_screen_manning_button)
        }

        /**
         * Columns 1, 2 and 3 map to the out, in and manning buttons, and a disabled column hides
         * its title and button with GONE. Divider 1 shows when column 1 is visible together with
         * any other column, and divider 2 only when columns 2 and 3 are both on. With only columns
         * 1 and 3 enabled, divider 1 shows and divider 2 is gone, so exactly one divider separates
         * them.
         */
        fun applyColumnVisibility(category: CountConfig.Category) {
            val c1Enabled = category.canCount(1)
            val c2Enabled = category.canCount(2)
            val c3Enabled = category.canCount(3)
            val c1Visibility = if (c1Enabled) View.VISIBLE else View.GONE
            val c2Visibility = if (c2Enabled) View.VISIBLE else View.GONE
            val c3Visibility = if (c3Enabled) View.VISIBLE else View.GONE
            columnTitle1.visibility = c1Visibility
            columnTitle2.visibility = c2Visibility
            columnTitle3.visibility = c3Visibility
            outButton.visibility = c1Visibility
            inButton.visibility = c2Visibility
            manningButton.visibility = c3Visibility
            // && binds tighter than ||, so this reads (c1 and c2) or (c1 and c3).
            val d1Visible = c1Enabled && c2Enabled || c1Enabled && c3Enabled
            val d2Visible = c2Enabled && c3Enabled
            columnDivider1.visibility = if (d1Visible) View.VISIBLE else View.GONE
            columnDivider2.visibility = if (d2Visible) View.VISIBLE else View.GONE
            buttonDivider1.visibility = if (d1Visible) View.VISIBLE else View.GONE
            buttonDivider2.visibility = if (d2Visible) View.VISIBLE else View.GONE
        }

        fun applyHeaderTexts(
            columnTexts: CountConfig.Category.ColumnTexts, countControl: CountController, category: CountConfig.Category
        ) {
            // The sums are indexed from 0, so catItemCount[0] belongs to column 1.
            val catItemCount = countControl.getCountCategorySums(category.index)
            val showSum = CountConfig.instance().showColumnSums
            // With sums shown, a header "Out" with a sum of 5 becomes "Out" with "(5)" on a second
            // line.
            columnTitle1.text = if (showSum) "${columnTexts.column1Header}\n(${catItemCount[0]})" else columnTexts.column1Header
            columnTitle2.text = if (showSum) "${columnTexts.column2Header}\n(${catItemCount[1]})" else columnTexts.column2Header
            columnTitle3.text = if (showSum) "${columnTexts.column3Header}\n(${catItemCount[2]})" else columnTexts.column3Header
        }

        /**
         * Each button contains a TextView with the same id, so each label is looked up inside its
         * own button rather than in itemView.
         */
        fun applyButtonTexts(columnTexts: CountConfig.Category.ColumnTexts) {
            val outButtonText = outButton.findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
            outButtonText.text = columnTexts.button1Label
            val inButtonText = inButton.findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
            inButtonText.text = columnTexts.button2Label
            val manningButtonText = manningButton.findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
            manningButtonText.text = columnTexts.button3Label
        }
    }

    /**
     * Keyed by CountConfig.Category.index and covering all of allCategories, not only the active
     * ones.
     */
    lateinit var listAdapters: Map<Int, CategoryListAdapter>
    /**
     * The active categories in page order, so a position in this array is the adapter position.
     */
    lateinit var categories: Array<CountConfig.Category>

    /**
     * Calling this again replaces both the list adapters and the pages. The list adapters use the
     * CountController obtained from the given context, while the header sums read the
     * constructor's countControl.
     */
    fun setup(
        context: Context, listActionDelegate: CategoryListAdapter.ActionDelegate, activeCategories: Array<CountConfig.Category>
    ) {
        val countControl = CountController.getInstance(context)
        val listAdapters = hashMapOf<Int, CategoryListAdapter>()
        allCategories.forEach {
            val listAdapter = CategoryListAdapter(listActionDelegate, countControl!!)
            listAdapter.category = it
            listAdapters[it.index] = listAdapter
        }
        this.listAdapters = listAdapters
        this.categories = activeCategories
    }

    /**
     * Throws if setup has not run yet, because categories is lateinit.
     */
    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mq_traffic_count_screen_2, parent, false)
        val holder = ViewHolder(view!!)
        // The layout manager is set only here, once per holder, so rebinds only swap the inner
        // list's adapter.
        holder.list.layoutManager = LinearLayoutManager(parent.context, RecyclerView.VERTICAL, false)
        return holder
    }

    /**
     * Item ids are plain positions, so an id follows the slot, not the category shown in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passing every component name explicitly gives the same full rebind as an empty payload
        // list.
        onBindViewHolder(holder, position, arrayListOf("tab", "header", "list", "buttons"))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        val category = categories[position]
        // Null when this category index was not among allCategories in setup, and the list and
        // button steps then pass that null on.
        val categoryListAdapter = listAdapters[category.index]
        val categoryColor = CountConfig.instance().categoryColors.getSelectedCategoryColor(category.index)

        // An empty payload list means a full rebind of every component
        fun bindComponent(componentId: String) = payloads.isEmpty() || componentId in payloads

        if (bindComponent("tab")) {
            holder.itemView.setBackgroundColor(categoryColor)
            holder.applyColumnVisibility(category)
        }

        if (bindComponent("header")) {
            holder.applyHeaderTexts(category.columnTexts, countControl, category)
        }

        if (bindComponent("buttons")) {
            holder.applyButtonTexts(category.columnTexts)
            addCountButtonActions(holder.outButton, 1, category, categoryListAdapter)
            addCountButtonActions(holder.inButton, 2, category, categoryListAdapter)
            addCountButtonActions(holder.manningButton, 3, category, categoryListAdapter)
        }

        // The list adapter receives the inner RecyclerView before it scrolls to its selected
        // position and refreshes its rows.
        if (bindComponent("list")) {
            holder.list.adapter = categoryListAdapter
            categoryListAdapter?.setViewReference(holder.list)
            categoryListAdapter?.scrollToSelectedPosition()
            categoryListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A click increments and a long click decrements the column given by countIndicator, and
     * returning true consumes the long click so no click follows it. The listeners are replaced on
     * each "buttons" bind, so they hold the category and list adapter bound at that time.
     */
    private fun addCountButtonActions(
        countButton: View, countIndicator: Int, category: CountConfig.Category, listAdapter: CategoryListAdapter?
    ) {
        countButton.setOnClickListener { delegate.incrementAction(countIndicator, category, listAdapter, this) }
        countButton.setOnLongClickListener {
            delegate.decrementAction(countIndicator, category, listAdapter, this)
            true
        }
    }
}
