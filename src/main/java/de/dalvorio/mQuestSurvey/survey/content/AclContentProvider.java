package de.dalvorio.mQuestSurvey.survey.content;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.traffic.bl.StopsAclSource;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.Runner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link AclContentProvider} handles the the display of {@link IQuestion}s
 * with an ACL text input.
 *
 *
 * <em>ACL</em> stands for <em>aliases and codes list</em> and is used as a auto
 * complete text field which provides suggestions during input.
 */
public class AclContentProvider extends TextInputContentProvider {

	/** is null if no list of possible responses could be obtained */
	private DefaultMutableACLSource aclList;
	private IAclEntry[] aclEntries;
	private RowColors rowColors;
	private IAclEntry selectedAclEntry = null;
	private int oldInputTextLength = 0;

	private static final int MAX_MATCH_SIZE = 14;

	private final Handler keyboardHandler = new Handler();
	/**
	 * Kept in a field so that handleKeyboard can cancel a hide that is still pending before
	 * posting a new one.
	 */
	private final Runnable runner = new Runnable() {
		@Override
		public void run() {
			hideKeyboard(null);
		}
	};

	public AclContentProvider(ISurveyElement data) {
		super(data);
	}

	@Override
	protected final void initResponseSectionModel() {
		ISurveyElement element = data.getSurveyElement();
		IQuestionTypeController questionTypeController = getQuestionTypeController();

		// If this throws, aclList stays null and inputChanged never queries the list.
		try {
			aclList = questionTypeController.getACLList(element);
		} catch (MQuestBusinessException e) {
			// no list of possible responses is provided - so ignoring is
			// appropriate here
		}

		rowColors = new RowColors(element);

		String previousResponseText = element.getResponse().getResponseText();
		String previousResponseAclKey = ((IResponse) element.getResponse()).getResponseAclKey();

		// The stored ACL key wins over the response text. Text "x" with key "k" gives "k"; both
		// empty gives "", so the length below is 0.
		String preselectedClear;

		// preferring key over text makes sense here
		if (!StringUtil.isNullOrEmptyString(previousResponseText)) {
			preselectedClear = StringUtil.isNullOrEmptyString(previousResponseAclKey) ? previousResponseText
					: previousResponseAclKey;
		} else {
			preselectedClear = StringUtil.isNullOrEmptyString(previousResponseAclKey) ? "" : previousResponseAclKey;
		}

		data.setResponse(preselectedClear);
		// Recorded so that setting the same preselected text again does not trigger another
		// lookup.
		oldInputTextLength = preselectedClear.length();
		boolean displayAllEntries = super.getElementProperty("questioning_question_acl_display_all_entries_on_init",
				false);
		if (aclList == null) {
			aclEntries = null;
		} else if (displayAllEntries) {
			// An empty filter is passed to list every entry up to the hits limit.
			aclEntries = aclList.getItems("", getHitsLimit());
		} else {
			aclEntries = aclList.getItems(preselectedClear, getHitsLimit());
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		int entryCount;
		if (aclEntries != null) {
			// Row 0 is always the text input. Then comes either one message row or one row per
			// entry. With a limit of 14: 3 entries give 4 rows, 0 entries give 2, and 20 entries
			// give 2.
			entryCount = toMuchEntriesFound() || noMatchFound() ? 2 : 1 + aclEntries.length;
		} else {
			entryCount = 1;
		}
		return entryCount;
	}

	/**
	 * 0 --> text input, 1 to n --> possible matching responses, if any
	 */
	@Override
	protected int getResponseViewType(int position) {
		// These view types must match the view holder casts in bindViewInResponseSectionAt: the
		// message type for SingleTextViewHolder and the choice type for ChoiceInputViewHolder.
		int vtype = -1;
		if (position == 0) {
			vtype = super.getResponseViewType(position);
		} else {
			if (toMuchEntriesFound() || noMatchFound()) {
				// single text message
				vtype = 9003;
			} else {
				// choice input
				vtype = 401;
			}
		}
		return vtype;
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		if (position == 0) {
			super.bindViewInResponseSectionAt(position, viewHolder);
		} else {
			if (toMuchEntriesFound()) {
				SingleTextViewHolder simpleText = (SingleTextViewHolder) viewHolder;
				String toMuchText = I18NTexts.getI18NText("ACL_TOO_MANY_MATCHES_MSG") + " > " + getHitsLimit();
				simpleText.setText(toMuchText);
			} else if (noMatchFound()) {
				SingleTextViewHolder simpleText = (SingleTextViewHolder) viewHolder;
				String noMatchText = I18NTexts.getI18NText("ACL_NOMATCH_MSG");
				simpleText.setText(noMatchText);
			} else {
				ChoiceInputViewHolder choiceHolder = (ChoiceInputViewHolder) viewHolder;

				// Adapter rows are shifted by one because row 0 is the text input.
				IAclEntry entry = aclEntries[position - 1];
				String aclKey = entry.getKey();
				choiceHolder.setChoiceText(getHtmlText(aclKey));
				choiceHolder.setChecked(isChoiceSelected(position));

				choiceHolder.setEnabled(!super.disableResponseSection());

				if (rowColors.isMappingAvailable()) {
					String[] cols = ((AclEntry) entry).getColumns();
					String mappingKey = rowColors.getMappingKey(cols);
					String mappingHex = rowColors.getMapping(mappingKey);
					choiceHolder.setBackground(mappingHex);
				}
			}
		}
	}

	private boolean isChoiceSelected(int position) {
		boolean selected = false;
		if (aclEntries != null) {
			// Position is an adapter row of 1 or more, so entry index = position - 1.
			IAclEntry entry = aclEntries[position - 1];
			if (data.getResponse() != null && entry != null && entry.getKey() != null) {
				selected = entry.getKey().equals(data.getResponse());
			}
		}
		return selected;
	}

	@Override
	protected void onDidBindViewInResponseSection(AbstractViewHolder viewHolder, int position,
			List<Object> payloads) {
		// The base post-bind behaviour is applied only while a message row is shown.
		if (toMuchEntriesFound() || noMatchFound()) {
			super.onDidBindViewInResponseSection(viewHolder, position, payloads);
		}
	}

	@Override
	protected void onResponseTextChanged(int position, TextView view, CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		CharSequence charSequence = view.getText();
		String input = null;
		if (charSequence != null) {
			input = charSequence.toString();
		}
		inputChanged(input);
	}

	private void inputChanged(String input) {
		// A lookup only runs when the length differs from the last handled input. Replacing text
		// with other text of the same length triggers no new query.
		if (aclList != null && input != null && (input.length() != oldInputTextLength)) {
			aclListHandling(input);
		}
	}

	private void aclListHandling(String input) {
		// Both counts are needed to choose the notifications. For example, old 5 and new 3
		// notifies rows 1 to 2 as changed and removes 2 rows starting at index 3.
		int oldCount = getResponseSectionViewCount();
		aclEntries = aclList.getItems(input, getHitsLimit());
		int newCount = getResponseSectionViewCount();

		// update view
		notifyResponseItemRangeChanged(1, newCount - 1);
		if (oldCount > newCount) {
			int diff = oldCount - newCount;
			notifyResponseItemRangeRemoved(oldCount - diff, diff);
		} else if (newCount > oldCount) {
			int diff = newCount - oldCount;
			notifyResponseItemRangeInserted(oldCount, diff);
		}

		// internal variables
		data.setResponse(input);

		// keyboard handling
		handleKeyboard(input, oldCount);

		// Must stay after handleKeyboard, which compares the new input length with this previous
		// length to decide whether the input grew.
		oldInputTextLength = input.length();
	}

	@Override
	protected void onResponseItemClicked(int position, View clickedView) {

		if (clickedView.getId() == R.id.input_delete_button || position == 0) {
			// set selection
			data.setResponse(null);
			selectedAclEntry = null;

			// Queries again with an empty filter, unless the previous input length was already 0.
			inputChanged("");

			// notify position 0 for input update
			notifyResponseItemChanged(0);
			Runner.executeWithDelay(new Runnable() {
				@Override
				public void run() {
					notifyToGainFocus();
				}
			}, 200);

		} else {
			// set selection
			selectedAclEntry = aclEntries[position - 1];
			inputChanged(selectedAclEntry.getKey());
			data.setResponse(selectedAclEntry.getKey());
			// deselect eventually selected options. Has to be executed after
			// setting the response
			deselectCodedAnswers();

			// make input page usable in case user selects a differnt value
			// notify position 0 for input update
			setAddtionalTextInputEnabled(true);
			notifyResponseItemChanged(0);
			// react and go to next page
			triggerReaction();
		}
	}

	@Override
	public boolean canQuickClick() {
		// Quick click is offered only when this question is not part of a composite.
		return !isPartOfComposite;
	}

	@Override
	public void prepareSurveyElementResponse() {
		int choiceType = data.getSurveyElement().getChoiceType();

		// Without a loaded list there is no entry to resolve.
		if (aclList != null) {

			// Without a click during this visit, the entry is looked up from the current response
			// text.
			if (selectedAclEntry == null) {
				// no live selection given - determine pre selected acl entry
				selectedAclEntry = aclList.getAccurateACLEntry(data.getResponse());
			}

			if (selectedAclEntry != null) {
				// determine pre selected acl entry - only context of last
				// visit
				((IResponse) data.getSurveyElement().getResponse()).setResponseAclKey(selectedAclEntry.getKey());
				// The response now holds the entry value, while the key is stored separately as
				// the ACL key. initResponseSectionModel prefers that key, so the next visit shows
				// the key again.
				data.setResponse(selectedAclEntry.getValue());
			} else {
				// no match - nothing entered
				((IResponse) data.getSurveyElement().getResponse()).setResponseAclKey(null);
			}

			// store additional for traffic question responses
			if (choiceType == 15
					|| choiceType == 16) {
				storeTrafficListIndices(choiceType);
			}
		}

		super.prepareSurveyElementResponse();

	}

	private void storeTrafficListIndices(int choiceType) {
		String propertyKeyBase = null;
		String propertyKeyPostFix = null;

		if (choiceType == 15) {
			propertyKeyBase = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX;
		} else if (choiceType == 16) {
			propertyKeyBase = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX;
		}

		try {
			IQuestionTypeController questionTypeController = getQuestionTypeController();
			String questionaireName = questionTypeController.getQnnaireName();
			long recordResultID = questionTypeController.getRecordResultID();
			// The postfix is unique per questionnaire and record result, so each result keeps its
			// own stored stop index. If it throws, the postfix stays null and nothing is written
			// or removed.
			propertyKeyPostFix = TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForResult(questionaireName,
					recordResultID);
		} catch (MQuestBusinessException e1) {
			// ok we will ignore
		}

		if (propertyKeyBase != null & propertyKeyPostFix != null) {
			IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(getContext()).getBaseFactory()
					.getMQuestPropertiesDAO();
			if (selectedAclEntry != null) {
				// For choice types 15 and 16 the list must be a StopsAclSource, or this cast
				// throws.
				int stopIndex = ((StopsAclSource) aclList).getStopIndex(selectedAclEntry.getKey());
				if (stopIndex > -1) {
					propertiesDAO.setInt(propertyKeyBase + propertyKeyPostFix, stopIndex, true);
				} else {
					propertiesDAO.removeProperty(propertyKeyBase + propertyKeyPostFix, true);
				}
			} else {
				// user has chosen something which has no stop map entry - maybe
				// is on the fly text - so remove indx
				propertiesDAO.removeProperty(propertyKeyBase + propertyKeyPostFix, true);
			}
		}
	}

	@Override
	protected void resetChoiceForCoding(boolean controls) {
		// keep user input on coded answer selection if configured
		boolean methodcallAllowed = !ElementPropertiesReader.getBoolValue(data.getSurveyElement(),
				"questioning_question_keep_user_input_on_coded_answer_selection", false);
		// If its not allowed to keep the user input reset the value
		if (methodcallAllowed)
			data.setResponse("");
	}

	@Override
	protected void prepareSurveyElementCodedAnswerResponse() {
		// The superclass runs first; afterwards the ACL key is overwritten with the coded
		// response.
		super.prepareSurveyElementCodedAnswerResponse();
		
		String response = data.getResponse();
		// coded answer IDs (e.g. %ID%) are kept in ACL key 
		((IBResponse) data.getSurveyElement().getResponse()).setResponseAclKey(response);
	}

	private int entriesCount() {
		return aclEntries != null ? aclEntries.length : 0;
	}

	private boolean toMuchEntriesFound() {
		int count = entriesCount();
		return count > 0 && count > getHitsLimit();
	}

	private boolean noMatchFound() {
		return entriesCount() <= 0;
	}

	/**
	 * Each lookup cancels a pending hide. A new hide is scheduled only when the input grew, does
	 * not end in a space, and the matches fit within the limit.
	 */
	private void handleKeyboard(String input, int oldCount) {
		// remove old runnable
		keyboardHandler.removeCallbacks(runner);

		// check if we have to hide keyboard
		if (toMuchEntriesFound() || noMatchFound() || input.length() <= oldInputTextLength
				|| input.endsWith(" ")) {
			// nothing todo
			return;
		}

		long hideDelay = hideKeyboardDelay();
		if (hideDelay > 0) {
			keyboardHandler.postDelayed(runner, hideDelay);
		}
	}

	/**
	 * Get the defined delay in seconds from properties database or a default
	 * value and converts it to milliseconds.
	 * <p>
	 * Default value: 0.75s
	 * 
	 * @return Delay in milliseconds or -1 if it's disabled or a negative value.
	 */
	private long hideKeyboardDelay() {
		// search for override
		IMQuestPropertiesDAO baseDao = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
		String delay = baseDao.getUTF(MQuestConfigurationKeys.ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS, true, true);

		// default 0.75s
		float fltDelay = 0.75f;

		try {
			// A value that does not parse as a float keeps the 0.75 s default.
			fltDelay = Float.parseFloat(delay);
		} catch (NumberFormatException e) {
			// do nothing
		}

		if (fltDelay < 0) {
			return -1;
		}
		// 0.75 gives 750 ms, and 1.5 gives 1500. A value of 0 gives 0, which handleKeyboard treats
		// as disabled, just like -1.
		return (long) (fltDelay * 1000);
	}

	/**
	 * @return Get the maximum results set in the question properties. If it's
	 *         not set or negative a default value is returned.
	 */
	private int getHitsLimit() {
		// get maxchoice attribute
		int maxchoice = ((IQuestion) data.getSurveyElement()).getMaxchoice();

		// check if not set
		if (maxchoice <= 0) {
			// A maxchoice of 0 or below falls back to 14.
			maxchoice = MAX_MATCH_SIZE;
		}
		return maxchoice;
	}

	/**
	 * Behavior for the ACL row color mapping column and row color mapping
	 * element properties.
	 */
	private static class RowColors {
		private final int mappingColumn;
		private final Map<String, String> mapping;

		public RowColors(ISurveyElement element) {
			// The property is 1-based. 3 becomes index 2. A missing property (MIN_VALUE) becomes
			// -1, and so does a configured 0; both switch the mapping off.
			int columnBaseOneIndiced = ElementPropertiesReader
					.getIntValue(element, "questioning_question_acl_row_color_mapping_colum", Integer.MIN_VALUE);

			// make it zero indiced
			if (columnBaseOneIndiced != Integer.MIN_VALUE) {
				columnBaseOneIndiced -= 1;
			} else {
				columnBaseOneIndiced = -1;
			}

			mappingColumn = columnBaseOneIndiced;
			mapping = initializeRowColorMapping(element);
		}

		boolean isMappingAvailable() {
			return mappingColumn != -1 && !mapping.isEmpty();
		}

		/**
		 * On-the-fly check and transformation of the row color mapping
		 * property.
		 */
		private Map<String, String> initializeRowColorMapping(ISurveyElement element) {
			String mappingProperty = ElementPropertiesReader.getStringValue(element,
					"questioning_question_acl_row_color_mapping", null);
			if (mappingProperty == null) {
				// An empty map makes isMappingAvailable false, so no background is set.
				return Collections.emptyMap();
			}

			// key1:#hex;key2:#hex
			String[] mappings = mappingProperty.split(";");
			// split drops trailing empty strings, so only a value made of semicolons, such as
			// ";;", gives length 0.
			if (mappings.length == 0) {
				return Collections.emptyMap();
			}

			Map<String, String> mappingMap = new HashMap<>();
			for (String tuple : mappings) {
				String[] keyAndcolor = tuple.split(":");
				// "A:#ff0000;B:#00ff00" yields two entries. Tuples without exactly one colon, such
				// as "A" or "A:B:C", are skipped.
				if (keyAndcolor.length == 2) {
					String classKey = keyAndcolor[0];
					String hex = keyAndcolor[1];
					mappingMap.put(classKey, hex);
				}
			}
			return mappingMap;
		}

		/**
		 * Returns the value of the mapping column or an empty String, if no
		 * columns are given or the mapping column is out of range.
		 */
		String getMappingKey(String[] columns) {
			String classValue = "";
			if (columns != null && columns.length != 0) {
				// A row with too few columns yields "", which maps to a color only if "" was
				// configured as a key.
				if (mappingColumn >= 0 && mappingColumn < columns.length) {
					classValue = columns[mappingColumn];
				}
			}
			return classValue;
		}

		/**
		 * Maps the passed key to the color hex. Returns an empty String
		 * if the given key was not found.
		 * 
		 * @param key
		 *            of the hex-color
		 */
		String getMapping(String key) {
			String hexColor = mapping.get(key);

			if (hexColor == null) {
				hexColor = "";
			}

			return hexColor;
		}
	}
}
