package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * The {@link IterationLabelFunction} is a JEP-Function used to get the label of the current dynamic chapter.
 */
public class IterationLabelFunction extends PostfixMathCommand {

	/**
	 * Number of function parameters
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 0;
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(IterationLabelFunction.class);
	
	protected final DependencyInjection di;

	/**
	 * The inherited parameter-count field is left unset. getNumberOfParameters returns the
	 * constant instead.
	 */
	public IterationLabelFunction(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The actual method is called in order to perform the operation.
	 */
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);

			// With no survey or no current iteration the result is an empty string, so the
			// expression still gets a string value.
			Survey survey = this.di.model().survey();
			if (survey == null) {
				stack.push("");
				return;
			}
			IBResult result = survey.getResult();
			DynamicChapterIteration iteration = this.di.bl().dynamicChapterBL()
					.getCurrentDynamicChapterIteration(result);
			if (iteration == null) {
				stack.push("");
				return;
			}
			// The iteration only carries its parent chapter id, so the chapter is looked up in the
			// questionnaire before the label can be built.
			Chapter parentChapter = survey.getQuestionnaire().getChapter(iteration.getParentChapterId());
			String iterationLabel = this.di.bl().dynamicChapterBL().getDynamicChapterIterationLabel(parentChapter,
					iteration, survey.getTask());
			stack.push(iterationLabel);
		} catch (ParseException e) {
			log.error("Error while checking stack!", e);
		}
	}

	/**
	 * Returns the number of parameters of the JEP-Operator. This number will be consistently independently of the current
	 * arguments.
	 * 
	 * @return the number of arguments the method needs.
	 */
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
