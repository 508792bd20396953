/*
 * Finds the element that follows a given id within a group by running TreeBL.getNext with
 * callbacks that decide, candidate by candidate, whether to stop or keep walking. Both methods
 * stop at chapter-overview and dynamic chapters, and they step into or past other chapters. Both
 * return -1 when there is no survey model. getNextElementAfterComposite also passes over elements
 * lying under a given parent chapter, so the walk leaves that composite.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

public class SurveyTreeBL {

	private final DependencyInjection di;

	public SurveyTreeBL(final DependencyInjection di) {
		this.di = di;
	}
	
	/**
	 * includeFirstDescendant is passed to TreeBL unchanged through enterPredecessorWhenNode.
	 */
	public int getNextElement(final int qid, final boolean includeFirstDescendant, final SortedHashtable group) {
		final Survey survey = this.di.model().survey();
		if (survey == null) {
			return -1;
		}
		return this.di.bl().treeBL().getNext(group, new TreeBL.NextCache(qid), new TreeBL.NextCheck() {
			@Override
			public boolean enterPredecessorWhenNode() {
				return includeFirstDescendant;
			}

			@Override
			public TreeBL.NextCheck.Result proceedOnNodeCandidate(final int nodeId) {
				final Chapter node = survey.getQuestionnaire().getChapter(nodeId);
				// An id with no chapter is stepped into rather than treated as a stop.
				if (node == null) {
					// hierarchy problem, proceed anyway
					return TreeBL.NextCheck.Result.PROCEED_IN;
				}

				if (node.isChapteroverview()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				if (node.isDynamicChapter()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				return TreeBL.NextCheck.Result.PROCEED_IN;
			}

			@Override
			public TreeBL.NextCheck.Result proceedOnParentNodeCandidate(final int nodeId) {
				// Parent candidates are handled like node candidates, except that plain chapters
				// are climbed past with PROCEED_UP.
				final Chapter node = survey.getQuestionnaire().getChapter(nodeId);
				if (node == null) {
					// hierarchy problem, proceed anyway
					return TreeBL.NextCheck.Result.PROCEED_UP;
				}

				if (node.isChapteroverview()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				if (node.isDynamicChapter()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				return TreeBL.NextCheck.Result.PROCEED_UP;
			}

			@Override
			public TreeBL.NextCheck.Result proceedOnElementCandidate(final int elementId) {
				// Any element is an acceptable stop here.
				return TreeBL.NextCheck.Result.SUCCESS;
			}
		});
	}
	
	/**
	 * Always passes false for enterPredecessorWhenNode, unlike getNextElement.
	 */
	public int getNextElementAfterComposite(final int showableId, final int parentChapterId, final SortedHashtable group) {
		final Survey survey = this.di.model().survey();
		if (survey == null) {
			return -1;
		}
		return this.di.bl().treeBL().getNext(group, new TreeBL.NextCache(showableId), new TreeBL.NextCheck() {
			@Override
			public TreeBL.NextCheck.Result proceedOnNodeCandidate(final int nodeId) {
				final Chapter node = survey.getQuestionnaire().getChapter(nodeId);
				if (node == null) {
					// hierarchy problem, proceed anyway
					return TreeBL.NextCheck.Result.PROCEED_IN;
				}

				if (node.isChapteroverview()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				if (node.isDynamicChapter()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				return TreeBL.NextCheck.Result.PROCEED_IN;
			}

			@Override
			public TreeBL.NextCheck.Result proceedOnParentNodeCandidate(final int nodeId) {
				final Chapter node = survey.getQuestionnaire().getChapter(nodeId);
				if (node == null) {
					// hierarchy problem, proceed anyway
					return TreeBL.NextCheck.Result.PROCEED_UP;
				}

				if (node.isChapteroverview()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				if (node.isDynamicChapter()) {
					return TreeBL.NextCheck.Result.SUCCESS;
				}

				return TreeBL.NextCheck.Result.PROCEED_UP;
			}

			@Override
			public TreeBL.NextCheck.Result proceedOnElementCandidate(final int elementId) {
				// Example: with parentChapterId 5, an element under chapter 5 is passed over, and
				// the first element outside it ends the search.
				if (SurveyTreeBL.this.di.bl().treeBL().isParent(elementId, parentChapterId,
						survey.getQuestionnaire().getQuestionnaireTree(), null)) {
					return TreeBL.NextCheck.Result.PROCEED;
				}
				return TreeBL.NextCheck.Result.SUCCESS;
			}

			@Override
			public boolean enterPredecessorWhenNode() {
				return false;
			}
		});
	}
	
}
