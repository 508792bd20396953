package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ClassicChapterValidationBL {
	private final DependencyInjection di;

	public ClassicChapterValidationBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * A rootChapterId of 0 or below checks the whole questioning tree. A positive id limits the
	 * check to that chapter's subtree.
	 */
	public IBChapter[][] getIncompleteChaptersOf(int rootChapterId, IBResult result, IBQuestionnaire questionnaire) {
		SortedHashtable resultTree = result.getQuestioningTree();
		if (rootChapterId > 0) {
			resultTree = di.bl().sequenceBL().getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), rootChapterId,
					result);
		}
		return getToCompleteSubChapters(resultTree, result, questionnaire);
	}

	/**
	 * find incomplete sections
	 *
	 * @param resultTree
	 *            result tree or sub tree of it
	 * @return an array with arrays containing the chapters of each incomplete path
	 */
	private IBChapter[][] getToCompleteSubChapters(SortedHashtable resultTree, IBResult result, IBQuestionnaire questionnaire) {
		Vector incompleteChapIdPaths = findIncompleteChapterPathsNew(resultTree, result, questionnaire);
		Survey survey = di.model().survey();
		// This is checked after the paths are collected, because dynamic chapter overviews further
		// down need the survey.
		if (survey == null) {
			throw MQuestRuntimeException.Builder.modelNotAvailable();
		}
		IBChapter[][] incompleteChaps = new IBChapter[incompleteChapIdPaths.size()][];
		for (int i = 0; i < incompleteChapIdPaths.size(); i++) {
			int[] chapIds = (int[]) incompleteChapIdPaths.elementAt(i);
			// The path is filtered before the array is sized, so each inner array may be shorter
			// than the raw id path.
			chapIds = di.bl().sequenceBL().getFilteredPath4Path(questionnaire, result, chapIds);
			incompleteChaps[i] = new IBChapter[chapIds.length];
			for (int k = 0; k < chapIds.length; k++) {
				IBChapter chapter = questionnaire.getChapter(chapIds[k]);
				// An id missing from the questionnaire may be a dynamic chapter iteration. Its
				// entry is an overview built from cloneChapter's copy of the parent chapter plus
				// this single iteration. An id that is neither stays null in the result.
				if (chapter == null && di.bl().dynamicChapterBL().isDynamicChapterIteration(chapIds[k], result)) {
					DynamicChapterIteration iteration = di.bl().dynamicChapterBL().getDynamicChapterIteration(chapIds[k], result);
					Chapter parentChapter = questionnaire.getChapter(iteration.getParentChapterId());
					List iterationList = Arrays.asList(new DynamicChapterIteration[] { iteration });
					chapter = di.bl().dynamicChapterBL().buildDynamicChapterOverview(di.dao().questionnaireDao().cloneChapter(parentChapter), iterationList, survey);
				}
				incompleteChaps[i][k] = chapter;
			}
		}
		return incompleteChaps;
	}

	/**
	 * find incomplete sections
	 *
	 * @param tree
	 *            result tree or sub tree of it
	 * @return a Vector containing all chapIds, that have to be checked by the svet, each of them is an own int[-array containing the concerning path
	 * until the environment chapter of all questions
	 */
	private Vector findIncompleteChapterPathsNew(SortedHashtable tree, final IBResult result, final IBQuestionnaire questionnaire) {
		final Vector incompleteChapIds = new Vector();
		TreeBL treeBL = new TreeBL();
		treeBL.applyCheckToTreeElements(tree, questionnaire.getChapters(), new ITreeElementCheck() {
			// Returns false for elements that are not relevant and after recording an incomplete
			// path. Returns true for the rest, including chapters that are neither complete nor
			// dynamic.
			@Override
			public boolean checkElement(int elementId, int elementLevel, SortedHashtable subTree, Hashtable idPathTree, boolean elementIsInResultTree) {
				// ITreeElementCheck
				/*
				 * iterative recursive check procedure for all tree elements, starting with the end chapters
				 */
				if (!elementIsInResultTree) {
					return false;
				}
				IBChapter currChapter = questionnaire.getChapter(elementId);
				if (currChapter == null) {

					return false;
				}
				// Chapters with strict validation enabled are never reported by this classic
				// check.
				if (di.bl().chapterBL().isStrictChapterValidationEnabled(currChapter)) {
					return false;
				}

				if (!di.bl().conditionBL().checkChapterFilterCondition(currChapter, result, questionnaire)) {
					return false;
				}
				int parentChapId = currChapter.getParentId();

				// check ChapterOverviews IBResult if their parent chapter had been completed, otherwise
				// those chapters are also in a sense not relevant for the svet
				if (currChapter.isChapteroverview()) {
					SortedHashtable parentChapResults = null;
					if (parentChapId == 0) { // is main chapter
						parentChapResults = result.getResultTree();
					} else { // is chapter under a chapter
						parentChapResults = treeBL.getSubTree(parentChapId, TreeType.RESULT, result.getResultTree(), questionnaire.getChapters());
					}
					boolean hasBeenSkipped;
					// A main chapter counts as skipped when its id is absent from the top level of
					// the result tree. Nested chapters ask chapterStateBL whether a condition jump
					// passed over them.
					if (parentChapId == 0) {
						hasBeenSkipped = !parentChapResults.containsKey(Integer.valueOf(currChapter.getChapterId()));
					} else {
						hasBeenSkipped = di.bl().chapterStateBL().chapterHasBeenSkippedByConditionJump(currChapter, questionnaire, result,
								parentChapResults);
					}

					if (hasBeenSkipped) {
						return false;
					}
				}

				/*
				 * incomplete chapter (section) is stored and those chapters are returned to the svet needing this chapter to check further
				 */
				if (currChapter.isComplete()) {

					// A complete chapter counts as done only if it is not semicomplete and appears
					// in the result sequence. Otherwise its id path is recorded.
					if (!(result.getSemicompleteChapterIds().containsKey(elementId))
							&& di.bl().sequenceBL().isElementInSequence(currChapter.getChapterId(), TreeType.RESULT, result.getResultTree(), questionnaire, result)) {
						return true;
					} else {
						int[] incompleteIDs = treeBL.getIdPathInSubTree(elementId, -1, tree, idPathTree);
						incompleteChapIds.addElement(incompleteIDs);
						return false;
					}
				} else if (currChapter.isDynamicChapter()) {
					List<DynamicChapterIteration> iterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(elementId, result);
					boolean ignorePresets = ElementPropertiesReader.getBoolValue(currChapter,
							"questioning_chapter_ignore_preset_iteration_state_for_chapter_validation", false);
					for (DynamicChapterIteration iteration : iterations) {
						// iterations of type 102 are skipped if configured
						if (ignorePresets && iteration.getIterationType() == 102) {
							continue;
						}
						boolean wasAnswered = di.bl().sequenceBL().isElementInSequence(iteration.getIterationId(), TreeType.RESULT, result.getResultTree(),
								questionnaire, result);
						// The first incomplete iteration records the chapter's path once and
						// stops, so each dynamic chapter adds at most one path.
						if (di.bl().dynamicChapterBL().isIncompleteDynamicIteration(iteration, wasAnswered)) {
							int[] incompleteIDs = treeBL.getIdPathInSubTree(elementId, -1, tree, idPathTree);
							incompleteChapIds.addElement(incompleteIDs);
							return false;
						}
					}
				}
				return true;
			}
		});
		return incompleteChapIds;
	}

}
