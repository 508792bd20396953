/*
 * Shows a scanned optical code in a read-only, multi-line text field placed between a scan button
 * and a delete button. Clicks on either button go to the event listener's onItemClicked with the
 * adapter position and the clicked view, so the listener tells the two buttons apart by the view
 * it receives.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class AztecScanViewHolder extends AbstractViewHolder implements View.OnClickListener {
    private Button scanButton;
    private TextView textView;
    private Button deleteButton;

    public AztecScanViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);

        scanButton = itemView.findViewById(R.id.optical_code_capture_btn);
        scanButton.setText(I18NTexts.getI18NText("OPTICAL_CODE_START_SCAN"));
        scanButton.setOnClickListener(this);

        textView = itemView.findViewById(R.id.input_edit_text);
        // Text starts at the top-left corner, so multi-line content reads from the top.
        textView.setGravity(Gravity.TOP|Gravity.LEFT);
        // read-only text field
        textView.setInputType(InputType.TYPE_NULL);
        // The field is disabled here and left out of setEnabled, so it never takes input; only the
        // two buttons follow the enabled state.
        textView.setEnabled(false);
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        textView.setSingleLine(false);

        deleteButton = itemView.findViewById(R.id.input_delete_button);
        deleteButton.setOnClickListener(this);
        deleteButton.setText(I18NTexts.getI18NText("DELETE_COMMAND_LABEL"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        scanButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    public void setText(String text){
        // A null text is ignored, so the field keeps whatever it showed before.
        if(text == null){
            return;
        }
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(this.getAdapterPosition(), v);
    }

    public void showDeleteButton(boolean show) {
        deleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getFocusableView() {
        return null;
    }
}
