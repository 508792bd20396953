/*
 * Takes no arguments and pushes the index of the dynamic chapter iteration that the dynamic
 * chapter logic finds current for the result of the survey model. Both the model and the logic are
 * reached through dependency injection.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * The {@link IterationIndexFunction} is a JEP-Function used to get the index of the current
 * dynamic chapter iteration, -1 outside of dynamic chapters.
 */
public class IterationIndexFunction extends PostfixMathCommand {

	public static final int NUMBER_OF_FUNCTION_PARAMS = 0;
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(IterationIndexFunction.class);

	protected final DependencyInjection di;

	public IterationIndexFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);
			Survey survey = this.di.model().survey();
			// Without a survey model, or when the logic finds no current iteration, the pushed
			// value is -1.
			DynamicChapterIteration iteration = survey == null ? null
					: this.di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(survey.getResult());
			stack.push(new Double(iteration == null ? -1 : iteration.getIterationIndex()));
		} catch (ParseException e) {
			// A failed stack check is only logged, so nothing is pushed for the caller.
			log.error("Error while checking stack!", e);
		}
	}

	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
