/*
 * Looks up the answer to a question named by its varname, the single JEP argument, and pushes it.
 * Each call maps varnames to the questionnaire's questions, picks the dynamic chapter iteration
 * from the result's survey context and asks the response-value logic for the value. An unknown
 * varname or a failed lookup pushes "".
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * The {@link ResponseFunction} is a JEP-function that provides a value of a given question for further operations with this value.
 */
public class ResponseFunction extends PostfixMathCommand {

	/**
	 * Number of function parameters
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseFunction.class);
	
	protected final DependencyInjection di;

	public ResponseFunction(DependencyInjection di) {
		this.di = di;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);

			// With no survey, the argument is popped and "" is pushed.
			Survey survey = di.model().survey();
			if (survey == null) {
				stack.pop();
				stack.push("");
				return;
			}
			IBQuestionnaire questionnaire = survey.getQuestionnaire();
			IBResult result = survey.getResult();

			// fill quest ids map
			IBQuestion[] questions = di.dao().questionnaireDao().getQuestions(questionnaire);
			Map<String, IBQuestion> varToQuestionMap = new HashMap<String, IBQuestion>();
			// Questions with a null or empty varname are skipped; if two questions share a
			// varname, the later one in the array replaces the earlier one in the map.
			for (IBQuestion question : questions) {
				if (!StringUtil.isNullOrEmptyString(question.getVarname())) {
					varToQuestionMap.put(question.getVarname(), question);
				}
			}

			String questionVar = (String) stack.pop();
			IBQuestion question = varToQuestionMap.get(questionVar);

			if (question == null) {
				stack.push("");
				return;
			}

			int questionId = question.getQuestionId();
			int questionsParentChapterId = di.bl().dynamicChapterBL().getDynamicChapterParent(questionId);

			QuestionVariable var = new QuestionVariable();
			var.setQuestionId(questionId);
			// The iteration id comes from the context only when the result's dynamic context is
			// the question's own parent chapter: with parent chapter 7, context id 7 and
			// sub-context 3, the variable targets iteration 3, while context id 8 takes the else
			// branch.
			if (result.hasDynamicContext() && result.getSurveyContext().getContextId() == questionsParentChapterId) {
				var.setIterationId(result.getSurveyContext().getSubContextId());
			} else {
				// -1: question outside of a dynamic chapter iteration
				var.setIterationId(-1);
			}

			// Any Throwable from the value lookup becomes "", so the expression still gets one
			// result.
			try {
				stack.push(di.bl().responseValueBL().getValue4QuestVar(survey.getQuestionnaire(), result, var, true));
			} catch (Throwable t) {
				stack.push("");
			}
		} catch (ParseException e) {
			log.error("Error while checking stack!", e);
		}
	}

	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
