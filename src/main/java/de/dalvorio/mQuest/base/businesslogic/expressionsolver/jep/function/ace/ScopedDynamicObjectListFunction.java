package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;

/**
 * <p>Description: Splits a dynamic list (number of iterations) into evaluated scoped elements.
 * The scopes are taken from the list of provided scopes - during evaluation, all items
 * will be segmented by the scope which they resolved to. Finally the missing scopes
 * are processed with the provided markers.
 * </p>
 * 
 * <p>This function is variable vararg - at least 5 parameters are required and the number
 * of parameters must be odd</p>
 * 
 * <p>The var name of the dynamic chapter is the first item on the stack, followed by the
 * scopes as a second parameter and the markers as a third parameter. The remaining
 * parameters are key-value pairs</p>
 * 
 * <p><i>IMPORTANT NOTE!</i> Results will only be available, iff!
 * 
 * * there is a {DynamicChapterResults} prepared for the evaluation chapter
 * * there is an existing {DynamicChapterIteration} within the {DynamicChapterResults}
 * 
 * </p>
 */
public class ScopedDynamicObjectListFunction extends AbstractContextSensitiveVarargFunction {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ScopedDynamicObjectListFunction.class);
	private final DependencyInjection di;

	public ScopedDynamicObjectListFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void runWithVarargs(Stack<Object> parameters, Stack<Object> returnValue) {
		// Every failure path clears returnValue and pushes nothing.
		if (!isValidStackSize(parameters)) {
			returnValue.clear();//we return an empty array!
			return;
		}
		
		Survey survey = di.model().survey();
		
		if (survey == null) {
			log.error("Survey context n/a!");
			returnValue.clear();
			return;
		}

		// Read with toString, so a non-String var name is accepted as well.
		String oktId = parameters.pop().toString();
		IBChapter evaluationChapter = di.bl().chapterBL().getChapterByVarname(oktId);
		
		//chapter in question must be dynamic!
		if (evaluationChapter == null || !evaluationChapter.isDynamicChapter()) {
			returnValue.clear();
			return;
		}

		//fetch stack params
		Object jScopes = parameters.pop();
		Object jSet = parameters.pop();
		Set<String> scopes = null;
		Map<String, Object> markers = null;

		IQuestioningEnvAdaptor jsonAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
		
		//unwrap/parse scopes
		if (jScopes instanceof Collection) {
			scopes = new HashSet<String>((Collection<String>)jScopes);
		} else if (jScopes instanceof String) {
			scopes = jsonAdaptor.fromJson((String) jScopes, Set.class);
		} else {
			log.error("Expecting a valid JSON representation: either as String or Collection of Strings");
			returnValue.clear();
			return;
		}

		//unwrap/parse markers
		if (jSet instanceof Map) {
			markers = (Map<String, Object>) jSet;
		} else if (jSet instanceof String) {
			markers = jsonAdaptor.fromJson((String) jSet, Map.class);
		} else {
			log.error("Expecting a valid JSON representation: either as String or Map<String, Object>");
			returnValue.clear();
			return;
		}
		
		// Results are keyed by chapter id, not by the var name that was passed in.
		DynamicChapterResults dcResults = (DynamicChapterResults) survey.getResult().getDynamicChapterResults().get(evaluationChapter.getChapterId());
		if (dcResults == null) {
			returnValue.clear();
			return;
		}
		
		SortedSet<DynamicChapterIteration> iterations = dcResults.getSortedDynamicChapterIterations();

		// At this point only the key-value pairs remain on parameters.
		Map<String, String> keyedValues = DynamicObjectListUtils.collectKeyValues(parameters);
		
		ScopedItems scopedItems = new ScopedItems(scopes);

		//TODO: What about teminated iterations?
		for (DynamicChapterIteration iteration : iterations) {
			Map<String, Object> localScopes = DynamicObjectListUtils.processIteration(di, survey, evaluationChapter, iteration, keyedValues);
			if (localScopes != null) {
				scopedItems.splitByScope(localScopes);
			}
		}

		// Scopes that no iteration reached are filled from markers, but only after all iterations
		// have run.
		scopedItems.processMissingScopes(markers);
		
		returnValue.push(scopedItems.getItems().toArray());
	}

	private boolean isValidStackSize(Stack<Object> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return false;
		}

		int varargs = parameters.size();
		
		// Needs the var name, scopes, markers and at least one key-value pair: 3 + 2n with n >= 1,
		// so 5, 7, 9 and so on.
		if (varargs < 5 || varargs % 2 == 0) {
			log.error(String.format("Stack has an invalid [%d] number of items", varargs));
			return false;
		}
		return true;
	}
}
