/*
 * A RecyclerView adapter that shows a flat list of navigation items as an indented outline. Each
 * row's indent grows with the item's level, and its icon depends on the item type. A marker shows
 * whether the item is the user's current position or a recent visit, and an attachment indicator
 * appears for the attachment child type. Row clicks go to a weakly held listener. userPosition
 * lets the hosting activity find the current item to scroll to.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.tools.Resources
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen
import java.lang.ref.WeakReference

class NavigationSelectListAdapter(
    context: Context,
    resources: Resources,
    listener: ItemSelectListener,
    private val navigationModel: List<NavigationItem>,
    private val overview_icon : Drawable? = resources.drawable(R.drawable.ic_outline_folder_24),
    private val branch_icon : Drawable? = resources.drawable(R.drawable.ic_outline_topic_24),
    private val user_icon : Drawable? = resources.drawable(R.drawable.ic_outline_person_pin_circle_24),
    private val trail_icon : Drawable? = resources.drawable(R.drawable.ic_outline_footprint_24),
    private val level_intent: Int = Screen.dpToPixel(12.0f, context).toInt()
): RecyclerView.Adapter<NavigationSelectListAdapter.ViewHolder>() {

    interface ItemSelectListener {
        fun didSelectItem(item: NavigationItem) : Unit
    }

    /**
     * Looks up each row's views once at inflation, so binding reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indent : View = itemView.findViewById(R.id.mq_survey_navigation_select_item_indent)
        val icon : ImageView = itemView.findViewById(R.id.mq_survey_navigation_select_item_type)
        val label : TextView = itemView.findViewById(R.id.mq_survey_navigation_select_item_label)
        val user : ImageView = itemView.findViewById(R.id.mq_survey_navigation_select_item_user)
        val attachment : ImageView = itemView.findViewById(R.id.mq_survey_navigation_select_item_attachment)
    }

    //region data store access

    override fun getItemCount(): Int {
        return navigationModel.size
    }

    //endregion

    override fun getItemId(position: Int): Long {
        // The id is simply the item's index in the list.
        return position.toLong()
    }

    private val inflater: LayoutInflater
    /**
     * Weak, so the adapter does not keep the listening activity alive.
     */
    private val listener : WeakReference<ItemSelectListener>
    init {
        this.inflater = LayoutInflater.from(context)
        this.listener =  WeakReference(listener)
    }

    //region view creation

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself.
        val inflate : View = inflater.inflate(R.layout.mq_survey_navigation_select_list_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = navigationModel[position]
        // At a density of 2, 12 dp is 24 px, so an item at level 3 gets a 72 px indent.
        holder.indent.layoutParams.width = item.level * level_intent
        // Both child types share the branch icon; overview and any other type show the folder
        // icon.
        holder.icon.setImageDrawable(when(item.type) {
            NavigationItemType.NAVIGATION_CHILD -> branch_icon
            NavigationItemType.NAVIGATION_CHILD_WITH_ATTACHMENT -> branch_icon
            NavigationItemType.NAVIGATION_OVERVIEW -> overview_icon
            else -> overview_icon
        })
        holder.label.text = item.name
        // The marker is visible for either state; when an item is both current and recently
        // visited, the user icon takes precedence over the trail icon.
        holder.user.visibility = if (item.hereIam() || item.isRecentVisit()) View.VISIBLE else View.GONE
        holder.user.setImageDrawable(if (item.hereIam()) user_icon else if (item.isRecentVisit()) trail_icon else null)
        holder.attachment.visibility = if (item.type == NavigationItemType.NAVIGATION_CHILD_WITH_ATTACHMENT) View.VISIBLE else View.GONE


        holder.itemView.setOnClickListener{
            // The item is looked up by the position captured when this row was bound.
            listener.get()?.didSelectItem(navigationModel[position])
        }
    }

    /**
     * Returns the index of the first item whose hereIam is true, or null when there is none; e.g.
     * for flags [false, true, true] it returns 1.
     */
    fun userPosition() : Int? {
        fun predicate(_item : NavigationItem) : Boolean {
            return _item.hereIam()
        }
        val position = navigationModel.indexOfFirst { predicate(it) }
        return if (position != -1) { position } else { null }
    }

    //endregion
}
