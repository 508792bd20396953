/*
 * Shows a traffic count as tabs, one ViewPager2 page per selected count category, with tab titles
 * kept in step by a TabLayoutMediator. CountConfig supplies the categories, colors and limits, and
 * CountController supplies the category selection and the selected list row. Each page's list
 * calls back into the activity for increments, decrements and row context actions. Count changes
 * run through IncrementCommand, whose callback returns to the UI thread to validate, then refresh
 * rows and column-sum headers. Returning from category selection with result code 524 rebuilds the
 * pages and tab titles from the new selection.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewStub

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey._mq.ui.generic.GenericChoiceItemsDialog
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.CountConfig.Category
import de.dalvorio.mQuestSurvey.traffic.CountValidation
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountCategorySelectActivity
import de.dalvorio.mQuestSurvey.traffic.ui.commands.IncrementCommand
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

/**
 * Acts as the delegate for both the page adapter and each category list, as the listener for the
 * row context dialog and as the tab selection listener, so all user actions end up in this class.
 */
class CountTabsActivity() : AbstractAppCompatActivity(),
    CountTabsAdapter.ActionDelegate,
    CategoryListAdapter.ActionDelegate,
    GenericChoiceItemsDialog.ChoiceItemsDialogSelectListener,
    TabLayout.OnTabSelectedListener
{
    // The stub must be inflated before the tab and pager views can be found, and colors and limits
    // must be initialized from the questionnaire before categories are read. The adapter gets all
    // categories, while setup receives only the selected ones that become pages.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        title = i18n("COUNT_MODULE_LABEL")

        val stub: ViewStub = findViewById(R.id.mq_root_stub)
        stub.layoutResource = R.layout.mq_traffic_count_tabs
        stub.inflate()

        val questionnaire = QuestioningController.getInstance().questionnaire
        CountConfig.instance().initializeCategoryColors(questionnaire)
        CountConfig.instance().initializeCategoryLimits(questionnaire)

        val context = this
        val countingController = CountController.getInstance(context)
        val selectedCountCategory = countingController.categorySelection
        val categories = CountConfig.instance().getCategories(true)
        val selectedCategories = CountConfig.instance().getSelectedCategories(true, selectedCountCategory)

        val tabs = findViewById<TabLayout>(R.id.count_tabs)
        val mQuestIdentifierCountingTabs = findViewById<ViewPager2>(R.id.count_tabs_viewpager)
        val tabsAdapter = CountTabsAdapter(
            delegate = this,
            countControl = countingController,
            allCategories = categories
        )
        tabsAdapter.setHasStableIds(true)
        tabsAdapter.setup(context, this, selectedCategories)
        mQuestIdentifierCountingTabs.adapter = tabsAdapter
        tabs.addOnTabSelectedListener(this)

        setupTabMediator(tabs, mQuestIdentifierCountingTabs, selectedCategories)
    }

    // Holds the current mediator so it can be detached before a new one is attached.
    private var tabMediator: TabLayoutMediator? = null

    // Detaching first keeps two mediators from driving the same pager. Titles are read from the
    // captured array, and a position past its end gets "?": with 3 categories, position 3 shows
    // "?".
    private fun setupTabMediator(tabs : TabLayout, viewpager : ViewPager2, categories: Array<Category>)
    {
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(tabs, viewpager) { tab, position ->
            tab.text = if (position < categories.size) categories[position].name else "?"
        }
        tabMediator?.attach()
    }

    // Reuses the existing adapter instead of creating a new one, then rebuilds the mediator,
    // because the old mediator's title lambda still holds the previous category array.
    private fun updateTabs(categories: Array<Category>)
    {
        val mQuestIdentifierCountingTabs = findViewById<ViewPager2>(R.id.count_tabs_viewpager)
        val tabsAdapter = (mQuestIdentifierCountingTabs.adapter as CountTabsAdapter)
        tabsAdapter.categories = categories
        tabsAdapter.notifyDataSetChanged()
        //now update tab headings
        val tabs = findViewById<TabLayout>(R.id.count_tabs)
        setupTabMediator(tabs, mQuestIdentifierCountingTabs, categories)
    }

    override fun getFabDrawableId(): Int
    {
        return NO_FAB
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Only result code 524 reloads the tabs, and the request code is not checked. Any other
        // result goes straight to the superclass.
        if (524 == resultCode)
        {
            //reload tabs
            val countingController = CountController.getInstance(this)
            val selectedCountCategory = countingController.categorySelection
            val selectedCategories = CountConfig.instance().getSelectedCategories(true, selectedCountCategory)
            updateTabs(selectedCategories)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed()
    {
        super.onBackPressed()
        exitCounting()
    }

    // Each add is guarded against a null menu, and item is reset to null between entries so a null
    // menu skips every setter. The running i gives the four entries order 0 to 3. The edit entry
    // has an empty title and shows only its icon.
    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean
    {
        var item: android.view.MenuItem? = null
        var i = 0
        if (null != menu)
        {
            item = menu.add(Menu.NONE, MENU_OPEN_SURVEY, i++, i18n("BACK_TO_QNING_LABEL"));
        }
        item?.setIcon(R.drawable.ic_baseline_question_answer_36)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item = null
        if (null != menu)
        {
            item = menu.add(Menu.NONE, MENU_EDIT_COUNTING, i++, "");
        }
        item?.setIcon(R.drawable.ic_baseline_edit_36)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = null
        if (null != menu)
        {
            item = menu.add(Menu.NONE, MENU_SELECT_CATEGORY, i++, i18n("TRAFFIC_COUNT_CATEGORY_SELECT"));
        }
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = null
        if (null != menu)
        {
            item = menu.add(Menu.NONE, MENU_END_RIDE, i++, i18n("FINISH_RIDE_TITLE"));
        }
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu)
    }

    // Every branch still falls through to the superclass. Category selection starts
    // CountCategorySelectActivity with request code 99, and its result comes back through
    // onActivityResult.
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean
    {
        with(item)
        {
            when (item.itemId)
            {
                MENU_OPEN_SURVEY -> exitCounting()
                MENU_EDIT_COUNTING -> editCount()
                MENU_END_RIDE -> CountActions.endRide(this@CountTabsActivity)
                MENU_SELECT_CATEGORY ->
                {
                    val intent = Intent(this@CountTabsActivity, CountCategorySelectActivity::class.java)
                    intent.putExtra("cntCatExtraIntent", 202)
                    intent.putExtra("taskId", QuestioningController.getInstance().taskId)
                    intent.putExtra("new-module", true)
                    startActivityForResult(intent, 99)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // The controller's list index is zero-based, but the command gets it plus one: a selected row
    // 0 is passed as 1.
    override fun incrementAction(
        countIndicator: Int,
        category: Category,
        listAdapter: CategoryListAdapter?,
        tabsAdapter: CountTabsAdapter)
    {
        val context = this
        val countingController = CountController.getInstance(context)
        val selectedListIndex = countingController.selectedListIdx + 1

        IncrementCommand(context, +1, category.userIndex, selectedListIndex, countIndicator, { command ->

            (context as Activity).runOnUiThread {
                // Limit validation runs before value validation, both after the command has
                // applied the change.
                CountValidation.validateLimitsOnIncrement(countIndicator, category, command, countingController, context)
                CountValidation.validateCountValueIncrement(countIndicator, command, countingController, context)

                listAdapter?.scrollToSelectedPosition()

                // When the new value is 1 and stockUpSkippedStops is set, the whole list is
                // rebound. Otherwise only the selected row is refreshed.
                if (command?.newValue!! == 1 && CountConfig.instance().stockUpSkippedStops)
                {
                    listAdapter?.notifyDataSetChanged()
                }
                else
                {
                    listAdapter?.notifyItemChanged(countingController.selectedListIdx)
                }

                // Column sums live in the page header, so the header is refreshed only when sums
                // are shown.
                if (CountConfig.instance().showColumnSums)
                {
                    reloadListHeader()
                }
            }

        }).startCommand()
    }

    // Decrementing is ignored unless long-press decrement is enabled. Unlike increment, the
    // callback runs no validation and only refreshes the selected row and the header.
    override fun decrementAction(
        countIndicator: Int,
        category: Category,
        listAdapter: CategoryListAdapter?,
        tabsAdapter: CountTabsAdapter)
    {
        if (! CountConfig.instance().longPressToDecrement)
        {
            return
        }

        val countingController = CountController.getInstance(this)
        // As with increment, the zero-based list index is passed plus one.
        val selectedListIndex = countingController.selectedListIdx + 1
        val context = this
        IncrementCommand(context, -1, category.userIndex, selectedListIndex, countIndicator) {
            (context as Activity).runOnUiThread {
                listAdapter?.scrollToSelectedPosition()
                listAdapter?.notifyItemChanged(countingController.selectedListIdx, null)

                if (CountConfig.instance().showColumnSums)
                {
                    reloadListHeader()
                }
            }
        }.startCommand()
    }

    // Offers edit, reset and comment for the selected row. The chosen id comes back through
    // didSelectDialogChoiceItem, and the index arguments are not passed on.
    override fun showListItemContext(categoryIndex: Int, listIndex: Int)
    {
        val editItem = GenericChoiceItemsDialog.ChoiceItem(CONTEXT_MENU_EDIT_COUNT, i18n("TRAFFIC_2_ACTION_EDIT_ROW"))
        val resetItem = GenericChoiceItemsDialog.ChoiceItem(CONTEXT_MENU_RESET_COUNT, i18n("TRAFFIC_2_ACTION_NULL_ROW"))
        val commentItem = GenericChoiceItemsDialog.ChoiceItem(CONTEXT_MENU_ADD_COMMENT, i18n("TRAFFIC_2_ACTION_COMMENT"))

        val args = Bundle()
        args.putLong("context", 42L)
        args.putParcelableArray("items", arrayOf(editItem, resetItem, commentItem))

        val dlg = GenericChoiceItemsDialog()
        dlg.setArguments(args)
        dlg.show(supportFragmentManager, "count-context-menu")
    }

    // The choice ids are the Long constants set on the dialog items. Reset and comment act on the
    // controller's selected row, not on the indices given to showListItemContext.
    override fun didSelectDialogChoiceItem(choice: Long, contextId: Long)
    {
        if (choice == CONTEXT_MENU_EDIT_COUNT)
        {
            editCount()
        }
        else if (choice == CONTEXT_MENU_RESET_COUNT)
        {
            val countingTabs = this.findViewById<TabLayout>(R.id.count_tabs)
            val controller = CountController.getInstance(this)
            val idx = controller.selectedListIdx
            // The controller takes the row plus one, while the list adapter is refreshed at the
            // zero-based index. Headers of all pages are reloaded after a reset.
            controller.resetCountValues(idx + 1)
            reloadListRow(countingTabs.selectedTabPosition, idx)
            reloadListHeaders()
        }
        else if (choice == CONTEXT_MENU_ADD_COMMENT)
        {
            val listIdx = CountController.getInstance(this).selectedListIdx

            CountActions.addComment(this, listIdx)
            {
                reloadSelectedRow()
            }
        }
    }

    // The category comes from the adapter's page list at the selected tab position, and the
    // callback refreshes that row and the current header after the correction.
    private fun editCount()
    {
        val countingTabs = this.findViewById<TabLayout>(R.id.count_tabs)
        val category = (getTabAdapter()).categories[countingTabs.selectedTabPosition]
        val listIdx = CountController.getInstance(this).selectedListIdx

        CountActions.correctCount(this, category, listIdx, true)
        {
            reloadListRow(countingTabs.selectedTabPosition, listIdx)
            reloadListHeader()
        }
    }

    // Advances the controller to the next list item before closing, so the next count starts on
    // the following row.
    private fun exitCounting()
    {
        CountController.getInstance(this).selectNextListItem(this)
        finish()
    }

    // The background color is looked up by category.index, and list adapters are keyed by
    // category.index as well, not by tab position.
    override fun onTabSelected(tab: TabLayout.Tab?)
    {
        tab ?: return
        val tabAdapter = getTabAdapter()
        val category = (tabAdapter).categories[tab.position]
        val selectedColor = CountConfig.instance().categoryColors.getSelectedCategoryColor(category.index)
        tab.view.setBackgroundColor(selectedColor)

        // this is needed to rebind the list and set proper background colors
        (tabAdapter.listAdapters[category.index] as CategoryListAdapter?)?.notifyDataSetChanged()
        (tabAdapter.listAdapters[category.index] as CategoryListAdapter?)?.scrollToSelectedPosition()
    }

    // Clears the highlight set in onTabSelected by setting the background to a fixed value of
    // 4095.
    override fun onTabUnselected(tab: TabLayout.Tab?)
    {
        tab?.view?.let {
            it.setBackgroundColor(4095)
        }
    }

    // Tapping the active tab again scrolls its list back to the top.
    override fun onTabReselected(tab: TabLayout.Tab?)
    {
        tab ?: return
        val tabAdapter = getTabAdapter()
        val category = (tabAdapter).categories[tab.position]
        (tabAdapter.listAdapters[category.index] as CategoryListAdapter?)?.scrollToTop()
    }

    // The tab index picks the category, whose index keys the list adapter. If no adapter is stored
    // for it, the cast yields null and nothing is refreshed.
    private fun reloadListRow(tabIndex: Int, rowIndex: Int)
    {
        val tabsAdapter = getTabAdapter()
        val category = tabsAdapter.categories[tabIndex]
        val lstAdapter = tabsAdapter.listAdapters[category.index] as CategoryListAdapter?
        lstAdapter?.notifyItemChanged(rowIndex)
    }

    // Refreshes the controller's selected row on the currently visible tab.
    private fun reloadSelectedRow()
    {
        val countingTabs = this.findViewById<TabLayout>(R.id.count_tabs)
        val controller = CountController.getInstance(this)
        val idx = controller.selectedListIdx
        reloadListRow(countingTabs.selectedTabPosition, idx)
    }

    // Passes the payload "header" for the visible page, so the page adapter receives a partial
    // update rather than a full rebind.
    private fun reloadListHeader()
    {
        val tabs = this.findViewById<TabLayout>(R.id.count_tabs)
        (getTabAdapter()).notifyItemChanged(tabs.selectedTabPosition, "header")
    }

    // Sends the same header payload to every page, since a reset can change sums shown on more
    // than one tab.
    private fun reloadListHeaders()
    {
        val tabsAdapter = getTabAdapter()
        val cnt = tabsAdapter.itemCount

        for (i in 0 until cnt)
        {
            val category = tabsAdapter.categories[i]
            (getTabAdapter()).notifyItemChanged(i, "header")
        }
    }

    // Looks up the adapter through the pager each time. It relies on onCreate having set a
    // CountTabsAdapter.
    private fun getTabAdapter() : CountTabsAdapter
    {
        val mQuestIdentifierCountingTabs = findViewById<ViewPager2>(R.id.count_tabs_viewpager)
        return (mQuestIdentifierCountingTabs.adapter as CountTabsAdapter)
    }


    // Menu ids 101 to 104 are Ints for the options menu. Context ids 201 to 203 are Longs to match
    // the dialog's choice ids.
    companion object
    {
        private const val MENU_OPEN_SURVEY = 101
        private const val MENU_EDIT_COUNTING = 102
        private const val MENU_END_RIDE = 103
        private const val MENU_SELECT_CATEGORY = 104
        private const val CONTEXT_MENU_EDIT_COUNT = 201L
        private const val CONTEXT_MENU_RESET_COUNT = 202L
        private const val CONTEXT_MENU_ADD_COMMENT = 203L

    }

}
