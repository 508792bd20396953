package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.List;

/**
 * Builds the compare view of a composite (matrix option "compare") inside a dynamic chapter: one
 * row per question of the composite, one column per iteration (loop) of the dynamic chapter, and
 * in each cell the answer the question got in that iteration.
 */
public class CompareLoopsBL {
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CompareLoopsBL.class);

	private final DependencyInjection di;

	public CompareLoopsBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Sets the title of the compare view from the header of the first question of the composite.
	 */
	public void buildCompositeCompareHeader(CompositeCompareModel model, IBQuestion firstQuestion, IBQuestionnaire questionnaire) {
		model.setTitle(firstQuestion.getHeader());
	}

	/**
	 * Adds the row of one question of the composite, labelled with its text.
	 */
	public void buildCompareQuestionRow(CompositeCompareModel model, IBQuestion question, IBQuestionnaire questionnaire) {
		model.addRow(question.getQuestionId(), question.getText());
	}

	/**
	 * Adds one column per iteration of the dynamic chapter the composite lies in and fills each row
	 * with the printed answer of its question in that iteration. A composite outside a dynamic
	 * chapter gets no columns.
	 */
	public void prepareCompositeCompareModel(CompositeCompareModel model, IBChapter compositeChapter, IBQuestionnaire questionnaire,
			IBResult result) {
		int dynamicChapterId = di.bl().dynamicChapterBL().getDynamicChapterParent(compositeChapter.getChapterId());
		if (dynamicChapterId == -1) {
			return;
		}
		IBChapter dynamicChapter = questionnaire.getChapter(dynamicChapterId);
		Survey survey = di.model().survey();
		List<DynamicChapterIteration> iterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(dynamicChapterId, result);
		int[] rowQuestionIds = model.getRowQuestionIds();
		for (int column = 0; column < iterations.size(); column++) {
			DynamicChapterIteration iteration = iterations.get(column);
			model.addColumn(di.bl().dynamicChapterBL().getDynamicChapterIterationLabel(dynamicChapter, iteration,
					survey != null ? survey.getTask() : null));
			for (int row = 0; row < rowQuestionIds.length; row++) {
				model.setValue(row, column, printAnswer(rowQuestionIds[row], iteration.getIterationId(), questionnaire, result));
			}
		}
	}

	private String printAnswer(int questionId, int iterationId, IBQuestionnaire questionnaire, IBResult result) {
		QuestionVariable variable = new QuestionVariable();
		variable.setQuestionId(questionId);
		variable.setIterationId(iterationId);
		try {
			String value = di.bl().responseValueBL().getValue4QuestVar(questionnaire, result, variable, true, false);
			return value != null ? value : "";
		} catch (RuntimeException e) {
			log.error("Cannot print the answer of question " + questionId + " in iteration " + iterationId, e);
			return "";
		}
	}
}
