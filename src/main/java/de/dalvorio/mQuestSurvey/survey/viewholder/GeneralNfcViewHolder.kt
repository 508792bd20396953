/*
 * Binds an NFC item row: it looks up a scan button, a delete button and a last-scan text view,
 * gives both buttons a top icon, and forwards each click on either button to the shared event
 * listener along with the row's adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView

import de.dalvorio.mQuestSurvey.R

class GeneralNfcViewHolder(itemView: View, eventListener: ViewHolderEventListener) :
    AbstractViewHolder(itemView, eventListener), View.OnClickListener {

    val scanButton: Button
    val deleteButton: Button
    val lastScanTextView: TextView

    init {
        scanButton = itemView.findViewById(R.id.nfc_scan_button)
        // Both buttons use this holder as their click listener, so the event listener must tell
        // them apart by the view it is passed.
        scanButton.setOnClickListener(this)
        setupButtonWithTopIcon(
            scanButton,
            R.drawable.ic_baseline_nfc_36
        )
        deleteButton = itemView.findViewById(R.id.nfc_delete_button)
        deleteButton.setOnClickListener(this)
        setupButtonWithTopIcon(
            deleteButton,
            R.drawable.outline_delete_forever_36
        )

        lastScanTextView = itemView.findViewById(R.id.tv_nfc_last_scan)
    }

    override fun setEnabled(enabled: Boolean) {
        scanButton.isEnabled = enabled
        deleteButton.isEnabled = enabled
    }

    override fun onClick(view: View?) {
        eventListener.onItemClicked(adapterPosition, view)
    }

}
