/*
 * An activity that lists the survey's navigation items and jumps to the one the user picks.
 * onCreate inflates the layout into the base activity's stub. onStart rebuilds the list from
 * QuestioningController's navigation model, and onResume then scrolls to the item marked as the
 * user's current position. Picking an item, or the home menu entry for the model's root, finishes
 * this activity and asks the controller to navigate there.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.navigation

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

class NavigationSelect : AbstractAppCompatActivity(), NavigationSelectListAdapter.ItemSelectListener {

    companion object {
        const val MENU_HOME = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content layout is inflated into the stub once per created activity.
        val rootStub : ViewStub = findViewById(R.id.mq_root_stub)
        rootStub.layoutResource = R.layout.mq_survey_navigation_select
        rootStub.inflate()
    }

    override fun getFabDrawableId(): Int {
        return NO_FAB
    }

    override fun onStart() {
        super.onStart()
        // The list is rebuilt on every start, so returning to this activity shows the model's
        // current state.
        initUI()
    }

    override fun onResume() {
        super.onResume()
        val list = getList()
        // onResume follows onStart, so the adapter set by initList is already in place when cast
        // here.
        val adapter = list.adapter as NavigationSelectListAdapter
        // The list scrolls only if some item reports hereIam.
        adapter.userPosition()?.let { SurveyScroller.smoothScroll2Center(list, it) }
    }

    private fun getList() : RecyclerView {
        return findViewById<View>(R.id.mq_survey_navigation_select_recycler_view) as RecyclerView
    }

    private fun initUI() {
        setTitle(i18n("GENERIC_NAVIGATION"))
        initList()
    }

    private fun initList() {
        val navigationModel = QuestioningController.getInstance().navigationModel
        // A missing model yields an empty list.
        val items = navigationModel?.items ?: arrayOf()
        // The activity serves as context, resource source and selection listener.
        val adapter = NavigationSelectListAdapter(this, this, this, items.toList())
        getList().let { list ->
            ViewTools.setupDefaultRecyclerView(list, this)
            list.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun didSelectItem(item: NavigationItem) {
        // finish only schedules closing, so the navigateTo call below still runs.
        finish()
        QuestioningController.getInstance().navigateTo(item)
    }

    //region Menu handling

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item has an empty title, so only the home icon appears, always in the app bar.
        val showHome = menu?.add(Menu.NONE, MENU_HOME, Menu.NONE, "")
        showHome?.setIcon(R.drawable.ic_round_home_36)
        showHome?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_HOME -> {
                // The model is read before finishing; if there is none, the activity just closes
                // without navigating.
                val navigationModel = QuestioningController.getInstance().navigationModel
                finish()
                navigationModel?.let { QuestioningController.getInstance().navigateTo(it.root) }
            }
        }
        // The base class is called even for the handled home item, so its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }

    //endregion
}
