/*
 * Pushes the parent chapters whose element property matches a "key=value" string argument. run
 * pops the string and splits it into key and value. It then passes
 * ChapterUtils.parentChapterFilteredBy the current survey and a predicate that compares each
 * chapter's string property under key with value. A malformed argument or a
 * MQuestBusinessException is only logged, and in that case nothing is pushed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class ParentChaptersByPropertyFunction extends PostfixMathCommand {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ParentChaptersByPropertyFunction.class);
	private final DependencyInjection di;

	public ParentChaptersByPropertyFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack stack) {
		Object pop = stack.pop();
		if (!(pop instanceof String)) {
			log.error("Invalid element property argument, should be string");
			return;
		}

		// String.split drops trailing empty parts, so "color=" yields one part and is rejected,
		// while "a=b=c" yields three.
		String[] filter = ((String)pop).split("=");

		if (filter.length != 2) {
			log.error("Invalid element property argument, should be key=value string");
			return;
		}

		final String key = filter[0];
		final String value = filter[1];

		Survey survey = di.model().survey();

		try {
			stack.push(ChapterUtils.parentChapterFilteredBy(survey, new ChapterUtils.ChapterPredicate() {
				
				@Override
				public boolean test(IBChapter chapter) {
					String propVal = ElementPropertiesReader.getStringValue(chapter.getElementProperties(), key, null);
					// Calling equals on value means a chapter that lacks the property, read as
					// null, does not match.
					return value.equals(propVal);
				}
			}));
		} catch (MQuestBusinessException e) {
			log.error(e.getMessage());
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
