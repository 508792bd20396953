/*
 * Wraps one text input field and reports each text change and focus change to the event listener,
 * together with the holder's adapter position. The listener is the muteable proxy from the base
 * class, so muting events keeps programmatic text changes from being reported. setFocused and
 * setEnabled let the adapter control the cursor, focus and input from outside.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

/**
 * ViewHolder for text input field
 */
public class EditTextViewHolder extends AbstractViewHolder implements TextWatcher, View.OnFocusChangeListener {

    private EditText textInput;

    private View separator;


    public EditTextViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
        super(itemView, eventListener);
        textInput = itemView.findViewById(R.id.survey_element_user_input);
        textInput.addTextChangedListener(this);
        textInput.setOnFocusChangeListener(this);

        // The no-extract flag keeps the keyboard from opening its full-screen editing view, for
        // example in landscape.
        if (surveyAccess.avoidExtractUIForEditText()) {
            textInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        separator = itemView.findViewById(R.id.survey_element_user_input_separator);
    }

    @Override
    public void setEnabled(boolean enabled) {
        textInput.setEnabled(enabled);
        // Focusability is switched together with the enabled state, so a disabled field cannot
        // take focus by touch or keyboard.
        textInput.setFocusableInTouchMode(enabled);
        textInput.setFocusable(enabled);
    }

    public void setFocused(boolean focused) {
        // Cursor visibility is changed only when it differs from the requested state.
        if (textInput.isCursorVisible() != focused) {
            textInput.setCursorVisible(focused);
        }

        // Clearing focus triggers onFocusChange, so the listener also receives hasFocus false from
        // this path.
        if (!focused && textInput.isFocused()) {
            // if the item is not focused but the textInput has a focus, clear the focus
            textInput.clearFocus();
        }
    }

    public EditText getTextInput() {
        return textInput;
    }

    /**
     * Show or hide the section separator line
     *
     * @param visibility true if the section separator should be shown
     */
    public void setSeparatorVisibility(boolean visibility) {
        separator.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

        /*
         TextListener callbacks:
          */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        eventListener.onTextChanged(getAdapterPosition(), textInput, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // NOP
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        eventListener.onFocusChanged(getAdapterPosition(), v, hasFocus);
    }
}
