/*
 * Turns one survey element into a block of consecutive list rows, binds those rows and passes row
 * events between the survey list and the subclass hooks. Row positions are worked out again on
 * every call from the element's current text, messages and coded answers and from the subclass's
 * response row count, so counts and view types always follow the element's present state. Events
 * come in with positions inside this provider and are shifted by the response section start before
 * they reach the response hooks. Going the other way, the notify helpers shift response positions
 * back and broadcast them through DataUpdateNotification, tagged with contentProviderIndex.
 * initialize must run before any rows exist, because getItemCount reports zero until then.
 */
package de.dalvorio.mQuestSurvey.survey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.DataUpdateNotification;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.CodedAnswerViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.EditTextViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementTextViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementValidationViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.Device;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

/**
 * Supplies the rows of one survey element to the survey list. The rows are, in this order: the
 * element text, the validation message (within a composite), the response section of the
 * subclass, the coded answers, the additional text input and a separator (within a composite).
 * Events of the rows arrive here with the position inside this provider and are handed to the
 * response hooks of the subclass with the position inside the response section.
 *
 * @param <T> the type of the working response kept in {@link #data}
 */
public abstract class AbstractSurveyElementContentProvider<T> {

	/** View types of the rows every provider has. */
	public static final int VIEW_TYPE_TEXT = 101;
	/**
	 * bindViewHolder treats any view type that is not one of these constants as a response row, so
	 * the types a subclass returns from getResponseViewType must differ from them.
	 */
	public static final int VIEW_TYPE_HTML_TEXT = 102;
	public static final int VIEW_TYPE_CODED_ANSWER = 103;
	public static final int VIEW_TYPE_VALIDATION = 104;
	public static final int VIEW_TYPE_ADDITIONAL_TEXT = 107;
	public static final int VIEW_TYPE_SEPARATOR = 9001;

	/**
	 * The same data object stays in place when setSurveyElementModel swaps the element, so the
	 * working response survives the swap.
	 */
	protected SurveyElementData<T> data;
	/**
	 * Null until setContext runs. While it is null, the notification, permission, toast, wait
	 * screen and command helpers do nothing or return false.
	 */
	protected AbstractQuestionTypeActivity activity;
	/**
	 * Inside a composite the provider adds a validation row and a trailing separator, and
	 * triggerReaction broadcasts to the composite instead of running the command itself.
	 */
	protected boolean isPartOfComposite = false;
	/**
	 * Sent with every broadcast and with permission and activity-result requests, so the replies
	 * can be matched to this provider.
	 */
	protected int contentProviderIndex = 0;

	/**
	 * While true, triggerReaction returns at once, and disableResponseSection keeps this provider
	 * editable even when the activity has a composite reaction pending.
	 */
	private boolean pendingCompositeReactionTrigger = false;
	/**
	 * False while a coded answer is selected. initialize, onCodedAnswerClicked and
	 * setAddtionalTextInputEnabled set it.
	 */
	private boolean additionalTextInputEnabled = true;
	/**
	 * Until this is set, getItemCount returns 0, so the list shows no rows before the subclass has
	 * built its model.
	 */
	private boolean initialized = false;

	/**
	 * The provider has no rows until setContext and initialize have run.
	 */
	public AbstractSurveyElementContentProvider(ISurveyElement surveyElement) {
		this.data = new SurveyElementData<>(surveyElement);
	}

	// region set-up

	public void setContext(AbstractQuestionTypeActivity activity) {
		this.activity = activity;
	}

	public Activity getContext() {
		return activity;
	}

	public void setPartOfComposite(boolean partOfComposite) {
		this.isPartOfComposite = partOfComposite;
	}

	public int getContentProviderIndex() {
		return contentProviderIndex;
	}

	public void setContentProviderIndex(int contentProviderIndex) {
		this.contentProviderIndex = contentProviderIndex;
	}

	public SurveyElementData<T> getData() {
		return data;
	}

	public ISurveyElement getSurveyElementModel() {
		return data.getSurveyElement();
	}

	/**
	 * Only the element is swapped. The response section model stays as it was built from the old
	 * element until initialize runs again.
	 */
	public void setSurveyElementModel(ISurveyElement surveyElement) {
		data.setSurveyElement(surveyElement);
	}

	/**
	 * (Re)builds the model of the response section from the survey element.
	 */
	public void initialize() {
		// The enabled state is taken from the element at this moment. For example, an element
		// restored with a coded answer selected starts with its text input disabled.
		additionalTextInputEnabled = !data.isCodedAnswerSelected();
		initResponseSectionModel();
		// Set only after the subclass model exists, so getItemCount never asks the subclass for a
		// count before its model is built.
		initialized = true;
	}

	/**
	 * Called once the adapter holds all providers of the screen.
	 */
	public void didInitializeContentProvider() {
		// NOP, hook for subclasses
	}

	// endregion

	// region hooks of the subclasses

	protected abstract void initResponseSectionModel();

	/**
	 * Response positions passed to getResponseViewType and bindViewInResponseSectionAt run from 0
	 * to this count minus 1.
	 */
	protected abstract int getResponseSectionViewCount();

	protected abstract int getResponseViewType(int position);

	protected abstract void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder);

	/**
	 * prepareResponse calls this only when no coded answer is selected.
	 */
	protected abstract void prepareSurveyElementResponse();

	/**
	 * onCodedAnswerClicked calls this with true when the user selects a coded answer.
	 */
	protected abstract void resetChoiceForCoding(boolean codedAnswerSelected);

	/**
	 * Runs right after bindViewInResponseSectionAt, with the same response position and the
	 * adapter's payloads.
	 */
	protected void onDidBindViewInResponseSection(AbstractViewHolder viewHolder, int position, List<Object> payloads) {
		// NOP
	}

	/**
	 * Writes the selected coded answers as the response of the element.
	 */
	protected void prepareSurveyElementCodedAnswerResponse() {
		// Nothing is written when the element has no response or is not a question.
		ISurveyElementResponse response = data.getSurveyElement().getResponse();
		IBChoiceAnswer[] codedAnswers = getCodedAnswers();
		if (response != null && codedAnswers != null) {
			response.setSelectedChoices(codedAnswers);
		}
	}

	/**
	 * When the response section has no rows, nothing is sent, because notifyRange drops empty
	 * ranges.
	 */
	protected void invalidateResponseSection() {
		notifyResponseItemRangeChanged(0, getResponseSectionViewCount());
	}

	/**
	 * The response hooks below do nothing by default. Their positions count from the first
	 * response row.
	 */
	protected void onResponseItemClicked(int position, View view) {
	}

	protected boolean onResponseItemLongClicked(int position, View view) {
		return false;
	}

	protected void onResponseTextChanged(int position, TextView view, CharSequence text, int start, int lengthBefore, int lengthAfter) {
	}

	protected boolean onResponseEditorAction(int position, TextView view, int actionId, KeyEvent event) {
		return false;
	}

	protected void onResponseProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
	}

	protected void onResponseStopTrackingTouch(int position, SeekBar seekBar) {
	}

	protected void onResponseDateChanged(int position, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
	}

	protected void onResponseTimeChanged(int position, TimePicker timePicker, int hourOfDay, int minute) {
	}

	protected void onResponseNoteBitmapAdded(int position, NoteView noteView, Bitmap bitmap) {
	}

	public void onNoteBitmapChanged(int position, NoteView noteView) {
	}

	protected void onResponseImapAreaClicked(int position, ImapView imapView, Integer id, ImapView.Area area) {
	}

	protected void onResponseDropInGrid(int position, DragDropView targetView, String hostId, Point coordinates) {
	}

	protected void onResponseDropInDock(int position, DragDropView targetView, String hostId) {
	}

	public void onResponsePolygonAdded(int position, HeatMapView view, HeatMapView.NormalizedPolygon polygon) {
	}

	// endregion

	// region rows

	private boolean hasTextRow() {
		// A null or empty text gives no text row, and every later row moves up by one.
		String text = data.getSurveyElement().getText();
		return text != null && text.length() > 0;
	}

	/**
	 * Outside a composite, messages never get a row of their own.
	 */
	private boolean hasValidationRow() {
		Vector messages = data.getSurveyElement().getMessages();
		return isPartOfComposite && messages != null && !messages.isEmpty();
	}

	/**
	 * Returns null for any element that is not a question, and the callers treat null as having no
	 * coded answers.
	 */
	private IBChoiceAnswer[] getCodedAnswers() {
		if (data.getSurveyElement() instanceof IQuestion) {
			return ((IQuestion) data.getSurveyElement()).getCodedAnswers();
		}
		return null;
	}

	private int getCodedAnswerCount() {
		IBChoiceAnswer[] codedAnswers = getCodedAnswers();
		return codedAnswers == null ? 0 : codedAnswers.length;
	}

	private boolean hasAdditionalTextRow() {
		// The additional text row exists only for questions that allow an added choice.
		return data.getSurveyElement() instanceof IQuestion
				&& ((IQuestion) data.getSurveyElement()).isAddchoiceallowed();
	}

	/**
	 * Example: a text row, a composite with messages, 3 response rows, 2 coded answers and an
	 * added choice give response start 2, coded start 5, coded rows 5 and 6, text input at 7,
	 * separator at 8, and 9 rows in all.
	 */
	private int getResponseSectionStart() {
		return (hasTextRow() ? 1 : 0) + (hasValidationRow() ? 1 : 0);
	}

	private int getCodedAnswerSectionStart() {
		return getResponseSectionStart() + getResponseSectionViewCount();
	}

	private int getAdditionalTextRowPosition() {
		// Returns -1 when there is no such row. Positions start at 0, so -1 never matches a real
		// row.
		return hasAdditionalTextRow() ? getCodedAnswerSectionStart() + getCodedAnswerCount() : -1;
	}

	/**
	 * @return the number of rows of this provider
	 */
	public int getItemCount() {
		if (!initialized) {
			return 0;
		}
		// The trailing separator is counted only inside a composite. Outside one, the last row is
		// the additional text input or the last coded answer.
		return getCodedAnswerSectionStart() + getCodedAnswerCount()
				+ (hasAdditionalTextRow() ? 1 : 0) + (isPartOfComposite ? 1 : 0);
	}

	public int getItemViewType(int position) {
		if (hasTextRow() && position == 0) {
			return MQuestAppSummary.isAndroid3HoneycombDevice() ? VIEW_TYPE_TEXT : VIEW_TYPE_HTML_TEXT;
		}
		// The validation row sits just before the response section: position 1 when there is a
		// text row, position 0 when there is none.
		if (hasValidationRow() && position == getResponseSectionStart() - 1) {
			return VIEW_TYPE_VALIDATION;
		}
		int responseStart = getResponseSectionStart();
		int codedStart = getCodedAnswerSectionStart();
		if (position >= responseStart && position < codedStart) {
			// The subclass is asked with the response position, so in the example above, row 3 is
			// asked as position 1.
			return getResponseViewType(position - responseStart);
		}
		if (position >= codedStart && position < codedStart + getCodedAnswerCount()) {
			return VIEW_TYPE_CODED_ANSWER;
		}
		if (position == getAdditionalTextRowPosition()) {
			return VIEW_TYPE_ADDITIONAL_TEXT;
		}
		// Every position not matched above is reported as a separator, and so is any position past
		// the last row.
		return VIEW_TYPE_SEPARATOR;
	}

	public void bindViewHolder(AbstractViewHolder holder, int position, List<Object> payloads) {
		// The holder's events are muted for the whole bind and unmuted in finally, even if binding
		// throws.
		holder.muteEvents(true);
		try {
			int viewType = getItemViewType(position);
			switch (viewType) {
				case VIEW_TYPE_TEXT:
				case VIEW_TYPE_HTML_TEXT:
					if (activity != null) {
						// The activity renders the element text. Without a context, the row stays
						// unbound.
						activity.initQuestionText(data.getSurveyElement(), (SurveyElementTextViewHolder) holder);
					}
					break;
				case VIEW_TYPE_VALIDATION:
					((SurveyElementValidationViewHolder) holder).setMessage(getValidationText());
					break;
				case VIEW_TYPE_CODED_ANSWER:
					bindCodedAnswer((CodedAnswerViewHolder) holder, position - getCodedAnswerSectionStart());
					break;
				case VIEW_TYPE_ADDITIONAL_TEXT:
					bindAdditionalTextInput((EditTextViewHolder) holder);
					break;
				case VIEW_TYPE_SEPARATOR:
					break;
				default:
					// The default branch receives every type the subclass defined. It passes on
					// the position inside the response section.
					int responsePosition = position - getResponseSectionStart();
					bindViewInResponseSectionAt(responsePosition, holder);
					onDidBindViewInResponseSection(holder, responsePosition, payloads);
			}
		} finally {
			holder.muteEvents(false);
		}
	}

	private String getValidationText() {
		StringBuilder text = new StringBuilder();
		// Each message is cast to IMessage, and messages are joined with line breaks: two messages
		// "A" and "B" give "A\nB".
		for (Object message : data.getSurveyElement().getMessages()) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(((IMessage) message).getMessage());
		}
		return text.toString();
	}

	private void bindCodedAnswer(CodedAnswerViewHolder holder, int index) {
		IBChoiceAnswer codedAnswer = getCodedAnswers()[index];
		holder.setChoiceText(getHtmlText(codedAnswer.getText()));
		holder.setChoiceSelected(codedAnswer.isSelected());
		holder.setCheckMarkDrawable(data.getSurveyElement().getType() != 2);
		// The section separator shows only above the first coded answer, marking where the coded
		// section begins.
		holder.getCodedAnswerSectionSeparator().setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		// Coded answers are greyed out while another provider holds a pending composite reaction.
		holder.setEnabled(!disableResponseSection());
	}

	private void bindAdditionalTextInput(EditTextViewHolder holder) {
		String text = data.getSurveyElementResponseText();
		// A missing response text is shown as an empty field.
		holder.getTextInput().setText(text == null ? "" : text);
		// The separator of the text row shows only when no coded answers sit above it.
		holder.setSeparatorVisibility(getCodedAnswerCount() == 0);
		// The field is editable only when no coded answer is selected and the section is not
		// disabled.
		holder.setEnabled(additionalTextInputEnabled && !disableResponseSection());
	}

	private boolean isResponsePosition(int position) {
		// The range is half-open: it starts at the response start and ends before the coded start,
		// so an empty response section matches no position.
		return position >= getResponseSectionStart() && position < getCodedAnswerSectionStart();
	}

	// endregion

	// region events from the adapter (positions inside this provider)

	public void onItemClicked(int position, View view) {
		if (isResponsePosition(position)) {
			// Clicks on the text, validation, additional text and separator rows are ignored.
			onResponseItemClicked(position - getResponseSectionStart(), view);
		} else if (getItemViewType(position) == VIEW_TYPE_CODED_ANSWER) {
			onCodedAnswerClicked(position - getCodedAnswerSectionStart());
		}
	}

	public boolean onItemLongClicked(int position, View view) {
		// A long click outside the response section returns false, so it is reported as not
		// handled.
		return isResponsePosition(position) && onResponseItemLongClicked(position - getResponseSectionStart(), view);
	}

	public void onTextChanged(int position, TextView view, CharSequence text, int start, int before, int count) {
		// Typing in the additional text row goes straight into the element's response without a
		// hook. Text changes in other rows are ignored.
		if (isResponsePosition(position)) {
			onResponseTextChanged(position - getResponseSectionStart(), view, text, start, before, count);
		} else if (position == getAdditionalTextRowPosition()) {
			ISurveyElementResponse response = data.getSurveyElement().getResponse();
			if (response != null) {
				response.setResponseText(text.toString());
			}
		}
	}

	public void onFocusChanged(int position, View view, boolean hasFocus) {
		// Focus is recorded for any row, including rows outside the response section.
		data.setFocused(hasFocus);
		// The start-editing broadcast is sent only when focus is gained inside a composite that
		// forms a reactive user-input context with this element.
		if (hasFocus && isPartOfComposite && activity != null && activity.getController() != null
				&& SurveyModel.isCompositeWithUserInputReactiveContext(
						activity.getController().getCurrentSurveyElement(), data.getSurveyElement())) {
			send(DataUpdateNotification.ACTION_NOTIFY_ON_START_EDITING_USER_INPUT, 0, 0);
		}
	}

	public boolean onEditorAction(int position, TextView view, int actionId, KeyEvent event) {
		// Returns false for rows outside the response section, which in Android's editor-action
		// contract means the action was not consumed.
		return isResponsePosition(position) && onResponseEditorAction(position - getResponseSectionStart(), view, actionId, event);
	}

	public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
		// These widget events are passed on without a range check. A position before the response
		// section would arrive at the hook as a negative number.
		onResponseProgressChanged(position - getResponseSectionStart(), seekBar, progress, fromUser);
	}

	public void onStopTrackingTouch(int position, SeekBar seekBar) {
		onResponseStopTrackingTouch(position - getResponseSectionStart(), seekBar);
	}

	public void onDateChanged(int position, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		onResponseDateChanged(position - getResponseSectionStart(), view, year, monthOfYear, dayOfMonth);
	}

	public void onTimeChanged(int position, TimePicker view, int hourOfDay, int minute) {
		onResponseTimeChanged(position - getResponseSectionStart(), view, hourOfDay, minute);
	}

	public void onNoteBitmapAdded(int position, NoteView view, Bitmap bitmap) {
		onResponseNoteBitmapAdded(position - getResponseSectionStart(), view, bitmap);
	}

	public void onNoteChanged(int position, NoteView view) {
		onNoteBitmapChanged(position - getResponseSectionStart(), view);
	}

	public void onImapAreaClicked(int position, ImapView view, Integer id, ImapView.Area area) {
		onResponseImapAreaClicked(position - getResponseSectionStart(), view, id, area);
	}

	public void onDropInGrid(int position, DragDropView view, String hostId, Point coordinates) {
		onResponseDropInGrid(position - getResponseSectionStart(), view, hostId, coordinates);
	}

	public void onDropInDock(int position, DragDropView view, String hostId) {
		onResponseDropInDock(position - getResponseSectionStart(), view, hostId);
	}

	public void onPolygonAdded(int position, HeatMapView view, HeatMapView.NormalizedPolygon polygon) {
		onResponsePolygonAdded(position - getResponseSectionStart(), view, polygon);
	}

	/**
	 * A coded answer excludes the answers of the response section: selecting one resets the
	 * response and disables the additional text input.
	 */
	private void onCodedAnswerClicked(int index) {
		// While the section is disabled, a click changes no selection.
		if (disableResponseSection()) {
			return;
		}
		IBChoiceAnswer[] codedAnswers = getCodedAnswers();
		// Only one coded answer can be selected, and clicking it again clears it. With A selected,
		// clicking B selects only B; clicking B again leaves none selected.
		boolean select = !codedAnswers[index].isSelected();
		for (int i = 0; i < codedAnswers.length; i++) {
			codedAnswers[i].setSelected(i == index && select);
		}
		if (select) {
			// The response section is reset and the response text cleared only when a coded answer
			// gets selected. Clearing a selection leaves them untouched.
			resetChoiceForCoding(true);
			ISurveyElementResponse response = data.getSurveyElement().getResponse();
			if (response != null) {
				response.setResponseText(null);
			}
		}
		// The text input is enabled again once no coded answer is selected.
		additionalTextInputEnabled = !select;
		// The response rows, coded answers and text input may all change, so every row except the
		// element text is redrawn before the reaction starts.
		notifyUpdateContentExceptText();
		triggerReaction();
	}

	// endregion

	// region lifecycle, permissions and results

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Activity results arrive here with a byte request code, the same type that
	 * startActivityForResult takes.
	 */
	public void onActivityResult(byte requestCode, int resultCode, Intent data) {
	}

	/**
	 * @return the permissions a user action of this provider needs
	 */
	public List<String> requiredPermissions() {
		// The default list is empty, so checkPermission asks the activity for no permissions.
		return new ArrayList<>();
	}

	/**
	 * @return the permissions this provider needs when the screen starts
	 */
	public List<String> requiredPermissionsAtStart() {
		return new ArrayList<>();
	}

	public byte permissionRequestCode() {
		return 0;
	}

	public void permissionsChecked(byte requestCode, String[] permissions, boolean granted) {
	}

	public void contentProviderStartPermissionsChecked(int requestCode, String[] permissions, boolean granted) {
	}

	/**
	 * Asks for the permissions of {@link #requiredPermissions()}; the answer arrives in
	 * {@link #permissionsChecked(byte, String[], boolean)}.
	 */
	protected void checkPermission() {
		if (activity != null) {
			// The provider's index and request code travel with the request, so the reply can
			// reach permissionsChecked on this provider.
			activity.onDemandPermissionsCheckForContentProvider(requiredPermissions(), contentProviderIndex, permissionRequestCode());
		}
	}

	protected void startActivityForResult(Intent intent, byte requestCode) {
		if (activity != null) {
			activity.startActivityForContentProviderResult(intent, contentProviderIndex, requestCode);
		}
	}

	// endregion

	// region response

	/**
	 * Writes the working response into the survey element.
	 */
	public void prepareResponse() {
		// A selected coded answer takes priority: only the coded answers are written, and the
		// response section is not written at all.
		if (data.isCodedAnswerSelected()) {
			prepareSurveyElementCodedAnswerResponse();
		} else {
			prepareSurveyElementResponse();
		}
	}

	/**
	 * Discards the input of the user and rebuilds the model from the survey element.
	 */
	public void resetUserInput() {
		// initialize rebuilds the model and recomputes the text input state from the element; the
		// redraw then shows the result.
		initialize();
		notifyUpdateContentExceptText();
	}

	public void setPendingCompositeReactionTrigger(boolean pending) {
		this.pendingCompositeReactionTrigger = pending;
	}

	public boolean hasPendingCompositeReactionTrigger() {
		return pendingCompositeReactionTrigger;
	}

	/**
	 * While a reactive composite waits for its trigger, only the provider that started the
	 * editing can be changed.
	 */
	protected boolean disableResponseSection() {
		// Without a context, or with no reaction pending, nothing is disabled.
		if (activity != null && activity.hasPendingCompositeReaction()) {
			return !pendingCompositeReactionTrigger;
		}
		return false;
	}

	/**
	 * Quick click is off by default, and subclasses opt in by overriding this.
	 */
	protected boolean canQuickClick() {
		return false;
	}

	public boolean isNavigable() {
		return true;
	}

	public boolean hasFocusableView() {
		return false;
	}

	/**
	 * @return true if a quick click follows the last answer (and focus moves on)
	 */
	public boolean triggerQuickClick() {
		// Used only inside composites. triggerReaction handles quick click outside one through
		// canQuickClick alone.
		return isPartOfComposite && canQuickClick() && SurveyModel.supportsQuickClick(data.getSurveyElement())
				&& data.getSurveyElement().isQuickclick();
	}

	public void didTriggerReaction() {
	}

	/**
	 * Reacts to a new answer: within a composite with action events the composite is evaluated;
	 * a quick-click element goes on to the next element.
	 */
	public void triggerReaction() {
		triggerReaction(true);
	}

	/**
	 * @param quickClick false to react without going on to the next element
	 */
	protected void triggerReaction(boolean quickClick) {
		// The provider that holds the pending trigger does not start another reaction.
		if (pendingCompositeReactionTrigger) {
			return;
		}
		if (isPartOfComposite) {
			// Inside a composite, the controller's current element is the composite this provider
			// belongs to.
			ISurveyElement parent = activity != null && activity.getController() != null
					? activity.getController().getCurrentSurveyElement() : null;
			// Action events take priority over quick click. A composite with at least one action
			// event is evaluated, and quick click is not sent.
			if (parent instanceof BCompositeQuestion && ((BCompositeQuestion) parent).getActionEvents() != null
					&& ((BCompositeQuestion) parent).getActionEvents().size() > 0) {
				send(DataUpdateNotification.ACTION_NOTIFY_TRIGGER_COMPOSITE_REACTION, 0, 0);
			} else if (quickClick && triggerQuickClick()) {
				send(DataUpdateNotification.ACTION_NOTIFY_TRIGGER_COMPOSITE_QUICKCLICK, 0, 0);
			}
		} else if (quickClick && canQuickClick() && data.getSurveyElement().isQuickclick()) {
			// Outside a composite no broadcast is sent; the command is handed to the activity
			// directly.
			processCommand(1);
		}
	}

	protected void triggerReaction_withDelay() {
		// The reaction runs 300 ms later on the main thread, as triggerReaction(true). The posted
		// callback keeps a reference to this provider until it runs.
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this::triggerReaction, 300);
	}

	protected void deselectCodedAnswers() {
		IBChoiceAnswer[] codedAnswers = getCodedAnswers();
		if (codedAnswers == null) {
			return;
		}
		boolean changed = false;
		for (IChoice codedAnswer : codedAnswers) {
			// changed becomes true if at least one answer was selected, so clearing answers that
			// were already clear sends nothing.
			changed |= codedAnswer.isSelected();
			codedAnswer.setSelected(false);
		}
		if (changed) {
			// Only the coded answer rows are redrawn, using positions inside this provider.
			notifyRange(getCodedAnswerSectionStart(), getCodedAnswerCount());
		}
	}

	protected void setAddtionalTextInputEnabled(boolean enabled) {
		// Nothing is sent when the state does not change, or when the question has no additional
		// text row.
		if (additionalTextInputEnabled != enabled) {
			additionalTextInputEnabled = enabled;
			int position = getAdditionalTextRowPosition();
			if (position >= 0) {
				// This position counts from the first row of this provider, not from the response
				// section.
				send(DataUpdateNotification.ACTION_NOTIFY_ITEM_CHANGED, position, 1);
			}
		}
	}

	// endregion

	// region helpers

	protected IQuestionTypeController getQuestionTypeController() {
		return activity != null ? activity.getController() : null;
	}

	protected IQuestioningBD getQuestioningBD() {
		return MQuest.getInstance(getContext()).getBaseFactory().getQuestioningBD();
	}

	protected boolean getElementProperty(String key, boolean defaultValue) {
		return ElementPropertiesReader.getBoolValue(data.getSurveyElement(), key, defaultValue);
	}

	protected int getElementProperty(String key, int defaultValue) {
		return ElementPropertiesReader.getIntValue(data.getSurveyElement(), key, defaultValue);
	}

	protected float getElementProperty(String key, float defaultValue) {
		return ElementPropertiesReader.getFloatValue(data.getSurveyElement(), key, defaultValue);
	}

	protected String getElementProperty(String key, String defaultValue) {
		return SurveyModel.getStringProperty(data.getSurveyElement(), key, defaultValue);
	}

	protected boolean getSurveyProperty(String key, boolean defaultValue) {
		IQuestionTypeController controller = getQuestionTypeController();
		// Without a controller or questionnaire, the default value is returned.
		if (controller == null || controller.getQuestionnaire() == null) {
			return defaultValue;
		}
		return SurveyModel.getQuestionnaireElementProperty(controller.getQuestionnaire(), key, defaultValue);
	}

	protected String getSurveyTextProperty(String key, String defaultValue) {
		IQuestionTypeController controller = getQuestionTypeController();
		if (controller == null || controller.getQuestionnaire() == null) {
			return defaultValue;
		}
		return SurveyModel.getQuestionnaireTextProperty(controller.getQuestionnaire(), key, defaultValue);
	}

	protected Spannable getHtmlText(String text) {
		return activity.getHtmlText(text);
	}

	protected String i18n(String key) {
		return I18NTexts.getI18NText(key);
	}

	protected void toast(String text) {
		if (activity != null) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showWaitScreen(String label) {
		if (activity != null) {
			activity.showWaitscreen(label);
		}
	}

	protected void stopWaitScreen() {
		if (activity != null) {
			activity.stopWaitScreen();
		}
	}

	protected boolean processCommand(int command) {
		return activity != null && activity.processCommand(command);
	}

	protected boolean processCommand(int command, Bundle commandData) {
		return activity != null && activity.processCommand(command, commandData);
	}

	protected void hideKeyboard(View view) {
		if (activity != null) {
			// Without a view, the window token of the survey list is used to hide the keyboard.
			View target = view != null ? view : activity.findViewById(de.dalvorio.mQuestSurvey.R.id.survey_recycler_view);
			Device.hideKeyboard(activity, target.getWindowToken());
		}
	}

	protected void showKeyboardExplicit() {
		if (activity != null) {
			android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
					activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED, 0);
		}
	}

	// endregion

	// region notifications to the survey screen (positions inside the response section)

	private void send(String action, int positionStart, int itemCount) {
		// Positions in broadcasts count from the first row of this provider. Without a context,
		// nothing is sent.
		if (activity != null) {
			DataUpdateNotification.send(activity, action, contentProviderIndex, positionStart, itemCount);
		}
	}

	private void notifyRange(int start, int count) {
		// Ranges with zero or fewer rows are dropped.
		if (count > 0) {
			send(DataUpdateNotification.ACTION_NOTIFY_ITEM_RANGE_CHANGED, start, count);
		}
	}

	protected void notifyResponseItemChanged(int position) {
		// Response positions are shifted into provider positions: with a text row and a validation
		// row, response position 0 becomes 2.
		send(DataUpdateNotification.ACTION_NOTIFY_ITEM_CHANGED, getResponseSectionStart() + position, 1);
	}

	protected void notifyResponseItemRangeChanged(int positionStart, int itemCount) {
		notifyRange(getResponseSectionStart() + positionStart, itemCount);
	}

	protected void notifyResponseItemRangeInserted(int positionStart, int itemCount) {
		// Unlike range changes, inserted and removed notifications are sent even when the count is
		// 0.
		send(DataUpdateNotification.ACTION_NOTIFY_ITEM_RANGE_INSERTED, getResponseSectionStart() + positionStart, itemCount);
	}

	protected void notifyResponseItemRangeRemoved(int positionStart, int itemCount) {
		send(DataUpdateNotification.ACTION_NOTIFY_ITEM_RANGE_REMOVED, getResponseSectionStart() + positionStart, itemCount);
	}

	protected void notifyToGainFocus() {
		// This broadcast and the navigable-state one carry only the provider index; their
		// positions are 0.
		send(DataUpdateNotification.ACTION_NOTIFY_ITEM_GAIN_FOCUS, 0, 0);
	}

	protected void notifyNavigableStateChanged() {
		send(DataUpdateNotification.ACTION_NOTIFY_NAVIGABLE_STATE_CHANGED, 0, 0);
	}

	/**
	 * Redraws all rows of this provider except the element text.
	 */
	protected void notifyUpdateContentExceptText() {
		// In the nine-row example, the range starts at 1 and covers 8 rows. Without a text row it
		// starts at 0 and covers all rows.
		int start = hasTextRow() ? 1 : 0;
		notifyRange(start, getItemCount() - start);
	}

	// endregion

	/** Positions of the sections, as the adapter needs them. */
	int getResponseSectionStartPosition() {
		// These package-private accessors expose the section layout inside the package, using
		// positions within this provider.
		return getResponseSectionStart();
	}

	int getCodedAnswerSectionStartPosition() {
		return getCodedAnswerSectionStart();
	}

	int getCodedAnswerSectionCount() {
		return getCodedAnswerCount();
	}

	int getAdditionalTextPosition() {
		return getAdditionalTextRowPosition();
	}
}
