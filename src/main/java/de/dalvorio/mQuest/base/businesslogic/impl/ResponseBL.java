package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceBL;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Class for basic response methods of questions, questionnaires and capi objects
 */
public class ResponseBL {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseBL.class);

	private final DependencyInjection di;

	public ResponseBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * returns the response for the given questionId within the given result
	 * 
	 * @param questionId
	 * @param result
	 * @param questionnaire
	 */
	public IBResponse getResponseInContext(int questionId, IBResult result, IBQuestionnaire questionnaire) {
		return this.di.bl().sequenceBL().getResponse(questionId, result, questionnaire);

	}

	/**
	 * searches for a response with given question id within given result for
	 * given questionnaire if found, response will be returned, otherwise null
	 * 
	 * @param survey
	 * @param dynamicChapterIterationId
	 * @param questionId
	 * @return IBResponse
	 */
	public IBResponse loadResponse(Survey survey, long dynamicChapterIterationId, int questionId) {

		return this.di.dao().resultDao().getResponse(
				survey.getQuestionnaire().getQuestionnaireId(),
				survey.getResult().getPersistId(),
				dynamicChapterIterationId,
				questionId);

	}

	/**
	 * Loads the response of the given question, or creates a new one if none is stored yet.
	 * 
	 * @param questionId
	 * @param iterationId
	 * @param survey
	 */
	public ResponseContainer getQuestionResponse(int questionId, int iterationId, Survey survey) {

		long dynamicChapterIterationId = iterationId;
		IBResponse response = this.loadResponse(survey, dynamicChapterIterationId, questionId);

		if (response == null) {

			// The new response is only created here, not stored. It is persisted when saveResponse
			// is called.
			response = this.di.dao().resultDao().createResponseInstance(survey.getResult().getPersistId());
			response.setQuestionId(questionId);
			response.setDynamicChapterIterationId(dynamicChapterIterationId);
			
			return new ResponseContainer(response, true);
		}
		
		return new ResponseContainer(response, false);
	}

	/**
	 * Returns the response of a question which has to be shown to user next.
	 * 
	 * @param question
	 * @param iterationId
	 * @param commandType
	 */
	public ResponseContainer getNextQuestionResponse(IBQuestion question, int iterationId, int commandType) {

		Survey survey = this.di.model().survey();
	
		// With no active survey, null is returned instead of a container, so callers must check
		// for it.
		if (survey == null) {
			return null;
		}
		
		ResponseContainer answer = getQuestionResponse(question.getQuestionId(), iterationId, survey);
		IBResponse response = answer.response;
		String defaultvalue = question.getDefaultvalue();

		// if defaultvalue exists
		if (defaultvalue != null && defaultvalue.length() > 0) {
			int commandOrientation = CommandType.getCommandOrientation(commandType);
			boolean defaultChanged = false;

			// default value will be generated only for new response objects or
			// if refresh is enabled
			if (answer.isNewResponse || ElementPropertiesReader.isRefreshDefaultValueOnNextEnabled(question, commandOrientation)) {

				if (ElementPropertiesReader.useQep(question)) { 
					
					Object val = this.di.bl().qepBL().evaluate(survey, defaultvalue);
					// A null evaluation is stored as an empty text, never as null.
					if (val == null) {
						val = "";
					}
					response.setResponseText(val.toString());
				}
				else {
					response.setResponseText(this.di.bl().expressionBL().getReplacedExpressionsText(defaultvalue, survey, JepBL.UserFeedbackErrorHandler.get(question, survey, this.di)));
				}

				defaultChanged = true;
			}

			// only reset responseacl if default was updated before
			if (defaultChanged) {
				if (response.getResponseAclKey() != null && response.getResponseAclKey().length() > 0) {
					response.setResponseAclKey(null);
				}
			}
		}

		return answer;

	}

	/**
	 * saves a response for given Element,
	 * 
	 * @param element
	 * @param response
	 */
	public void saveResponse(ISurveyElement element, ISurveyElementResponse response) {

		if (response == null) {
			return;
		}
		if (element == null) {
			return;
		}

		Survey survey = this.di.model().survey();

		if (survey == null) {
			return;
		}

		QuestionType.Category category = QuestionType.getCategory(element);

		// Elements of any other category are ignored and nothing is stored.
		switch (category) {
		case COMPOSITE:
			saveCompositeResponse((ICompositeQuestion) element, (ICompositeResponse) response, survey);
			break;
		case QUESTION:
			saveResponse((IBQuestion) element, (IBResponse) response, survey);
			break;
		default:
			break;
		}

	}

	/**
	 * save a response for given Question
	 * 
	 * @param question
	 * @param response
	 * @param survey
	 */
	private void saveResponse(IBQuestion question, IBResponse response, Survey survey) {

		if (response == null) {
			return;
		}
		if (survey == null) {
			survey = this.di.model().survey();
		}
		if (survey == null) {
			return;
		}

		// The ACE output is applied before the end time is set and before storing, so the stored
		// response includes it.
		if (AceBL.isAceOutput(question)) {
			this.di.bl().aceBL().applyOutput(question, response);
		}

		// The end time is overwritten on every save.
		response.setEndtime(System.currentTimeMillis());
		question.setResponse(response);

		this.di.dao().resultDao().storeResponse(survey.getResult(), response, survey.getQuestionnaire().getQuestionnaireId());
	}

	/**
	 * save a response for given CompositeQestion
	 * 
	 * @param question
	 * @param response
	 * @param survey
	 */
	private void saveCompositeResponse(ICompositeQuestion question, ICompositeResponse response, Survey survey) {

		Vector compositeQuestions = question.getCompositeQnList(true);
		IBQuestion cQuestion;
		for (int i = 0; i < compositeQuestions.size(); i++) {
			cQuestion = (IBQuestion) compositeQuestions.elementAt(i);
			// type 5 questions are skipped
			if (cQuestion.getType() != 5) {
				// Each child's response is looked up in the composite response by the child's
				// question id. Type 5 children are neither saved nor deleted (see
				// deleteResponseOfSurveyElement).
				saveResponse(cQuestion, (IBResponse) response.getReponse(cQuestion.getQuestionId()), survey);
			}
		}

	}

	/**
	 * Deletes all responses of a survey element, depending on the type of the
	 * element.
	 * 
	 * @param element
	 * @param result
	 * @param questionnaire
	 */
	public void deleteResponseOfSurveyElement(ISurveyElement element, IBResult result, IBQuestionnaire questionnaire) {

		// type 9: composite question
		if (element.getType() == 9) {

			Vector compositeQuestions = ((BCompositeQuestion) element).getCompositeQnList(true);
			IBQuestion cQuestion;
			for (int i = 0; i < compositeQuestions.size(); i++) {
				cQuestion = (IBQuestion) compositeQuestions.elementAt(i);
				if (cQuestion.getType() != 5) {
					deleteResponse(getResponseInContext(cQuestion.getQuestionId(), result, questionnaire), result, questionnaire);
				}
			}

		}
		else {
			
			// For a non-composite element, its survey element id is used as the question id.
			deleteResponse(getResponseInContext(element.getSurveyElementId(), result, questionnaire), result, questionnaire);

		}
	}

	/**
	 * removes all responses of the given chapter/iteration, either reseting the response or deleting the iteration
	 * 
	 * @param elementId
	 */
	public void deleteResponsesOfChapter(int elementId) {
		Survey survey = this.di.model().survey();
		if (survey == null) {
			return;
		}
		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		final IBResult result = survey.getResult();

		// determine responses to reset
		SortedHashtable subtree = this.di.bl().treeBL().getSubTree(elementId, TreeType.RESULT, result.getQuestioningTree(), questionnaire.getChapters());
		// The check walks a deep copy, so anything the callback deletes from the result does not
		// change the tree being walked.
		SortedHashtable tree = this.di.bl().treeBL().deepCopy(subtree);
		// remove iteration in iterationinfo is there is any
		final SurveyElementContext ctx = SurveyElementContext.obtain(result);

		this.di.bl().treeBL().applyCheckToTreeElements(tree, questionnaire.getChapters(), new ITreeElementCheck() {

			public boolean checkElement(int dynamicChapterId, int iterationId, SortedHashtable tree, Hashtable values, boolean treeElement) {

				// Outside a dynamic context, tree elements are chapters. Inside a dynamic context,
				// every element, tree elements included, takes the response-deleting branch below.
				if (treeElement && !ctx.isDynamic()) {
					// A chapter id not found in the questionnaire is taken to be a dynamic
					// chapter. Its whole iteration is deleted, and false is returned for it.
					if (questionnaire.getChapter(dynamicChapterId) == null) { // dynamic chapter

						DynamicChapterIteration iterationInfo = ResponseBL.this.di.bl().dynamicChapterBL().getDynamicChapterIteration(iterationId, dynamicChapterId, result);
						if (iterationInfo != null) {
							ResponseBL.this.di.bl().dynamicChapterBL().deleteIteration(iterationInfo.getParentChapterId(), iterationInfo.getIterationId(), questionnaire, result);
							return false;
						}

					}
					else { // remove chapterId from removeResultChapter list
						// Boxing selects remove(Object), so on a list the id is removed by value
						// and not used as an index.
						result.getRemovedResultChapters().remove(Integer.valueOf(dynamicChapterId));
					}
				}
				else { // only for elements with responses
					// The id passed to the callback is used as the question id, within the current
					// sub-context.
					deleteResponse(questionnaire, result, ctx.getSubContextId(), dynamicChapterId);
				}

				return true;
			}
		});

		// remove tree elements
		this.di.bl().treeBL().removeElement(elementId, result.getResultTree());
	}

	/**
	 * deletes all responses of a specific chapter iteration
	 * 
	 * @param questionnaire
	 * @param result
	 * @param iterationId
	 */
	public void deleteResponsesOfIteration(IBQuestionnaire questionnaire, IBResult result, int iterationId) {

		ResponseIdentifier[] infos = this.di.dao().resultDao().getResponseIdentifierOfIteration(result.getPersistId(), iterationId);
		// A null or empty identifier list deletes nothing.
		if ((infos != null) && (infos.length > 0)) {
			for (int i = 0, icnt = infos.length; i < icnt; i++) {
				deleteResponse(questionnaire, result, iterationId, infos[i].getResponseQuestionId());
			}
		}

	}

	/**
	 * deletes a single response for the given surveyelement
	 * 
	 * @param response
	 * @param result
	 * @param questionnaire
	 */
	public void deleteResponse(IBResponse response, IBResult result, IBQuestionnaire questionnaire) {

		if (response == null) {
			return;
		}

		deleteResponse(questionnaire, result, response.getDynamicChapterIterationId(), response.getQuestionId());

	}

	/**
	 * deletes a single response for the given question
	 * 
	 * @param questionnaire
	 * @param result
	 * @param dynamicChapterIterationId
	 * @param questionId
	 */
	public void deleteResponse(IBQuestionnaire questionnaire, IBResult result, long dynamicChapterIterationId, int questionId) {

		// The stored response is deleted first. For type 8 questions, the media data is also
		// removed under the variable name resolved for this iteration.
		this.di.dao().resultDao().deleteResponse(questionnaire.getQuestionnaireId(), result, dynamicChapterIterationId, questionId);

		// remove media data if necessary (type 8: media question)
		IBQuestion question = this.di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
		if ((question != null) && (question.getType() == 8)) {
			// This is a narrowing cast; iteration ids outside the int range would wrap.
			String varname = this.di.bl().responseValueBL().getMediaVarname(questionnaire, result, (int) dynamicChapterIterationId, question.getVarname());
			AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor().deleteMediaDataResponse(questionnaire.getQuestionnaireId(), result.getPersistId(), varname,
					question.getChoiceType());
		}

	}

	/**
	 * returns the question with given varname and context id from the current questionnarie/result
	 * 
	 * @param contextId
	 * @param varname
	 */
	public IBQuestion getQuestion(int contextId, String varname) {

		Survey survey = this.di.model().survey();
		if (survey == null) {
			return null;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();

		IBQuestion[] questions = this.di.dao().questionnaireDao().getQuestion(varname, questionnaire);

		if (questions == null || questions.length == 0) {
			return null;
		}
		// A single match is returned without checking the context.
		if (questions.length == 1) {
			return questions[0];
		}

		// resolve ambiguity

		for (IBQuestion q : questions) {

			// With several questions sharing the varname, the one whose dynamic chapter parent
			// equals contextId wins. If none matches, null is returned.
			if (this.di.bl().dynamicChapterBL().getDynamicChapterParent(q.getSurveyElementId()) == contextId) {
				return q;
			}
		}
		return null;

	}

	/**
	 * returns question response as string representation
	 * 
	 * @param contextId
	 * @param subContextId
	 * @param question
	 * @param returnVoiceData
	 * @param inSequence
	 */
	private String getStringResponseValue(int contextId, int subContextId, IBQuestion question, boolean returnVoiceData, boolean inSequence) {

		Survey survey = this.di.model().survey();
		if (survey == null) {
			return null;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();

		QuestionVariable variable = new QuestionVariable();
		variable.setQuestionId(question.getQuestionId());
		SurveyElementContext ctx = new SurveyElementContext();
		ctx.set(contextId, subContextId);

		// ensure valid context
		SurveyElementContext callContext = SurveyElementContext.obtain(result);
		// When the caller is in a dynamic context, only the caller's own context can be read; any
		// other context yields null.
		if (callContext.isDynamic()) {
			if (!contextMatches(callContext, ctx)) {
				log.error("Cannot resolve reference to questions in non-matching dynamic context");
				return null;

			}
			// context eq
			variable.setIterationId(subContextId);
		}
		else {
			variable.setIterationId(subContextId);
		}

		try {
			String response = this.di.bl().responseValueBL().getValue4QuestVar(questionnaire, result, variable, question, returnVoiceData, inSequence);
			return response;
		}
		catch (IllegalStateException e) {
			return null;
		}

	}

	private boolean contextMatches(SurveyElementContext ctx, SurveyElementContext other) {
		return ctx.getContextId() == other.getContextId() && ctx.getSubContextId() == other.getSubContextId();
	}

	/**
	 * Returns a typed response for a question in given context
	 * 
	 * @param contextId
	 *            Context id (iteration of dynamic chapter)
	 * @param subContextId
	 *            Sub-context id (non-zero iteration of the current repetition)
	 * @param varname
	 *            Varname of the question in the current questionnaire.
	 */
	public Response getTypedResponse(int contextId, int subContextId, String varname) {
		IBQuestion question = getQuestion(contextId, varname);
		// An unknown varname gives a Response with a null question and a null value.
		return new Response(question, getTypedValue(contextId, subContextId, question, true));
	}

	/**
	 * Returns a typed response for a question in given context, but ignoring any open question that is currently removed due to an active sequence.
	 * 
	 * This method is meant to be used for expressions and similar things.
	 * 
	 * @param contextId
	 *            Context id (iteration of dynamic chapter)
	 * @param subContextId
	 *            Sub-context id (non-zero iteration of the current repetition)
	 * @param varname
	 *            Varname of the question in the current questionnaire.
	 */
	public Response getTypedResponseNotInSequence(int contextId, int subContextId, String varname) {
		IBQuestion question = getQuestion(contextId, varname);
		return new Response(question, getTypedValue(contextId, subContextId, question, false));
	}

	/**
	 * Returns the typed value for a question
	 * 
	 * @param contextId
	 * @param subContextId
	 * @param question
	 * @param inSequence
	 */
	public Response.Value getTypedValue(int contextId, int subContextId, IBQuestion question, boolean inSequence) {

		if (question == null) {
			return Response.Value.nullValue();
		}

		String value = getStringResponseValue(contextId, subContextId, question, false, inSequence);

		if (value == null) {
			return Response.Value.nullValue();
		}

		IQuestioningEnvAdaptor env = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();

		switch (question.getType()) {

		// Must split
		case 2:
			// An empty text gives an empty array, because "".split(";") would give one empty
			// element. Example: "a;b" gives ["a", "b"]; trailing empty parts such as in "a;;" are
			// dropped by split.
			return Response.Value.of(value.length() == 0 ? new String[0] : value.split(";"), Response.Type.STRING_ARRAY);

		// coerce value to proper type
		case 8:
			switch (question.getChoiceType()) {
			case 12:
			case 13:
			case 14:
			case 18:
			case 30:
			case 33:
				// numeric responses
				try {
					return Response.Value.of(Integer.parseInt(value), Response.Type.FILE_COUNT);
				}
				catch (NumberFormatException e) {
					return Response.Value.nullValue(); // invalid number
				}

			default:
				return Response.Value.of(value, Response.Type.STRING);
			}

		case 4:
			switch (question.getChoiceType()) {

			case 25:
				long epochMillis = env.dateResponseToMillis(value);
				// A negative millisecond value from the adaptor is treated as no date.
				return epochMillis < 0 ? Response.Value.nullValue() : Response.Value.of(epochMillis, Response.Type.EPOCH_MILLIS_DATE);

			case 26:
				// timestamp. Coerced into a date.
				int[] t = DateTimeUtil.getTimeOutOfCxFormat(value);
				// Only hour and minute are used. The time is placed on the current day in the
				// default time zone, with seconds and milliseconds cleared. Example: {14, 30}
				// gives today at 14:30:00.000.
				if (t == null || t.length < 2) {
					return Response.Value.nullValue();
				}
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, t[0]);
				cal.set(Calendar.MINUTE, t[1]);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				return Response.Value.of(cal.getTimeInMillis(), Response.Type.EPOCH_MILLIS_TIME);

			default:
				// Numeric - because we don't know the precision
				try {
					// The type is double, since the precision is not known. For example, "3"
					// becomes 3.0.
					return Response.Value.of(Double.parseDouble(value), Response.Type.DOUBLE);
				}
				catch (NumberFormatException e) {
					return Response.Value.nullValue(); // invalid number
				}

			}

		case 3:

			if (AceBL.isAceOutput(question)) {
				// ACE output questions hold JSON, which is parsed into a Map instead of being
				// returned as text.
				return Response.Value.of(env.fromJson(value, Map.class), Response.Type.MAP);
			}
			return Response.Value.of(value, Response.Type.STRING);

		default:
			return Response.Value.of(value, Response.Type.STRING);
		}

	}

	/**
	 * Returns if the response for the given question is equal to the values in
	 * the set.
	 * 
	 * If the response is a multiselect, the response must contain the same
	 * values as the set. Otherwise it must equal the first value of the set.
	 * 
	 * If the response is empty, the function will return true if and only if
	 * the set is null.
	 * 
	 * @param contextId
	 *            Context to look up in
	 * @param subContextId
	 *            Sub-context to look up in
	 * @param varname
	 *            Variable name of the question in the current questionnaire.
	 * @param values
	 *            Set of values to compare response to.
	 * @return True if the response is equal to values. Also true if the
	 *         response is empty and values is null. False in all other cases.
	 */
	public boolean responseEquals(int contextId, int subContextId, String varname, Set<Object> values) {
		return compareResponse(contextId, subContextId, varname, values, true);
	}
	
	/**
	 * Returns if the response for the given question contains every of the values in
	 * the set. The response may additionally contain any other values.
	 * 
	 * Rules for multi-selects:
	 * - The response must contain all of the elements in 'values'. It may contain additional items.
	 * 
	 * Rules for other fields: 
	 * - the response must equal the first item of 'values'.
	 * 
	 * If the response is empty, the function will return true if and only if
	 * the set is null.
	 * 
	 * @param contextId
	 *            Context to look up in
	 * @param subContextId
	 *            Sub-context to look up in
	 * @param varname
	 *            Variable name of the question in the current questionnaire.
	 * @param values
	 *            Set of values to compare response to.
	 * @return True if the response contains values. Also true if the
	 *         response is empty and values is null. False in all other cases.
	 */
	public boolean responseContains(int contextId, int subContextId, String varname, Set<Object> values) {
		return compareResponse(contextId, subContextId, varname, values, false);
	}
	
	
	private boolean compareResponse(int contextId, int subContextId, String varname, Set<Object> values, boolean exact) {
		Response response = getTypedResponse(contextId, subContextId, varname);
		
		// An unknown varname always gives false, even when values is null.
		if(response.question == null) {
			return false;
		}
		
		Response.Value value = response.value;
		
		// Null-handling rules: null response and null set give true; exactly one of them null
		// gives false. This runs before any cast of the value.
		if(value.object == null && values == null) {
			return true;
		}
		if(value.object != null && values == null) {
			return false;
		}
		if(value.object == null) { // && values != null
			return false;
		}
		
		if(response.question.getType() != 2) {
			// a set has no meaningful order, so take the first one.
			Object o = (values.size() > 0) ? values.toArray()[0] : null;
			return value.object.equals(o);
		}
		
		String[] s = (String[])value.object;
		return compareMCMS(new HashSet<String>(Arrays.asList(s)), values, exact); 
	}
	
	private boolean compareMCMS(Set<String> response, Set<Object> values, boolean exact) {
		
		// The response values are strings, so a value of another type in the set never matches.
		// With exact set, containsAll plus equal sizes means the two sets are equal. Example:
		// response {a, b} against {a} contains but is not exact; an empty set is contained in any
		// response, but is exact only against an empty one.
		boolean containsAll = response.containsAll(values);
		if(!containsAll) {
			return false;
		}
		
		if(exact) {
			return response.size() == values.size();
		} else {
			return true;
		}
	}
	
	public boolean responseContainsAny(int contextId, int subContextId, String varname, Set<Object> values) {
		Response response = getTypedResponse(contextId, subContextId, varname);
		
		if(response.question == null) {
			return false;
		}
		
		if(response.question.getType() == 2 || response.question.getType() == 1) {
			// Compute the intersection
			if(response.value.object == null || values == null) {
				return false;
			}
			
			if(response.value.type != Response.Type.STRING_ARRAY && response.value.type != Response.Type.STRING) {
				return false;
			}
			
			Set<String> s;
			
			if(response.question.getType() == 2) {
				s = new HashSet<String>(Arrays.asList((String[])response.value.object));
			} else {
				// A single-choice answer is wrapped in a one-element set, so "any" means the
				// answer is one of the values.
				s = new HashSet<String>(Arrays.asList((String)response.value.object));
			}
			
			return !Collections.disjoint(s, values);
			
		} else {
			// Treat just as equality.
			return compareResponse(contextId, subContextId, varname, values, false);
		}
	}

	/**
	 * holds a response together with the information whether it was newly created
	 */
	public static class ResponseContainer {
		/**
		 * Both fields are public and mutable; the flag is true only when the response was created
		 * instead of loaded.
		 */
		public IBResponse response;
		public boolean isNewResponse;

		public ResponseContainer(IBResponse response, boolean isNewResponse) {
			this.response = response;
			this.isNewResponse = isNewResponse;
		}	
	}
	
	/**
	 * A response object
	 */
	public static class Response {
		
		public enum Type {
			NULL,
			DOUBLE,
			STRING_ARRAY,
			INTEGER,
			STRING,
			MAP,
			FILE_COUNT,
			EPOCH_MILLIS_DATE,
			EPOCH_MILLIS_TIME
		}
		
		public static class Value {
			public Object object;
			public Type type;
			
			public static Value of(Object o, Type t) {
				Value v = new Value();
				v.object = o;
				v.type = t;
				return v;
			}
			
			/**
			 * A new instance is returned on every call. Callers test object == null, not identity.
			 */
			public static Value nullValue() {
				return of(null, Type.NULL);
			}
		}
		
		public IBQuestion question;
		public Value value;
		
		public Response(IBQuestion q, Value obj) {
			super();
			this.question = q;
			this.value = obj;
		}
	}

}
