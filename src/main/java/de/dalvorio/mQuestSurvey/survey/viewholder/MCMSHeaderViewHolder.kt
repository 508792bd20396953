/*
 * Binds a header row with one toggle button, labelled from the I18N text table, and forwards its
 * clicks with the row's adapter position to the event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import android.widget.Button

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.R

class MCMSHeaderViewHolder(itemView: View, eventListener: ViewHolderEventListener) :
    AbstractViewHolder(itemView, eventListener), View.OnClickListener {
    init {
        val mcmsToggle = itemView.findViewById<Button>(R.id.mcms_toggle)
        mcmsToggle.text = I18NTexts.getI18NText("MCMS_TOGGLE_BUTTON_TITLE")
        mcmsToggle.setOnClickListener(this)
    }

    override fun setEnabled(enabled: Boolean) {
        // The button is looked up again on every call instead of being kept in a field.
        itemView.findViewById<Button>(R.id.mcms_toggle).isEnabled = enabled
    }

    override fun onClick(view: View?) {
        eventListener.onItemClicked(adapterPosition, view)
    }

}
