/*
 * Pushes the parent chapters of the current survey without filtering. It does this by giving
 * ChapterUtils.parentChapterFilteredBy a predicate that accepts every chapter. It takes no
 * arguments, and any exception is logged, after which nothing is pushed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class ParentChaptersFunction extends PostfixMathCommand {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ParentChaptersFunction.class);
	private final DependencyInjection di;

	public ParentChaptersFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack stack) {
		try {
			stack.push(ChapterUtils.parentChapterFilteredBy(di.model().survey(), new ChapterUtils.ChapterPredicate() {
				
				@Override
				public boolean test(IBChapter chapter) {
					// Accepting every chapter leaves the selection entirely to
					// parentChapterFilteredBy.
					return true;
				}
			}));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 0;
	}

}
