/*
 * Base for providers whose response is one editable text row. The working response is seeded from
 * the element's stored response text and written back to it by prepareSurveyElementResponse.
 * Typing replaces the response, and a non-empty text clears the coded answers; done or next on the
 * keyboard hides the keyboard and triggers the reaction. Subclasses change the keyboard, the
 * length limit, the enabled state or the view type through the protected hooks.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.List;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.text.SurveyKeyboard;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.UserInputViewHolder;

/**
 * A text field as the response section (view type 201): the working response is the text of the
 * field; the delete button empties it.
 */
public abstract class AbstractUserInputContentProvider extends AbstractSurveyElementContentProvider<String> {

	public AbstractUserInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	/**
	 * @return the input type of the text field
	 */
	protected int getInputType() {
		int keyboard = SurveyKeyboard.getKeyboard(data.getSurveyElement());
		// Uses the keyboard set for the element; SurveyKeyboard.NONE falls back to multi-line
		// plain text.
		return keyboard != SurveyKeyboard.NONE ? keyboard : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	}

	/**
	 * @return the maximal number of characters, negative for no limit
	 */
	protected int getMaxInputLength() {
		return -1;
	}

	protected boolean isTextInputEnabled() {
		return true;
	}

	@Override
	protected void initResponseSectionModel() {
		String text = data.getSurveyElementResponseText();
		// Null stored text becomes an empty string, so the working response starts as non-null
		// text.
		data.setResponse(text == null ? "" : text);
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 201;
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		UserInputViewHolder holder = (UserInputViewHolder) viewHolder;
		holder.setText(data.getResponse());
		holder.setMaxInputLength(getMaxInputLength());
		// The field is disabled when the subclass turns input off or the response section is
		// disabled.
		holder.setEnabled(isTextInputEnabled() && !disableResponseSection(), getInputType());
	}

	@Override
	protected void onDidBindViewInResponseSection(AbstractViewHolder viewHolder, int position, List<Object> payloads) {
		((UserInputViewHolder) viewHolder).setFocused(data.isFocused());
	}

	@Override
	protected void onResponseTextChanged(int position, TextView view, CharSequence text, int start, int lengthBefore, int lengthAfter) {
		data.setResponse(text.toString());
		// Empty text leaves the coded answers alone; only real input clears them and enables the
		// additional text input.
		if (text.length() > 0) {
			deselectCodedAnswers();
			setAddtionalTextInputEnabled(true);
		}
	}

	@Override
	protected boolean onResponseEditorAction(int position, TextView view, int actionId, KeyEvent event) {
		// Done and next both finish the input; any other action returns false, so the default
		// handling runs.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			hideKeyboard(view);
			triggerReaction();
			return true;
		}
		return false;
	}

	@Override
	protected void onResponseItemClicked(int position, View view) {
		if (view.getId() == R.id.input_delete_button) {
			// The delete button empties the response, redraws the row and asks for focus so that
			// typing can start again.
			data.setResponse("");
			notifyResponseItemChanged(0);
			notifyToGainFocus();
		}
	}

	@Override
	public boolean hasFocusableView() {
		// The provider offers a focusable view only while text input is enabled.
		return isTextInputEnabled();
	}

	@Override
	protected void resetChoiceForCoding(boolean codedAnswerSelected) {
		// Choosing a coded answer, or undoing one, empties the text and redraws the row.
		data.setResponse("");
		notifyResponseItemChanged(0);
	}

	@Override
	protected void prepareSurveyElementResponse() {
		data.getSurveyElement().getResponse().setResponseText(data.getResponse());
	}
}
