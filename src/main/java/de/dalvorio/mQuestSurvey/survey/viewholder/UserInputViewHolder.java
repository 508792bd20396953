/*
 * Binds one editable text row of the survey list: an edit text plus a delete button, both found by
 * id in the inflated row. The holder registers itself as the click, editor-action, text-change and
 * focus listener. It forwards each event with its adapter position to the shared
 * ViewHolderEventListener, which decides what the event means. Callers then configure the field
 * through setters for length limit, lines, paste, focus and enabled state.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;
import de.dalvorio.mQuestSurvey.ui.views.CXEditText;

public class UserInputViewHolder extends AbstractViewHolder implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener {
    protected CXEditText editText;
    protected ImageButton deleteButton;

    public UserInputViewHolder(@NonNull View v, @NonNull ViewHolderEventListener eventListener, @NonNull SurveyAccess surveyAccess) {
        super(v, eventListener);
        editText = (CXEditText) v.findViewById(R.id.input_edit_text);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen extract
        // editor, e.g. in landscape, and setImeOptions replaces any other IME options the field
        // had.
        if (surveyAccess.avoidExtractUIForEditText()) {
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        editText.setBackgroundTintList(UI.Companion.getIt().simpleColorStateListPrimary());
        deleteButton = (ImageButton) v.findViewById(R.id.input_delete_button);
        deleteButton.setOnClickListener(this);
        deleteButton.setBackground(null);
        StateListDrawable selector = UI.Companion.getIt().buttonSelector(v.getContext(), R.drawable.outline_backspace_32);
        deleteButton.setImageDrawable(selector);
    }

    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Unlike setEnabled(boolean), this also swaps the input type and row background. Disabling
     * sets TYPE_NULL, which overwrites the field's input type, so re-enabling needs the caller to
     * pass nativeUiType back in. The cursor then goes to the end of the existing text.
     */
    public void setEnabled(boolean enabled, int nativeUiType) {
        editText.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        editText.setFocusableInTouchMode(enabled);
        if (!enabled) {
            editText.setInputType(InputType.TYPE_NULL);
            itemView.setBackgroundResource(R.color.disabled_background);
        } else {
            editText.setInputType(nativeUiType);
            ViewTools.moveCursorToEnd(editText);
            itemView.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * A negative length removes every filter, while zero installs LengthFilter(0) and blocks all
     * typing; e.g. 10 caps input at 10 characters. Either branch replaces any filters set earlier.
     */
    public void setMaxInputLength(int maxLenght) {
        if(maxLenght<0) {
            editText.setFilters(new InputFilter[]{});
        }else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
        }
    }

    public void setTextViewEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /**
     * Passing true only shows the cursor and does not request focus; false hides it and drops
     * focus only if the field holds it.
     */
    public void setFocused(boolean focused) {
        if(editText.isCursorVisible()!=focused) {
            editText.setCursorVisible(focused);
        }

        if(!focused && editText.isFocused()) {
            editText.clearFocus();
        }
    }

    public void singleLineEnabled(boolean enabled) {
        editText.setSingleLine(enabled);
    }

    public void setNumberOfLines(int numberOfLines) {
        editText.setLines(numberOfLines);
        // Top-left gravity makes text begin at the top of the fixed-height multi-line box.
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    public void setPasteEnabled(boolean enabled) {
        editText.setPasteEnabled(enabled);
    }

    /**
     * setText fires the TextWatcher callbacks, so a programmatic update is also reported to the
     * listener through onTextChanged. For non-null text the cursor is placed after the last
     * character.
     */
    public void setText(@Nullable CharSequence text) {
        editText.setText(text);
        if(text!=null) {
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public View getFocusableView() {
        return editText;
    }

    /**
     * Only the delete button is registered with this handler, so v is that button.
     */
    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return eventListener.onEditorAction(getAdapterPosition(), v, actionId, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        eventListener.onTextChanged(getAdapterPosition(), editText, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        eventListener.onFocusChanged(getAdapterPosition(), v, hasFocus);
    }

}
