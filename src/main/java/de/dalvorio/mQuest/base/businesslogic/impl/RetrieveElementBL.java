/*
 * Chooses the survey element to show after a user command by following question ids through
 * precondition checks until one is shown, and falls back to chapter validation or survey
 * completion when none is left. The public retrieveNextElement wraps the private search and may
 * call itself again with a synthetic command when the found element is a dynamic chapter or a
 * fast-navigation chapter, so one user command can pass through several elements. Chapter
 * overviews, dynamic chapter overviews and composite questions are built by helper services.
 * Inspection runs skip the normal search entirely. Shared state lives in the survey, its result,
 * its path cache and the questioning state, all reached through the dependency container.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

public class RetrieveElementBL {
	/**
	 * Gives access to the current survey model, the DAOs and the other business logic services;
	 * every method reads the survey through it rather than holding its own copy.
	 */
	private final DependencyInjection di;

	public RetrieveElementBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Looks up a localized text by key; used only to build the error shown when a question id
	 * cannot be resolved.
	 */
	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}

	/**
	 * @param command            Command as selected by user
	 * @param currentSurveyElement Current survey element
	 * @param targetSurveyElementId   SurveyElement id of a question, chapter, chapter choice id
	 *                           Chapter id when setting chapter validation status
	 * @param chapterValidationOnly
	 *                           true retrieves the next chapter validation element if exists
	 * @param state
	 *
	 * @return ISurveyElement
	 */
	public ISurveyElement retrieveNextElement(int command, ISurveyElement currentSurveyElement, int targetSurveyElementId,
			boolean chapterValidationOnly, IQuestioningState state) throws MQuestBusinessException {
		
		// Without a loaded survey there is nothing to navigate, so null is returned before any
		// state is touched.
		Survey survey = di.model().survey();
		if(survey == null) {
			return null;
		}
		ISurveyElement surveyElement = retrieveNextSurveyElement(command, currentSurveyElement, targetSurveyElementId, chapterValidationOnly, state);

		if (surveyElement == null) {
			return null;
		}
		// 104: dynamic chapter, 101: chapter
		if (surveyElement.getType() == 104) {
			DynamicChapterBL dynamicChapterTool = di.bl().dynamicChapterBL();
			// The dynamic chapter is recorded as current and added to the response sequence before
			// the first iteration is created, so the recursive call starts from the overview. The
			// recursion then targets the first showable element of the new iteration.
			if (dynamicChapterTool.canAutoAddFirstIteration(surveyElement, command, survey)) {
				state.setCurrentSurveyElement(surveyElement);
				di.bl().sequenceBL().addToResponseSequence(surveyElement);
				return retrieveNextElement(22, surveyElement,
											handleAddDynamicChapterIterationOn(surveyElement),
											chapterValidationOnly, state);
			} else if (dynamicChapterTool.canLeaveOverviewOnMaxIterations(surveyElement, currentSurveyElement, command, survey)) {
				// Once the maximum number of iterations is reached, the overview is passed over:
				// the command handler computes where to continue, and the search is repeated as a
				// plain next command toward that id.
				return retrieveNextElement(1, surveyElement,
											new CommandHandlerBL(di).handleNextAtDynamicChapterOverview(survey, surveyElement),
											chapterValidationOnly, state);
			}
		} else if (surveyElement.getType() == 101 && canAutoSelectNextBranch(command, surveyElement)) {
				// A fast-navigation chapter reached by next or jump-to picks its next branch on
				// its own, and the search is repeated as a jump to that branch. Integer.MIN_VALUE
				// means no branch was chosen, so the chapter itself is shown.
				int navigationBranchId = handleImplicitSelectNextNavigationBranchOn(surveyElement, getCurrentElementId(currentSurveyElement), survey);
				if (navigationBranchId != Integer.MIN_VALUE) {
					return retrieveNextElement(19, surveyElement, navigationBranchId, false, state);
				}
		}
		return surveyElement;
	}

	/**
	 * @param currentSurveyElement
	 * @return The surveyElementId of the given ISurveyElement, or -1 if it is null.
	 */
	private int getCurrentElementId(ISurveyElement currentSurveyElement) {
		// The -1 fallback lets callers pass a null current element, as happens at the very start
		// of questioning.
		return (currentSurveyElement != null) ? currentSurveyElement.getSurveyElementId() : -1;
	}

	private ISurveyElement retrieveNextSurveyElement(int command, ISurveyElement currentSurveyElement, int targetSurveyElementId, 
			boolean chapterValidationOnly, IQuestioningState state) throws MQuestBusinessException {
		Survey survey = di.model().survey();
		if(survey == null) {
			return null;
		}
		// During inspection the target is returned directly, with no preconditions, quick test
		// handling or sequence updates.
		if (survey.runsInspection()) {
			return retrieveElementOnInspection(targetSurveyElementId, command, survey);
		}
		
		int currentSurveyElementId = getCurrentElementId(currentSurveyElement);
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		Hashtable pathCache = survey.state().pathCache();
		IBQuestion surveyElement = null;
		// When only chapter validation is wanted, the question search is skipped and surveyElement
		// stays null, which leads straight to the chapter validation lookup below.
		if (!chapterValidationOnly) {
			// 2: previous
			if (command == 2) {
				// Going back, a chapter id can be an overview or a dynamic chapter; any other id
				// is taken as a question.
				IBChapter chapter = questionnaire.getChapter(targetSurveyElementId);
	    		if (chapter != null && chapter.isChapteroverview()) {
	    			return retrieveChapterOverviewOnPrevious(currentSurveyElementId, targetSurveyElementId, survey, chapter);
	    		} else if (chapter != null && chapter.isDynamicChapter()) {
	    			return retrieveDynamicChapterOverview(chapter, currentSurveyElementId, command, survey);
	    		} else {
	    			surveyElement = retrieveQuestionOnPrevious(targetSurveyElementId, questionnaire, result);
	    		}
	    	} else {

	            // The loop runs only while the target id is positive. Each pass checks whether the
	            // target is a chapter overview or dynamic chapter (returned at once) and otherwise
	            // loads the question and evaluates its preconditions.
	            while (targetSurveyElementId >= 0 && targetSurveyElementId != 0) {
	            	// Retrieve a chapter, overview or dynamic chapter
	            	IBChapter chapter = questionnaire.getChapter(targetSurveyElementId);
	            	if (chapter != null && chapter.isChapteroverview()) {
	        			return retrieveChapterOverview(survey, command, currentSurveyElement, targetSurveyElementId, chapter);
	        		} else if (chapter != null && chapter.isDynamicChapter()) {
	        			return retrieveDynamicChapterOverview(chapter, currentSurveyElementId, command, survey);
	        		}
	        		// Retrieve a question
	        		surveyElement = di.dao().questionnaireDao().getQuestion(targetSurveyElementId, questionnaire);

	        		// An id that is neither a chapter nor a question stops navigation with a
	        		// localized error instead of returning null, which would read as the end of
	        		// the survey.
	        		if (surveyElement == null) {
	        			// This is an error
	        			throw new MQuestBusinessException(i18n("QUESTIONING_QUESTION_ID_ERROR_TITLE"), i18n("QUESTIONING_QUESTION_ID_ERROR_MSG"));
	        		}

	        		// checkPreConditions returns the id to continue with. If it equals the current
	        		// target, the question is shown; otherwise the search moves on. For example,
	        		// target 12 with a failing precondition might yield 15, and the next pass
	        		// tries 15.
	        		int nextId = di.bl().conditionBL().checkPreConditions(surveyElement, result, questionnaire, pathCache);

	        		// QuickTest Code
	        		if (di.bl().quickTestBL().isQuickTestActive()) {
	        			// In quick test mode the helper may replace both the question and the
	        			// target id, so the comparison below uses the quick test's choice.
	        			if (di.bl().quickTestBL().isValidNextCmd(command)) {
	        				surveyElement = di.bl().quickTestBL().handleQuickTestOnNext(survey, surveyElement, targetSurveyElementId, nextId);
	        				targetSurveyElementId = di.bl().quickTestBL().getNextQuestionID();
	        			}
	        		}
	        		// QuickTest Code

	                if (targetSurveyElementId == nextId) {
	        			// retrieved next surveyElement

	        			// QuickTest Code
	        			di.bl().quickTestBL().setupPredecessor(command, currentSurveyElement, surveyElement, survey);
	        			// QuickTest Code

	        			break;
	        		}
	                // Advancing to the id from the preconditions; a negative value ends the loop
	                // as no question found.
	                targetSurveyElementId = nextId;
	            }
		        // No question has been found
		        if (targetSurveyElementId < 0) {
		        	// A negative id means the walk ran past the last question, so the last
		        	// question checked must not be shown.
		        	surveyElement = null;
		        }
			}
	    }

        // Chapter id for chapter validation was set 
        if (surveyElement == null) {
        	// 4: completed
        	if (state.getStatus() != 4) {
        		// The id of the element just answered lets the chapter validation lookup decide
        		// which validation step comes next.
        		int recentlySelectedElementId = (currentSurveyElement != null ? currentSurveyElement.getSurveyElementId() : -1);
        		ISurveyElement chapterValidation = di.bl().surveyEndBL().retrieveChapterValidation(chapterValidationOnly, recentlySelectedElementId, survey);
        		// With no open chapter validation left, the result is reported as finished and the
        		// state becomes completed, so later calls skip this lookup.
        		if(chapterValidation == null) {
        			di.bl().surveyEndBL().fireResultFinishedEvent(survey.getTask(), questionnaire);
        			state.setStatus(4);
        			return null;
        		}
        		// 1: in progress
        		state.setStatus(1);
	        	// A validation element means questioning goes on, so the status is reset to in
	        	// progress even if it was changed before.
	        	return chapterValidation;
        	}
        } else {
    		// QuickTest Code
    		if (di.bl().quickTestBL().isQuickTestActive()) {
    			// Quick test bookkeeping must run on the plain question before it may be replaced
    			// by a composite.
    			di.bl().quickTestBL().checkAndMarkAsReferencedQuestion(surveyElement, survey);
    		}
    		// QuickTest Code
        	if (di.bl().compositeBL().isCompositeQuestion(surveyElement)) {
        		// Composite questions are rebuilt for each command, so the returned element
        		// differs from the one loaded from the questionnaire.
        		surveyElement = di.bl().compositeBL().buildCompositeQuestion(command, surveyElement);
        	}
        }
		
		return surveyElement;
	}

	/**
	 * @param survey
	 * @param command
	 * @param currentSurveyElement
	 * @param targetChapterId
	 * @param chapter
	 * @return The chapterOverview.
	 */
	private IBChapter retrieveChapterOverview(Survey survey, int command, ISurveyElement currentSurveyElement,
			int targetChapterId, IBChapter chapter) {
		// Builds the overview for a chapter reached by next or jump, or, when validation does not
		// allow the overview, returns the active chapter validation view.
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		Hashtable pathCache = survey.state().pathCache();
		int currentSurveyElementId = (currentSurveyElement != null ? currentSurveyElement.getSurveyElementId() : -1);
		// 1: next, 19: jump to
		if (command == 1 || command == 19) {
			// Two parent lookups climb from the current element to its subchapter and then to that
			// subchapter's chapter. If the second equals the target overview, the user is leaving
			// a subchapter of it, so the subchapter is no longer semi-complete. For example,
			// question 55 in subchapter 7 under overview 3 removes 7 when jumping to 3.
			int currentSubChapterId = di.bl().sequenceBL().getFilteredParentIdOfElement(currentSurveyElementId, questionnaire, result, pathCache);                                                                                                                  
			// If the current Parent ID is a overview, we should make it complete now!
			int chapterIdOfsubChapter = di.bl().sequenceBL().getFilteredParentIdOfElement(currentSubChapterId, questionnaire, result, pathCache);                                                                                                                  
			if (chapterIdOfsubChapter == targetChapterId) {
				result.getSemicompleteChapterIds().remove(Integer.valueOf(currentSubChapterId));
			}
		}
		// In quick test mode the overview's chapter is registered as the predecessor of the
		// current element before the overview is built.
		if (di.bl().chapterBL().showOverviewInRespectToValidation(targetChapterId, questionnaire, result)) {
			if (di.bl().quickTestBL().isQuickTestActive()) {
				di.bl().quickTestBL().setPredecessor(currentSurveyElement, chapter.getChapterId(), questionnaire, result);
			}
			return di.bl().chapterBL().buildChapterQuestion(chapter, pathCache);
        } else {
        	return getValidationOverviewAgain(questionnaire, result);
        }
	}

	/**
	 * @param currentSurveyElementId
	 * @param targetChapterId
	 * @param survey
	 * @param chapter
	 * @return The chapterOverview.
	 */
	private ISurveyElement retrieveChapterOverviewOnPrevious(int currentSurveyElementId, int targetChapterId,
			Survey survey, IBChapter chapter) {
		// Going back to an overview drops the element just left from the result sequence tree, so
		// it counts as unvisited again.
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		if (di.bl().chapterBL().showOverviewInRespectToValidation(targetChapterId, questionnaire, result)) {
			di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, currentSurveyElementId, false);
			return di.bl().chapterBL().buildChapterQuestion(chapter, survey.state().pathCache());
        } else {
        	return getValidationOverviewAgain(questionnaire, result);
        }
	}

	/**
	 * Rebuilds the active chapter validation view. The reworked chapter is reset to -1 first, so
	 * that after this view questioning continues at the id stored for after validation.
	 */
	private IBChapter getValidationOverviewAgain(IBQuestionnaire questionnaire, IBResult result) {
		BChapterValidation chapterValidation = result.getChapterValidation(); 
    	int validatedChapterId = chapterValidation.getActiveValidation().getCurrentValidatedChpId();
    	// And set the next position to the next element
    	chapterValidation.getActiveValidation().setCurReworkedChapter(-1);
    	// The incomplete chapters are worked out again for each call, so the view reflects answers
    	// given since validation started.
    	IBChapter[][] chaptevalidations = (new ClassicChapterValidationBL(di)).getIncompleteChaptersOf(validatedChapterId, result, questionnaire);
    	return di.bl().chapterBL().buildChapterValidationQuestion(chapterValidation.getActiveValidation().getNextIdAfterValidation(), validatedChapterId, chaptevalidations, result, questionnaire);
	}

	/**
	 * @param chapter
	 * @param currentSurveyElementId
	 * @param command
	 * @param survey
	 * @return The dynamic chapter.
	 */
	private ISurveyElement retrieveDynamicChapterOverview(IBChapter chapter, int currentSurveyElementId, int command, 
			Survey survey) {
		// The iteration state is updated from the command and the element left before the element
		// context is cleared, so the overview is built without a selected iteration.
		di.bl().dynamicChapterBL().updateDynamicChapterIterationState(command, chapter.getChapterId(), currentSurveyElementId);
		di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
		return di.bl().dynamicChapterBL().buildDynamicChapterOverview(chapter);
	}

	/**
	 * @param targetSurveyElementId
	 * @param questionnaire
	 * @param result
	 * @return The question.
	 */
	private IBQuestion retrieveQuestionOnPrevious(int targetSurveyElementId, IBQuestionnaire questionnaire, IBResult result) {
		// A question inside a composite stays in the result sequence; only stand-alone questions
		// are removed when going back to them.
		IBQuestion question = di.dao().questionnaireDao().getQuestion(targetSurveyElementId, questionnaire);
		if (targetSurveyElementId >= 0 && (new HierarchyBL(di).findCompositeParent(question.getSurveyElementId()) == null)) {
			// Normal question without a composite parent
			di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, targetSurveyElementId, false);
		}
		return question;
	}

	/**
	 * @param currentSurveyElement
	 * @param currentSurveyElementId
	 * @param survey
	 * @return The id of the next branch, or Integer.MIN_VALUE, if there is no such branch 
	 */
	private int handleImplicitSelectNextNavigationBranchOn(ISurveyElement currentSurveyElement,
			int currentSurveyElementId, Survey survey) {
		// Integer.MIN_VALUE is returned when no branch qualifies; the caller then shows the
		// chapter itself.
		int selectedNavigationBranchId = Integer.MIN_VALUE;
		IBChapter selectedNavigationBranch = (IBChapter) currentSurveyElement;
		IBResult result = survey.getResult();               
		// The filtered parent of the element left tells which branch was last visited; -1 means
		// none was, and the search starts at the first choice.
		int lastOrCurrentBranchId = di.bl().sequenceBL().getFilteredParentIdOfElement(currentSurveyElementId, survey.getQuestionnaire(), result, survey.state().pathCache());
		int nextBranch = 0;
		
		IChoice[] navigationBranches = selectedNavigationBranch.getChoices();
		if(lastOrCurrentBranchId > -1) {
			// Finds the choice for the last visited branch and takes the one after it. With
			// choices for chapters 10, 20 and 30 and last branch 20, index 2 (chapter 30) is
			// chosen. After the last choice, nextBranch equals the length and nothing is selected.
			for (int i = 0; i < navigationBranches.length; i++) {
				if(((BChapterChoice)navigationBranches[i]).getChapterId() == lastOrCurrentBranchId) {
					nextBranch = i + 1;
					break;
				}
			}
		}
		if(nextBranch < navigationBranches.length) {
			BChapterChoice selectedChapterChoice = (BChapterChoice)navigationBranches[nextBranch];
			int chapterChoiceType = selectedChapterChoice.getChapterChoiceType();
			// 3: navigation chapter choice
			if(3 == chapterChoiceType) {
				// The navigation chapter goes into the response sequence before the branch is
				// selected, so going back returns to it.
				di.bl().sequenceBL().addToResponseSequence(selectedNavigationBranch);
				selectedNavigationBranchId = selectedChapterChoice.getChoiceId();
				CommandHandlerBL commandHandler = new CommandHandlerBL(di);
				commandHandler.handleSelectNavigationBranchTo(selectedChapterChoice.getChapterId(), survey);
				if(di.bl().quickTestBL().isQuickTestActive()) {
					// Quick test mode can replace the choice id that the caller jumps to.
					selectedNavigationBranchId = di.bl().quickTestBL().handleChapterNavigation(survey, selectedNavigationBranch.getChapterId(), selectedNavigationBranchId, chapterChoiceType); 
				}
			}
		}
		return selectedNavigationBranchId;
	}

	/**
	 * Adds a new iteration to a dynamic chapter and returns the id of its first showable element,
	 * or -1 when no survey is loaded.
	 */
	public int handleAddDynamicChapterIterationOn(ISurveyElement currentSurveyElement) throws MQuestI18nMessageException {
		Survey survey = di.model().survey();
		if (survey == null) {
			return -1;
		}
		IBTask task = survey.getTask();
		IBResult result = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();

		// The iteration limit is checked before anything is generated or persisted, so no
		// iteration is created past the maximum.
		di.bl().dynamicChapterBL().validateMaxDynamicIterations(currentSurveyElement, result);

		int dynamicChapterId = currentSurveyElement.getSurveyElementId();
		// The sub-tree of the dynamic chapter is generated from the current result, and the new
		// iteration is built from it.
		SortedHashtable dynamicChapterSurveyElements = di.bl().surveySequenceGeneratorBL().generateQningSequenceSubTree(task, questionnaire, result, dynamicChapterId);
		DynamicChapterIteration iteration = di.bl().dynamicChapterBL().createIterationForDynamicChapter(dynamicChapterId, result, dynamicChapterSurveyElements, questionnaire.getChapters());

		// Persist the new iteration
		di.dao().resultDao().updateQuestioningTree(result.getPersistId(), result.getQuestioningTree());

		// The elements in the new iteration are now context elements
		di.bl().dynamicChapterBL().setDynamicContext(result, dynamicChapterId, iteration.getIterationId());
		
		// The first showable element is read only after the context is set, so it is found within
		// the new iteration.
		return di.bl().sequenceBL().getFirstShowableElementInDynamicChapter(dynamicChapterId, questionnaire, result, survey.state().pathCache());
	}

	/**
	 * This method will handle finding the element with respect to the inspection analysis
	 * and it's rework dependencies
	 */
	public ISurveyElement retrieveElementOnInspection(int targetElement, int command, Survey survey) {
		// Looks up the target as a chapter first and falls back to a question; a chapter that is
		// neither an overview nor a dynamic chapter yields null.
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBChapter chapter = questionnaire.getChapter(targetElement);
		if (chapter == null) {
			// Retrieve a question
			IBQuestion question = di.dao().questionnaireDao().getQuestion(targetElement, questionnaire);
			if (di.bl().compositeBL().isCompositeQuestion(question)) {
				return di.bl().compositeBL().buildCompositeQuestion(command, question);
			} else {
				return question;
			}
		} else {
			if (chapter.isChapteroverview()) {
				return di.bl().chapterBL().buildChapterQuestion(chapter, survey.state().pathCache());
			} else if (chapter.isDynamicChapter()) {
				di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
				return di.bl().dynamicChapterBL().buildDynamicChapterOverview(chapter);
			}
		}
		return null;
	}

	private boolean canAutoSelectNextBranch(int command, ISurveyElement surveyElement) {
		// Fast navigation is off unless the element's properties enable it, so chapters without
		// the property are always shown.
		if (!ElementPropertiesReader.getBoolValue(surveyElement, "questioning_chapter_fast_navigation", false)) {
			return false;
		}
		// 1: next, 19: jump to
		return (command == 1 || command == 19);
	}
}
