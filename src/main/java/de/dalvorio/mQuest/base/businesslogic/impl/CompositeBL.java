/*
 * Turns a run of consecutive questions under a composite chapter into one BCompositeQuestion, and
 * keeps that composite in step with the survey as answers change. buildCompositeQuestion walks the
 * questioning tree to collect the sub-questions whose preconditions pass, and adds each one to the
 * result sequence tree. Later calls cast the element back to BCompositeQuestion to validate, store
 * or re-filter its items, to answer navigation commands and to build add/remove action events for
 * the UI. Every public entry point reads the current Survey from the injected model and does
 * nothing, or returns its input, when no survey is active. The survey's result, questioning tree
 * and path cache are the state shared across these steps.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.CompositeActionEvent;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Methods for handling composites.
 * 
 */
public class CompositeBL
{
	/**
	 * One logger shared by all instances; it reports empty composites and command values this
	 * class does not handle.
	 */
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CompositeBL.class);
	/**
	 * Gives access to the model, the DAOs and the other business-logic helpers; every method below
	 * reaches the survey and collaborators through it.
	 */
	private final DependencyInjection di;

	public CompositeBL(DependencyInjection di)
	{
		this.di = di;
	}

	/** Returns if a survey element is part of a composite question. */
	public boolean isCompositeQuestion(ISurveyElement element)
	{
		if (element == null)
			return false;

		if (!QuestionType.isSurveyElementOfTypeQuestion(element))
			return false;
		// if composites are not supported: no further checks and always return
		// false
		if (!environmentSupportsComposite())
			return false;

		if (new HierarchyBL(di).findCompositeParent(element.getSurveyElementId()) != null)
			return true;

		return false;
	}

	/**
	 * True when the environment supports composites and any of the listed chapter property flags
	 * is set; each flag defaults to false, so a chapter with none of the keys is not a composite.
	 */
	public boolean isCompositeChapter(IBChapter chapter)
	{
		if (chapter == null)
			return false;
		if (!environmentSupportsComposite())
			return false;

		ElementPropertiesReader props = new ElementPropertiesReader(chapter.getElementProperties());
		return props.getElementProperty("questioning_chapter_question_composite", false)
				|| props.getElementProperty("composite", false)
				|| props.getElementProperty("questioning_chapter_composite_matrix", false)
				|| props.getElementProperty("questioning_chapter_composite_matrix_with_audio", false)
				|| props.getElementProperty("questioning_chapter_composite_matrix_with_polarity", false)
				|| props.getElementProperty("questioning_chapter_composite_matrix_option_compare", false)
				|| props.getElementProperty("questioning_chapter_question_composite", false);
	}

	/**
	 * Only environment codes 7, 10 and 12 return true; for example, code 8 makes both
	 * isCompositeChapter and isCompositeQuestion report false.
	 */
	private boolean environmentSupportsComposite()
	{
		// environments on which composites are supported
		int env = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
		return env == 7 || env == 10 || env == 12;
	}

	/**
	 * Resolves the id from getNextInComposite to a question. The forward walks in this class stop
	 * on a null result, which is how the end of the composite is detected.
	 */
	private IBQuestion nextElementInComposite(int currentQuestionId, int compositeId, Survey survey)
	{
		int nextElementId = getNextInComposite(currentQuestionId, compositeId, survey);
		return di.dao().questionnaireDao().getQuestion(nextElementId, survey.getQuestionnaire());
	}

	/**
	 * Asks SurveyTreeBL for the element after the current one in the questioning tree and returns
	 * -1 when that element is not under the given composite chapter.
	 */
	private int getNextInComposite(int currentQuestionId, int compositeId, Survey survey)
	{
		SortedHashtable qTree = survey.state().result().getQuestioningTree();
		int nextElementId = new SurveyTreeBL(di).getNextElement(currentQuestionId, true, qTree);
		if (!elementBelongsToComposite(nextElementId, compositeId, survey))
			return -1;
		else
			return nextElementId;
	}

	/**
	 * Returns the element that follows the composite in the questioning tree, starting from its
	 * last question; handleCommandOnComposite uses it as the forward navigation target.
	 */
	public int getNextAfterComposite(Survey survey, int lastQuestionId, int compositeId)
	{
		SortedHashtable qTree = survey.state().result().getQuestioningTree();
		int nextElementId = new SurveyTreeBL(di).getNextElementAfterComposite(lastQuestionId, compositeId, qTree);
		return nextElementId;
	}

	/**
	 * A null element counts as not belonging, so backward searches end cleanly when no previous
	 * question exists.
	 */
	private boolean elementBelongsToComposite(ISurveyElement element, int compositeId, Survey survey)
	{
		if (element == null)
			return false;
		return elementBelongsToComposite(element.getSurveyElementId(), compositeId, survey);
	}

	/**
	 * Asks the tree helper whether the composite chapter is an ancestor of the element in the
	 * questionnaire tree.
	 */
	public boolean elementBelongsToComposite(int elementId, int compositeId, Survey survey)
	{
		return di.bl().treeBL().isParent(elementId, compositeId,
				survey.getQuestionnaire().getQuestionnaireTree(), null);
	}

	/**
	 * This method builds a composite out of a list of subsequent questions if the question passed belongs to a
	 * composite. Otherwise the question passed is returned.
	 */
	public IBQuestion buildCompositeQuestion(int direction, IBQuestion inputQuestion)
	{
		// Without an active survey, the input question is returned unchanged.
		Survey survey = di.model().survey();
		if (survey == null)
			return inputQuestion;

		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		// This path cache is passed to every sequence-tree insertion below so they share one
		// lookup table.
		Hashtable<String, Integer> resultPathForSeqElementCache = survey.state().pathCache();

		IBQuestion currentQuestion = inputQuestion;
		Vector compositeQuestions = new Vector();
		// Find composite parent (if any)!
		IBChapter compositeChapter = new HierarchyBL(di).findCompositeParent(currentQuestion.getSurveyElementId());
		if (compositeChapter == null) // no composite parent
			return inputQuestion;

		// For these two direction values, step backward through the result tree until the previous
		// element is outside the composite, so the build always starts at the composite's first
		// question and not at the one the caller reached.
		if (direction == 2 || direction == 34)
		{
			// We should always begin from the first question of the composite.
			boolean searching = true;
			while (searching)
			{
				int prevElement = di.bl().treeBL()
						.getPreviousElementIdInTree(currentQuestion.getSurveyElementId(), result.getResultTree(), null);
				IBQuestion prevQuestion = di.dao().questionnaireDao().getQuestion(prevElement, questionnaire);
				// Stop when prev element does not belong to composite.
				if (elementBelongsToComposite(prevQuestion, compositeChapter.getChapterId(), survey))
				{
					currentQuestion = prevQuestion;
				}
				else
				{
					searching = false;
				}
			}
		}
		// Kept because currentQuestion is moved forward below. The composite's id, varname, help,
		// hint and attachment are taken from this question even if its own precondition later
		// excludes it from the item list.
		IBQuestion firstQuestion = currentQuestion;

		boolean compareComposite = ElementPropertiesReader.getBoolValue(compositeChapter,
				"questioning_chapter_composite_matrix_option_compare", false);
		CompositeCompareModel compareModel = null;
		// For compare composites, the header is built from the first question before the loop adds
		// one row per accepted question.
		if (compareComposite)
		{
			compareModel = new CompositeCompareModel();
			di.bl().compareLoopsBL().buildCompositeCompareHeader(compareModel, currentQuestion, questionnaire);
		}

		// Forward walk over the composite: only questions whose precondition passes become items
		// and enter the result sequence tree, but every question is stepped over. The loop ends
		// when the next element is outside the chapter.
		while (true)
		{
			if (checkCompositeElementFilter(currentQuestion, questionnaire, result))
			{
				compositeQuestions.addElement(currentQuestion);
				// add each element to the composite's resultSequenceTree
				di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result,
						currentQuestion.getQuestionId(), resultPathForSeqElementCache);

				if (compareComposite)
				{
					di.bl().compareLoopsBL().buildCompareQuestionRow(compareModel, currentQuestion, questionnaire);
				}
			}

			currentQuestion = nextElementInComposite(currentQuestion.getQuestionId(),
					compositeChapter.getChapterId(), survey);
			if (currentQuestion == null)
				break;
		}

		// The item vector can be empty if no question passed its filter; handleCommandOnComposite
		// then logs an error and stays on the composite.
		BCompositeQuestion compositeQuestion = new BCompositeQuestion(compositeQuestions);
		compositeQuestion.setChapterid(compositeChapter.getChapterId());
		// use questionid of the first question of the composite
		compositeQuestion.setQuestionId(firstQuestion.getQuestionId());
		compositeQuestion.setVarname(firstQuestion.getVarname());
		// The composite takes its element properties from the chapter, so the chapter-level flags
		// read later (audio, question composite) are found on the composite itself.
		compositeQuestion.setElementProperties(compositeChapter.getElementProperties());
		compositeQuestion.setHelp(firstQuestion.getHelp());
		compositeQuestion.setHelpImageId(firstQuestion.getHelpImageId());
		compositeQuestion.setHint(firstQuestion.getHint());
		compositeQuestion.setAttachment(firstQuestion.getAttachment());
		String headerOfCurrentQuestion;
		// With questioning_composite_use_chapter_title set, the chapter header is used for the
		// whole composite; otherwise the first question's header is used.
		if (ElementPropertiesReader.getBoolValue(compositeChapter, "questioning_composite_use_chapter_title", false))
			headerOfCurrentQuestion = compositeChapter.getHeader(); // use composite title for all composite sub-questions
		else
			headerOfCurrentQuestion = firstQuestion.getHeader(); // header of the first question
		compositeQuestion.setHeader(headerOfCurrentQuestion);

		// The compare model is finished only after all rows exist, then attached to the composite.
		if (compareComposite)
		{
			di.bl().compareLoopsBL().prepareCompositeCompareModel(compareModel, compositeChapter, questionnaire, result);
			compositeQuestion.setCompositeCompareModel(compareModel);
		}

		return compositeQuestion;
	}

	/**
	 * Only elements of type 9 are processed, and they are cast to BCompositeQuestion. As soon as
	 * one item carries the ad hoc evaluation flag, all items are re-filtered once and the scan
	 * ends.
	 */
	public void ensureCompositeConsistency(ISurveyElement compositeElement)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return;
		switch (compositeElement.getType())
		{
		case 9:
			BCompositeQuestion compositeQuestion = (BCompositeQuestion) compositeElement;
			Vector compositeItems = compositeQuestion.getCompositeQnList(true);
			for (int i = 0; i < compositeItems.size(); i++)
			{
				IBQuestion question = (IBQuestion) compositeItems.get(i);
				boolean adhocEvaluation = ElementPropertiesReader.getBoolValue(question,
						"questioning_question_composite_adhoc_evaluation", false);
				// Re-runs every item's precondition against the current answers and rebuilds the
				// item list from those that pass.
				if (adhocEvaluation)
				{
					IBQuestionnaire questionnaire = survey.getQuestionnaire();
					IBResult result = survey.getResult();
					Hashtable<String, Integer> resultPathForSeqElementCache = survey.state().pathCache();
					Vector filteredCompositeElements = new Vector();
					for (int j = 0; j < compositeItems.size(); j++)
					{
						IBQuestion q = (IBQuestion) compositeItems.get(j);
						if (checkCompositeElementFilter(q, questionnaire, result))
						{
							filteredCompositeElements.addElement(q);
							// Type-5 items and items AceBL reports as ace output are kept in the
							// list, but their responses are not saved and they are not added to
							// the sequence tree.
							if (q.getType() != 5 && !AceBL.isAceOutput(q))
							{
								// Set Response
								di.bl().responseBL().saveResponse(q, q.getResponse());

								di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result,
										q.getQuestionId(), resultPathForSeqElementCache);
							}
						}
					}
					// Replaces the composite's item list with the re-filtered one.
					compositeQuestion.setCompositeQnList(filteredCompositeElements);

					// now also remove the composite and all other element from response result tree
					di.bl().sequenceBL().removeFromResponseResultTree(questionnaire, result, compositeQuestion);
					// This break leaves the item loop, so the re-filtering runs at most once per
					// call even when several items carry the flag.
					break;
				}
			}
		}
	}

	/**
	 * An item is shown only when checkPrecondition returns the question's own id. Any other id, or
	 * any Throwable thrown while checking, counts as filtered out.
	 */
	private boolean checkCompositeElementFilter(IBQuestion question, IBQuestionnaire questionnaire, IBResult result)
	{
		boolean ok = false;

		// check: question may be shown?
		try
		{
			int nextElement = di.bl().conditionBL().checkPrecondition(question, result, questionnaire);
			if (nextElement == question.getQuestionId())
				ok = true;
		}
		catch (Throwable t)
		{
			// nothing to do
		}

		return ok;
	}

	/**
	 * Maps a command value to the next element id and, for some commands, a validation message or
	 * survey status. The composite's first and last non-rejected items anchor backward and forward
	 * navigation.
	 */
	public CommandHandlerBL.CommandResult handleCommandOnComposite(int command, ISurveyElement surveyElement,
			ICompositeResponse compositeUI)
	{
		CommandHandlerBL.CommandResult result = new CommandHandlerBL.CommandResult();

		Survey survey = di.model().survey();
		if (survey == null)
		{
			result.nextElementId = -1;
			return result;
		}
		BCompositeQuestion compositeQuestion = (BCompositeQuestion) surveyElement;
		Vector compositeQuestionsNotRejected = compositeQuestion.getCompositeQnList(true);
		// A null or empty item list cannot be navigated, so the result points back to the
		// composite itself.
		if (compositeQuestionsNotRejected == null || compositeQuestionsNotRejected.size() == 0)
		{
			log.error("Cannot handle command for empty composite: " + command);

			result.nextElementId = surveyElement.getSurveyElementId(); // stay here!
			return result;
		}
		IBResult iResult = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBQuestion firstQuestionOfComposite = (IBQuestion) compositeQuestionsNotRejected.elementAt(0);
		IBQuestion lastQuestionOfComposite = (IBQuestion) compositeQuestionsNotRejected
				.elementAt(compositeQuestionsNotRejected.size() - 1);

		switch (command)
		{
			// On validation failures, navigation goes to the first item and carries one combined
			// message. Otherwise navigation moves past the composite, and only then are the item
			// responses copied to global variables.
			case 1:
			{
				// validate composite responses from UI
				Vector<String> validationMessages = validateCompositeResponse(compositeQuestion, compositeUI, survey,
						command);
				if (validationMessages.size() > 0)
				{
					// validation errors should only point to single question -> send to first question
					result.nextElementId = firstQuestionOfComposite.getQuestionId();
					String messageText = getCompositeValidationMessage(validationMessages);

					result.validationMessage = MessageBuilder.buildMessageFromException(new MQuestI18nMessageException(
							di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), messageText,
							2));
				}
				else
					// success... go on!
				{
					int nextAfterComposite = getNextAfterComposite(survey, lastQuestionOfComposite.getQuestionId(),
							compositeQuestion.getChapterId());
					// write the responses of the composite items to global vars
					setResponseToGlobalVar(compositeQuestion, questionnaire, iResult);
					result.nextElementId = nextAfterComposite;
				}

				break;
			}
			// Finds the previous showable element before the first item, then removes the
			// composite from the response result tree so that moving forward again does not add it
			// a second time. When no previous element exists (-1), navigation stays on the
			// composite.
			case 2:
			{
				int newLastElement = di.bl().sequenceBL().getPreviousShowableElementId(
						firstQuestionOfComposite.getQuestionId(), iResult, questionnaire, survey.state().pathCache());
				// Remove Composite Question from ResultSequence Tree to avoid a second occurance in this tree on next.
				di.bl().sequenceBL().removeFromResponseResultTree(questionnaire, iResult, compositeQuestion);
				if (newLastElement == -1)
					// no possible previous element... stay here
					newLastElement = surveyElement.getSurveyElementId();
				result.nextElementId = newLastElement;
				break;
			}
			// Both values remove the composite from the response result tree, set result status 4,
			// persist the result, set survey status 3 and return -1 as the next id.
			case 26:
			case 27:
			{
				// just end composite... nothing more!
				di.bl().sequenceBL().removeFromResponseResultTree(questionnaire, iResult, compositeQuestion);
				iResult.setStatus(4);
				di.dao().resultDao().storeResult(iResult, questionnaire.getQuestionnaireId());
				result.surveyStatus = 3;
				result.nextElementId = -1;
				break;
			}
			// Delegates to the inspection helper, using the composite's own element id.
			case 34:
			{
				result.nextElementId = di.bl().inspectionBL().getElementBefore(
						surveyElement.getSurveyElementId());
				break;
			}
			case 33:
			{
				result.nextElementId = di.bl().inspectionBL().getElementAfterComposite(surveyElement);
				break;
			}
			// Unknown command values are logged, and navigation stays on the composite.
			default:
			{
				log.error("Cannot handle composite-command " + command);
				result.nextElementId = surveyElement.getSurveyElementId();
				break;
			}
		}

		return result;
	}

	/**
	 * Set Response to Global Var.
	 */
	private void setResponseToGlobalVar(ICompositeQuestion compositeQuestion, IBQuestionnaire questionnaire,
			IBResult iResult)
	{
		// Only the non-rejected items are written to global variables.
		Vector<IBQuestion> compositeQuestions = compositeQuestion.getCompositeQnList(true);
		for (IBQuestion question : compositeQuestions)
		{
			di.bl().globalVarBL().setResponseToGlobalVar(questionnaire, iResult, question);
		}

	}

	/**
	 * Starts with the localized missing-answer text, then adds each message on its own line with
	 * no trailing newline; two messages give "title\n - [A]: m1\n - [B]: m2".
	 */
	private String getCompositeValidationMessage(Vector validationMessages)
	{
		StringBuffer buf = new StringBuffer();
		String firstLine = di.dao().propertyDao().getI18NText("VALIDATION_ERROR_MATRIX_ANSWER_MISSING");
		buf.append(firstLine);
		if (validationMessages.size() > 0)
		{
			buf.append('\n');
			for (int i = 0; i < validationMessages.size(); i++)
			{
				String s = (String) validationMessages.elementAt(i);
				buf.append(s);
				if (i < validationMessages.size() - 1)
					buf.append('\n');
			}
		}

		return buf.toString();
	}

	/**
	 * Saves one response per non-rejected item, skipping type-5 items. Hidden UI questions get a
	 * response generated by CoreCycleBL for the command; the others take theirs from the composite
	 * UI response, looked up by question id.
	 */
	public void storeCompositeResponse(ISurveyElement compositeElement, ISurveyElementResponse response, int command)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return;
		BCompositeQuestion compositeQuestion = (BCompositeQuestion) compositeElement;
		ICompositeResponse compositeResponse = (ICompositeResponse) response;

		Vector<IBQuestion> compositeItems = compositeQuestion.getCompositeQnList(true);
		for (IBQuestion q : compositeItems)
		{
			if (q.getType() == 5)
				continue;
			else
			{
				IResponse response2 = null;
				if (ElementPropertiesReader.isHiddenUiQuestion(q, di))
				{
					CoreCycleBL cycleBL = new CoreCycleBL(di);
					response2 = cycleBL.handleHiddenElement(CommandType.hiddenElementCompatibility(command), q, survey,
							true);
				}
				else
				{
					response2 = compositeResponse.getReponse(q.getQuestionId());
				}

				// A null response, whether from the UI or from hidden handling, leaves that item's
				// stored answer untouched.
				if (response2 == null)
					continue; // ignore null response of elements that were not answered and not hidden

				di.bl().responseBL().saveResponse(q, response2);
			}
		}
	}

	/**
	 * Returns one formatted line per item that failed validation; an empty vector means the whole
	 * composite is valid.
	 */
	private Vector<String> validateCompositeResponse(BCompositeQuestion compositeQuestion,
			ICompositeResponse compositeResponse, Survey survey, int command)
	{
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.state().result();
		Vector<String> validationMessages = new Vector();
		Vector<IBQuestion> filteredCompositeElements = compositeQuestion.getCompositeQnList(true);
		for (IBQuestion q : filteredCompositeElements)
		{
			// Type-5 items and hidden UI questions are never validated, and neither are items with
			// no UI response.
			if (q.getType() == 5 || ElementPropertiesReader.isHiddenUiQuestion(q, di))
			{
				continue;
			}
			IResponse descaledResponse = compositeResponse.getReponse(q.getQuestionId());
			if (descaledResponse == null)
				continue;
			// Old messages are cleared first, so an item that now validates shows no stale error.
			q.deleteMessages();
			IBResponse response = (IBResponse) descaledResponse;

			try
			{
				// modifyUIN runs only when validate did not throw, so invalid responses never
				// reach it.
				di.bl().validationBL().validate(questionnaire, result, q, response);
				// Modifying UIN if response exists
				di.bl().responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), q, result, response);
			}
			catch (MQuestI18nMessageException e)
			{
				q.addMessage(MessageBuilder.buildMessageFromException(e));
				// The item's text, with "@@@" replaced by " - ", appears in brackets;
				// "Age@@@Years" becomes " - [Age - Years]: " followed by the exception message.
				validationMessages.addElement(" - [" + q.getText().replace("@@@", " - ")
						+ "]: " + e.getMessage());
			}
		}

		return validationMessages;
	}

	/**
	 * This method will be invoked, whenever a question of a composite question (not the composite question itself) is answered.
	 * If a followup question is answered, it will be inserted in the composite question, if not it will be removed.
	 * 
	 */
	public ICompositeQuestion getChangedCompositeDueToSubQuestionSelection(ICompositeQuestion compositeQuestion,
			IBQuestion changedQuestion)
	{
		Survey survey = di.model().survey();
		if (survey == null)
			return compositeQuestion;

		Vector actionEvents = new Vector();

		BCompositeQuestion composite = (BCompositeQuestion) compositeQuestion;
		boolean compositeContainsQuestionWithAudioFollowups = ElementPropertiesReader.getBoolValue(composite,
				"questioning_chapter_composite_matrix_with_audio", false);
		if (compositeContainsQuestionWithAudioFollowups)
		{
			changeCompositeQuestionWithAudioFollowupQuestions(composite, changedQuestion, actionEvents, survey);
		}
		else if (ElementPropertiesReader
				.getBoolValue(composite, "questioning_chapter_question_composite", false))
		{
			changeCompositeQuestionDueToResponseOfSubQuestion(composite, changedQuestion, actionEvents, survey);
		}

		composite.setActionEvents(actionEvents);
		return composite;
	}

	/**
	 * Looks only at the element right after the changed question. When isAudioQuestion accepts it,
	 * that element is inserted just after the changed question (event 125) or removed from that
	 * position (event 124), as its precondition now requires.
	 */
	private void changeCompositeQuestionWithAudioFollowupQuestions(BCompositeQuestion compositeQuestion,
			IBQuestion changedQuestion, Vector actionEvents, Survey survey)
	{
		IBQuestion followupQuestion = nextElementInComposite(changedQuestion.getSurveyElementId(),
				compositeQuestion.getChapterId(), survey);
		if (!isAudioQuestion(followupQuestion))
			return;

		IBQuestion audioQuestion = (IBQuestion) followupQuestion;

		Vector rawCompositeList = compositeQuestion.getCompositeQnList(false);

		int indexChangedQuestion = indexOfQuestionInComposite(rawCompositeList, changedQuestion.getQuestionId());
		// A changed question that is not in the unfiltered item list leaves the composite and its
		// events untouched.
		if (indexChangedQuestion == -1)
		{
			return; // changed question not in composite
		}

		// add changed question to result sequence tree
		di.bl().sequenceBL().addElementIdToResultSequenceTree(survey.getQuestionnaire(), survey.getResult(),
				changedQuestion.getQuestionId(), survey.state().pathCache());

		int index = indexChangedQuestion + 1;
		// Results 120, 121 and 126 match no case, so an already-correct or hidden follow-up causes
		// no change.
		int action = addOrRemoveQuestionFromCompositeQuestionList(rawCompositeList, followupQuestion, survey);
		switch (action)
		{
			case 123: // insert question
			{
				compositeQuestion.getCompositeQnList(true).add(index, audioQuestion);
				CompositeActionEvent entry = createEventModelEntry(audioQuestion, 125);
				actionEvents.addElement(entry);
				break;
			}
			case 124: // remove question
			{
				compositeQuestion.getCompositeQnList(true).remove(index);

				CompositeActionEvent entry = createEventModelEntry(audioQuestion, action);
				actionEvents.addElement(entry);
				break;
			}
		}
	}

	/**
	 * Rebuilds the whole item list from the first unfiltered item onward, re-deciding each
	 * question. Items that stay or are inserted are kept, removed ones emit event 124, and hidden
	 * ones are kept without any event.
	 */
	private void changeCompositeQuestionDueToResponseOfSubQuestion(BCompositeQuestion compositeQuestion,
			IBQuestion changedQuestion, Vector actionEvents, Survey survey)
	{
		Vector rawCompositeList = compositeQuestion.getCompositeQnList(false);
		int indexChangedQuestion = indexOfQuestionInComposite(rawCompositeList, changedQuestion.getQuestionId());
		if (indexChangedQuestion == -1)
			return; // changed question not in composite

		Vector compositeList = new Vector();

		// get all elements of complete composite from first item
		int indexOfFirstQuestion = 0; // index of first item in composite
		IBQuestion currentQuestion = (IBQuestion) rawCompositeList.get(indexOfFirstQuestion);
		while (true)
		{
			boolean addElementToResultSeqTree = false;
			int addOrRemove = addOrRemoveQuestionFromCompositeQuestionList(rawCompositeList, currentQuestion, survey);
			switch (addOrRemove)
			{
				case 120: // already in composite and still shown
				{
					// nothing more to do here...continue with next element
					compositeList.addElement(currentQuestion);
					// Only in environment 12 does an unchanged item also emit an event, carrying
					// code 120.
					if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12)
					{
						CompositeActionEvent noOpEntry = createEventModelEntry(currentQuestion, addOrRemove);
						actionEvents.addElement(noOpEntry);
					}
					// but add composite item to result seq tree too
					addElementToResultSeqTree = true;
					break;
				}
				case 123: // insert question
				{
					compositeList.addElement(currentQuestion);
					CompositeActionEvent insertEntry = createEventModelEntry(currentQuestion, addOrRemove);
					actionEvents.addElement(insertEntry);

					addElementToResultSeqTree = true;
					break;
				}
				// Dropped items are not added to the new list and are not put into the result
				// sequence tree.
				case 124: // remove question
				{
					CompositeActionEvent entry = createEventModelEntry(currentQuestion, addOrRemove);
					actionEvents.addElement(entry);
					break;
				}
				case 126: // hidden element
				{
					compositeList.addElement(currentQuestion);
					// hidden elements are added to the result sequence tree too
					addElementToResultSeqTree = true;
					break;
				}
			}

			if (addElementToResultSeqTree)
				di.bl().sequenceBL().addElementIdToResultSequenceTree(survey.getQuestionnaire(),
						survey.state().result(), currentQuestion.getQuestionId(), survey.state().pathCache());

			// Stepping uses the questioning tree, not the old list, so questions that were
			// filtered out earlier are visited again.
			currentQuestion = nextElementInComposite(currentQuestion.getSurveyElementId(),
					compositeQuestion.getChapterId(), survey);
			if (currentQuestion == null)
				break;
		}
		// The rebuilt list replaces the old one, and result code 121 items are left out without
		// any event.
		compositeQuestion.setCompositeQnList(compositeList);
	}

	private CompositeActionEvent createEventModelEntry(IBQuestion question, int addOrRemoveAction)
	{
		CompositeActionEvent entry = new CompositeActionEvent();
		entry.setQuestionId(question.getQuestionId());
		entry.setQuestion(question);
		entry.setType(addOrRemoveAction);
		return entry;
	}

	/**
	 * Hidden questions return 126 before any other check. Otherwise the result depends on list
	 * membership and the precondition: absent but required gives 123, present but no longer
	 * required gives 124, present and required gives 120, and absent and not required gives 121.
	 */
	private int addOrRemoveQuestionFromCompositeQuestionList(Vector compositeList, IBQuestion question, Survey survey)
	{
		boolean isHidden = ElementPropertiesReader.isHiddenUiQuestion(question, di);
		if (isHidden)
		{
			return 126;
		}
		boolean isCurrentlyInComposite = indexOfQuestionInComposite(compositeList, question.getQuestionId()) > -1;
		boolean mustBeInComposite = checkCompositeElementFilter(question, survey.getQuestionnaire(), survey.getResult());
		if (!isCurrentlyInComposite && mustBeInComposite)
			return 123;
		else
			if (isCurrentlyInComposite && !mustBeInComposite)
				return 124;

		if (mustBeInComposite)
		{
			// already in composite and still shown
			return 120;
		}
		else
			// neither in composite nor to be shown
			return 121;
	}

	/**
	 * Linear search by question id that returns the first matching position; a null or empty list
	 * yields -1.
	 */
	private int indexOfQuestionInComposite(Vector compositeList, int questionId)
	{
		if (compositeList == null || compositeList.isEmpty())
			return -1;
		for (int i = 0; i < compositeList.size(); i++)
		{
			IBQuestion q = (IBQuestion) compositeList.elementAt(i);
			if (q.getQuestionId() == questionId)
				return i;
		}
		return -1;
	}

	/**
	 * Compares two item lists by question id. With rejection ids {1,2} and acceptance ids {2,3},
	 * id 1 gets a removal event (124) and id 3 gets an insert event, 125 if isAudioQuestion
	 * accepts it and 123 otherwise. Each direction costs one nested scan.
	 */
	public Vector getCompositeActionEventDiffModel(Vector compositeRejectionList, Vector compositeAcceptanceList)
	{
		Vector<CompositeActionEvent> events = new Vector();
		// run over rejected elements to see if they are still in composite or not
		for (int i = 0; i < compositeRejectionList.size(); i++)
		{
			IBQuestion q = (IBQuestion) compositeRejectionList.elementAt(i);
			boolean isStillInComposite = false;
			for (int j = 0; j < compositeAcceptanceList.size(); j++)
			{
				IBQuestion repositoryElement = (IBQuestion) compositeAcceptanceList.elementAt(j);
				if (q.getQuestionId() == repositoryElement.getQuestionId())
				{
					isStillInComposite = true;
					break;
				}
			}
			if (!isStillInComposite)
			{
				CompositeActionEvent entry = new CompositeActionEvent();
				entry.setQuestionId(q.getQuestionId());
				entry.setQuestion(q);
				entry.setType(124);
				events.add(entry);
			}
		}

		// now run over new taken elements to see if they are new in composite or not
		for (int i = 0; i < compositeAcceptanceList.size(); i++)
		{
			IBQuestion q = (IBQuestion) compositeAcceptanceList.elementAt(i);
			boolean isInList = false;
			for (int j = 0; j < compositeRejectionList.size(); j++)
			{
				IBQuestion repositoryElement = (IBQuestion) compositeRejectionList.elementAt(j);
				if (q.getQuestionId() == repositoryElement.getQuestionId())
				{
					isInList = true;
					break;
				}
			}
			if (!isInList)
			{
				CompositeActionEvent entry = new CompositeActionEvent();
				entry.setQuestionId(q.getQuestionId());
				entry.setQuestion(q);
				if (isAudioQuestion(q))
					entry.setType(125);
				else
					entry.setType(123);
				events.add(entry);
			}
		}

		return events;
	}

	/**
	 * True only for a non-null element of type 8 whose choice type is 12.
	 */
	private boolean isAudioQuestion(ISurveyElement compositeItem)
	{
		return compositeItem != null && compositeItem.getType() == 8
				&& compositeItem.getChoiceType() == 12;
	}

	/**
	 * Collects the type-5 questions flagged questioning_question_available_in_dataset_summary into
	 * one composite and prepares it for display. Returns null when there is no survey or when no
	 * question qualifies.
	 */
	public ISurveyElement buildCompositeSurvey()
	{
		Survey survey = di.model().survey();
		if (survey == null)
		{
			log.error("No survey context: cannot build composite survey!");
			return null;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBQuestion[] iquestions = di.dao().questionnaireDao().getQuestions(questionnaire);
		List questions = new ArrayList();
		for (int i = 0; i < iquestions.length; i++)
		{
			if (iquestions[i].getType() == 5)
			{
				boolean availInDSum = ElementPropertiesReader.getBoolValue(iquestions[i],
						"questioning_question_available_in_dataset_summary", false);
				if (availInDSum)
					questions.add(iquestions[i]);
			}
		}
		if (questions.size() == 0)
			return null;

		BCompositeQuestion compositeQuestion = new BCompositeQuestion(new Vector(questions));
		// The composite is prepared for display before it is returned.
		di.bl().prepareElementBL().prepareSurveyElementToShow(compositeQuestion, 1);
		return compositeQuestion;
	}

}
