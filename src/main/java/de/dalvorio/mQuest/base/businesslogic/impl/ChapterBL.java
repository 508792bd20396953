package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceElementBL;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * handles navigation on chapter/overview-questions.
 * <p>
 * Builds chapter overviews and chapter validations, see {@link #buildChapterQuestion(IBChapter, Hashtable)}.
 */
public class ChapterBL {

	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(ChapterBL.class.getName());

	private final DependencyInjection di;
	private final ISurveyLogicProvider logicProvider;

	private IMQuestPropertiesDAO propertyDAO;

	public ChapterBL(DependencyInjection di) {
		this.di = di;
		this.logicProvider = di.bl();
		this.propertyDAO = di.dao().propertyDao();
	}

	/**
	 * Boxes ids for the Hashtable keys; Integer equality is by value, so lookups with new
	 * Integer(id) find these entries.
	 */
	private Integer idObj(int id) {
		return id;
	}

	/**
	 * Adds a chapter or branch to the list of chapter/branches, which was not
	 * completely edited at least once. Result will have one entry per chapter /
	 * branch, containing the id of the last visited element.
	 */
	public int handlePauseChapterOn(ISurveyElement pausedElement) {
		Survey survey = di.model().survey();
		// Without a survey nothing is recorded and -1 is returned.
		if (survey == null)
			return -1;
		
		int currentElementId = pausedElement.getSurveyElementId();

		NavigationContext hierarchy = new HierarchyBL(di).findNavigationContext(currentElementId);
		// With an invalid navigation context no resume point is stored and the paused element
		// itself is returned.
		if (!hierarchy.isValid()){
			log.error("Cannot handle pause-chapter with invalid navigation context at: " + currentElementId);
			return currentElementId;
		}
		
		// remember the paused element as resume point of this branch
		survey.getResult().getSemicompleteChapterIds()
				.put(idObj(hierarchy.branchId()), idObj(currentElementId));

		return considerLegacyValidation(hierarchy.overviewId(), survey);
	}
	

	/**
	 * Cancels the current chapter: deletes the dynamic chapter iteration or
	 * the responses of the chapter and goes back to the parent overview.
	 * <p>
	 * 
	 * @return the next surveyElementid to be trigged/visualized by the ClientUI
	 *         (<i>usually the parent overview of this chapter, if any</i>)
	 */
	public int handleCancelChapter(ISurveyElement element, Survey survey) {

		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		java.util.Hashtable surveyElementCache = survey.state().pathCache();

		int nextElementId;
		int currentElementId = element.getSurveyElementId();
		
		int lastQuestionId = logicProvider.sequenceBL()
				.getFilteredParentIdOfElement(currentElementId, questionnaire, result, 
						surveyElementCache);
				
		// With no filtered parent, nothing is deleted and the caller stays on the current element.
		if (lastQuestionId == -1)
			return currentElementId;
				
		int lastChapterId = logicProvider.sequenceBL()
				.getFilteredParentIdOfElement(lastQuestionId, questionnaire, result, 
						surveyElementCache);

		Chapter parentChapter = (Chapter) questionnaire.getChapter(lastChapterId);
		// If the parent overview would be skipped because a validation is active, cancel returns
		// to the validated chapter instead. Without an active validation object, lastChapterId
		// stays the parent overview.
		if(parentChapter != null && parentChapter.isChapteroverview() &&
				!showOverviewInRespectToValidation(lastChapterId, questionnaire, result)){
			//find chapter in validation (if it is a valid index)
			BChapterValidation chapterValidation = result.getChapterValidation();
			if(chapterValidation != null){
				lastChapterId = chapterValidation.getActiveValidation().getCurrentValidatedChpId();
				// A validated chapter id of 0 becomes -1, so callers get "show nothing" rather
				// than element 0.
				if (lastChapterId == 0) {
					// mark that we will not show the last chapter/overview
					// because we came from a question in a state, where the 
					// overview should also not have been shown
					lastChapterId = -1;
				}
			}
		}
		
		// dynamic chapter iterations are deleted as a whole
		if(logicProvider.dynamicChapterBL().isDynamicChapterIteration(lastQuestionId, result)){
			
			// Recomputed from lastQuestionId because lastChapterId may already have been replaced
			// by the validated chapter id above.
			int dynamicChapterId = logicProvider.sequenceBL()
				.getFilteredParentIdOfElement(lastQuestionId, questionnaire, result, 
					surveyElementCache);

			logicProvider.dynamicChapterBL()
				.deleteIteration(dynamicChapterId, lastQuestionId, questionnaire, result);
			
			// Clear chapter state after deleting iteration
			di.bl().dynamicChapterBL().clearSurveyElementContext(result);
		}else{
			// Non-dynamic chapters keep their structure; only their responses are removed.
			new ResponseBL(di).deleteResponsesOfChapter(lastQuestionId);
		}

		// May be -1 when the validation branch above asked to skip the overview.
		nextElementId = lastChapterId;

		return nextElementId;
	}

	/**
	 * Decides whether to see the overview of the given chapter, taking into
	 * consideration chapters in validation (if they exists).
	 * 
	 * @return <code>true</code>, if the chapter overview should be shown (normal case)
	 *         and <code>false</code>, if chapters already in validation are
	 *         present and visiting overview of not validated chapter with cancel button
	 *         should be skipped.
	 */
	public boolean showOverviewInRespectToValidation(int chapterId,
			IBQuestionnaire questionnaire, IBResult result) {

		// Without an active validation every overview is shown.
		BChapterValidation chapValidation = result.getChapterValidation();
		if (chapValidation == null || !chapValidation.hasActiveValidations())
			return true;

		// The chapter currently being validated is never shown as an overview.
		if (chapterId == chapValidation.getActiveValidation()
				.getCurrentValidatedChpId())
			return false;
		
		// The edited chapter itself is shown. Any other chapter is shown only when
		// treeBL().isNodeParent holds for it and the edited chapter in the questioning tree.
		int editedChapterId = chapValidation.getActiveValidation().getCurrentEditedChapter();
		if(editedChapterId == chapterId)
			return true;
		
		return di.bl().treeBL().isNodeParent(chapterId, editedChapterId, result.getQuestioningTree());
	}

	/**
	 * Returns the overview id unchanged unless the overview is hidden by an active validation. In
	 * that case it returns the validated chapter id, with 0 mapped to -1 as in
	 * handleCancelChapter.
	 */
	private int considerLegacyValidation(int currOverviewId, Survey survey) {
		int nextElementId = currOverviewId;
		
		if (!showOverviewInRespectToValidation(currOverviewId, survey
				.getQuestionnaire(), survey.getResult())) {
			BChapterValidation chapValidation = survey.getResult()
					.getChapterValidation();
			if (chapValidation != null) {
				nextElementId = chapValidation.getActiveValidation()
						.getCurrentValidatedChpId();
				if (nextElementId == 0) {
					nextElementId = -1; // mark that we will not show the last
										// overview, as we considered already a
										// validation
				}
			}
		}
		return nextElementId;
	}


	/**
	 * Builds a chapter / branch overview.
	 * <p>
	 * Every destination chapter with matching conditions becomes a choice,
	 * carrying its completion state and the element to continue with.
	 * Destination chapters without matching conditions are moved to the
	 * removed result chapters.
	 * 
	 * @param currentSurveyElement
	 *            current surveyElement being the base to decide to load a
	 *            overview question
	 * @return IBChapter overview ui model data or <code>null</code>
	 */
	public IBChapter buildChapterQuestion(IBChapter currentSurveyElement, Hashtable pathCache) {
		
		// The ACE path does its own null checks for the survey and the element.
		if(di.bl().chapterStateBL().useAceElementStates(currentSurveyElement))
			return buildNavigationOverview(currentSurveyElement);
		
		Survey survey = di.model().survey();
		if (survey == null)
			return null;

		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();

		IBChapter chapter = null;

		// The 101 type is written onto the chapter object the questionnaire DAO returns, before
		// any choices are built, so the client always gets an overview type back even with no
		// choices.
		if (currentSurveyElement != null) {

			int currentElementId = currentSurveyElement.getChapterId();
			
			chapter = di.dao().questionnaireDao().getChapter(questionnaire.getQuestionnaireId(),
					currentElementId, questionnaire.getCurrentLanguage());
			
			// 101: chapter overview
			((IBChapter) chapter).setType(101);
			Chapter parent = (Chapter) questionnaire.getChapter(chapter.getParentId());
			
			SortedHashtable currentChapter = logicProvider.sequenceBL()
					.getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), currentElementId, result);
										
			ChapterBuilderBL chapterBuilderBl = new ChapterBuilderBL(di);
			Vector<IChoice> choices = new Vector<IChoice>();
			
			IBChapter[] chaptersFromOverview = getChapterOverviewDest(currentElementId,	questionnaire, result);
			
			if (chaptersFromOverview != null) {
				// Evaluated once per overview and passed unchanged to every chapter choice built
				// below.
				boolean isDynForced = SurveyModel.appendChapterState((IBChapter)chapter,di);
				for (int i = 0; i < chaptersFromOverview.length; i++) {
					
					IBChapter chapterFromOverview = (IBChapter)chaptersFromOverview[i];
					// ----------- Chapter conditions ----------------------------------------
						if(di.bl().conditionBL().chapterHasMatchingConditions(chapterFromOverview)){
							//resume/append filtered branch to result
							SortedHashtable tmp = (SortedHashtable)((currentChapter != null)? currentChapter.get(new Integer (chapterFromOverview.getChapterId())): null); 
							
							SortedHashtable removedParent = (SortedHashtable) result.getRemovedResultChapters().get(new Integer (chapterFromOverview.getParentId()));
							SortedHashtable tmp1 = (SortedHashtable) ((removedParent != null) ? removedParent.get(new Integer (chapterFromOverview.getChapterId())) : null);
							
							// A filtered chapter is stored by cache() at the top level of the
							// removed result chapters, under its own id. Once its conditions match
							// again, it is moved under its parent's entry and dropped from the top
							// level. tmp1 was read before this move, so the moved table only
							// counts in a later build.
							if(removedParent != null && result.getRemovedResultChapters().containsKey(new Integer(chapterFromOverview.getChapterId()))){
								removedParent.put(new Integer(chapterFromOverview.getChapterId()), result.getRemovedResultChapters().get(new Integer(chapterFromOverview.getChapterId())));
								result.getRemovedResultChapters().remove(new Integer(chapterFromOverview.getChapterId()));
							}
								
							// ----------- End Chapter conditions ----------------------------------------
								
								// Hat das Kapitel ein IB (entry point) -> SurveyElementId: ist Frage oder ChapterOverview
								// hat kein eintry point -> naechstes SurveyElementId  
							int surveyElementId;
							if(chapterFromOverview.isChapteroverview())
								surveyElementId = chapterFromOverview.getChapterId();
							else
								if(chapterFromOverview.isDynamicChapter())
									surveyElementId = chapterFromOverview.getChapterId();
								else
									{
									SortedHashtable chapterLanguage = logicProvider.sequenceBL()
									.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), chapterFromOverview.getChapterId(), result);
									
									surveyElementId = logicProvider.sequenceBL()
									.getNextShowableElementId(-1, chapterLanguage, questionnaire, result, null);
									}
							// *************************** Chapter state *********************************************************
									//Chapter state completed(4)/partly(6)/not completed(7)/empty(3)
							// Checks if the chapter and all chapters under it are complete 
							// checks if a partly complete chapter should be resumed (go there directly)
							int chapterStatus;
							
							// The order of these checks sets precedence. Complete (4) wins even
							// when a resume point is stored. A stored resume point (6) replaces
							// surveyElementId so the choice reopens the paused element. Incomplete
							// dynamic iterations also give 6, without changing the target.
							if(logicProvider.chapterStateBL().isChapterAndItsSubChapterComplete(chapterFromOverview.getChapterId(), result, questionnaire, false, pathCache, tmp, tmp1, false)  ){
								chapterStatus = 4;
							}else{		
								if(result.getSemicompleteChapterIds().containsKey(new Integer (chapterFromOverview.getChapterId()))){
									chapterStatus = 6;
									surveyElementId = ((Integer)result.getSemicompleteChapterIds().get(new Integer (chapterFromOverview.getChapterId()))).intValue();
								}else
								if (logicProvider.dynamicChapterBL().containsIncompleteDynamicChapterIterations(logicProvider.sequenceBL(), questionnaire, result, chapterFromOverview.getChapterId())){
									chapterStatus = 6;
								}else
									if(logicProvider.chapterStateBL().chapterHasAtLeastOneConductedQuestion(chapterFromOverview.getChapterId(), tmp1))
										chapterStatus = 7;
									else
										chapterStatus = 3;
							}
								
							 // ******************* end Chapter state ***************************************************************
								
							IChoice currentChoice = null;
							// -1 means no showable element was found, so the chapter gets no
							// choice and does not appear in the overview. A chapter with a stored
							// resume point has already had its target replaced above.
							if(surveyElementId != -1){
								currentChoice = chapterBuilderBl.buildChapterChoice(chapterStatus,surveyElementId,chapterFromOverview.getName(),
										chapterFromOverview.getSurveyElementId(), chapterFromOverview.getElementProperties(),isDynForced);
								choices.addElement(currentChoice);
							}
						// ----------- Chapter conditions ----------------------------------------
							}else
								cache(questionnaire, result, chapterFromOverview); 
						// ----------- end Chapter conditions ----------------------------------------
				} 						
			}

			// ********************************* Commands **************************************************************************
			// ************** Commands **************************************************************************

			if (envSupportsChapterCommands()) {
				chapter.setCommands(logicProvider.commandBL().getChapterCommands(chapter, survey));
				
			} else {
				// Unified handling for with and without ChapterOverview;
				// back is only offered if it is allowed at all
				int previousElementId = parent != null
						&& parent.isChapteroverview()
						|| logicProvider.commandBL().canBack(chapter, survey) ?
							getSurveyElementIdBeforeChapterOverview(
									currentElementId,
									result,
									questionnaire, pathCache) : -1;
				choices
						.addAll(chapterBuilderBl
								.getLegacyChapterOverviewChoices(
										(getSurveyElementIdAfterChapterOverview(
												currentElementId,
												result,
												questionnaire, pathCache)),
										(previousElementId)));
			}

			// ************** end Commands **************************************************************************
			// ********************************* Commands **************************************************************************************

			chapter.setText(getOverviewText(chapter));
			BChapterResponse chapterResponse = new BChapterResponse();
			chapterResponse.setSurveyElementId(chapter.getSurveyElementId());
			chapter.setResponse(chapterResponse);

			IChoice[] choicesArray = new IChoice[choices.size()];
			choices.copyInto(choicesArray);
			chapter.setChoices(choicesArray);
		}

		return chapter;
	}
	
	
	/**
	 * Builds the chapter / dynamic chapter overview based on the ACE element states
	 */
	public IBChapter buildNavigationOverview(IBChapter currentSurveyElement){
		if(currentSurveyElement == null) return null;
		
		Survey survey = di.model().survey();
		if (survey == null)
			return null;
		
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		
		int currentElementId = currentSurveyElement.getChapterId();
		IBChapter chapter = di.dao().questionnaireDao().getChapter(questionnaire.getQuestionnaireId(),
				currentElementId, questionnaire.getCurrentLanguage());
		// 101: chapter overview
		chapter.setType(101);
		
		// Add the overview to the result sequence tree
		di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire,
				result, currentElementId,
				survey.state().pathCache());
		
		IBChapter[] chaptersFromOverview = getChapterOverviewDest(currentElementId, questionnaire, result);
		
		ChapterBuilderBL chapterBuilderBl = new ChapterBuilderBL(di);
		List<IChoice> choices = new ArrayList<IChoice>();
		
		//foreach branch
		for(IBChapter destChapter:chaptersFromOverview)
		{
			// Chapter conditions
			if(!di.bl().conditionBL().chapterHasMatchingConditions(destChapter))
			{
				cache(questionnaire, result, destChapter);
				continue;
			}
			
			int surveyElementId;

			int chapterId = destChapter.getChapterId();
			IBChapter chapterFromOverview = questionnaire.getChapter(chapterId);
			// Here dynamic chapters are not special-cased: like plain chapters they start at their
			// first showable element.
			if(chapterFromOverview.isChapteroverview()) surveyElementId = chapterId;
			else {
				SortedHashtable chapterLanguage = logicProvider.sequenceBL()
					.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), chapterId, result);
					
				surveyElementId = logicProvider.sequenceBL()
					.getNextShowableElementId(-1, chapterLanguage, questionnaire, result, null);
			}
			

			// Chapter state from the ACE element state: completed(4)/partly(6)/empty(3)
			AceElementBL aceElementBl = new AceElementBL(di);
			// ACE states give only 4, 6 or 3. DONE wins over a stored resume point, and a resume
			// point wins over PARTIAL.
			int chapterStatus;
			AceElementBL.State state = aceElementBl.getState(destChapter);
			if (state.equals(AceElementBL.State.DONE))
			{
				chapterStatus = 4;
			}
			else if (result.getSemicompleteChapterIds().containsKey(chapterId))
			{
				chapterStatus = 6;
				// chapterId is autoboxed to Integer, so it matches keys stored by
				// handlePauseChapterOn.
				surveyElementId = ((Integer)result.getSemicompleteChapterIds().get(chapterId)).intValue();
			}
			else 
			{
				if(state.equals(AceElementBL.State.PARTIAL))
					chapterStatus = 6;
				else
					chapterStatus = 3;
					
			}
		
			// Choice if next element found
			IChoice currentChoice = null;
			
			if(surveyElementId != -1){
				currentChoice = chapterBuilderBl.buildChapterChoice(chapterStatus, surveyElementId, destChapter.getName(), destChapter.getSurveyElementId(), destChapter.getElementProperties(), false);

				choices.add(currentChoice);
			}

		}
		
		
		// Chapter
		chapter.setChoices(choices.toArray(new BChapterChoice[0]));
		
		// Commands
		chapter.setCommands(logicProvider.commandBL().getChapterCommands(chapter, survey));
		
		chapter.setText(getOverviewText(chapter));
		BChapterResponse chapterResponse = new BChapterResponse();
		chapterResponse.setSurveyElementId(chapter.getSurveyElementId());
		chapter.setResponse(chapterResponse);
		
		return chapter;
	}

	/*
	 * Adds a chapter or branch to the removed result+sequence
	 * data structure.
	 */
	private void cache(IBQuestionnaire questionnaire, IBResult result, IBChapter chapterFromOverview){
		// Correct result tree of removed (filtered) chapter
		SortedHashtable chapterLanguage = logicProvider.sequenceBL()
		.getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), chapterFromOverview.getChapterId(), result);
		SortedHashtable branchLanguage = null;
		if(chapterLanguage != null){
			//remove element from current result
			logicProvider.sequenceBL()
			.removeElementIdFromResultSequenceTree(questionnaire,
					result, chapterFromOverview.getChapterId(), true);
		}
		else{
			if(result.getRemovedResultChapters() != null )
				if((branchLanguage = ((SortedHashtable)result.getRemovedResultChapters().get(chapterFromOverview.getParentId())))!=null){
					chapterLanguage = ((SortedHashtable)branchLanguage.get(chapterFromOverview.getChapterId()));
					if(chapterLanguage != null) 
						branchLanguage.remove(new Integer(chapterFromOverview.getChapterId()));
				}
		}
		if(chapterLanguage != null)
			result.getRemovedResultChapters().put(chapterFromOverview.getChapterId(),chapterLanguage);
	}

	/**
	 * Falls back to a generated text when the chapter has none. For a chapter named Intro it
	 * reads: prefix text, then  "Intro".  and a line break, then the label text.
	 */
	private String getOverviewText(IBChapter chapter) {
		return StringUtil.isNullOrEmptyString(chapter.getText()) ? 
				this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_LABEL_PREFIX")
						+ " \"" + chapter.getName() + "\".\n"
						+ this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_LABEL")
				: chapter.getText();
	}

	/**
	 * The same environment test (7, 10, 12) is repeated inline in buildChapterValidationQuestion
	 * and in getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage; keep all three in
	 * step.
	 */
	public boolean envSupportsChapterCommands() {
		int env = AbstractQuestioningBaseFactory.getInstance().getEnvironment();

		return (env == 7
				|| env == 10 || env == 12);

	}

	public int getSurveyElementIdBeforeChapterOverview(int chapterId,
			IBResult result, IBQuestionnaire questionnaire, java.util.Hashtable pathCache) {
		return logicProvider.sequenceBL()
				.getPreviousShowableElementId(chapterId, result, questionnaire, pathCache);
	}

	public int getSurveyElementIdAfterChapterOverview(int chapterId,
			IBResult result, IBQuestionnaire questionnaire, java.util.Hashtable pathCache) {
		return logicProvider.sequenceBL()
				.getFollowingShowableElement(chapterId, questionnaire, result, pathCache);
	}

	/**
	 * Root chapter validations (103) get -1. For others the following element is used, with "none"
	 * (-1) mapped to 0, the forward-move id also used by the root validation choice.
	 */
	public int getNextSurveyElementIdForChapterOverview(ISurveyElement question, Survey survey) {
		int elementId = question.getType() == 103 ? -1 : 0;
		if (question.getType() != 103) {
			elementId = getSurveyElementIdAfterChapterOverview(question.getSurveyElementId(),
					survey.getResult(), survey.getQuestionnaire(), survey.state().pathCache());
			elementId = (elementId == -1) ? 0 : elementId;
		}
		return elementId;
	}

	/**
	 * Builds the chapter validation, a special overview-question i.e. shows all
	 * incomplete chapters that have to be validate.
	 */
	public IBChapter buildChapterValidationQuestion(int currValidatedChpId,
			int currEditedChpId, IBChapter[][] incompleteChapters,
			IBResult result, IBQuestionnaire questionnaire) {
		ChapterBuilderBL chapterBuilderBl = new ChapterBuilderBL(di);
		Chapter chpValidator = (Chapter) questionnaire.getChapter(currEditedChpId);
		java.util.Vector choices = new Vector();

		boolean incompleteChaptersExists = incompleteChapters != null
				&& incompleteChapters.length != 0;
		String chapterValidationDoneLabel = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_DONE_LABEL");
		String overviewLabel;
		int overviewType;
		BChapterChoice choice;
		if (currValidatedChpId == -1) { // root chapter
			String rootChapterLabel; // choice label
			if (incompleteChaptersExists) {
				overviewLabel = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_LABEL");
				rootChapterLabel = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATE_LEAVE_INCOMPLETE");
			} else {
				overviewLabel = this.propertyDAO.getI18NText("ROOT_CHAPTER_VALIDATION_DONE_LABEL");
				rootChapterLabel = this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_DEST_FINISH_QNING_LABEL");
			}
			// 103: root chapter validation
			overviewType = 103;
			choice = chapterBuilderBl.buildLegacyChapterChoice(1, 0,
					rootChapterLabel); // surveyElementId==0 :forward move
		} else {
			String overviewChapterLeaveLabel;
			if (incompleteChaptersExists) {
				overviewChapterLeaveLabel = this.propertyDAO
						.getI18NText("OVERVIEW_CHAPTER_VALIDATE_LEAVE_INCOMPLETE");

				overviewLabel = this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATION_PREFIX_LABEL")
						+ " \""
						+ chpValidator.getName()
						+ "\":\n"
						+ this.propertyDAO.getI18NText("OVERVIEW_CHAPTER_VALIDATION_SUFFIX_LABEL");
			} else {
				overviewChapterLeaveLabel = this.propertyDAO
						.getI18NText("OVERVIEW_CHAPTER_VALIDATE_LEAVE");

				overviewLabel = this.propertyDAO
						.getI18NText("OVERVIEW_CHAPTER_VALIDATION_PREFIX_LABEL")
						+ " \""
						+ chpValidator.getName()
						+ "\":\n"
						+ this.propertyDAO
								.getI18NText("OVERVIEW_CHAPTER_VALIDATION_DONE_SUFFIX_LABEL");
			}
			// 102: chapter validation
			overviewType = 102;
			choice = chapterBuilderBl.buildLegacyChapterChoice(1,
					currValidatedChpId, overviewChapterLeaveLabel);
		}

		if (incompleteChapters != null && incompleteChapters.length > 0) {
			String chapterLabelChoicePrefix; // needs to be reset for every
												// incompleteChapterElement

			for (int i = 0; i < incompleteChapters.length; i++) {

				chapterLabelChoicePrefix = "";
				// Label example: path [A, B, C] gives "A - B - C". If C is a dynamic chapter at
				// the end of the path, the label is "A - B". Null entries show as " ??? ".
				for (int j = 0; incompleteChapters[i] != null
						&& j < incompleteChapters[i].length; j++) {
					/*
					 * The choice label is the path of chapter names,
					 * without a trailing dynamic chapter
					 */
					if (incompleteChapters[i][j] == null
							|| !incompleteChapters[i][j].isDynamicChapter()
							|| j != (incompleteChapters[i].length - 1)) {

						if (j > 0)
							chapterLabelChoicePrefix += " - ";

						chapterLabelChoicePrefix += incompleteChapters[i][j] != null ? incompleteChapters[i][j]
								.getName()
								: " ??? ";
					} else { // last element in path is a dynamic chapter and
								// does not use its chapter label
						break;
					}

				}
				int choiceElementId;
				// The last entry of each row is the target; each row must be non-null and
				// non-empty here.
				IBChapter currentElement = ((IBChapter) incompleteChapters[i][(incompleteChapters[i].length - 1)]);
				if (currentElement.isChapteroverview())
					choiceElementId = currentElement.getChapterId();
				else if (currentElement.isDynamicChapter()
						&& currentElement.getChoices() != null
						&& currentElement.getChoices().length > 0) {
					// only the first choice is used as goto choice
					currentElement.setType(overviewType);
					String newLabel = chapterLabelChoicePrefix
							+ " - "
							+ currentElement.getChoices()[0].getText();

					currentElement.getChoices()[0].setText(newLabel);
					((BChapterChoice) currentElement.getChoices()[0])
							.setChapterChoiceType(8);
					choices.addElement(currentElement.getChoices()[0]);

					choiceElementId = -1;
				} else { // other chapters start at their first showable element
					SortedHashtable chapterLanguage = logicProvider.sequenceBL()
							.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), currentElement.getChapterId(), result);
					choiceElementId = logicProvider.sequenceBL()
							.getNextShowableElementId(-1, chapterLanguage, questionnaire, result, null);
				}

				// not validated: partly completed(6)/not completed(5)
				int chapterType;
				// A stored resume point overrides the target, including the -1 set for dynamic
				// chapters, which then adds a second choice.
				if (result.getSemicompleteChapterIds().containsKey(
						new Integer(currentElement.getChapterId()))) {
					choiceElementId = ((Integer) result.getSemicompleteChapterIds()
							.get(new Integer(currentElement.getChapterId())))
							.intValue();
					chapterType = 6;
				} else {
					chapterType = 5;
				}

				if (choiceElementId != -1) {
					IChoice currentChoice = chapterBuilderBl.buildChapterChoice(chapterType,choiceElementId,chapterLabelChoicePrefix, currentElement.getChapterId(), currentElement.getElementProperties(), false);
					choices.addElement(currentChoice);
				}

			}

		} else {// chapter Validation is finished, Validation-Execute question
				// is finished
			result.getChapterValidation().removeCurrentChapterValidation();
		}

		// ********************************* Commands **************************************************************************
		// ************** Commands **************************************************************************
		if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7 || 
				AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 10 || 
				AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12){
			// In these environments next (1) and cancel (14) commands replace the leave choice.
			// Elsewhere the leave choice is appended after the chapter choices.
			Hashtable commands = new Hashtable();
			commands
					.put(
							new Integer(
									1),
							propertyDAO
									.getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
			commands
			.put(
					new Integer(
							14),
					propertyDAO
							.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));
			chpValidator.setCommands(commands);
		}
		else{
			choices.addElement(choice);
		}
		
		// ************** end Commands **************************************************************************
		// ********************************* Commands **************************************************************************************

		chpValidator.setText(overviewLabel);
		chpValidator.setType(overviewType);
		BChapterResponse chapterResponse = new BChapterResponse();
		chapterResponse.setSurveyElementId(chpValidator.getSurveyElementId());
		chpValidator.setResponse(chapterResponse);

		IChoice[] choicesArray = new IChoice[choices.size()];
		choices.copyInto(choicesArray);
		chpValidator.setChoices(choicesArray); // the validation choices

		return chpValidator;
	}

	/**
	 * If the given chapter is instance of on of the chapter-validation types
	 * (chapter validation 102, root chapter validation 103)
	 */
	public boolean isChapterValidation(IBChapter chapter) {
		if (chapter == null)
			return false;

		return (chapter.getType() == 102 || chapter
				.getType() == 103);
	}

	/**
	 * Returns every chapter found among the keys of the questioning tree. Id 0 takes the whole
	 * tree, any other id only that element's table. Keys not resolving to a chapter are skipped,
	 * and the result is never null but may be empty.
	 */
	private IBChapter[] getChapterOverviewDest(int currElementId,
			IBQuestionnaire questionnaire, IBResult result) {
		SortedHashtable chpTable = result.getQuestioningTree();
		
		if (currElementId != 0)
			chpTable = logicProvider.sequenceBL()
				.getChapterTable(TreeType.QUESTIONING, chpTable, questionnaire.getChapters(), currElementId, result);

		Vector chapters = new Vector();
		for (int i = 0; i < chpTable.size(); i++) {
			Integer chapterId = (Integer) chpTable.getKeyAt(i);
			Chapter chapter = (Chapter) questionnaire.getChapter(chapterId);
			if (chapter != null) {
				chapters.addElement(chapter);
			}
		}
		IBChapter[] chaptersArray = new IBChapter[chapters.size()];
		chapters.copyInto(chaptersArray);

		return chaptersArray;
	}

	/**
	 * <p>
	 * Triggers, if a chapter-validation is given,the chapter is a
	 * chapter-validations-overview and one or more incomplete chapters are
	 * selected, so a password dialog needs to be triggered on the client who
	 * originally conducted incomplete chapters
	 */
	public BMessage getChapterValidationPwMessage(ISurveyElementResponse response) {
		Survey survey = di.model().survey();
		if(survey == null)
			return null;
		BChapterValidation chapterValidation = survey.state().result().getChapterValidation();
		if (chapterValidation == null || !chapterValidation.hasActiveValidations())
			return null;
		IChoice[] choices = response.getSelectedChoices();

		String chapterValidationPassword;
		ClassicChapterValidationBL chapterValidationBl = new ClassicChapterValidationBL(di);

		// A selected choice of any type other than 1 ends the check with no message. A selected
		// type-1 choice asks for the password only if incomplete chapters remain and a non-empty
		// password is configured.
		for (int i = 0; i < choices.length; i++) {
			// only the choice leaving the validation (type 1) is considered
			if (choices[i].isSelected()) {
				if (((BChapterChoice) choices[i]).getChapterChoiceType() != 1)
					return null;

				IBChapter[][] incompleteChapters = chapterValidationBl.getIncompleteChaptersOf(
						chapterValidation.getActiveValidation().getCurrentValidatedChpId(),
						survey.state().result(), survey.getQuestionnaire());
				if (incompleteChapters != null && incompleteChapters.length > 0) {

					chapterValidationPassword = getChapterValidationPassword(survey, chapterValidation);

					if (!StringUtil.isNullOrEmptyString(chapterValidationPassword))
						return MessageBuilder.buildPasswordMessage(chapterValidationPassword);
				}

			}
		}
		return null;
	}

	private String getChapterValidationPassword(Survey survey, BChapterValidation chapterValidation) {
		String chapterValidationPassword = null;

		ISurveyElement currentElement = survey.state().currentSurveyElement();
		// Root validations (103) read the password from the questionnaire properties, chapter
		// validations (102) from the validated chapter. Other types give null.
		if (currentElement.getType() == 103) {
			ElementPropertiesReader elProp = new ElementPropertiesReader(survey
					.getQuestionnaire().getElementproperties());
			chapterValidationPassword = elProp
					.getElementProperty("questioning_end_chapter_validation_password_if_incomplete", null);

		} else if (currentElement.getType() == 102) {

			IBChapter validationChapter = survey.getQuestionnaire().getChapter(					
					chapterValidation.getActiveValidation().getCurrentValidatedChpId());

			ElementPropertiesReader elProp = new ElementPropertiesReader(validationChapter.getElementProperties());
			String propValue = elProp.getElementProperty("questioning_chapter_validation_password_if_incomplete", null);
			chapterValidationPassword = propValue;
		}
		return chapterValidationPassword;
	}

	/**
	 * <p>
	 * chapter-validation and selected chapter choice indicates user wants to
	 * open an incomplete chapter
	 * <p>
	 * for dynamic-chapters selected iteration is exactly known
	 */
	public BMessage getChapterValidationPasswordMessage(ISurveyElement responseResult) {

		BMessage ret = null;

		if (responseResult == null)
			return ret;

		Survey survey = di.model().survey();
		if (survey == null)
			return ret;


		int elementType = responseResult.getType();

		// a password is only requested on root or normal chapter validation
		// overviews with active validations

		String chapterValidationPassword = null;

		// Only validation overviews with an active validation can yield a password message;
		// everything else returns null.
		if (elementType == 103
				|| elementType == 102) {

			// validationchapter explicitly a ChapterValidation
			BChapterValidation chapterValidation = survey.state().result()
					.getChapterValidation();

			if (chapterValidation != null && chapterValidation.hasActiveValidations())

				chapterValidationPassword = getChapterValidationPassword(survey,
						chapterValidation);
		}
		if (!StringUtil.isNullOrEmptyString(chapterValidationPassword))
			ret = MessageBuilder.buildPasswordMessage(chapterValidationPassword);
		

		return ret;
	}

	/**
	 * @return the first selected chapter choice or <code>null</code>
	 */
	public BChapterChoice getSelectedChapterChoice(ISurveyElementResponse response) {

		// The first choice with isSelected set wins; later selections are ignored.
		IChoice[] choices = response.getSelectedChoices();

		for (int i = 0; i < choices.length; i++) {

			if (choices[i].isSelected())
				return (BChapterChoice) choices[i];
		}
		return null;
	}

	/**
	 * Performs a simple check whether a branch in a chapter overview is
	 * considered complete
	 */
	public boolean didSelectCompletedBranch(ISurveyElementResponse response) {
		// simple check for visited branch
		BChapterChoice currChoice = getSelectedChapterChoice(response);
		// Types 4, 9 and 10 count as completed; no selection counts as not completed.
		return currChoice != null
				&& (currChoice.getChapterChoiceType() == 4
						|| currChoice.getChapterChoiceType() == 9
						|| currChoice.getChapterChoiceType() == 10 ? true
						: false);
	}

	/**
	 * Whether the selected choice leads to a nested chapter overview
	 * 
	 * @return <code>true</code>, if the selected destination chapter is a chapter
	 *         overview
	 */
	public boolean didSelectNestedNavigation(ISurveyElementResponse response) {
		
		BChapterChoice currChoice = getSelectedChapterChoice(response);

		if(currChoice == null )
			return false;

		Survey survey = di.model().survey();
		if(survey == null )
			return false;
		
		IBChapter destElem = survey.getQuestionnaire().getChapter(currChoice.getChapterId());
		if(destElem == null)
			return false;
		
		return destElem.isChapteroverview();
	}
	
	/**
	 * Returns a message warning the user about branch re-entering or simple completion annotation of chapter overview
	 */
	public BMessage getRestartCompletedChapterOrSimpleCompletionCheckValidation(
			ISurveyElement overviewElement,
			ISurveyElementResponse overviewResponse) {
		
		Survey survey = di.model().survey();
		if (survey == null)
			return null;
		
		if(overviewElement == null || overviewResponse == null)
			return null;
		
		// only for chapter overview questions
		Chapter currentChapterElement = (Chapter) survey.getQuestionnaire().getChapter(
				overviewElement.getSurveyElementId());
		if(currentChapterElement == null) return null;
		if(!currentChapterElement.isChapteroverview()) return null;
		
		// Checked in this order: no warning unless a completed branch was chosen, no warning
		// during inspection, and none when confirmation is switched off.
		if(!didSelectCompletedBranch(overviewResponse))
			return null;

		if(SurveyModel.doesInspection(survey, di))
			return null;

		if(!isReEnterDestChapterConfirmationEnabled(currentChapterElement))
			return null;

		return MessageBuilder.buildWarningMessage(
				"MESSAGE_TYPE_TITLE_WARNING",
				"OVERVIEW_CHAPTER_DEST_COMPLETED_BEFORE",
				propertyDAO);
	}

	/**
	 * Whether re-entering a completed destination chapter has to be confirmed,
	 * i.e. chapter navigation warnings are enabled and the
	 * property-configuration 'questioning_chapter_overview_no_re_enter_confirmation'
	 * is not enabled on the given chapter
	 * 
	 * @param destChapter
	 *            - the chapter overview to be checked
	 */
	private boolean isReEnterDestChapterConfirmationEnabled(IBChapter destChapter) {
		boolean disChapNavWarn = new AppConfig(di).areChapterNavigationWarningsDisabled();
		boolean noReconfirm = ElementPropertiesReader.getBoolValue(
				destChapter,
				"questioning_chapter_overview_no_re_enter_confirmation", false);

		// Both the global switch and the chapter property can suppress the confirmation.
		return !disChapNavWarn && !noReconfirm;
	}
	
	/**
	 * Returns a message warning the user about destination incomplete chapters 
	 * configured either by properties questioning_chapter_simple_incomplete_confirmation for chapter element
	 */
	public BMessage getSimpleCompletionCheckValidation(ISurveyElement responseResult) {
		Survey survey = di.model().survey();
		if (survey == null)
			return null;
		
		if(responseResult == null)
			return null;
		
		if(responseResult.getType() != 101) //only for chapter overviews
			return null;
		
		BMessage msg = null;
		Chapter selectedChapter = (Chapter)survey.getQuestionnaire().getChapter(responseResult.getSurveyElementId());
		
		boolean simpleIncompleteConfirmation = isSimpleChapterCompletionCheckEnabled(selectedChapter);
		
		// Uses the non-strict completeness check (false, false), unlike isStrictChapterComplete.
		if(simpleIncompleteConfirmation && 
			!di.bl().chapterStateBL()
				.isChapterComplete(responseResult.getSurveyElementId(), false, false))
			msg = MessageBuilder
					.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING",
							"OVERVIEW_CHAPTER_INCOMPLETE_CONFIRM_MESSAGE",
							propertyDAO);
		
		return msg;
	}
	
	private boolean isSimpleChapterCompletionCheckEnabled (IBChapter chapter) {
		if(chapter == null || !chapter.isChapteroverview())
			return false;
		
		return new ElementPropertiesReader(chapter.getElementProperties()).getElementProperty(
				"questioning_chapter_simple_incomplete_confirmation", false);
	}
	
	/** Returns a message warning the user about destination incomplete chapters
	  * with {questioning_chapter_validation_strict} = true.
	 */
	public BMessage getStrictValidation(ISurveyElement responseResult) {
		if(responseResult == null)
			return null;
		
		Survey survey = di.model().survey();
		if(survey == null)
			return null;
		
		if(! isStrictChapterValidationEnabled(responseResult))
			return null;
		
		IBChapter selectedChapterElement = survey.getQuestionnaire().getChapter(responseResult.getSurveyElementId());
		if(selectedChapterElement == null)
			return null;
				
		// Dynamic chapters are checked before overviews, so a chapter that is both gets the
		// dynamic check.
		if(selectedChapterElement.isDynamicChapter())
			return getStrictValidationMessageForDynamicChapter(selectedChapterElement, survey);

		if(selectedChapterElement.isChapteroverview())
			return getStrictValidationMessage(selectedChapterElement);
		
		return null;
	}
	
	
	public boolean isStrictChapterValidationEnabled(ISurveyElement responseResult){
		if(responseResult == null)
			return false;
		return ElementPropertiesReader.getBoolValue(
				responseResult.getElementProperties(),
				"questioning_chapter_validation_strict",
				false);
	}	

	/** 
	 * Returns a message warning the user about destination incomplete chapters
	  * with {questioning_chapter_validation_strict} = true. 
	  */
	public BMessage getStrictValidationMessage(IBChapter selectedChapterElement) {
			
		if(isStrictChapterComplete(selectedChapterElement))
			return null;

		return MessageBuilder.buildValidationMessage(
				"GENERIC_INFORMATION",
				"OVERVIEW_CHAPTER_STRICT_VALIDATION",
				propertyDAO);
	}
	
	/** 
	 * Returns a message warning the user about destination incomplete chapters
	  * with {questioning_chapter_validation_strict} = true. 
	  */
	public BMessage getStrictValidationMessageForDynamicChapter(IBChapter selectedChapterElement, Survey survey) {
		if(di.bl().dynamicChapterBL().isDynamicChapterComplete(selectedChapterElement))
			return null;
	
		return MessageBuilder.buildValidationMessage(
				"GENERIC_INFORMATION",
				"OVERVIEW_CHAPTER_STRICT_VALIDATION",
				propertyDAO);
	}
	
	private boolean isStrictChapterComplete(IBChapter selectedChapter) {
		boolean ignoreDynamicRestrictions =
			ElementPropertiesReader.getBoolValue(
				selectedChapter,
				"questioning_chapter_ignore_preset_iteration_state_for_chapter_validation",
				false);
		
		// Always strict, and preset iteration states are ignored only when the chapter property
		// enables it.
		return
			di.bl().chapterStateBL().isChapterComplete(
				selectedChapter.getSurveyElementId(),
				true, ignoreDynamicRestrictions);
	}
	
	public boolean isStrictValidationInHierarchy(ISurveyElement element){
		// Looks the strict flag up through the element hierarchy. The loader unboxes its default,
		// which is always false here, and parses the encoded value.
		return new ElementPropertyBL(di).getValueInElementHierarchy(element, "questioning_chapter_validation_strict", false, new ElementPropertyBL.EPLoader<Boolean>() {
			
			@Override
			public Boolean load(String key, String encoded, Boolean defaultValuePrimitive) {
				boolean defaultValue = defaultValuePrimitive.booleanValue();
				return ElementPropertiesReader.getBoolValue(key, encoded, defaultValue);
			}
		}).booleanValue();
	}
	

	public void removeChapterValidationFromResult(IBResult result){
		
		BChapterValidation chapterValidation = result.getChapterValidation();
		
		if (chapterValidation == null)
			return;
		
		chapterValidation.removeCurrentChapterValidation();
		
		// Once no validation is active the object is dropped, so later null checks treat the
		// result as having no validation.
		if(!chapterValidation.hasActiveValidations())
			result.setChapterValidation(null);
		
	}
    
	/** 
	 * Returns a message to confirmation chapter validation that incomplete chapters are allowed to be left
	  */	
	public BMessage getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(ISurveyElement responseResult){
			
			// Only in the environments that use chapter commands; elsewhere the leave choice is
			// part of the overview instead.
			if(!(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7
					|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 10 
					|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12))
				return null;
			
			int chapterType =responseResult.getType(); 
			if( !(chapterType == 102
					|| chapterType == 103))
				return null;
			
			
			// Any validation overview with at least one choice gets the warning; an empty choice
			// array gives null.
			if( responseResult.getChoices().length <=0)
				return null;
			
			
			if(chapterType ==  102)
				return MessageBuilder.buildWarningMessage(
						"MESSAGE_TYPE_TITLE_WARNING",
						"CHAPTER_VALIDATION_LEAVE_WITH_INCOMPLETE_CHAPTERS",
						propertyDAO);
			
			if(chapterType ==  103)
				return MessageBuilder.buildWarningMessage(
						"MESSAGE_TYPE_TITLE_WARNING",
						"CHAPTER_END_VALIDATION_LEAVE_WITH_INCOMPLETE_CHAPTERS",
						propertyDAO);
			
			return null;
	}


	/** get chapter with the specified variable name */
	public IBChapter getChapterByVarname(String varname) {
		if (varname == null)
			return null;
		
		Survey survey = di.model().survey();
		if (survey == null)
			return null;
		
		// Returns the first match in the iteration order of the chapter table.
		for (IBChapter chapter : (Collection<IBChapter>)survey.getQuestionnaire().getChapters().values()) {
			if (varname.equals(chapter.getVarname()))
				return chapter;
		}
		
		return null;
	}
	
	/** get chapter with the specified elementproperty */
	public IBChapter getChapterByProperty(String key, String value) {
		if (key == null || value == null)
			return null;
		
		Survey survey = di.model().survey();
		if (survey == null)
			return null;
		
		SortedHashtable chapters = survey.getQuestionnaire().getChapters();
		if (chapters.isEmpty())
			return null;
		
		for (IBChapter chapter : (Collection<IBChapter>)chapters.values()) {
			// A chapter without the property yields null and never matches, since value is
			// non-null.
			if (value.equals(ElementPropertiesReader.getStringValue(chapter.getElementProperties(), key, null)))
				return chapter;
		}
		
		return null;
	}
	

}
