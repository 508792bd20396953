package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Provides a number of methods to handle various aspects of survey model data.
 * The methods collected here are convenience methods to be used during UI
 * composition. None of these methods should have the task to actually compose
 * the UI, nor require UI elements.
 */
public class SurveyModel {

	/**
	 * Returns the given text key translated to the correct/active locale.
	 * Convenience method to get some text just using the text key and a rather
	 * understandable method name
	 * 
	 * @param key
	 * @return
	 */
	public static String i18n(String key) {
		return I18NTexts.getI18NText(key);
	}

	/**
	 * Returns whether the element supports or requires quickclick
	 * 
	 * @param element
	 * @return
	 */
	public static boolean supportsQuickClick(ISurveyElement element) {
		// Type 4 elements support quickclick even when their quickclick flag is false.
		return element.isQuickclick() || element.getType() == 4;
	}

	/**
	 * Returns whether inline validation is requested for the element, i.e. it
	 * either represents a composite question or a composite matrix.
	 * 
	 * @param question
	 * @return
	 */
	public static boolean presentInlineValidation(ISurveyElement question) {
		// This is true for every type 9 element, whether it is a composite or a matrix question.
		return question.getType() == 9 || isMatrixQuestion(question);
	}

	/**
	 * Returns true if the QUESTION has a message. Checks the number of messages
	 * in the element and returns true if there are any, returns false otherwise
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean hasValidation(ISurveyElement surveyElement) {
		// A null message list is treated like an empty one.
		return surveyElement.getMessages() != null && surveyElement.getMessages().size() > 0;
	}

	/**
	 * Returns the first message associated with the QUESTION. If there is no
	 * message, returns an empty string, otherwise returns the message associated with the QUESTION
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static String getValidationMessage(ISurveyElement surveyElement) {
		if (!SurveyModel.hasValidation(surveyElement)) {
			return "";
		}
		// Only the first message is used. Each entry is cast to IMessage, so an entry of any other
		// type throws ClassCastException.
		return ((IMessage) surveyElement.getMessages().get(0)).getMessage();
	}

	/**
	 * Returns whether the type of question supports question images and the
	 * choice type of the question indicates the controller should show the
	 * question image.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean supportsQuestionImage(ISurveyElement surveyElement) {
		// Only question types qualify, and choice type 6 and heatmap types are excluded even among
		// questions.
		return QuestionType.isSurveyElementOfTypeQuestion(surveyElement.getType())
				&& surveyElement.getChoiceType() != 6
				&& !QuestionType.isTypeHeatmap(surveyElement.getType());
	}

	/**
	 * Returns whether the element supports question images and has an image.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean hasQuestionImage(ISurveyElement surveyElement) {
		// The cast to IQuestion runs only after supportsQuestionImage has confirmed a question
		// type, because && short-circuits. Swapping the operands would cast non-question elements.
		return supportsQuestionImage(surveyElement) && ((IQuestion) surveyElement).getImage() != null;
	}

	/**
	 * This method returns a flag that indicates, if additional text input is
	 * supported for the question.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean hasAdditionalTextInput(ISurveyElement surveyElement) {
		// The question-type check must stay first so that the IQuestion cast is never reached for
		// other elements.
		return QuestionType.isSurveyElementOfTypeQuestion(surveyElement)
				&& QuestionType.isTypeMC(surveyElement.getType()) && ((IQuestion)surveyElement).isAddchoiceallowed();
	}

	/**
	 * Convenience method - evaluates via question coded answer count.
	 * 
	 * @see SurveyModel#getCodedAnswersCount(ISurveyElement)
	 * @param surveyElement
	 * @return
	 */
	public static boolean hasCodedAnswers(ISurveyElement surveyElement) {
		return SurveyModel.getCodedAnswersCount(surveyElement) > 0;
	}

	/**
	 * Returns the number of coded answers for the given question. The method
	 * basically returns the length of the IQuestion.getCodedAnswers() array (if
	 * it exists) and 0 otherwise.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static int getCodedAnswersCount(ISurveyElement surveyElement) {
		boolean isQuestion = QuestionType.isSurveyElementOfTypeQuestion(surveyElement.getType());
		int codedAnswersCount = 0;
		if (isQuestion) {
			IBChoiceAnswer[] codedAnswers = ((IQuestion)surveyElement).getCodedAnswers();
			// A null array from the question counts as zero coded answers.
			codedAnswersCount = (codedAnswers != null) ? codedAnswers.length : 0;
		}
		return codedAnswersCount;
	}

	/**
	 * Returns true if the element is a composite question configured to provide
	 * a questioning_chapter_composite_matrix result.
	 * <p>
	 * Note that composite matrix questions require no standard answer elements
	 * to be added (choices, values, matrix cards, ...). Caller must observe
	 * this.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean isMatrixQuestion(ISurveyElement surveyElement) {
		boolean isMatrixQuestion = false;

		if (surveyElement.getType() == 9) {
			// Properties are only read for type 9 elements; every other type is never a matrix
			// question.
			ElementPropertiesReader reader = new ElementPropertiesReader(surveyElement.getElementProperties());

			// Are there any indicators that the question should evaluate to a
			// matrix
			boolean exposeMatrixResult = reader.getElementProperty(
					"questioning_chapter_composite_matrix", false);
			boolean exposeMatrixResultWithAudio = reader.getElementProperty("questioning_chapter_composite_matrix_with_audio",
					false);
			boolean exposePolarisedResult = reader.getElementProperty(
					"questioning_chapter_composite_matrix_with_polarity", false);
			boolean optionCompareResult = reader.getElementProperty(
					"questioning_chapter_composite_matrix_option_compare", false);
			// Any one of the four properties is enough to make the element a matrix question. All
			// of them default to false.
			isMatrixQuestion = exposeMatrixResult || exposeMatrixResultWithAudio || exposePolarisedResult
					|| optionCompareResult;
		}

		return isMatrixQuestion;
	}

	/**
	 * Helper returning whether the question is a composite question. Ensures it
	 * is no matrix question.
	 * 
	 * @see #isMatrixQuestion(ISurveyElement)
	 * @param surveyElement
	 * @return
	 */
	public static boolean isCompositeQuestion(ISurveyElement surveyElement) {
		// For type 9 elements this is the exact complement of isMatrixQuestion, so every type 9
		// element is either composite or matrix, never both.
		return surveyElement.getType() == 9 && !isMatrixQuestion(surveyElement);
	}

	/**
	 * Returns the coded answers available for the given IQuestion. If the
	 * question has no coded answers, returns an empty array.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static IChoiceAnswer[] getCodedAnswers(ISurveyElement surveyElement) {
		IChoiceAnswer[] codedAnswers;
		if (QuestionType.isSurveyElementOfTypeQuestion(surveyElement.getType())) {
			codedAnswers = ((IQuestion)surveyElement).getCodedAnswers();
		} else {
			codedAnswers = null;
		}
		// The result is never null. A missing array becomes a new empty array, while a non-null
		// array from the question is returned directly.
		return (codedAnswers == null) ? new IChoiceAnswer[0] : codedAnswers;
	}

	/**
	 * Returns the value associated with the given property key from the
	 * questionnaire. In case of a null property (or the questionnaire itself
	 * being null), the associated default value is returned. textproperties
	 * were added to questionnaire to be able to provide language
	 * specific properties where required. It is strongly recommended to point
	 * the parameter {@code key} to a language specific property if it is of
	 * some relevance for end users.
	 * 
	 * @param questionnaire
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getQuestionnaireTextProperty(IQuestionnaire questionnaire, String key, String defaultValue) {
		if (questionnaire == null) {
			return defaultValue;
		}

		Object value;
		Hashtable textproperties = questionnaire.getTextproperties();
		if (textproperties != null) {
			// Hashtable does not accept null keys, so a null key throws NullPointerException
			// whenever the questionnaire has text properties.
			value = textproperties.get(key);
		} else {
			value = null;
		}

		// Non-String values are converted with String.valueOf; for example, an Integer 3 becomes
		// "3". A stored empty string is returned as it is and is not replaced by the default.
		return (value != null) ? String.valueOf(value) : defaultValue;
	}

	/**
	 * Returns the value associated with the given property key from the
	 * questionnaire.
	 * 
	 * @param questionnaire
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getQuestionnaireElementProperty(IQuestionnaire questionnaire, String key,
			boolean defaultValue) {
		if (questionnaire == null) {
			return defaultValue;
		}

		return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(), key, defaultValue);
	}

	/**
	 * Returns the value associated with the given property key from the
	 * questionnaire.
	 * 
	 * @param questionnaire
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getQuestionnaireElementProperty(IQuestionnaire questionnaire, String key, String defaultValue) {
		if (questionnaire == null) {
			return defaultValue;
		}

		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), key, defaultValue);
	}

	/**
	 * Returns the <code>true</code> if the method
	 * {@link Survey#runsInspection()} returns <code>true</code> or if inspection mode was enabled
	 * according to the case handling in {@link SurveyModel#isFastNavigationWithInspectionEnabled(Survey, DependencyInjection)}
	 * 
	 * 
	 * @param survey
	 * @param di
	 * @return
	 */
	public static boolean doesInspection(Survey survey, DependencyInjection di) {
		// When the survey itself runs inspection, neither the questionnaire property nor the app
		// config is read.
		if (survey.runsInspection()) {
			return true;
		} else {
			return isFastNavigationWithInspectionEnabled(survey, di);
		}
	}

	/**
	 * <p>
	 * Determines whether Quest is running in fast navigation mode with enabled inspection.
	 * </p><p> 
	 * The return value depends on the setting of an element property on the level of the questionnaire.
	 * As alternative, the setting can also be defined as configuration setting in the environment of the
	 * current mQuest instance.
	 * </p><p>
	 * The key of the element property is {@code fast_navigation_with_inspection}. 
	 * In case this element property is set to <code>true</code> in the current questionnaire, <code>true</code> is
	 * returned. Otherwise the configuration setting from the current mQuest environment is read and returned as result. 
	 * </p>
	 * @param survey
	 *            The currently active audit to check the questionnaire-level element property, may not be <code>null</code>.
	 * @param di
	 *            The {@link DependencyInjection} containing the mQuest configuration settings for the current mQuest environment. 
	 *            Has to be not <code>null</code>. 
	 * @return <code>true</code> if the questionnaire or mQuest environment enables this setting, <code>false</code> otherwise.
	 * 
	 * @see AppConfig#doesInspection()
	 */
	public static boolean isFastNavigationWithInspectionEnabled(Survey survey, DependencyInjection di) {
		// Check whether element property is enabled 
		if(ElementPropertiesReader.getBoolValue(survey.getQuestionnaire(), "fast_navigation_with_inspection", false)) {
			return true;
		}
		// otherwise check mQuest environment configuration setting
		else {
			// The questionnaire property can only switch this mode on. When the property is false
			// or absent, the environment configuration still decides, so a questionnaire cannot
			// turn off an inspection that the environment enables.
			AppConfig configuration = new AppConfig(di);
			return configuration.doesInspection();
		}
	}

	/**
	 * Evaluates whether the given question is a hidden ui question. Will return
	 * false if the question is not found.
	 * 
	 * @param di
	 * @param questionnaire
	 * @param questionId
	 * @return
	 */
	public static boolean isHiddenQuestion(DependencyInjection di, IBQuestionnaire questionnaire, int questionId) {
		// An id of -1 returns false without any DAO lookup.
		if (questionId == -1) {
			return false;
		}
		IBQuestion question = di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
		// A question that is not found gives false, and the hidden-UI check is skipped.
		return question != null && ElementPropertiesReader.isHiddenUiQuestion(question, di);
	}

	/**
	 * Returns true if the user should be prompted whether to leave the questionnaire on a backward movement
	 * (backward cursor movement or QUESTION termination)
	 * 
	 * @param questionnaire
	 * @return
	 */
	public static boolean confirmBackAndCancel(IQuestionnaire questionnaire) {
		if (questionnaire == null) {
			return false;
		}
		// The questionnaire must also be an IBQuestionnaire, or the cast throws
		// ClassCastException.
		return ElementPropertiesReader.getBoolValue((IBQuestionnaire) questionnaire,
				"audit_confirm_back_and_cancel", false);
	}

	/**
	 * Returns the cancel survey label
	 * 
	 * @param defaultText
	 * @param questionnaire
	 * @return
	 */
	public static String getCancelSurveyText(String defaultText, IBQuestionnaire questionnaire) {
		if (questionnaire == null) {
			return defaultText;
		}

		// A questionnaire text property wins over everything else, including the traffic wording.
		// The null default is how a missing property is recognised.
		String termFromProperty = SurveyModel.getQuestionnaireTextProperty(questionnaire,
				"cancel_survey_label", null);
		if (termFromProperty != null) {
			return termFromProperty;
		}

		ElementPropertiesReader propertiesReader = new ElementPropertiesReader(questionnaire.getElementproperties());
		// Special handling for traffic, hence check
		// whether the questionnaire is a traffic questionnaire.
		if (!isTraffic(questionnaire)
				|| propertiesReader.getElementProperty("traffic_mode", "")
				.equals("qnning_standalone")) {
			// Non-traffic questionnaires and traffic questionnaires in qnning_standalone mode both
			// keep the caller's default text.
			return defaultText;
		}

		// This is reached only for traffic questionnaires that are not in standalone mode.
		return I18NTexts.getI18NText("FINISH_RIDE_TITLE");
	}

	/**
	 * Determines whether the current {@link IQuestionnaire} is a traffic
	 * questionnaire by determining whether the environment is the traffic
	 * environment, and by determining whether the questionnaire
	 * product name is traffic
	 * 
	 * @return
	 */
	public static boolean isTraffic(IBQuestionnaire questionnaire) {
		// The environment is checked first, so the questionnaire must be non-null only when the
		// environment is 7. isTrafficQuestionnaire accepts null in every case.
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7) {
			return false;
		}
		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), "product_name", "")
				.equals("traffic");
	}

	/**
	 * Returns true if the specified question participates in autocompletion,
	 * hence either if its choice type is one of the autocompletion choice
	 * types, or if the question's autocompletion list is set.
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean isSurveyElementWithAcl(ISurveyElement surveyElement) {
		boolean useAcl = false;
		if (surveyElement != null && surveyElement.getType() == 3) {
			int choiceType = surveyElement.getChoiceType();
			// This cast assumes every type 3 element is a BQuestion; any other implementation
			// throws ClassCastException.
			String autocompletionListId = ((BQuestion) surveyElement).getAutoCompletionList();

			// Either choice type 15 or 16 alone, or a non-empty autocompletion list id alone, is
			// enough.
			useAcl = (choiceType == 15
					|| choiceType == 16
					|| !StringUtil.isNullOrEmptyString(autocompletionListId));
		}
		return useAcl;
	}

	/**
	 * Determines if the parent is a composite question and
	 * the child is plain user input, i.e. a non-choice-based element with
	 * questioning_question_composite_adhoc_evaluation flag definition
	 * 
	 * @param parent
	 * @param child
	 * @return
	 */
	public static boolean isCompositeWithUserInputReactiveContext(ISurveyElement parent, ISurveyElement child) {
		// The child's property is read only when the parent is composite and the child is plain
		// user input.
		if (!isCompositeQuestion(parent)) {
			return false;
		}
		if (!isPlainUserInput(child)) {
			return false;
		}

		return ElementPropertiesReader.getBoolValue(child,
				"questioning_question_composite_adhoc_evaluation", false);
	}

	/**
	 * Returns true if the element contains non-choice-based user input (.e.g.
	 * string, date, time, numeric input) etc.
	 * 
	 * @param child
	 * @return
	 */
	public static boolean isPlainUserInput(ISurveyElement child) {
		// Type 3 always counts as plain input, and type 4 counts unless its choice type is 19, 25
		// or 26. Every other type returns false.
		switch (child.getType()) {
		case 3:
			return true;
		case 4:
			int choiceType = child.getChoiceType();
			if (choiceType == 19 || choiceType == 26 || choiceType == 25) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * @param questionnaire
	 * @return
	 */
	public static boolean hasCompanionSurvey(IBQuestionnaire questionnaire) {
		String companionQName = getCompanionSurveyQuestionnaireName(questionnaire);
		// Only a missing property or a null questionnaire counts as having no companion survey.
		return companionQName != null;
	}

	/**
	 * @param dao
	 * @param questionnaireId
	 * @param sampleorderId
	 * @return
	 */
	public static boolean hasMasterSurvey(IMQuestPropertiesDAO dao, int questionnaireId, long sampleorderId) {
		return CompanionSurveyBL.canSwitchToMasterSurvey(dao, questionnaireId, sampleorderId);
	}

	/**
	 * Returns the follow-up questionnaire name (questioning_next_qnnaire), if one
	 * is defined for the questionnaire, an empty string otherwise
	 * 
	 * @param questionnaire
	 * @return
	 */
	public static String getFollowUpQuestionnaireName(IBQuestionnaire questionnaire) {
		if (questionnaire == null) {
			// Unlike getCompanionSurveyQuestionnaireName, a null questionnaire gives an empty
			// string, not null.
			return "";
		}

		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
				"questioning_next_qnnaire", "");
	}

	/**
	 * Returns the notes label
	 * 
	 * @param questionnaire
	 * @return
	 */
	public static String getSurveyNotesLabel(IQuestionnaire questionnaire) {
		// The localized label is always looked up, even when the questionnaire property later
		// overrides it.
		String translatedEmptyLabel = SurveyModel.i18n("QUESTIONING_COMMENT_BOX_TITLE");
		return SurveyModel.getQuestionnaireTextProperty(questionnaire,
				"questioning_notes_title", translatedEmptyLabel);
	}

	/**
	 * Returns the string property defined for the element at the given key or
	 * the default if element or key is null
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static String getStringProperty(ISurveyElement surveyElement, String key, String defaultValue) {

		// A null element or null key returns the default without reading any properties.
		if (surveyElement != null && key != null) {
			return ElementPropertiesReader.getStringValue(surveyElement, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Returns the boolean property defined for the element at the given key
	 * (true/false) or the default if element or key is null
	 * 
	 * @param surveyElement
	 * @return
	 */
	public static boolean getBoolProperty(ISurveyElement surveyElement, String key, boolean defaultValue) {
		if (surveyElement != null && key != null) {
			return ElementPropertiesReader.getBoolValue(surveyElement, key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Returns the questioning_companion_survey_questionnaire, if one is defined for
	 * the questionnaire
	 * 
	 * @param questionnaire
	 * @return
	 */
	public static String getCompanionSurveyQuestionnaireName(IBQuestionnaire questionnaire) {
		if (questionnaire == null) {
			return null;
		}

		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
				"questioning_companion_survey_questionnaire", null);
	}

	/**
	 * Returns true if the help text of the given element is configured as a
	 * resource (questioning_question_help_text_is_resource option)
	 * 
	 * @param element
	 * @return
	 */
	public static boolean helpTextIsResource(ISurveyElement element) {
		return ElementPropertiesReader.getBoolValue(element,
				"questioning_question_help_text_is_resource", false);
	}

	/**
	 * Indicates whether help resources for the given survey element are located on external storage
	 * (questioning_question_help_resource_on_external_storage option)
	 * 
	 * @param element
	 * @return
	 */
	public static boolean isExternalHelpResource(ISurveyElement element) {
		return ElementPropertiesReader.getBoolValue(element,
				"questioning_question_help_resource_on_external_storage", false);
	}

	/**
	 * 
	 * Returns the external resource root defined by the questionnaire element property
	 * questioning_external_resources_root, or the given default if the questionnaire is
	 * null or the property is not set.
	 * 
	 * @param questionnaire
	 * @param defaultResourceRoot
	 * @return
	 */
	public static String externalResourceRoot(IQuestionnaire questionnaire, String defaultResourceRoot) {
		if (questionnaire == null) {
			return defaultResourceRoot;
		}

		// retrieve the external resource root directory from questionnaire
		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
				"questioning_external_resources_root", defaultResourceRoot);

	}
	
	/**
	 * Indicates whether the questionnaire has field
	 * questioning_present_project_description_full_screen enabled. The field
	 * must be set on questionnaire level.
	 * 
	 * @param questionnaire
	 * @return true if full screen apperance for project description is enabled
	 *         on questionnaire level
	 */
	public static boolean isFullScreenProjectDescription(IQuestionnaire questionnaire) {
		
		if(questionnaire == null) {
			return false;
		}
		return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(), 
				"questioning_present_project_description_full_screen", false);
	}

	/**
	 * Returns the notes attribute variable reference on a global questionnaire
	 * level, defined by questioning_survey_notes_reference.
	 * 
	 * @param questionnaire
	 * @return the notes attribute key definition or <code>null</code> if
	 *         not set
	 */
	public static String surveyNotesVariable(IQuestionnaire questionnaire) {
		if (questionnaire == null) {
			return null;
		}

		return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
				"questioning_survey_notes_reference", null);
	}

	/**
	 * Determines whether it is possible to count traffic steps. This is
	 * only possible if:
	 * <ul>
	 * <li>traffic environment</li>
	 * <li>Questionnaire product is traffic</li>
	 * <li>Questionnaire is not set to standalone mode</li>
	 * </ul>
	 * 
	 * @param questionnaire
	 * @return
	 */
	public static boolean canCount(IBQuestionnaire questionnaire) {
		// These are the same conditions as isTrafficQuestionnaire, except that traffic_mode
		// qnning_standalone makes the result false.
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7) {
			return false;
		}
		if (questionnaire == null) {
			return false;
		}
		String questionnairePropertiesData = questionnaire.getElementproperties();
		boolean isTrafficQuestionniare = ElementPropertiesReader.getStringValue(questionnairePropertiesData,
				"product_name", "").equals("traffic");
		if (!isTrafficQuestionniare) {
			return false;
		}
		boolean standaloneTraffic = ElementPropertiesReader.getStringValue(questionnairePropertiesData,
				"traffic_mode", "")
				.equals("qnning_standalone");
		if (standaloneTraffic) {
			return false;
		}
		return true;
	}

	/**
	 * Creates and returns a new array of IChoice entities eliminating the given
	 * choice ID
	 * 
	 * @param currentChoices
	 * @param choiceId
	 * @return
	 */
	public static IChoice[] removeChoiceAtIndex(IChoice[] currentChoices, int choiceId) {
		// Guard if currentChoices is null or empty
		if (currentChoices == null || currentChoices.length == 0) {
			// A null input comes back as null and an empty array comes back unchanged, so callers
			// must still handle null themselves.
			return currentChoices;
		}

		int choiceIndexToRemove = -1;
		for (int x = 0; x < currentChoices.length; x++) {
			// Every entry is dereferenced until a match is found, so a null entry before the match
			// throws NullPointerException.
			if (currentChoices[x].getChoiceId() == choiceId) {
				choiceIndexToRemove = x;
				// Only the first choice with a matching id is removed; later choices with the same
				// id stay in the result.
				break;
			}
		}

		// When no choice matches, the caller gets back the very array it passed in, not a new one.
		if (choiceIndexToRemove == -1) {
			// Return same array if the element wasn't found
			return currentChoices;
		}

		// Found an element, eliminate and create a new array
		IChoice[] filteredChoices = new IChoice[currentChoices.length - 1];
		// Worked example: five choices with the match at index 2. This call copies indices 0 and
		// 1, and the next call copies 5 - 2 - 1 = 2 elements from index 3 into positions 2 and 3,
		// giving a four-element array in the original order.
		System.arraycopy(currentChoices, 0, filteredChoices, 0, choiceIndexToRemove);
		System.arraycopy(currentChoices, choiceIndexToRemove + 1, filteredChoices, choiceIndexToRemove,
				currentChoices.length - choiceIndexToRemove - 1);
		return filteredChoices;
	}

	/**
	 * Returns the question header text. The header is fetched from the
	 * QUESTION element or the questionnaire's default question header. If neither
	 * is present, the default question header of the questioning environment
	 * adaptor is used.
	 * 
	 * @param question
	 * @param iQuestionnaire
	 * @param questioningDAO
	 * @return
	 */
	public static String getQuestionHeaderText(ISurveyElement question, IBQuestionnaire iQuestionnaire,
			IMQuestPropertiesDAO questioningDAO) {
		String result = question.getHeader();
		// Null and empty headers are treated alike. The lookup falls back from the element, to the
		// questionnaire default, to the environment adaptor.
		if (result == null || "".equals(result)) {
			// The questionnaire must be non-null whenever the element has no header of its own.
			result = iQuestionnaire.getQuestionDefaultHeader();
			if (result == null || "".equals(result)) {
				result = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
						.getDefaultQuestionHeader(questioningDAO);
			}
		}
		return result;
	}

	/**
	 * Determines whether the current {@link IQuestionnaire} is a traffic
	 * questionnaire by determining whether the environment is the traffic
	 * environment, and by determining whether the questionnaire
	 * product name is traffic
	 * 
	 * @return
	 * @see SurveyModel#isTraffic(IBQuestionnaire)
	 */
	public static boolean isTrafficQuestionnaire(IBQuestionnaire questionnaire) {
		if (questionnaire == null
				|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7) {
			return false;
		}
		ElementPropertiesReader propertiesReader = new ElementPropertiesReader(questionnaire.getElementproperties());
		return propertiesReader.getElementProperty("product_name", "")
				.equals("traffic");
	}

	/**
	 * 
	 * Determines whether the chapter state should be appended.
	 * 
	 * 
	 * <h4>Resolution Order</h4>
	 * The order of precedence for the config parameter:
	 * 
	 * element property > app config parameter property
	 * 
	 * @param element
	 * @param di
	 * @return
	 */
	public static boolean appendChapterState(ISurveyElement element, DependencyInjection di) {
		// the setting on the element overrides, can result in null if not set
		Boolean elementSetting = ElementPropertiesReader.getBoolObjValue(element,
				"questioning_chapter_overview_append_state", null);
		// Null means the element does not set the property. An explicit false on the element
		// overrides an app config value of true.
		if (elementSetting != null) {
			return elementSetting.booleanValue();
		}

		/*
		 * ... and if nothing is set on the element, the app config setting is used.
		 */
		AppConfig appConfig = new AppConfig(di);
		return appConfig.appendChapterState();
	}

	/**
	 * Returns the key which is used to store the resume data set counter
	 * 
	 * @param dataSetIdentifier
	 *            the identifier of the data set
	 * @param sessionNumber
	 *            the session number
	 * @return the key built from identifier and session number
	 */
	public static String resumeDataSetCounterKey(String dataSetIdentifier, int sessionNumber) {
		// For example, identifier "abc" and session 2 give "abc/2". A null identifier gives
		// "null/2" through string concatenation.
		return dataSetIdentifier + "/" + sessionNumber;
	}

	/**
	 * <p>
	 * Returns whether empty chapters should be trimmed, as configured by the
	 * questionnaire or the app config.
	 * </p>
	 * 
	 * @return
	 */
	@Deprecated
	private static boolean trimEmptyNodes(IBQuestionnaire questionnaire, DependencyInjection dependencyInjection) {
		// Either source can enable trimming. A questionnaire value of false does not override an
		// app config value of true.
		return SurveyModel.getQuestionnaireElementProperty(questionnaire,
				"questioning_trim_empty_chapters", false) || new AppConfig(dependencyInjection).trimEmptyChapters();
	}

	/**
	 * Returns true if the structure should be trimmed, starting the survey
	 * workflow
	 * 
	 * @param questionnaire
	 * @param dependencyInjection
	 * 
	 * @return
	 */
	public static boolean trimEmptyNodesOnStart(IBQuestionnaire questionnaire, DependencyInjection dependencyInjection) {

		// The during-audit property takes precedence. When it is set, trimming on start is always
		// off, whatever the other trim settings say.
		if ( trimNodesDuringAudit(questionnaire)) {
			return false;
		}

		return trimEmptyNodes(questionnaire, dependencyInjection);
	}

	public static boolean trimNodesDuringAudit(IBQuestionnaire questionnaire) {
		// A null questionnaire gives false through the questionnaire null check.
		return SurveyModel.getQuestionnaireElementProperty(questionnaire, "questioning_trim_empty_chapters_during_audit", false);
	}

	/**
	 * Helper class for all audit related {@link SurveyModel} access methods.
	 * 
	 * 
	 */
	public static class Audit {

		/**
		 * The value is a backslash followed by a pipe, which is the escaped pipe a regular
		 * expression needs. Both task and criterion base data ids are split with this same
		 * separator.
		 */
		private static final String BASEDATA_TASK_PARAM_SEPARATOR = "\\|";

		/**
		 * Returns a (non-<code>null</code>) list of base data ids taken from
		 * the given task. If task is <code>null</code>, an empty list is
		 * returned. Note that the key used for the base data ids within the
		 * task might be configured by the questionnaire property with key
		 * audit_base_data_task_param_key and defaults to basedata.
		 * 
		 * @param task
		 *            <br>
		 *            Note that the task's {@link IBTask#getTaskParameter()}
		 *            attribute must be set up.
		 * @param questionnaire
		 * @return list of base data ids
		 */
		public static List<String> getTaskBaseData(IBTask task, IBQuestionnaire questionnaire) {
			if (task == null) {
				// The empty list is immutable, so callers must not add to it.
				return Collections.emptyList();
			}
			String basedataTaskParamKey = getQuestionnaireElementProperty(questionnaire,
					"audit_base_data_task_param_key",
					"basedata");
			// The task parameter map must be set up, or this throws. A value that is not a String
			// throws ClassCastException, and a missing key passes null on to split2List.
			String basedataClusterIds = (String) task.getTaskParameter().get(basedataTaskParamKey);
			return StringUtil.split2List(basedataClusterIds, BASEDATA_TASK_PARAM_SEPARATOR, true);
		}

		/**
		 * Returns a (non-<code>null</code>) list of base data ids defined for
		 * the given element taken from the audit_criterion_base_data_ids
		 * property. If element is <code>null</code>, an empty list is returned.
		 * 
		 * @param element
		 * @return list of base data ids
		 */
		public static List<String> getCriterionBaseData(ISurveyElement element) {
			if (element == null) {
				// This returns the same immutable empty list as for a null task.
				return Collections.emptyList();
			}
			String basedataClusterIds = ElementPropertiesReader.getStringValue(element,
					"audit_criterion_base_data_ids", null);

			return StringUtil.split2List(basedataClusterIds, BASEDATA_TASK_PARAM_SEPARATOR, true);
		}

		/**
		 * Returns the topic id for the given element or <code>null</code> if
		 * none is present.
		 * 
		 * 
		 * @param element
		 * @return
		 */
		public static String getTopicId(ISurveyElement element) {
			if (element == null) {
				return null;
			}

			return ElementPropertiesReader.getStringValue(element, "audit_topic_id", null);
		}

		/**
		 * Returns the criterion id or <code>null</code> if the id is not set
		 * 
		 * @param element
		 * @return
		 */
		public static String getCriterionId(ISurveyElement element) {
			if (element == null) {
				return null;
			}
			return ElementPropertiesReader.getStringValue(element.getElementProperties(),
					"audit_test_criterion_id", null);
		}

		/**
		 * If the ISurveyElement provides the audit_test_criterion_critical property and this property is set to
		 * TRUE, the ISurveyElement represents a critical criterion.
		 * 
		 * @return true in case the ISurveyElement is critical, false otherwise
		 */
		public static boolean isCriticalCriterion(ISurveyElement element) {
			if (element == null) {
				return false;
			}
			return ElementPropertiesReader.getBoolValue(element,
					"audit_test_criterion_critical", false);
		}
		
		/**
		 * If the ISurveyElement provides the audit_test_criterion_ignore_for_score property and this property is set to
		 * TRUE, the ISurveyElement has to be ignored in calculating criteria scores
		 * 
		 * @return true in case the ISurveyElement is ignored in score calculation, otherwise false
		 */
		public static boolean isIgnoreCriterionForScore(ISurveyElement element) {
			if (element == null) {
				return false;
			}
			return ElementPropertiesReader.getBoolValue(element,
					"audit_test_criterion_ignore_for_score", false);
		}
		
		/**
		 * If the ISurveyElement provides the audit_deviation_indicator property and this property is set to
		 * TRUE, the ISurveyElement represents a deviation indicator.
		 * 
		 * @return true in case the ISurveyElement is a deviation indicator or false otherwise
		 */
		public static boolean isDeviationIndicator(ISurveyElement element) {
			if (element == null) {
				return false;
			}
			return ElementPropertiesReader.getBoolValue(element,
					"audit_deviation_indicator", false);
		}
		
		/**
		 * If the ISurveyElement provides the audit_deviation_affected_base_data_selection property and this property is set to
		 * TRUE, the base data selection applies to this element.
		 * 
		 * @return true in case the property is set for the ISurveyElement, false otherwise
		 */
		public static boolean isContractSelection(ISurveyElement element) {
			if (element == null) {
				return false;
			}
			return ElementPropertiesReader.getBoolValue(element, "audit_deviation_affected_base_data_selection", false);
		}
		
		/**
		 * Returns the value provided for the questionnaire element property with the key
		 * audit_base_data_attachment_filename or basedata.json
		 * if that property is not set in the given questionnaire.
		 * 
		 * @param questionnaire
		 * @return
		 */
		public static String getBasedataAttachmentFilename(IBQuestionnaire questionnaire) {
			if (questionnaire == null) {
				return "basedata.json";
			}
			return getQuestionnaireElementProperty(questionnaire, "audit_base_data_attachment_filename",
					"basedata.json");
		}

		/**
		 * Returns the value provided for the questionnaire element property with the key
		 * audit_hint_adaptions_attachment_filename or criteria-hint-adaptions.json
		 * if that property is not set in the given questionnaire.
		 * 
		 * @param questionnaire
		 * @return
		 */
		public static String getHintAdaptionsAttachmentFilename(IBQuestionnaire questionnaire) {
			if (questionnaire == null) {
				return "criteria-hint-adaptions.json";
			}
			return getQuestionnaireElementProperty(questionnaire, "audit_hint_adaptions_attachment_filename",
					"criteria-hint-adaptions.json");
		}

		/**
		 * Returns the value provided for the questionnaire element property with the key
		 * audit_help_adaptions_attachment_filename or criteria-help-adaptions.json
		 * if that property is not set in the given questionnaire.
		 * 
		 * @param questionnaire
		 * @return
		 */
		public static String getHelpAdaptionsAttachmentFilename(IBQuestionnaire questionnaire) {
			if (questionnaire == null) {
				return "criteria-help-adaptions.json";
			}
			return getQuestionnaireElementProperty(questionnaire, "audit_help_adaptions_attachment_filename",
					"criteria-help-adaptions.json");
		}

		/**
		 * Returns the color according to the passed topic state term value.
		 * 
		 * @param stateTermValue
		 * @param questionnaire
		 * @return
		 */
		public static String topicContractStateColor(int stateTermValue, IBQuestionnaire questionnaire) {
			// Any value other than 1, 2 or 8 falls to the not-determined colour. For example, 3
			// gives "black" unless the questionnaire overrides it.
			switch (stateTermValue) {
			case 1:
				return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_completely_ok",
						"green");
			case 2:
				return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_partly_ok",
						"orange");
			case 8:
				return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_not_ok",
						"red");
			default:
				return getQuestionnaireElementProperty(questionnaire, "audit_topic_contract_state_color_not_determined",
						"black");
			}
		}
		
		public static String auditContractStateColor(int stateTermValue, IBQuestionnaire questionnaire) {
			switch (stateTermValue) {
			case 1:
				return getQuestionnaireElementProperty(questionnaire, "audit_contract_state_color_passed",
						"green");
			case 0:
				return getQuestionnaireElementProperty(questionnaire, "audit_contract_state_color_not_passed",
						"red");
				
			default:
				// Unknown states always get "black" here. No questionnaire property can change
				// that, unlike the default branch of the topic colours.
				return "black";
			}
		}


		/**
		 * Returns a localized wording related to the given parameter
		 * {@code stateTermValue}.
		 * 
		 * @param stateTermValue
		 * @param questionnaire
		 * @return
		 */
		public static String topicContractStateTerm(int stateTermValue, IBQuestionnaire questionnaire) {
			String text;
			String textReference;
			// The localized text is looked up first and is used only as the default. A
			// questionnaire text property with the matching reference key replaces it.
			switch (stateTermValue) {
			case 1:
				text = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_COMPLETELY_OK");
				textReference = "audit_topic_contract_state_completely_ok";
				break;
			case 2:
				text = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_PARTLY_OK");
				textReference = "audit_topic_contract_state_partly_ok";
				break;
			case 8:
				text = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_NOT_OK");
				textReference = "audit_topic_contract_state_not_ok";
				break;
			default:
				text = I18NTexts.getI18NText("AUDIT_TOPIC_SCORE_TERM_NOT_DETERMINED");
				textReference = "audit_topic_contract_state_not_determined";
				break;
			}
			// A null questionnaire returns the localized text unchanged.
			return SurveyModel.getQuestionnaireTextProperty(questionnaire, textReference, text);
		}
		
		public static String auditContractStateTerm(int stateTermValue, IBQuestionnaire questionnaire) {
			String text;
			String textReference;
			// Values other than 1 and 0 fall to the unknown wording, which can still be overridden
			// by audit_contract_state_unknown.
			switch (stateTermValue) {
			case 1:
				text = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_PASSED");
				textReference = "audit_contract_state_passed";
				break;
			case 0:
				text = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_NOT_PASSED");
				textReference = "audit_contract_state_not_passed";
				break;
			default:
				text = I18NTexts.getI18NText("AUDIT_CONTRACT_STATE_UNKNOWN");
				textReference = "audit_contract_state_unknown";
				break;
			}
			return SurveyModel.getQuestionnaireTextProperty(questionnaire, textReference, text);
		}

		/**
		 * Returns the {@link IBQuestionnaire} element property for the given
		 * {@code key}. if the key-value pair is not found in the element
		 * properties, the {@code defaultValue} is returned. If no questionnaire
		 * exists, too, the {@code defaultValue} is returned.
		 * 
		 * @param questionnaire
		 * @param elementPropertyKey
		 * @param defaultValue
		 * @return
		 */
		public static String getQuestionnaireElementProperty(IBQuestionnaire questionnaire, String elementPropertyKey,
				String defaultValue) {
			if (questionnaire == null) {
				return defaultValue;
			}
			return ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), elementPropertyKey,
					defaultValue);
		}

		/**
		 * Returns the {@link IBQuestionnaire} element property for the given
		 * {@code key}. if the key-value pair is not found in the element
		 * properties, the {@code defaultValue} is returned. If no questionnaire
		 * exists, too, the {@code defaultValue} is returned.
		 * 
		 * @param questionnaire
		 * @param elementPropertyKey
		 * @param defaultValue
		 * @return
		 */
		public static int getQuestionnaireElementProperty(IBQuestionnaire questionnaire, String elementPropertyKey,
				int defaultValue) {
			if (questionnaire == null) {
				return defaultValue;
			}
			return ElementPropertiesReader.getIntValue(questionnaire.getElementproperties(), elementPropertyKey,
					defaultValue);
		}

		/**
		 * Determines whether the {@link ISurveyElement} can mark criteria, i.e. whether the element or its node hierarchy has the property
		 * audit_chapter_mark_criteria_fulfilled_option or audit_chapter_overview_prefill_option set.
		 * 
		 * @param element
		 * @param di
		 * @return
		 */
		public static boolean canMarkCriteria(ISurveyElement element, DependencyInjection di) {
			ElementPropertyBL elementPropertyBL = new ElementPropertyBL(di);
			// Both properties are searched through the element hierarchy. The second search runs
			// only when the first returns false, because || short-circuits.
			return elementPropertyBL.getValueInElementHierarchy(element,
					"audit_chapter_mark_criteria_fulfilled_option", false,
					new ElementPropertyBL.EPLoader<Boolean>() {
						public Boolean load(String elementProperties, String elementPropertyKey, Boolean defaultValue) {
							return ElementPropertiesReader.getBoolValue(elementProperties, elementPropertyKey,
									defaultValue);
						}
					})
					||
					elementPropertyBL.getValueInElementHierarchy(element,
							"audit_chapter_overview_prefill_option", false,
							new ElementPropertyBL.EPLoader<Boolean>() {
								public Boolean load(String elementProperties, String elementPropertyKey, Boolean defaultValue) {
									return ElementPropertiesReader.getBoolValue(elementProperties, elementPropertyKey,
											defaultValue);
								}
							});
		}

		/**
		 * Returns the deviation indicator answer code to mark criterions, configured
		 * using audit_chapter_deviation_indicator_answer_code_to_mark_criteria
		 * in the given {@link IBQuestionnaire}. If the property is not present in
		 * the given questionnaire, pos is returned per default.
		 * 
		 * @param questionnaire
		 * @return
		 */
		public static String getDeviationIndicatorAnswerCodeToMarkCriteria(IBQuestionnaire questionnaire) {
			if (questionnaire == null) {
				return "pos";
			}
			String answerCode = ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(),
					"audit_chapter_deviation_indicator_answer_code_to_mark_criteria",
					"pos");
			return answerCode;
		}
		
		public static String getDeviationIndicatorAnswerCodeToMarkCriteria(ISurveyElement element) {
			// Unlike the questionnaire overload, this does not check the element for null and
			// defaults to null instead of "pos".
			return ElementPropertiesReader.getStringValue(element.getElementProperties(), "audit_chapter_deviation_indicator_answer_code_to_mark_criteria",
					null);
		}
		/**
		 * Returns the element property for the audit auto fill value. 
		 * 
		 * @param element
		 * @return
		 */
		
		public static String getAutoFillValue(ISurveyElement element) {
			return ElementPropertiesReader.getStringValue( element.getElementProperties(),
				 "audit_auto_fill_value", null);
		}
		/**
		 * Returns the element property for the audit auto fill enabled flag.
		 * 
		 * @param element
		 * @return
		 */
		
		public static Boolean aceAutoFillEnabled(ISurveyElement element) {
			// The result is a boxed Boolean read from the element's property string, with false as
			// the default.
			return ElementPropertiesReader.getBoolObjValue( element.getElementProperties(),
					"audit_auto_fill_enabled", false);
		}
		
		public static String getAutoFillMode(ISurveyElement element, DependencyInjection di) {
			ElementPropertyBL elementPropertyBL = new ElementPropertyBL(di);
			// The property is looked up through the element hierarchy and defaults to an empty
			// string, not null.
			return elementPropertyBL.getValueInElementHierarchy(element, "audit_auto_fill_mode", "",
					new ElementPropertyBL.EPLoader<String>() {
						@Override
						public String load(String elementProperties, String elementPropertyKey, String defaultValue) {
							return ElementPropertiesReader.getStringValue(elementProperties, elementPropertyKey,defaultValue);
						}
					});
		}
		
		/**
		 * 
		 * @param questionnaire
		 * @return true if questinnaire has 'audit_questionnaire_type' set to 'ace'
		 */
		public static Boolean isAceQuestionnaire(IBQuestionnaire questionnaire) {
			// A missing property or a null questionnaire gives null, and "ace".equals(null) is
			// false, so no null check is needed here.
			String questionnaireType = getQuestionnaireElementProperty(questionnaire, "audit_questionnaire_type", null);
			return "ace".equals(questionnaireType);
		}
		
		public static class ACE {

			public static String getElementId(ISurveyElement element) {
				return ElementPropertiesReader.getStringValue(element, "ace_element_id", null);
			}
			public static String getOutputElementId(ISurveyElement element) {
				String acerise = ElementPropertiesReader.getStringValue(element, "ace_output_elementId", null);
				if (acerise == null) {
					return null;
				} else {
					// Every double quote is removed, wherever it appears; for example, "\"a1\""
					// becomes "a1". A missing property stays null.
					return acerise.replace("\"", "");
				}
			}
		}
	}
}
