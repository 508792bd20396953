package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prepares survey elements (single questions, composite questions and chapters)
 * before they are shown.
 */
public class PrepareElementBL {

	private final DependencyInjection di;
	
	public PrepareElementBL(DependencyInjection di) {
		this.di = di;
	}
	
	/**
	 * Prepares an element just before it is shown and does nothing when no survey is loaded. The
	 * question index is passed on unchanged to the response lookup and the command setup.
	 */
	public void prepareSurveyElementToShow(ISurveyElement surveyElement, int questionIndexInChapter) {
		Survey survey = di.model().survey();
		if (survey == null) return;
		ISurveyElement element = null;
		
		if (QuestionType.isSurveyElementOfTypeChapter(surveyElement.getType())) {
			element = surveyElement;
			// Type 104 chapters are dynamic chapters
			if (element.getType() != 104) {
				prepareNavChapterOverview(element, survey);
			}
			else {
				prepareDynamicChapterOverview(element, survey);
			}
		}
		else {
			element = (IBQuestion) surveyElement;
			// either a simple question or a composite question (type 9)
			if (element.getType() == 9) {
				prepareCompositeQuestion((IBQuestion) element, survey, questionIndexInChapter);
			}
			else { 
				prepareSingleQuestion((IBQuestion) element, survey, questionIndexInChapter);
			}
			
			// Enter actions run only after the question, including every contained question of a
			// composite, has its response, choices and texts set.
			di.bl().aceBL().performEnterActions((IBQuestion) element);
			String questionnaireId = survey.getQuestionnaire().getQuestionnaireId();
			// For a composite this is the only image load for the container itself. Its contained
			// questions load their own images in prepareSingleQuestion.
			di.dao().questionnaireDao().loadQuestionImages(questionnaireId, (IBQuestion) element);
		}

		// Added last, so chapters and questions alike carry the critical message on top of
		// whatever preparation produced.
		if (survey.criticalMessage != null) {
			element.addMessage(survey.criticalMessage);
		}
	}

	
	/**
	 * Initializes all data needed to show the composite question
	 * 
	 * @param csurveyElement
	 * @param survey
	 * @param questionIndex
	 */
	 void prepareCompositeQuestion(IBQuestion csurveyElement, Survey survey, int questionIndex) {
		 IBQuestionnaire questionnaire = survey.getQuestionnaire();
			IBQuestion firstDisplayElement = null;
			
			BCompositeQuestion cqn = (BCompositeQuestion) csurveyElement;
			Vector compositeQnList = cqn.getCompositeQnList(true);
			// Initialize the response holder
			BCompositeResponse response = new BCompositeResponse();
			// A new response holder is built on every call, so its content always comes from the
			// contained questions' current responses.
			response.setCompositeResponseList(new Vector());
			response.setQuestionId(cqn.getQuestionId());
			cqn.setResponse(response);
			for (int i = 0; i < compositeQnList.size(); i++) {
				IBQuestion displayElement = (IBQuestion) compositeQnList.elementAt(i);
				if (i == 0) {
					firstDisplayElement = displayElement;
				}
				// Prepare the contained question and collect its response
				prepareSingleQuestion(displayElement, survey, questionIndex);
				// Only non-null responses are collected, so the composite list can be shorter than
				// compositeQnList and its positions need not match.
				if (displayElement.getResponse() != null) {
					response.getCompositeResponseList().addElement(displayElement.getResponse());					
				}
			}

			// The header is set with its expressions resolved
			String surveyElementHeaderText = SurveyModel.getQuestionHeaderText(
					csurveyElement, questionnaire, di.dao().propertyDao());
			String replacedExpressionsText = di.bl().expressionBL().getReplacedExpressionsText(
					surveyElementHeaderText, survey);
			csurveyElement.setHeader(replacedExpressionsText);

			// Help and hint are taken from the first contained question
			if (firstDisplayElement != null) {
				// With an empty composite list, help and hint keep their previous values.
				csurveyElement.setHelp(firstDisplayElement.getHelp());
				csurveyElement.setHint(firstDisplayElement.getHint());
			}

			// The commands are taken from the first contained question
			Hashtable qstCmds = di.bl().commandBL().
						getQuestionCommands(questionnaire.getCommands(),
								firstDisplayElement, questionIndex);
			csurveyElement.setCommands(qstCmds);

			// Unless an inspection runs, the composite question is removed
			// from the response result tree
			if (!survey.runsInspection()) {
				// While an inspection runs, the composite question stays in the response result
				// tree.
				di.bl().sequenceBL().removeFromResponseResultTree(questionnaire,
						survey.state().result(), cqn);
			}
		}

	private void prepareNavChapterOverview(ISurveyElement element, Survey survey) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, element.getSurveyElementId(), survey.state().pathCache());
		IBChapter chapter = (IBChapter) element;

		chapter.getSurveyElementId();

		// The header is set with its expressions resolved
		String surveyElementHeaderText = SurveyModel.getQuestionHeaderText
									(chapter, questionnaire, di.dao().propertyDao());
		String replacedExpressionsText = di.bl().expressionBL().getReplacedExpressionsText(
									surveyElementHeaderText, survey);
		chapter.setName(replacedExpressionsText);

		// Resolve expressions in the chapter text
		String text = di.bl().expressionBL().resolveExpressions(chapter.getText(), chapter);
		chapter.setText(text);

		// Expressions in all choice texts are resolved
		IChoice[] choices = chapter.getChoices();
		di.bl().expressionBL().replaceChoiceAnswerTexts(questionnaire, result, choices);

		// Depending on the value of show empty answers option empty choices
		// are optionally removed from the list of selectable choices
		if (!MQuestConfiguration.showEmptyAnswers) {
			// Runs after the choice texts are resolved, so removal works on the resolved choices.
			// The array from chapter.getChoices() is replaced by the returned list.
			IChoice[] choices2 = di.bl().choiceAnswerBL().removeEmptyChoices(chapter);
			chapter.setChoices(choices2);
		}

		boolean supportsChapterCommands = di.bl().chapterBL().envSupportsChapterCommands();
		// Validation chapters, and environments without chapter command support, keep whatever
		// commands the chapter already had.
		if (supportsChapterCommands &&
				!di.bl().chapterBL().isChapterValidation(chapter)) {
			Hashtable<Integer, String> chapterCommands = di.bl().commandBL().getChapterCommands(chapter, survey);
			chapter.setCommands(chapterCommands);
		}
	}

	private void prepareDynamicChapterOverview(ISurveyElement element, Survey survey) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, element.getSurveyElementId(), survey.state().pathCache());
		IBChapter chapter = (IBChapter) element;

		int surveyElementId = chapter.getSurveyElementId();

		// The header is set with its expressions resolved
		String surveyElementHeaderText = SurveyModel.getQuestionHeaderText
									(chapter, questionnaire, di.dao().propertyDao());
		String replacedExpressionsText = di.bl().expressionBL().getReplacedExpressionsText(
									surveyElementHeaderText, survey);
		chapter.setName(replacedExpressionsText);

		// Resolve expressions in the chapter text
		String text = di.bl().expressionBL().getReplacedExpressionsText(chapter.getText(), survey);
		chapter.setText(text);

		// The choices are set according to the dynamic chapter iterations
		DynamicChapterResults results = (DynamicChapterResults) result.getDynamicChapterResults().get(surveyElementId);
		HashMap dynamicIterations = (results != null) ? results.getDynamicChapterIterations() : 
				                                                       new HashMap(); 
		// Computed once and used for every choice label in the loop.
		boolean appendChapterState = SurveyModel.appendChapterState(chapter, di);
		ChapterBuilderBL chapterBl = new ChapterBuilderBL(di);
		IChoice[] choices = chapter.getChoices();
		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				int choiceId = choices[i].getChoiceId();
				DynamicChapterIteration dynamicIteration = (DynamicChapterIteration) dynamicIterations.get(choiceId);
				// Only choices with a dynamic iteration are updated
				if (dynamicIteration != null) {
					// The choice type determines the chapter choice label
					int dynamicIterationChoiceType = chapterBl.getDynamicIterationChoiceType(dynamicIteration);
					((BChapterChoice) choices[i]).setChapterChoiceType(dynamicIterationChoiceType);
					String questionText = choices[i].getText();
					// The chapter id and choice id are passed so that expressions resolve against
					// that iteration's results.
					questionText = di.bl().expressionBL().getReplacedExpressionsText(
											questionText, chapter.getSurveyElementId(), choiceId, result, questionnaire);
					String labelQuestionText = chapterBl.getDynamicIterationChoiceLabel(
							dynamicIteration, questionText, appendChapterState);
					choices[i].setText(labelQuestionText);
				}
			}
		}
		// Unlike normal chapters, dynamic chapters always get their commands, with no environment
		// or validation check.
		Hashtable<Integer, String> chapterCommands = di.bl().commandBL().getDynamicChapterCommands(chapter);
		chapter.setCommands(chapterCommands);
	}
		
	/**
	 * Prepares one question, either standalone or contained in a composite. Type 5 elements skip
	 * the response and choice steps and keep a null response.
	 */
	private void prepareSingleQuestion(IBQuestion displayElement, Survey survey, int questionIndex) {

		IBResponse response = null;
		ChoiceAnswerBL choiceAnswerBL = di.bl().choiceAnswerBL();
		ExpressionBL expressionBL = di.bl().expressionBL();

		IBTask task = survey.getTask();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		
		// Questions of type 5 get no response and no choice answers
		if (displayElement.getType() != 5) {
			int subContextId = survey.getResult().getSurveyContext()
					.getSubContextId();

			// Get the response according to the selected question index
			ResponseBL responseBL = new ResponseBL(di);
			response = responseBL.getNextQuestionResponse(displayElement, subContextId,
					questionIndex).response;
			// Choices are set on the element first, because the ordering, text replacement and
			// empty-choice removal below read them from displayElement.
			IChoiceAnswer[] finalChoices = choiceAnswerBL.getAllPreparedChoiceAnswers(
					questionnaire, displayElement, result, response);
			displayElement.setAllChoiceAnswers(finalChoices);

			// Choices are ordered and pre-selected using the local count
			LocalCounter localCounter = new LocalCounter(di);
			// Without a task, the local count is looked up with an empty task id.
			String taskId = task != null ? task.getId() : "";
			int localId = localCounter.getLocalCount(taskId, questionnaire
					.getQuestionnaireId());
			choiceAnswerBL.orderAndPreselectAllChoiceAnswers(
					survey.getSurveyId(), displayElement, response, result, localId);

			// Expressions in all choice texts are resolved
			expressionBL.replaceChoiceAnswerTexts(questionnaire, result, displayElement
					.getChoices());

			// Depending on the value of show empty answers option empty choices
			// are optionally removed from the list of selectable choices
			if (!MQuestConfiguration.showEmptyAnswers) {
				// Removes empty choices
				finalChoices = choiceAnswerBL.removeEmptyChoiceAnswers(displayElement);
				displayElement.setAllChoiceAnswers(finalChoices);
			}

			// Runs after the final choice list is in place, so the response is prepared against
			// the choices that will actually be shown.
			choiceAnswerBL.prepareResponse(displayElement, response);
		}
		
		// Resolve expressions in the question text
		String questionText = expressionBL.resolveExpressions(
				displayElement.getText(), displayElement);
		displayElement.setText(questionText);

		// Only elements in the question category get their help and hint resolved. Others keep
		// them as they are.
		if (QuestionType.isSurveyElementOfTypeQuestion(displayElement)) {
			// Resolve expressions in the question help
			String questionHelp = expressionBL.resolveExpressions(
					displayElement.getHelp(), displayElement);
			displayElement.setHelp(questionHelp);

			// Resolve expressions in the question hint
			String questionHint = expressionBL.resolveExpressions(displayElement
					.getHint(), displayElement);
			displayElement.setHint(questionHint);
		}
		
		if (response != null) {
			// The start time is stamped on every preparation, so showing the question again resets
			// it.
			response.setStarttime(System.currentTimeMillis());
		}

		// The question commands are set
		Hashtable qstCmds = di.bl().commandBL().getQuestionCommands(
				questionnaire.getCommands(), displayElement, questionIndex);
		displayElement.setCommands(qstCmds);

		// For questions of type 5 the response is null at this point
		displayElement.setResponse(response);
		
		// Load the question images into the question
	    String qnId = questionnaire.getQuestionnaireId();
	    di.dao().questionnaireDao().loadQuestionImages(qnId, displayElement);

		// The header is set with its expressions resolved
		String surveyElementHeaderText = SurveyModel.getQuestionHeaderText
		      (displayElement, questionnaire, di.dao().propertyDao());
		String replacedExpressionsText = expressionBL.getReplacedExpressionsText(
				surveyElementHeaderText, survey);
		displayElement.setHeader(replacedExpressionsText);
	}

	/**
	 * Null is ignored. For composites, the messages of the contained questions are cleared as
	 * well.
	 */
	public void clearMessages(ISurveyElement surveyElement){
		if (surveyElement == null)
			return;
		surveyElement.deleteMessages();
		
		QuestionType.Category category = QuestionType.getCategory(surveyElement);
		if (category != QuestionType.Category.COMPOSITE)
			return;

		Vector cVector = ((BCompositeQuestion)surveyElement).getCompositeQnList(false);
		for (Object item: cVector){
			IBQuestion question = (IBQuestion)item;
			question.deleteMessages();
		}
	}

}
