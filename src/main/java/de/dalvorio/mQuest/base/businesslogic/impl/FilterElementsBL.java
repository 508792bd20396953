/*
 * Collects the questions of a survey tree that a caller-supplied matcher accepts, tagging each
 * with the dynamic-chapter context active when it was visited. byProperties walks the tree with a
 * traverse listener: willEnterNode records a dynamic chapter's id as contextId and an iteration's
 * id as subContextId, didLeaveNode resets them to -1, and visitLeaf pairs each matching question
 * with the current ids.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;

public class FilterElementsBL {

	final private DependencyInjection di;

	public FilterElementsBL(DependencyInjection di) {
		this.di = di;
	}

	public List<QuestionAndCtx> byProperties(final Survey survey, SortedHashtable tree, final IElementPropertyMatcher matcher) {
		final List<QuestionAndCtx> retVal = new ArrayList<>();
		// A null tree gives an empty list, not null.
		if (tree == null) return retVal;

		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		di.bl().treeBL().traverseTree(tree, new TreeBL.TraverseListener() {
			// -1 means no enclosing dynamic chapter or iteration, so questions outside any get
			// (-1, -1).
			int contextId = -1;
			int subContextId = -1;
			@Override
			public void visitLeaf(int questionId) {
				IBQuestion question = di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
				// Ids the questionnaire dao cannot resolve are skipped and never reach the
				// matcher.
				if (question == null) return;
				if (matcher.matches(question)) {
					retVal.add(QuestionAndCtx.with(question, contextId, subContextId));
				}
			}

			@Override
			public boolean willEnterNode(final int subCtxId) {
				Chapter chapter = questionnaire.getChapter(subCtxId);
				if (chapter == null) {
					// Not a chapter of the questionnaire: may be an iteration of a dynamic chapter
					if (di.bl().dynamicChapterBL().getDynamicChapterIteration(contextId, subCtxId, survey.getResult()) != null) {
						this.subContextId = subCtxId;
					}
					// Every branch returns true, so all nodes are entered and no subtree is
					// pruned.
					return true;
				}
				if (chapter.isDynamicChapter()) {
					this.contextId = subCtxId;
				}
				return true;
			}

			@Override
			public void didLeaveNode(int nodeId) {
				// Only one id is reset per leave, checking contextId first.
				if (nodeId == contextId) {
					contextId = -1;
				} else if (nodeId == subContextId) {
					subContextId = -1;
				}
			}
		});

		return retVal;
	}

	public static class QuestionAndCtx {
		public IBQuestion question;
		public int contextId;
		public int subContextId;

		public static QuestionAndCtx with(IBQuestion question, int contextId, int subContextId) {
			QuestionAndCtx retVal = new QuestionAndCtx();
			retVal.question = question;
			retVal.contextId = contextId;
			retVal.subContextId = subContextId;
			return retVal;
		}
	}

	public interface IElementPropertyMatcher {
		boolean matches(ISurveyElement element);
	}

}
