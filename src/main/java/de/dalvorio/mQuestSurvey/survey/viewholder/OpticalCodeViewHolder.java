/*
 * Adds a scan button with a localized label and a QR-scanner icon to the user-input row it
 * extends, and keeps that button's enabled state in step with the rest of the row.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

public class OpticalCodeViewHolder extends UserInputViewHolder {


    private final Button captureButton;

    public OpticalCodeViewHolder(View itemView,
                                 ViewHolderEventListener eventListener,
                                 SurveyAccess surveyAccess) {
        super(itemView, eventListener, surveyAccess);

        captureButton = (Button) itemView.findViewById(R.id.optical_code_capture_btn);
        captureButton.setText(I18NTexts.getI18NText("OPTICAL_CODE_START_SCAN"));
        captureButton.setOnClickListener(this);
        super.setupButtonWithTopIcon(captureButton, R.drawable.baseline_qr_code_scanner_36);
    }

    /**
     * Lets the parent handle its own views and flags first, then applies only the enabled flag to
     * the scan button.
     */
    @Override
    public void setEnabled(boolean enabled, int flags) {
        super.setEnabled(enabled, flags);
        captureButton.setEnabled(enabled);
    }

    /**
     * Returns null, so this row offers no view to take input focus.
     */
    @Override
    public View getFocusableView() {
        return null;
    }
}
