/*
 * Manages repeatable chapters, whose iterations are registered in the result's dynamic chapter
 * map, keyed first by chapter id and then by iteration id. Creating an iteration puts a child
 * subtree under the chapter in the questioning tree and adds a register entry. Free iterations
 * also get an empty result subtree. Deleting an iteration removes these entries again. The
 * overview chapter turns each register entry into a choice whose id is the iteration id, and
 * getSelectedDynamicChapterIterationId reads that id back from the response. The result's survey
 * element context holds the current chapter id as context id and the iteration id as sub-context
 * id, and the state, path and label methods read them from there.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

public class DynamicChapterBL {

	// ----- Member Variables -------------------------------------
	static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DynamicChapterBL.class.getName());
	/**
	 * Source of the survey model, the DAOs and the other business logic components; every method
	 * reaches shared state through it.
	 */
	private final DependencyInjection di;
	
	// ----- Constructors -----------------------------------------
	public DynamicChapterBL(DependencyInjection di) {
		this.di = di;
	}
	
	// ----- Public Methods ---------------------------------------
	public IBChapter buildDynamicChapterOverview(IBChapter dynamicChapter) {
		// Without a loaded survey there is no result to read iterations from, so this fails
		// instead of building an empty overview.
		Survey survey = di.model().survey();
		if (survey==null)
			throw MQuestRuntimeException.Builder.modelNotAvailable();
		
		return this.buildDynamicChapterOverview(dynamicChapter, this.getDynamicChapterIterations(dynamicChapter.getChapterId(), survey.getResult()), survey);
	}

	/**
	 * Loads the chapter again through the questionnaire DAO in the current language and turns it
	 * into the overview: type 104 and one choice per iteration. Callers may pass a null list,
	 * which gives an overview with no choices.
	 */
	public IBChapter buildDynamicChapterOverview(IBChapter dynamicChapter, List<DynamicChapterIteration> iterations, Survey survey) {
		
		// load dynamic chapter fully
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();
		IBChapter overview = di.dao().questionnaireDao().getChapter(questionnaire.getQuestionnaireId(), dynamicChapter.getChapterId(), questionnaire.getCurrentLanguage());
		
		// set dyn chapter overview label
		if (overview.getText() == null || overview.getText().length() == 0) {
			// An empty chapter text is replaced by the prefix text, the quoted chapter name and a
			// second line of guidance text.
			overview.setText(this.defaultOverviewText(overview));
		}
		
		// set type
		overview.setType(104);

		// set response
		IBChapterResponse response = new BChapterResponse();
		// The overview's response carries no selection yet; the chosen iteration arrives later as
		// a selected choice.
		response.setSurveyElementId(overview.getChapterId());
		overview.setResponse(response);
		
		// set choices
		List<BChapterChoice> choices = new ArrayList<BChapterChoice>();
		if (iterations != null) {
			// Sorting is optional and reorders the caller's list in place, so the choices appear
			// in the sorted order.
			if (ElementPropertiesReader.getBoolValue(overview, "questioning_chapter_sort_dynamic_overview_by_state", false))
				DynamicChapterIteration.Sort.byState(iterations);
			
			for (DynamicChapterIteration iteration : iterations) {
				BChapterChoice choice = new BChapterChoice();
				// The choice id is the iteration id, which lets
				// getSelectedDynamicChapterIterationId and mockDynamicChapterResponse map a
				// selection back to the register entry.
				choice.setChoiceId(iteration.getIterationId());
				choice.setChapterChoiceType(-1);
				choice.setText(this.getDynamicChapterIterationLabel(overview, iteration, survey.getTask()));
				choices.add(choice);
			}
		}
		
		// The array is always set, possibly empty, so callers never see null choices from this
		// method.
		overview.setChoices(choices.toArray(new IChoice[choices.size()]));
		
		// add commands
		overview.setCommands(di.bl().commandBL().getDynamicChapterCommands(overview));
		return overview;
	}

	public String defaultOverviewText(IBChapter overview) {
		IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();
		// For a chapter named Household the result is the prefix text, then a space, then
		// "Household". followed by a line break and the label text.
		return propertyDao.getI18NText("OVERVIEW_CHAPTER_LABEL_PREFIX") + " \"" + overview.getName() + "\".\n" + propertyDao.getI18NText("OVERVIEW_CHAPTER_LABEL");
	}

	/**
	 * Picks the first label that exists: a preset label (only for type 102 iterations), then a
	 * placeholder that points to a marked question, then a default built from the chapter's prefix
	 * or name.
	 */
	public String getDynamicChapterIterationLabel(IBChapter chapter, DynamicChapterIteration iteration, IBTask task) {
		
		String label = null;
		
		// 1. search label in model for preset
		if (iteration.getIterationType() == 102)
			label = this.getPresetChapterIterationLabel(chapter, iteration, task);
		
		// 2. create label based on referenced questions
		if (label == null)
			label = this.getDynamicChapterIterationLabelFromReferencedQuestion(chapter);
		
		// 3. create default label
		if (label == null) {
			// The default label needs the iteration index. Example, index 3: no prefix gives
			// "Household 3"; prefix "Person" or "Person " gives "Person 3"; with appending turned
			// off, only "Person" is shown.
			label = chapter.getDynamicChapterIterationPrefix();
			if (StringUtil.isNullOrEmptyString(label)) {
				return chapter.getName() + " " + iteration.getIterationIndex();
			} else {
				if (ElementPropertiesReader.getBoolValue(chapter, "questioning_chapter_append_index_to_dynamic_iteration_label", true)) {
					if (label.endsWith(" ")) {
						return label + iteration.getIterationIndex();
					} else {
						return label + " " + iteration.getIterationIndex();
					}
				} else {
					return label;
				}
			}
		}
		else return label;
	}

	private String getPresetChapterIterationLabel(IBChapter chapter, DynamicChapterIteration iteration, IBTask task) {
		// No task or no preset table means there is no preset label, and the caller falls back to
		// the next label source.
		if (task==null)
			return null;
		
		Hashtable<String, List<IBChapterPreset>> chapterPresets = task.getChapterPresets();
		if (chapterPresets == null)
			return null;
		
		String varname = chapter.getVarname();
		List<IBChapterPreset> presets = chapterPresets.get(varname);
		// Matches the task's presets for this chapter's varname by index and returns the label of
		// the first preset with the iteration's index.
		for (IBChapterPreset preset : presets) {
			if (preset.getIndex()==iteration.getIterationIndex()) {
				return preset.getLabel();
			}
		}
		
		return null;
	}
	
	private String getDynamicChapterIterationLabelFromReferencedQuestion(IBChapter chapter) {
		Survey survey = di.model().survey();
		// Walks the chapter's questionnaire subtree looking for a question flagged with the dyn
		// chapter prefix property.
		SortedHashtable chapterTree = di.bl().treeBL().getSubTree(chapter.getSurveyElementId(), TreeType.QUESTIONNAIRE, survey.getQuestionnaire().getQuestionnaireTree(), survey.getQuestionnaire().getChapters());
		final List<IBQuestion> dynChapterPrefixReferenceList = new ArrayList<IBQuestion>();
		di.bl().treeBL().applyCheckToTreeElements(chapterTree, survey.getQuestionnaire().getChapters(), new ITreeElementCheck() {

			@Override
			public boolean checkElement(int surveyElementId, int parentElementId, SortedHashtable subTree, Hashtable chapters, boolean isChapter) {
				// Once a flagged question has been found, every later check returns false, so only
				// the first one found counts.
				if (!dynChapterPrefixReferenceList.isEmpty()) {
					return false;
				}
				if (isChapter) {
					// if the tree-element is a chapter return true if the chapter exists
					return survey.getQuestionnaire().getChapter(surveyElementId) != null ? true : false;
				} else {
					// if the tree-element is a question
					IBQuestion question = di.dao().questionnaireDao().getQuestion(surveyElementId, survey.getQuestionnaire());
					if (question == null) {
						return false;
					} else {
						// Questions report false whether or not they are flagged; a flagged
						// question is only recorded in the list.
						if (ElementPropertiesReader.getBoolValue(question, "questioning_question_use_as_dyn_chapter_prefix", false)) {
							dynChapterPrefixReferenceList.add(question);
						}
						return false;
					}
				}
			}
		});
		if (dynChapterPrefixReferenceList.isEmpty()) {
			return null;
		} else {
			// Returns a placeholder with the question's id, for example "$F{Q12}" for question 12,
			// not a resolved text.
			return String.format("$F{Q%d}", dynChapterPrefixReferenceList.get(0).getSurveyElementId());
		}
	}
	
	/**
	 * Returns the id of the first choice marked selected, and -1 when there is no response, no
	 * choice array, or no selected choice.
	 */
	public int getSelectedDynamicChapterIterationId(IBChapterResponse response) {
		if (response == null)
			return -1;

		IChoice[] selectedChoices = response.getSelectedChoices();
		if (selectedChoices == null)
			return -1;
		
		for (IChoice choice : selectedChoices) {
			if (choice.isSelected())
				return choice.getChoiceId();
		}
		
		return -1;
	}
	
	public IBChapterResponse mockDynamicChapterResponse(int iterationId) {
		// Builds the smallest response that getSelectedDynamicChapterIterationId accepts: a single
		// selected choice carrying the iteration id.
		BChapterChoice choice = new BChapterChoice();
		choice.setChoiceId(iterationId);
		choice.setSelected(true);
		BChapterResponse response = new BChapterResponse();
		response.setSelectedChoices(new IChoice[] { choice });
		return response;
	}

	public BMessage getDynamicChapterActionConfirmation(int actionType, ISurveyElement currentElement, ISurveyElementResponse response) {
		
		// Returns null when no warning applies. Otherwise it returns a warning message built from
		// property texts.
		BMessage confirmation = null;
		
		// validate incomplete iterations
		Survey survey = di.model().survey();
		if (survey==null)
			return null;
		
		IBResult result = survey.getResult();

		// check if chapter has incomplete iterations
		if (actionType == 1) {
			// Action 1 on an overview (type 104) warns when any iteration of that chapter is in
			// state 2, unless navigation warnings are turned off in the app config.
			if (new AppConfig(di).areChapterNavigationWarningsDisabled())
				return null;
			else {
				if (currentElement==null)
					return null;
				else if (currentElement.getType()==104) {
					List<DynamicChapterIteration> iterations = this.getDynamicChapterIterations(currentElement.getSurveyElementId(), result);
					for (DynamicChapterIteration iteration : iterations) {
						if (iteration.getIterationState() == 2)
							return MessageBuilder.buildWarningMessage(
									"MESSAGE_TYPE_TITLE_WARNING",
									"OVERVIEW_DYNAMIC_CHAPTER_LEAVE_WITH_INCOMPLETE_ITERATIONS",
									di.dao().propertyDao());
					}
				}
			}
		}
		
		// check if the selected iteration has been completed before
		if (actionType == 23) {
			// Action 23 on an overview looks up the iteration chosen in the response and warns
			// when it is in state 3, unless the survey is being inspected.
			if (new AppConfig(di).areChapterNavigationWarningsDisabled())
				return null;
			else if (currentElement.getType()==104) {
				int chapterId = currentElement.getSurveyElementId();
				// The response is cast to a chapter response here, so action 23 expects the
				// overview's own response type.
				int selectedDynamicChapterIterationId = this.getSelectedDynamicChapterIterationId((IBChapterResponse)response);
				DynamicChapterIteration iteration = this.getDynamicChapterIteration(chapterId, selectedDynamicChapterIterationId, result);
				if (iteration!=null) {
					if (iteration.getIterationState() == 3) {
						if (SurveyModel.doesInspection(survey, di))
							return null;
						else
							return MessageBuilder.buildWarningMessage(
									"MESSAGE_TYPE_TITLE_WARNING",
									"OVERVIEW_CHAPTER_DEST_COMPLETED_BEFORE",
									di.dao().propertyDao());
					}
				}
			}
		}
		
		return confirmation;
	}

	// ----- Auxiliary Methods ---------------------------------------
	
	public DynamicChapterIteration createIterationForDynamicChapter(int chapterId, IBResult result, SortedHashtable children, Hashtable chapters) {
		// determine new iterationId
		return this.createIterationForDynamicChapter(chapterId, 
				this.getIndexOfNewIteration(this.getIterationsForDynamicChapter(chapterId, ((IBChapter)chapters.get(chapterId)).getVarname(), result).getDynamicChapterIterations().values(), 101), 
				result, children, chapters);
	}
	
	/**
	 * The caller supplies the index. Example: chapterId 37 with index 2 gives iteration id
	 * 200000037. Indices up to 21 keep the id within the int range.
	 */
	public DynamicChapterIteration createIterationForDynamicChapter(int chapterId, int indexOfNewIteration, IBResult result, SortedHashtable children, Hashtable chapters) {
		// store new iteration	
		DynamicChapterResults dynChapterResults = this.getIterationsForDynamicChapter(chapterId, ((IBChapter)chapters.get(chapterId)).getVarname(), result);
		
		// add children sub tree
		SortedHashtable questioningTreeChapter = di.bl().treeBL().getSubTree(chapterId, TreeType.QUESTIONING, result.getQuestioningTree(), chapters);
		int iterationId = 100000000 * indexOfNewIteration + chapterId;
		// The given children become the iteration's subtree under the chapter in the questioning
		// tree, keyed by the new iteration id.
		questioningTreeChapter.put(iterationId, children);
		
		// add empty result sub tree
		SortedHashtable resultTreeChapter = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, result.getResultTree(), chapters);
		
		// An empty result subtree is keyed by the same id, so that answers given inside this
		// iteration have a place in the result tree.
		resultTreeChapter.put(iterationId, new SortedHashtable());
		
		// add dyn chapter iteration register
		DynamicChapterIteration dynIteration = this.createNewDynamicChapterIteration(chapterId, iterationId, indexOfNewIteration, result);
		dynIteration.setIterationType(101);
		dynChapterResults.getDynamicChapterIterations().put(dynIteration.getIterationId(), dynIteration);
		return dynIteration;
	}
	
	public DynamicChapterIteration createIterationForPreset(IBChapter dynChapter, IBResult result, SortedHashtable children, SortedHashtable questioningTreeChapter, int presetIterationIndex) {
		
		// Preset iteration ids add 5000000 and use the absolute index plus one. Example: chapterId
		// 37 with index 0 gives 105000037. Only the given questioning subtree is extended here;
		// the result tree is not touched.
		int chapterId = dynChapter.getChapterId();
		// store new iteration	
		DynamicChapterResults dynChapterResults = this.getIterationsForDynamicChapter(dynChapter.getChapterId(), dynChapter.getVarname(), result);
		
		// add children sub tree
		int iterationId = (Math.abs(presetIterationIndex)+1) * 100000000 + chapterId + 5000000;
		questioningTreeChapter.put(iterationId, children);
		
		// add dyn chapter iteration register
		DynamicChapterIteration dynIteration = this.createNewDynamicChapterIteration(chapterId, iterationId, presetIterationIndex, result);
		dynIteration.setIterationType(102);
		// Presets start in state 2, while createNewDynamicChapterIteration starts other iterations
		// in state 1.
		dynIteration.setIterationState(2);
		dynChapterResults.getDynamicChapterIterations().put(dynIteration.getIterationId(), dynIteration);
		return dynIteration;
	}
	
	/**
	 * Finds a preset (type 102) of the chapter with the given varname by its index, or returns
	 * null when the chapter, the survey or any register is missing.
	 */
	public DynamicChapterIteration getPresetByIndex(String chapterVarname, int index) {
		HashMap<Integer, DynamicChapterIteration> iterations = this.getIterations(chapterVarname);
		if (iterations == null)
			return null;
		for(final DynamicChapterIteration iteration : iterations.values()) {
			if (iteration.getIterationType() ==  102 && iteration.getIterationIndex() == index)
				return iteration;
		}
		return null;
	}

	/**
	 * Works like getPresetByIndex, but only matches iterations of type 101.
	 */
	public DynamicChapterIteration getIterationByIndex(String chapterVarname, int index) {
		HashMap<Integer, DynamicChapterIteration> iterations = this.getIterations(chapterVarname);
		if (iterations == null)
			return null;
		for(final DynamicChapterIteration iteration : iterations.values()) {
			if (iteration.getIterationType() ==  101 && iteration.getIterationIndex() == index)
				return iteration;
		}
		return null;
	}
	
	private HashMap<Integer, DynamicChapterIteration> getIterations(String chapterVarname) {
		if (chapterVarname == null)
			return null;
		Survey survey = di.model().survey();
		if (survey==null)
			return null;
		
		IBChapter dynChapter = di.bl().chapterBL().getChapterByVarname(chapterVarname);
		if (dynChapter==null)
			return null;
		
		// Reads the register map from the survey state's result. An empty map means no dynamic
		// chapter has iterations yet.
		HashMap<Integer, DynamicChapterResults> dynamicChapterResults = survey.state().result().getDynamicChapterResults();
		if (dynamicChapterResults.isEmpty())
			return null;
		
		DynamicChapterResults iterations = dynamicChapterResults.get(dynChapter.getChapterId());
		if (iterations == null)
			return null;
		
		return iterations.getDynamicChapterIterations();
	}

	/**
	 * Returns one more than the highest index among iterations of the given type. Indices 1 and 3
	 * give 4; an empty collection gives 1. Iterations of other types are ignored.
	 */
	private int getIndexOfNewIteration(Collection<DynamicChapterIteration> existingIterations, int iterationType) {
		int indexOfNewIteration = 0;
		for (DynamicChapterIteration iteration : existingIterations) {
			if (iteration.getIterationType()==iterationType)
				indexOfNewIteration = Math.max(iteration.getIterationIndex(), indexOfNewIteration);
		}
		indexOfNewIteration++;
		return indexOfNewIteration;
	}

	// ----- Private Auxiliary Methods ---------------------------------------
	
	private DynamicChapterResults getIterationsForDynamicChapter(int chapterId, String dynChapterVarname, IBResult result) {
		// Creates and stores an empty register for the chapter the first time it is needed. Even
		// read-like callers such as deleteIteration can therefore add an entry to the result.
		DynamicChapterResults iterations = result.getDynamicChapterResults().get(chapterId);
		if (iterations == null) { // first dynamic iteration of chapter
			iterations = new DynamicChapterResults();
			iterations.setChapterId(chapterId);
			iterations.setDynChapterVarname(dynChapterVarname);
			iterations.setDynamicChapterIterations(new HashMap<Integer, DynamicChapterIteration>());
			result.getDynamicChapterResults().put(chapterId, iterations);
		}
		return iterations;
	}

	private DynamicChapterIteration createNewDynamicChapterIteration(int chapterId, int iterationId, int index, IBResult result) {
		DynamicChapterIteration newIteration = new DynamicChapterIteration();
		newIteration.setParentChapterId(chapterId);
		newIteration.setIterationId(iterationId);
		newIteration.setIterationIndex(index);
		// Every new iteration starts in state 1; createIterationForPreset then overrides it.
		newIteration.setIterationState(1);
		return newIteration;
	}
	
	public void setDynamicContext(IBResult result, int contextId, int subContextId) {
		if (result == null)
			return;
		// The context is created lazily, so a result that never entered a dynamic chapter keeps a
		// null context.
		if (result.getSurveyContext() == null)
			result.setSurveyContext(new SurveyElementContext());
		
		result.getSurveyContext().set(contextId, subContextId);
	}

	public void clearSurveyElementContext(IBResult result) {
		SurveyElementContext context = result.getSurveyContext();
		if (context!=null)
			context.clear();
	}

	public DynamicChapterIteration getCurrentDynamicChapterIteration(IBResult result) {
		// The context id is used as the chapter id and the sub-context id as the iteration id.
		// Without a dynamic context there is no current iteration.
		if (result.hasDynamicContext()) {
			SurveyElementContext context = result.getSurveyContext();
			return this.getDynamicChapterIteration(context.getContextId(), context.getSubContextId(), result);
		} else {
			return null;
		}
	}
	
	public DynamicChapterIteration getDynamicChapterIteration(int chapterId, int iterationId, IBResult result) {
		DynamicChapterResults dynChapterIterations = result.getDynamicChapterResults().get(chapterId);
		if (dynChapterIterations != null) {
			HashMap<Integer, DynamicChapterIteration> iterations = dynChapterIterations.getDynamicChapterIterations();
			if (iterations != null && iterations.containsKey(iterationId)) {
				return iterations.get(iterationId);
			}
		}
		return null;
	}

	/**
	 * Searches the registers of all chapters and returns the first iteration with this id, for
	 * callers that do not know the chapter.
	 */
	public DynamicChapterIteration getDynamicChapterIteration(int iterationId, IBResult result) {
		HashMap<Integer, DynamicChapterResults> chapterIterations = result.getDynamicChapterResults();
		for (DynamicChapterResults dynChapterIterations : chapterIterations.values()) {
			HashMap<Integer, DynamicChapterIteration> iterations = dynChapterIterations.getDynamicChapterIterations();
			if (iterations != null && iterations.containsKey(iterationId)) {
				return iterations.get(iterationId);
			}
		}
		return null;
	}
	
	public List<DynamicChapterIteration> getDynamicChapterIterations(int chapterId, IBResult result) {
		List<DynamicChapterIteration> iterations = new ArrayList<DynamicChapterIteration>();
		DynamicChapterResults dynChapterIterations = result.getDynamicChapterResults().get(chapterId);
		if (dynChapterIterations != null && dynChapterIterations.getDynamicChapterIterations()!=null) {
			// sort iterations
			TreeSet<DynamicChapterIteration> sortedIterations = new TreeSet<DynamicChapterIteration>(dynChapterIterations.getDynamicChapterIterations().values());
			iterations.addAll(sortedIterations);
		}
		return iterations;
	}
	

	public int getDynamicIterationCount(int chapterId, IBResult result) {
		return this.getNumberOfDynamicIterations(chapterId, result);
	}
	
	public int getPresetIterationCount(int chapterId, IBResult result) {
		return this.getNumberOfPresetIterations(chapterId, result);
	}


	public void updateDynamicChapterIterationState(int workflowElementId, int elementId, int parentId) {
		Survey survey = di.model().survey();
		if (survey==null)
			return;
		IBResult result = survey.getResult();
		
		// State changes apply only when treeBL confirms the element/parent relation in the
		// questioning tree, and only to the iteration named by the current context.
		if (di.bl().treeBL().isParent(parentId, elementId, result.getQuestioningTree(), survey.getQuestionnaire().getChapters())) { // iteration children
			DynamicChapterIteration currentIteration = this.getCurrentDynamicChapterIteration(result);
			if (currentIteration==null)
				return;
			
			// Workflow 1 sets state 3, and workflow 18 sets state 2. Workflow 2 resets type 101
			// iterations to state 1 and other iterations to state 2. Any other workflow id leaves
			// the state unchanged.
			switch (workflowElementId) {
				case 1:	
					currentIteration.setIterationState(3);
					break;
				case 2:
					if (currentIteration.getIterationType()==101) {
						currentIteration.setIterationState(1);
					} else {
						currentIteration.setIterationState(2);
					}
					
					break;
				case 18:	
					currentIteration.setIterationState(2);
					break;
			}
		}
	}
	
	public boolean hasElementDynamicChapterParent(int surveyElementId, IBResult result, Hashtable chapters) {
		// Uses the current iteration id (the sub-context id) as the subtree root, so only elements
		// inside the current iteration count. This requires an existing survey context.
		int contextId = result.getSurveyContext().getSubContextId();
		SortedHashtable subtree = di.bl().treeBL().getSubTree(contextId, TreeType.QUESTIONING, result.getQuestioningTree(), chapters);
		if (subtree != null)
			return di.bl().treeBL().elementExists(surveyElementId, subtree);
		else return false;
	}
	
	public int getDynamicChapterParent(int surveyElementId) {
		
		Survey survey = di.model().survey();
		if (survey==null)
			return -1;
		
		IBResult result = survey.getResult();
		// Returns the first id on the path from getIdPathToRoot that names a dynamic chapter, or
		// -1 when the path contains none.
		int[] idPathToRoot = di.bl().treeBL().getIdPathToRoot(surveyElementId, result.getQuestioningTree(), null);
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		for (int pathElementId : idPathToRoot) {
			Chapter potentialDynChapter = questionnaire.getChapter(pathElementId);
			if (potentialDynChapter != null && potentialDynChapter.isDynamicChapter()) {
				return pathElementId;
			}
		}
		return -1;
	}
	

	/**
	 * Builds the path to the chapter from the root, then appends the iteration id and the path
	 * inside the iteration. Example: chapter path [5, 37], iteration 200000037, inner path [88]
	 * gives [5, 37, 200000037, 88].
	 */
	public int[] getFullIdPathForElementInDynamicContext(int surveyElementId, TreeType treeType, SortedHashtable tree, SurveyElementContext context, Hashtable chapters) {
		int parentDynamicChapterId = context.getContextId();
		int dynamicChapterIterationId = context.getSubContextId();
		int[] idPathChapterToTarget = this.getIdPathToDynamicChapter(parentDynamicChapterId, chapters, tree);
		int[] idPathIterationToTarget = this.getIdPathToElementInDynamicChapterIteration(surveyElementId, dynamicChapterIterationId, parentDynamicChapterId, chapters, treeType, tree);
		
		// An element outside the current iteration yields an empty array, not a path that stops at
		// the chapter.
		if (idPathIterationToTarget.length == 0) {
			return new int[0];
		} else {
			return DataStructUtil.add2Array(idPathChapterToTarget, idPathIterationToTarget);
		}
	}

	private int[] getIdPathToDynamicChapter(int parentDynamicChapterId, Hashtable chapters, SortedHashtable tree) {
		
		return di.bl().treeBL().getIdPathInRoot(parentDynamicChapterId, tree, chapters);
	}
	
	private int[] getIdPathToElementInDynamicChapterIteration(int surveyElementId, int dynamicChapterIterationId, int parentDynamicChapterId, Hashtable chapters, TreeType treeType, SortedHashtable tree) {
		// When the target is the iteration node itself, the path is just that node, and no subtree
		// search is needed.
		if(surveyElementId == dynamicChapterIterationId) {
			return new int[] {dynamicChapterIterationId};
		}
		

		SortedHashtable iterationTree = di.bl().treeBL().getSubTree(dynamicChapterIterationId, treeType, tree, chapters);
		int[] idPathInSubTree = di.bl().treeBL().getIdPathInSubTree(surveyElementId, dynamicChapterIterationId, iterationTree, chapters);
		// add iteration to idPath
		if (idPathInSubTree != null && idPathInSubTree.length>0) {
			return DataStructUtil.add2Array(new int[] {dynamicChapterIterationId}, idPathInSubTree);
		}
		
		return new int[0];
	}

	public boolean isDynamicChapter(int surveyElementId, Hashtable chapters) {
		Integer key = surveyElementId;
		// Ids that are not in the chapter table count as not dynamic, so question ids are safe to
		// pass.
		if (chapters.containsKey(key)) {
			return ((IBChapter)chapters.get(key)).isDynamicChapter();
		}
		else return false;
	}

	public boolean isDynamicChapterIteration(int surveyElementId, IBResult result) {
		// Tests whether the id is an iteration key in the register of any chapter; a null or empty
		// map gives false.
		if (result!=null && result.getDynamicChapterResults()!=null && result.getDynamicChapterResults().size()>0) {
			for (Integer chapterId : result.getDynamicChapterResults().keySet()) {
				if (result.getDynamicChapterResults().get(chapterId).getDynamicChapterIterations().containsKey(surveyElementId))
					return true;
			}
		}
		return false;
	}
	
	public boolean containsIncompleteDynamicChapterIterations(SequenceBL sequenceBL, IBQuestionnaire questionnaire, IBResult result, int root) {
		
		// Recurses depth first through the chapters below the root and stops at the first dynamic
		// chapter that has an iteration in state 2.
		Chapter rootChapter = questionnaire.getChapter(root);
		if (rootChapter==null)
			return false;
		if (rootChapter.isDynamicChapter()) {
			// search for incomplete dynamic chapter iterations
			List<DynamicChapterIteration> iterations = this.getDynamicChapterIterations(rootChapter.getChapterId(), result);
			for (DynamicChapterIteration iteration : iterations) {
				if (iteration.getIterationState()==2) {
					return true;
				}
			}
		}
		
		SortedHashtable chapterTable = sequenceBL.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), root, result);
		for (int i=0; i<chapterTable.size(); i++) {
			Integer id = (Integer) chapterTable.getKeyAt(i);
			if (this.containsIncompleteDynamicChapterIterations(sequenceBL, questionnaire, result, id)) {
				return true;
			}
		}
		return false;
	}

	public boolean isIncompleteDynamicIteration(DynamicChapterIteration iteration, boolean accountStateMovedAwayForIncompleteDetection) {
		// The && operators bind tighter than ||. A type 102 iteration is incomplete in every state
		// except 3. A type 101 iteration is incomplete only in state 2, and only when the flag is
		// true.
		return iteration.getIterationType() == 102 && iteration.getIterationState()!=3 || 
				iteration.getIterationType() == 101 && iteration.getIterationState() == 2 && accountStateMovedAwayForIncompleteDetection;
	}
	
	public boolean isDynamicChapterComplete(IBChapter dynamicChapter) {
		if (dynamicChapter==null)
			return false;
		if (!dynamicChapter.isDynamicChapter())
			return false;
		Survey survey = di.model().survey();
		if (survey==null)
			return false;
		
		List<DynamicChapterIteration> iterations = this.getDynamicChapterIterations(dynamicChapter.getChapterId(), survey.getResult());
		// With this property set, preset iterations are skipped, so only type 101 iterations can
		// make the chapter incomplete.
		boolean ignorePresetIterations = ElementPropertiesReader.getBoolValue(dynamicChapter, "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation", false);
		for (DynamicChapterIteration iteration : iterations) {
			if (iteration.getIterationType() == 102 && ignorePresetIterations)
				continue;
			if (this.isIncompleteDynamicIteration(iteration, true))	
				return false;
		}
		return true;
	}
	
	public void validateMaxDynamicIterations(ISurveyElement chapter, IBResult result) throws MQuestI18nMessageException {

		// -1 turns the check off. Example: with a maximum of 5, the check throws once 5 iterations
		// are counted, so a sixth cannot be started.
		int maxDynamicIterations = ElementPropertiesReader.getIntValue(chapter, "questioning_chapter_max_dynamic_iterations", -1);
		if (maxDynamicIterations == -1)
			return;

		if (this.getNumberOfDynamicIterations(chapter.getSurveyElementId(), result) >= maxDynamicIterations) {
			throw new MQuestI18nMessageException(
					I18NTexts.getI18NText("GENERIC_INFORMATION"),
					I18NTexts.getI18NText("DYNAMIC_CHAPTER_MAX_ITERATIONS_INFO") + " " + maxDynamicIterations,
					4);
		}
	}

	public void validateMinDynamicIterations(ISurveyElement chapter, IBResult result) throws MQuestI18nMessageException {

		// -1 turns the check off. Example: with a minimum of 2, a chapter that counts 1 iteration
		// throws the information message.
		int minDynamicIterations = ElementPropertiesReader.getIntValue(chapter, "questioning_chapter_min_dynamic_iterations", -1);
		if (minDynamicIterations == -1)
			return;

		if (this.getNumberOfDynamicIterations(chapter.getSurveyElementId(), result) < minDynamicIterations) {
			throw new MQuestI18nMessageException(
					I18NTexts.getI18NText("GENERIC_INFORMATION"),
					I18NTexts.getI18NText("DYNAMIC_CHAPTER_MIN_ITERATIONS_INFO") + " " + minDynamicIterations,
					4);
		}
	}
	
	private DynamicChapterResults getDynamicChapterResults(int chapterId, IBResult result) {
		HashMap<Integer, DynamicChapterResults> dynamicChapterResults = result.getDynamicChapterResults();
		// A missing register map or chapter entry gives null, which the counting methods turn into
		// 0.
		if(dynamicChapterResults == null)
			return null;
		DynamicChapterResults chapterResults = dynamicChapterResults.get(chapterId);
		return chapterResults;
	}
	
	private int getNumberOfDynamicIterations(int chapterId, IBResult result) {
		
		DynamicChapterResults chapterResults = getDynamicChapterResults(chapterId, result);
		if(chapterResults == null)
			return 0;
		
		return chapterResults.countDynamicIterations();
	}
	
	private int getNumberOfPresetIterations(int chapterId, IBResult result) {
		
		DynamicChapterResults chapterResults = getDynamicChapterResults(chapterId, result);
		if(chapterResults == null)
			return 0;
		
		return chapterResults.countPresetIterations();
	}


	public void prepareDynamicChapterIterationResultSequences(IBResult result, Hashtable chapters, SequenceBL sequenceBL) {
		
		HashMap<Integer, DynamicChapterResults> dynamicChapterResults = result.getDynamicChapterResults();
		if (dynamicChapterResults==null || dynamicChapterResults.isEmpty())
			return;
		List<Integer> removeList = new ArrayList<Integer>();
		// Chapters whose register is empty are collected first and removed after the loop, because
		// removing keys from a HashMap while iterating its key set throws a
		// ConcurrentModificationException.
		for (Integer chapterId : result.getDynamicChapterResults().keySet()) {
			HashMap<Integer, DynamicChapterIteration> iterations = result.getDynamicChapterResults().get(chapterId).getDynamicChapterIterations();
			if (iterations.size()==0) {
				removeList.add(chapterId);
				continue;
			}
			for (DynamicChapterIteration iteration : iterations.values()) {
				// Each remaining iteration gets an id sequence that SequenceBL generates from the
				// chapter, the iteration and the trees.
				iteration.setIterationResultSequence(sequenceBL.generateDynamicChapterIterationIdSequence(chapterId, iteration.getIterationId(), result, chapters));
			}
		}
		// remove empty chapter iterations
		for (Integer chapterId : removeList) {
			dynamicChapterResults.remove(chapterId);
		}
	}
	
	public boolean deleteIteration(int chapterId, int iterationId, IBQuestionnaire questionnaire, IBResult result) {
		
		SortedHashtable chapters = questionnaire.getChapters();
		// The chapter must be in the questionnaire's chapter table, or the cast and varname lookup
		// fail. An id that is not registered returns false before anything is deleted.
		DynamicChapterResults iterations = this.getIterationsForDynamicChapter(chapterId, ((IBChapter)chapters.get(chapterId)).getVarname(), result);
		DynamicChapterIteration iterationRegister = iterations.getDynamicChapterIterations().get(iterationId);
		if (iterationRegister==null)
			return false;
		
		// delete all responses for iteration in response model
		di.bl().responseBL().deleteResponsesOfIteration(questionnaire, result, iterationId);
		
		// delete iterations
		if (iterationRegister.getIterationType()==101) {
			// Only type 101 registers are removed; other types stay registered so that they can be
			// reset further below.
			iterations.getDynamicChapterIterations().remove(iterationId);
		}
		
		// delete iteration from response tree
		SortedHashtable resultTreeChapter = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, result.getResultTree(), chapters);
		if (resultTreeChapter != null)
			resultTreeChapter.remove(Integer.valueOf(iterationId));
		// The result is stored after the result tree changes and before the questioning tree is
		// updated.
		di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());

		// remove dynamic iteration / reset preset iteration
		if (iterationRegister.getIterationType()==101) {
			// delete iteration from questioning tree
			SortedHashtable questioningTreeChapter = di.bl().treeBL().getSubTree(chapterId, TreeType.QUESTIONING, result.getQuestioningTree(), chapters);
			questioningTreeChapter.remove(Integer.valueOf(iterationId));
			di.dao().resultDao().updateQuestioningTree(result.getPersistId(), result.getQuestioningTree());
		} else {
			// A non-101 iteration keeps its questioning subtree and goes back to state 2, the
			// state createIterationForPreset gives it.
			iterationRegister.setIterationState(2);
		}
		return true;
	}
	
	
	/**
	 * Determines if the first iteration of a dynamic chapter should be added automatically. <br>
	 * This is the case if the chapter is configured to skip its first overview and does not contain any iterations yet.
	 * 
	 * @param element
	 *            is the dynamic chapter
	 * @param elementType
	 * @param survey
	 * @return whether the iteration should be added directly.
	 */
	public boolean canAutoAddFirstIteration(ISurveyElement element, int elementType, Survey survey) {

		if (element == null)
			return false;
		
		// Besides the property check, element types 30 and 43 never start automatically, and the
		// iteration list is read from the survey state's result.
		if (!ElementPropertiesReader.getBoolValue(element, "questioning_chapter_skip_first_dyn_chapter_view_and_start_iteration", false))
			return false;

		if (elementType == 30)
			return false;

		if (elementType == 43)
			return false;

		Collection<DynamicChapterIteration> dynamicChapterIterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(element.getSurveyElementId(), survey.state().result());

		return (dynamicChapterIterations.size() == 0) ? true : false;
	}
	
	
	/**
	 * Determines whether the user should be re-routed to the next possible chapter instead of opening a new iteration in this dynamic chapter,
	 * i.e. whether the configured maximum number of iterations has been reached.
	 * 
	 * @param overviewElement
	 * @param currentElement
	 * @param workflowType
	 * @param survey
	 * @return
	 */
	public boolean canLeaveOverviewOnMaxIterations(ISurveyElement overviewElement, ISurveyElement currentElement, int workflowType, Survey survey) {

		if (overviewElement == null)
			return false;
		
		if (!ElementPropertiesReader.getBoolValue(overviewElement, "questioning_chapter_leave_dyn_chapter_when_max_iterations_reached", false))
			return false;

		int maxIterations = ElementPropertiesReader.getIntValue(overviewElement, "questioning_chapter_max_dynamic_iterations", Integer.MAX_VALUE);

		// Workflow 2 never leaves. Workflow 1 leaves only when the current element lies below the
		// overview in the questioning tree.
		if (workflowType == 2)
			return false;

		if (workflowType == 1) {
			boolean isParent = di.bl().treeBL().isNodeParent(currentElement.getSurveyElementId(), overviewElement.getSurveyElementId(), survey.state().result().getQuestioningTree());
			if (!isParent)
				return false;
		}

		// user reached max iterations?
		Collection<DynamicChapterIteration> dynamicChapterIterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(overviewElement.getSurveyElementId(), survey.state().result());
		// This counts all registered iterations, presets included, and compares with >=; -1 means
		// no limit, as in validateMaxDynamicIterations. With the default of Integer.MAX_VALUE it
		// practically never matches.
		boolean reachedMaxIterationCount = (maxIterations != -1 && dynamicChapterIterations.size() >= maxIterations) ? true : false;

		return reachedMaxIterationCount;
	}
	
}
