package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tools for getting, processing and jsp-ifying responses from a user.
 */
public class ResponseValueBL {

	private static IMQuestLoggingAdaptor cat= AbstractLoggingAdaptorFactory.getLoggingAdaptor(ResponseValueBL.class.getName());

    private final DependencyInjection di;

    public ResponseValueBL(DependencyInjection di) {
        this.di=di;
    }

    /**
	 * Modifies numeric responses to change the decimal comma to a decimal point so that they are stored in the DB with a uniform format
	 *
	 * @param scenarioName needed by DAO's persist methods
	 */
	public void modifyUIN(String scenarioName, IBQuestion question, IBResult result, IBResponse response) {
		
		// Only question type 4 is normalized, and choice types 25 and 26 are excluded. Null
		// question or response is ignored rather than rejected.
		if (question == null || response == null || question.getType() != 4 || (question.getChoiceType() == 26 || question.getChoiceType() == 25)) {
			return;
		}
		String resp = response.getResponseText();

		// A null or empty text is neither rewritten nor stored, so nothing is persisted for an
		// empty input.
		if (resp != null && !resp.equals("")) {
			ComparableFloat comparableFloat = new ComparableFloat(resp);
			response.setResponseText(comparableFloat.toString(true));
			// The rewritten text is written back immediately, so the stored value always matches
			// the normalized response object.
			di.dao().resultDao().storeResponse(result, response, scenarioName);
		}
	}

	/**
	 * Turns a choice response into the string a question variable evaluates to. It returns "0" for
	 * "not chosen" so conditions like equals(0) match, and throws when the target answer cannot be
	 * found at all.
	 */
	private String getValueOfChoiceAnswersResponse(IBQuestion question, IBResponse response, QuestionVariable qvar,
			IBQuestionnaire questionnaire, IBResult result) {

		// An answer id of -1 or lower means the variable names the question as a whole rather than
		// a single answer.
		long targetChoiceAnswerId = qvar.getAnswerId();

		// in this case we can access the choice store directly
		if (question.getType() == 2 && targetChoiceAnswerId <= -1) {
			// For type 2 without a target answer, the codes of all selected answers are joined
			// with ";".
			return getSelectedChoiceAnswerText(questionnaire, question, result, response, null, false, false);
		}

		IChoice[] selectedChoices = response.getSelectedChoices();
		IBChoiceAnswer[] allChoiceAnswers = di.bl().choiceAnswerBL().getAllPreparedChoiceAnswers(questionnaire, question, result, response);

		if (selectedChoices != null && selectedChoices.length != 0) {
			for (int i = 0; i < selectedChoices.length; i++) {
				// selection of this question is searched
				if(targetChoiceAnswerId > -1) {
				// The target answer belongs to this question when both its choice id and its
				// survey element id match.
				if (selectedChoices[i].getChoiceId() == targetChoiceAnswerId && qvar.getQuestionId() == selectedChoices[i].getSurveyElementId()) {
					// selected choice-answer was found in this question
					if (selectedChoices[i].isSelected()) {
						// Type 7 reports the 1-based position of the choice in the
						// selected-choices array instead of a plain "1".
						if(question.getType() == 7){
							return String.valueOf(i + 1);
						}
						// yes, it was chosen by the user
						return "1";
					} else {
						// no, it was not chosen by the user (set "0" anyway, so the condition "equals(0)" works)
						return "0";
					}
				} else if (selectedChoices[i].isSelected() && qvar.getQuestionId() != selectedChoices[i].getSurveyElementId() 

                        && selectedChoices[i].getSurveyElementId() == (int)(targetChoiceAnswerId/(long)1E3) && selectedChoices[i].getChoiceId() == (int)(targetChoiceAnswerId%1E3)) {
					// selected choice-answer was found in another selected question
					if(question.getType() == 7){
						return String.valueOf(i+1);
					}
					return "1";
				}
				} else {
					// we need another piece of information!
					
					// return the code of the selected answer if one is defined
					if ((question.getType() == 1 || question.getType() == 7)&& selectedChoices[i].isSelected()) {
						// For types 1 and 7, the first selected answer that has a non-empty code
						// wins. Answers without a code fall through to the position logic below.
						String code = di.bl().choiceAnswerBL().getCode4ChoiceAnswer(allChoiceAnswers, selectedChoices[i].getChoiceId(), selectedChoices[i].getSurveyElementId());
						if(!StringUtil.isNullOrEmptyString(code)) {
							return code;
						}
					}
					
					// its a "normal" out answer, search if current question is selected
					if (selectedChoices[i].isSelected() && qvar.getQuestionId() == selectedChoices[i].getSurveyElementId()) {
						// selected coded answer was found in this question
						// search if the temop choiceanswers of this question is selected
						return String.valueOf(getChoiceAnswerPosition(selectedChoices[i].getChoiceId(), question.getDirectAnswers()));
					} else if (selectedChoices[i].isSelected() && qvar.getQuestionId() != selectedChoices[i].getSurveyElementId()) {
						// selected coded choices answer was found in another selected question
						IBQuestion otherQuestion = di.dao().questionnaireDao().getQuestion(
								selectedChoices[i].getSurveyElementId(), questionnaire);

						// A choice taken from another question is counted after this question's
						// own uncoded answers. For example, with 4 own answers and position 2, the
						// result is "6".
						int position = getChoiceAnswerPosition(selectedChoices[i].getChoiceId(), otherQuestion
								.getDirectAnswers());

						return String.valueOf((di.bl().choiceAnswerBL().getCAwithoutCodings(
								(di.bl().choiceAnswerBL().getOwnChoiceAnswers(question, questionnaire))).length
								+ position));

					}
				}

			}
            // The answer list is only required once no selected choice has produced a value.
            if (allChoiceAnswers == null) {
                throw new IllegalStateException();
            }
			// The target exists but was not selected, so the result is "0" rather than an
			// exception.
			if(targetChoiceAnswerId > -1) {
				for(int i = 0; i < allChoiceAnswers.length; i++) {
					if(allChoiceAnswers[i].getSurveyElementId() == qvar.getQuestionId()) {
						if(allChoiceAnswers[i].getChoiceId() == targetChoiceAnswerId) {
							return "0";
						}
					}else if(allChoiceAnswers[i].getSurveyElementId() == (int)(targetChoiceAnswerId/(long)1E3) && allChoiceAnswers[i].getChoiceId() == (int)(targetChoiceAnswerId%1E3)){
						return "0";
					}
				}
			}
		}else{
			// With no selected choices at all, every variable evaluates to "0".
			return "0";
		}
		// something went wrong in the code
		throw new IllegalStateException();
	}

	/**
	 * Returns the 1-based index of the last answer whose choice id matches. If there is no match
	 * or the array is null, the choice id itself is returned unchanged.
	 */
	private int getChoiceAnswerPosition(int choiceId, IBChoiceAnswer[] choiceAnswer){
		int value = choiceId;
		if(choiceAnswer != null) {
    		for(int i = 0; i < choiceAnswer.length; i++) {
    			if(choiceAnswer[i].getChoiceId() == choiceId) {
    				value = i + 1;
    			}
    		}
		}
		return value;
	}
	
	/**
	 * Returns the choice id of the first selected choice, but only while a coding is selected.
	 * Otherwise it returns null.
	 */
	private String getSelectedCodingId(IBResponse response) {
		if(response != null && di.bl().choiceAnswerBL().isCodingSelected(response)) {
			IChoice[] selectedChoices = response.getSelectedChoices();
			if(selectedChoices != null) {
				for(IChoice answer : selectedChoices) {
					if(answer.isSelected()) {
						return String.valueOf(answer.getChoiceId());
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects the text (textResult) or the code of the selected answers. A choice counts only
	 * when both its choice id and its element id match an answer. A null delimiter falls back to
	 * the configured linked-answer delimiter for text and to ";" for codes.
	 */
	private String getSelectedChoiceAnswerText(IBQuestionnaire questionnaire, IBQuestion question, IBResult result, IBResponse response, String delim, boolean sort, boolean textResult) {
		if(delim == null) {
			if(textResult) {
				delim = MQuestConfiguration.linkedAnswerMCMSDelim;
			}else{
				delim = ";";
			}
		}
		IChoice[] selectedChoices = response.getSelectedChoices();
		IBChoiceAnswer[] allChoiceAnswers = di.bl().choiceAnswerBL().getAllPreparedChoiceAnswers(questionnaire, question, result, response);
		String value = "";
		if(selectedChoices != null && allChoiceAnswers != null) {
    		for(int i = 0; i < selectedChoices.length; i++) {
    			if(selectedChoices[i].isSelected()) {
    				for(int j = 0; j < allChoiceAnswers.length; j++) {
    					if(selectedChoices[i].getChoiceId() == allChoiceAnswers[j].getChoiceId() && selectedChoices[i].getSurveyElementId() == allChoiceAnswers[j].getSurveyElementId()) {
    						// this is the choice answer
    						String tempVal;
    						if(textResult) {
    							tempVal = allChoiceAnswers[j].getText();
    						}else {
    							tempVal = allChoiceAnswers[j].getCode();
    						}
    						// Every type except 2, and type 7 when sort is set, returns the first
    						// match at once. Only those two cases join all matches.
    						if(question.getType() != 2 && (!sort || question.getType() != 7)) {
    							return tempVal;
    						}
    						if(value.length() > 0) {
    							value += delim + tempVal;
    						}else{
    							value = tempVal;
    						}
    					}
    				}
    			}
    		}
		}
		// This is empty when nothing is selected or when either array is null.
		return value;
	}
	
	/**
	* This method reads the response defined by the qvar and prints a response in
	* jsp-ifyable form.
	* <br>
	* <br><table><tr><td><b>TYPE_SINGLE_CHOICE</b></td></tr>
	* <tr><td>
	* <ul>
	* <li>showText true: selected answer's TEXT, see {@link #getSelectedChoiceAnswerText(IBQuestionnaire, IBQuestion, IBResult, IBResponse, String, boolean, boolean)}</li>
	* <li>showText false: selected answer's CODE, {@link #getValueOfChoiceAnswersResponse(IBQuestion, IBResponse, QuestionVariable, IBQuestionnaire, IBResult)}</li>
	* </ul>
	* </td></tr></table>
	* <br><table><tr><td><b>TYPE_MULTI_CHOICE</b></td></tr>
	* <tr><td>
	* <ul>
	* <li>dashboard stats: 0=unselected, 1=selected, see {@link #getValueOfChoiceAnswersResponse(IBQuestion, IBResponse, QuestionVariable, IBQuestionnaire, IBResult)}</li>
	* <li>other: 0=unselected, CODE={@link #getValueOfChoiceAnswersResponse(IBQuestion, IBResponse, QuestionVariable, IBQuestionnaire, IBResult)}</li>
	* </ul>
	* </td></tr></table>
	* <br><table><tr><td><b>TYPE_USER_NUMERICINPUT and all drop down and slider choices</b></td></tr>
	* <tr><td>
	* <ul>
	* <li>choicetype mediastretch and nonalphanumeric: 0=invisible 1=visible</li>
	* <li>other: String rep of entered value, see {@link #modifyUIN(String, IBQuestion, IBResult, IBResponse)}</li>
	* </ul>
	* </td></tr></table>
	*
	* @return String: printed Response
	* @throws IllegalStateException if fails to find a response that answers to the qvar. Usually because
	* the qvar points to a Response that is not available.
	*/
	public String getValue4QuestVar(IBQuestionnaire questionnaire, IBResult result, QuestionVariable qvar, boolean showText) {
		// The sequence check is on by default, so a question outside the current result sequence
		// throws.
		return getValue4QuestVar(questionnaire, result, qvar, showText, true);
	}

	/**
	 * @see ResponseValueBL#getValue4QuestVar(IBQuestionnaire, IBResult, QuestionVariable, boolean)
	 */
	public String getValue4QuestVar(IBQuestionnaire questionnaire, IBResult result, QuestionVariable qvar, boolean showText, boolean checkSequence) {
		return getValue4QuestVar(questionnaire, result, qvar, null, showText, checkSequence);
	}
	
	/**
	 * @see ResponseValueBL#getValue4QuestVar(IBQuestionnaire, IBResult, QuestionVariable, boolean)
	 */
	public String getValue4QuestVar(IBQuestionnaire questionnaire, IBResult result, QuestionVariable qvar, IBQuestion question, boolean showText, boolean checkSequence){
		// A negative question id is rejected before any lookup.
		if (qvar == null || qvar.getQuestionId() < 0){
			cat.error("The questionvariable was not correct!");
			throw new IllegalArgumentException();
		}
		if(checkSequence){
			// This check reads result.getResultTree(), so result must be non-null whenever
			// checkSequence is true.
			if(!di.bl().sequenceBL().isElementInSequence(qvar.getQuestionId(), TreeType.RESULT, result.getResultTree(), questionnaire, result)){
				throw new IllegalStateException("Response is not in sequence!");
			}
		}
		
		IBResponse responseToQuestion;
		try {
			if(question == null){
				question=di.dao().questionnaireDao().getQuestion(qvar.getQuestionId(), questionnaire);
			}
			responseToQuestion = di.bl().sequenceBL().getResponse(qvar.getQuestionId(), qvar.getIterationId(), result, questionnaire);
		} catch (Exception e) {
			cat.error("during getting qning/answer: ", e);
			throw new IllegalArgumentException("Cannot load response!");
		}

		if (question == null){
			cat.error("The referenced question is null");
			throw new IllegalArgumentException("Cannot find question!");
		}
		if (responseToQuestion == null){
			throw new IllegalStateException("Response not available!");
		}
        String value = null;
		
		// A selected coding takes precedence over the type-specific handling below. With showText
		// it yields the coding's text. Without a target answer it yields the coding's choice id.
		// With a target answer it falls through to the switch.
		boolean codingSelected = di.bl().choiceAnswerBL().isCodingSelected(responseToQuestion);
		if(codingSelected && showText) {
			return getSelectedChoiceAnswerText(questionnaire, question, result, responseToQuestion, null, false, true);
		}else if(codingSelected && qvar.getAnswerId() <= -1) {
			value = getSelectedCodingId(responseToQuestion);
			if(value == null) {
				cat.error("No coding was found!");
				throw new IllegalStateException();
			}
			return value;
		}
		// get the value of this qvar for printing
		switch (question.getType()){
			case 1:
			case 2:
			case 7: {
				if(showText){
					value = getSelectedChoiceAnswerText(questionnaire, question, result, responseToQuestion, null, false, true);
				}else {
					value = getValueOfChoiceAnswersResponse(question,responseToQuestion,qvar, questionnaire, result);
				}
				break;
			}
			case 3:
			case 4:{
				// evaluate only when this is referring an answer:
				if (qvar.getAnswerId() > -1){ //this is not allowed in the ui!
					// error
					cat.error("Illegal use of answerId in UI question!");
					throw new IllegalStateException();
				}
				
				value = responseToQuestion.getResponseText();
				
				// With this element property enabled, an empty type-4 response throws instead of
				// yielding an empty value.
				if(StringUtil.isNullOrEmptyString(value) && 4 == question.getType() && new ElementPropertiesReader(questionnaire.getElementproperties()).getElementProperty("questioning_use_default_value_if_numeric_empty", false)){
					throw new IllegalStateException();
				}

				break;
			}
			case 5:{
				cat.error("NUI not allowed in QuestVar");
				throw new IllegalStateException();
			}
			case 8: {
				final int choiceType = question.getChoiceType();
				value = responseToQuestion.getResponseText();
				switch (choiceType) {
					case 30:
						// Counts the ";"-separated entries, so "a;b;c" gives "3". String.split
						// drops trailing empty entries, so "a;b;" gives "2".
						value = !StringUtil.isNullOrEmptyString(value) ? String.valueOf(value.split(";").length) : "0";
						break;
					case 18:
					case 33:
					case 12:
					case 13:
					case 14:
						// These choice types only report presence: "1" for any non-empty text,
						// otherwise "0". Other type-8 choice types keep the raw text.
						if (!StringUtil.isNullOrEmptyString(value)) {
							value = "1";
						} else {
							value = "0";
						}
						break;
				}
			} break;
			case 10:{
				value = responseToQuestion.getResponseText();
				break;
			}
			case 11:{
				value = getDragAndDropResponseValue(question, responseToQuestion, qvar);
				break;
			}
			default:{
				// Unknown question types yield an empty string rather than an exception.
				value = "";	
			}
		}
		return value;
	}

    /**
	 * Called by getValue4QuestVar(..)
	 */
	private String getDragAndDropResponseValue(IBQuestion question, IBResponse responseToQuestion,
			QuestionVariable qvar) {
		// Answer id -1 lists all placed items. Any other id selects one item, and an absent item
		// yields "".
		Map<String, DragDropResponse> dragAndDropResponseMap = DragDropResponseParser.
				getDragAndDropResponseMap(responseToQuestion.getResponseText());
		String value = "";
		if(qvar.getAnswerId() != -1){
			String responseItemId = DragDropResponse.responseItemIdFrom((int) qvar.getAnswerId());
			if(dragAndDropResponseMap.containsKey(responseItemId)){
				DragDropResponse dragDropResponse = dragAndDropResponseMap.get(responseItemId);
				// answer variant -1: text and coordinates, 1: x coordinate, 2: y coordinate
				if(qvar.getAnswerVariant() == -1){
					IBChoiceAnswer[] choiceAnswers = question.getDirectAnswers();
					for (int i = 0; i < choiceAnswers.length; i++) {
						IChoiceAnswer choiceAnswer = choiceAnswers[i];
						if(choiceAnswer.getChoiceId() == (int) qvar.getAnswerId()){
							return getDragAndDropResponseString(choiceAnswer, dragDropResponse, question);
						}
					}
				}else if(qvar.getAnswerVariant() == 1){
					return String.valueOf(dragDropResponse.getxCoordinate());
				}else if(qvar.getAnswerVariant() == 2){
					return String.valueOf(dragDropResponse.getyCoordinate());
				}
				
			}
		}else{
			StringBuffer sb = new StringBuffer();
			IBChoiceAnswer[] choiceAnswers = question.getDirectAnswers();
			// Items appear in direct-answer order, separated by "; ", and the trailing separator
			// is removed, for example "A: 3; B: 5".
			for (int i = 0; i < choiceAnswers.length; i++) {
				IChoiceAnswer choiceAnswer = choiceAnswers[i];
				String responseItemId = DragDropResponse.responseItemIdFrom(choiceAnswer.getChoiceId());
				if(dragAndDropResponseMap.containsKey(responseItemId)){
					sb.append(getDragAndDropResponseString(choiceAnswer, dragAndDropResponseMap.get(responseItemId), question));
					sb.append("; ");
				}
			}
			if(sb.length() > 0){
				sb.delete(sb.length()-"; ".length(), sb.length());
			}
			return sb.toString();
		}
		return value;
	}
	
	/**
	 * Called by getDragAndDropResponseValue(..)
	 */
	private String getDragAndDropResponseString(IChoiceAnswer choiceAnswer, DragDropResponse dragDropResponse, IBQuestion question){
		StringBuffer sb = new StringBuffer();
		// The format is "text: x". Choice type 32 appends "/y", for example "Box: 10/20".
		sb.append(choiceAnswer.getText()+": ");
		sb.append(dragDropResponse.getxCoordinate());
		if(question.getChoiceType() == 32){
			sb.append("/"+dragDropResponse.getyCoordinate());
		}
		return sb.toString();
	}
	
	/**
	 * Calls {@link #getMediaVarname(String, String, DynamicChapterIteration)} 
	 */
	public String getMediaVarname(IBQuestionnaire questionnaire, IBResult result, String questionVarname){
		
		String chapterVarname = null;
		DynamicChapterIteration dci = null;
		// Without a result or a dynamic context, the plain question varname is returned.
		if(result != null && result.hasDynamicContext()) {
			dci = di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(result);
			chapterVarname = questionnaire.getChapter(dci.getParentChapterId()).getVarname();
		}
		return getMediaVarname(questionVarname, chapterVarname, dci);
	}
	
	/**
	 * {@link #getMediaVarnameForQuestionInDynamicContext(String, String, DynamicChapterIteration)}
	 * @param questionVarname questionVarname, chapterVarname and dci are used to construct the final mediaVarname
	*/ 
	public static String getMediaVarname(String questionVarname, String chapterVarname, DynamicChapterIteration dci) {
		// The prefix is applied only when both the chapter varname and the iteration are present.
		if(chapterVarname != null && dci != null) {
			return getMediaVarnameForQuestionInDynamicContext(chapterVarname, questionVarname, dci);
		}
		return questionVarname;
	}

	public String getMediaVarname(IBQuestionnaire questionnaire, IBResult result, int questionId, String questionVarname){
		// for question interaction inside dynamic depts, the questionchapter and the questionid is needed to create the right varname!
		DynamicChapterIteration dci = di.bl().dynamicChapterBL().getDynamicChapterIteration(questionId, result);
		
		if(dci != null){
			// it was inside a dynamic department, in every case!
			String chapterVarname = questionnaire.getChapter(dci.getParentChapterId()).getVarname();
			return getMediaVarnameForQuestionInDynamicContext(chapterVarname, questionVarname, dci);
		}
		return questionVarname;
	}
	
	/**
	 * For example, chapter "CH", index 2 and question "Q1" give "CH_2_Q1". Iteration type 102
	 * gives "CH_P2_Q1".
	 */
	private static String getMediaVarnameForQuestionInDynamicContext(String chapterVarname, String questionVarname, DynamicChapterIteration dci) {
		// template chapterVarname_IterationIndex_questionVarname 
		int index = dci.getIterationIndex();
		int type = dci.getIterationType();
		
		final StringBuilder mediavarname = new StringBuilder();
		mediavarname.append(chapterVarname);
		mediavarname.append("_");
		if(type == 102) {
			mediavarname.append("P");
		}
		mediavarname.append(index);
		mediavarname.append("_");
		mediavarname.append(questionVarname);
		return mediavarname.toString();
	}
	
	/**
	 * Generates a unique question identifier that includes the questionnaire id, the element
	 * varname, the result id and a record flag that can be set like "questionnaireId-questionVarname-resultId"
	 */
	public String getMediaFileName(ISurveyElement question, Survey survey){
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();

		String chapterVarname = null;
		DynamicChapterIteration dci = null;
		if(result != null && result.hasDynamicContext()) {
			dci = di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(result);
			chapterVarname = questionnaire.getChapter(dci.getParentChapterId()).getVarname();
		}
		// The record flag is always set on this path.
		return getMediaFileName(questionnaire.getQuestionnaireId(), question.getVarname(), result.getPersistId(),
				true, chapterVarname, dci);
	}

    /**
     * {@link #getMediaVarname(String, String, DynamicChapterIteration)} is called
     */
	public static String getMediaFileName(String questionnaireId, String mediaVarname, long resultId, boolean useRecordFlag, String chapterVarname, DynamicChapterIteration dci){
		String varname = getMediaVarname(mediaVarname, chapterVarname, dci); // ChapterVarname_index_QuestionVarname
		String recordFlageStr = useRecordFlag ? "!" : "";
		
		// For example, "Q7-CH_2_Q1-42!" with the flag set and "Q7-CH_2_Q1-42" without it.
		return questionnaireId + "-" + varname + "-" + resultId + recordFlageStr;
	}

    /**
     * Returns a user's previous selection of answers of mc/sc questions.
     *
     * @param question question
     * @param response user's response to that question
     * @return a set of answer-codes that the user has responded to the given question
     */
    public Set<String> getSelectedChoiceAnswerCodes(IBQuestion question, IBResponse response) {
        if (question == null || response == null || response.getSelectedChoices() == null)
            return Collections.emptySet();

        // map choiceId->code
        Map<Integer, String> questionCAMap = new HashMap<>();
        for (IBChoiceAnswer a : question.getDirectAnswers())
            questionCAMap.put(a.getChoiceId(), a.getCode());

        // remember choice codes instead of choice ids
        Set<String> choiceCodes = new HashSet<>();
        // Selected choices that share a code collapse into one set entry.
        for (IChoice c : response.getSelectedChoices())
            if (c.isSelected())
                choiceCodes.add(questionCAMap.get(c.getChoiceId()));
        return choiceCodes;
    }

    /**
     * Selects a single answer in a single-choice question by code.
     *
     * @param sc     the single-choice question element
     * @param answerCode the code of the answer to be selected
     * @return the updated answers of the given single-choice question element
     */
    public IChoiceAnswer[] selectAnswerWithCode(IBQuestion sc, String answerCode) {
        IBChoiceAnswer[] answersToSelect = sc.getDirectAnswers();
        if (answersToSelect.length > 0) {
            // select the given answer
            for (int i = 0; i < answersToSelect.length; i++) {
                // Only the first answer with a matching code is marked. The other answers keep
                // whatever selection state they already had.
                if (answerCode.equals(answersToSelect[i].getCode())) {
                    answersToSelect[i].setSelected(true);
                    break;
                }
            }
        }
        return answersToSelect;
    }

    /**
     * Generates a String representation of a given multiple choice response.
     *
     * @param questionnaire the actual questionnaire (needed to prepare the choice answers)
     * @param question      the question related to the response
     * @param response      the actual response
     * @return A String representation of the given response.
     */
    public String printMultipleChoiceResponse(IBQuestionnaire questionnaire, IBResult result, IBQuestion question, IBResponse response) {
        if (response == null)
            return "";

        IChoice[] selectedChoices = response.getSelectedChoices();
        if (selectedChoices == null || selectedChoices.length == 0)
            return "";

		IBChoiceAnswer[] answers = di.bl().choiceAnswerBL().getAllPreparedChoiceAnswers(questionnaire, question, result, response);
        if (answers == null || answers.length == 0)
            return "";

        List<String> texts = new ArrayList<>();

		for (IChoice selectedChoice : selectedChoices) {
			if (selectedChoice.isSelected()) {
				for (IBChoiceAnswer answer : answers) {
					if (choicesMatch(selectedChoice, answer)) {
						String answerText = answer.getText();
						// Type 1 returns the first matching text. All other types join every match
						// with ", ".
						if (question.getType() == 1)
							return answerText;
						texts.add(answerText);
					}
				}
			}
		}

        return StringUtil.join(texts, ", ");
    }

	private boolean choicesMatch(IChoice choice, IBChoiceAnswer baseAnswer) {
		return choice.getChoiceId() == baseAnswer.getChoiceId() && choice.getSurveyElementId() == baseAnswer.getSurveyElementId();
	}

    /**
     * Generates a String representation of a given date question response
     *
     * @param result   the actual result containing the response
     * @param response the actual response
     * @return A String representation of the given response.
     */
    public String printDateResponse(IBResult result, IBResponse response) {
        if (response == null)
            return "";
        // Formatting is delegated using the result's language, so result must be non-null.
        return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
                .printableDateResponse(response.getResponseText(), result.getLanguage());
    }
}
