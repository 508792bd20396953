package de.dalvorio.mQuest.mQuestMobileCore.resultgenerator;

import java.util.Random;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.mese.types.CommandType;

/**
 * Generates test results ("monkey test"): drives surveys of a questionnaire through the
 * questioning logic and answers each question at random, as a user would on the survey screens.
 */
public class MonkeyTestResultGenerator implements SurveyControllerCallback {

	/** How often a question is answered anew when the logic rejects the random answer. */
	private static final int MAX_ATTEMPTS = 50;

	private final IProgressCallbackClient progressClient;
	private final boolean trainingMode;
	private final Random random = new Random();
	private long surveyKey;

	/**
	 * @param progressClient receives the progress (percent of the results generated)
	 * @param trainingMode true to run the surveys in training mode
	 */
	public MonkeyTestResultGenerator(IProgressCallbackClient progressClient, boolean trainingMode) {
		this.progressClient = progressClient;
		this.trainingMode = trainingMode;
	}

	/**
	 * Runs <code>count</code> surveys of the questionnaire with random answers.
	 *
	 * @param questionnaire the questionnaire id
	 * @param taskId the task the results belong to
	 * @param count how many results to generate
	 * @param language the questionnaire language; null for the configured one
	 * @param finish true to finish and store each result, false to leave it interrupted
	 * @throws MQuestBusinessException if a survey cannot be started, or a question cannot be
	 *             answered within {@value #MAX_ATTEMPTS} attempts
	 */
	public void generateResults(String questionnaire, String taskId, int count, String language, boolean finish)
			throws MQuestBusinessException {
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		IMQuestPropertiesDAO props = factory.getMQuestPropertiesDAO();
		if (language == null) {
			language = props.getQnnaireLanguage();
		}
		IQuestioningBD bd = factory.getQuestioningBD();
		bd.setControllerCallback(this);
		for (int i = 0; i < count; i++) {
			if (trainingMode) {
				surveyKey = bd.startQningTraining(taskId, questionnaire, language, props.getInterviewer());
			} else {
				surveyKey = bd.startQning(taskId, questionnaire, language, props.getInterviewer());
			}
			runSurvey(bd, finish);
			if (progressClient != null) {
				progressClient.setProgressValue((i + 1) * 100 / count);
			}
		}
	}

	private void runSurvey(IQuestioningBD bd, boolean finish) throws MQuestBusinessException {
		// The forms before the questions (e.g. the language choice) are taken as they come.
		for (ISurveyForm form = bd.getNextSurveyForm(surveyKey, null); form != null;) {
			form = bd.getNextSurveyForm(surveyKey, form);
		}
		ISurveyElement element = bd.getNextSurveyElement(CommandType.START_QNING, null, surveyKey);
		int attempts = 0;
		while (element != null) {
			answer(element);
			ISurveyElement next = bd.getNextSurveyElement(CommandType.NEXT, element.getResponse(), surveyKey);
			// The logic hands the same element back when it rejects the answer.
			if (next != null && next.getSurveyElementId() == element.getSurveyElementId()) {
				if (++attempts >= MAX_ATTEMPTS) {
					bd.interruptQuestioningState(surveyKey);
					throw new MQuestBusinessException("Monkey test",
							"No valid answer found for " + element.getVarname());
				}
			} else {
				attempts = 0;
			}
			element = next;
		}
		if (finish) {
			bd.finishSurvey(surveyKey);
		} else {
			bd.interruptQuestioningState(surveyKey);
		}
	}

	/**
	 * Answers the element at random: selects between the element's minimum and maximum count of
	 * its choices, or writes a number within its bounds, or a text.
	 */
	private void answer(ISurveyElement element) {
		ISurveyElementResponse response = element.getResponse();
		if (response == null) {
			return;
		}
		IChoice[] choices = element.getChoices();
		IQuestion question = element instanceof IQuestion ? (IQuestion) element : null;
		if (choices != null && choices.length > 0) {
			int min = question != null && question.hasMinchoice() ? Math.max(1, question.getMinchoice()) : 1;
			int max = question != null && question.hasMaxchoice() ? question.getMaxchoice() : 1;
			max = Math.max(min, Math.min(max, choices.length));
			int toSelect = Math.min(choices.length, min + random.nextInt(max - min + 1));
			for (int i = 0; i < choices.length; i++) {
				choices[i].setSelected(false);
			}
			for (int selected = 0; selected < toSelect;) {
				IChoice choice = choices[random.nextInt(choices.length)];
				if (!choice.isSelected()) {
					choice.setSelected(true);
					selected++;
				}
			}
			response.setSelectedChoices(choices);
		} else if (question != null && (question.hasMinvalue() || question.hasMaxvalue())) {
			try {
				double min = question.hasMinvalue() ? Double.parseDouble(question.getMinvalue()) : 0;
				double max = question.hasMaxvalue() ? Double.parseDouble(question.getMaxvalue()) : min + 100;
				response.setResponseText(String.valueOf((long) Math.ceil(min + random.nextDouble() * (max - min))));
			} catch (NumberFormatException e) {
				response.setResponseText(question.getMinvalue());
			}
		} else {
			response.setResponseText("monkey" + random.nextInt(1000));
		}
	}

	@Override
	public long surveyId() {
		return surveyKey;
	}

	@Override
	public void doActionBetweenContinuousSurveys() {
	}
}
