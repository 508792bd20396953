package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.I18nAccess;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

/**
 * Centralized creation of messages, especially information, warning etc.
 *
 */
public class MessageBuilder {

	/**
	 * Creates an information message from the given title and message property names.
	 *
	 * @param titlePropertyName Name of the title property
	 * @param messagePropertyName Name of the message property
	 * @param propertyDao Property DAO to retrieve the messages
	 * @return New information message
	 */
	public static BMessage buildInfoMessage(String titlePropertyName, String messagePropertyName, I18nAccess propertyDao) {
		return buildInfoMessage(propertyDao.getI18NText(titlePropertyName), propertyDao.getI18NText(messagePropertyName));
	}

	/**
	 * Creates an information message from the given title and message.
	 *
	 * @param title Title of the message
	 * @param message Message text
	 * @return New information message
	 */
	public static BMessage buildInfoMessage(String title, String message) {
		final BMessage messageModel = new BMessage();
		messageModel.setMessageType(4);
		messageModel.setTitle(title);
		messageModel.setMessage(message);

		return messageModel;
	}

	/**
	 * Creates a warning message from the given title and message property names.
	 *
	 * @param titlePropertyName Name of the title property
	 * @param messagePropertyName Name of the message property
	 * @param propertyDao Property DAO to retrieve the messages
	 * @return New warning message
	 */
	public static BMessage buildWarningMessage(String titlePropertyName, String messagePropertyName, I18nAccess propertyDao) {
		return buildWarningMessage(propertyDao.getI18NText(titlePropertyName), propertyDao.getI18NText(messagePropertyName));
	}

	/**
	 * Creates a warning message from the given title and message.
	 *
	 * @param title Title of the message
	 * @param message Message text
	 * @return New warning message
	 */
	public static BMessage buildWarningMessage(String title, String message) {
		final BMessage messageModel = new BMessage();
		messageModel.setMessageType(3);
		messageModel.setTitle(title);
		messageModel.setMessage(message);

		return messageModel;
	}

	/**
	 * Creates a message from the given title, message and message type.
	 *
	 * @param title Title of the message
	 * @param message Message text
	 * @param messageType Message type
	 * @return New message
	 */
	public static BMessage buildMessage(String title, String message, int messageType) {
		final BMessage messageModel = new BMessage();
		messageModel.setMessageType(messageType);
		messageModel.setTitle(title);
		messageModel.setMessage(message);

		return messageModel;
	}

	/**
	 * Creates a validation message from the given title and message resource names.
	 *
	 * @param titleResourceName Resource Name of the title property
	 * @param messageResourceName Resource Name of the message property
	 * @param propertyDao Property DAO to retrieve the messages
	 * @return New validation message
	 */
	public static BMessage buildValidationMessage(String titleResourceName, String messageResourceName, I18nAccess propertyDao) {
		return buildValidationMessage(propertyDao.getI18NText(titleResourceName), propertyDao.getI18NText(messageResourceName));
	}

	/**
	 * Creates a validation message from the given title and message.
	 *
	 * @param title Title of the message
	 * @param message Message text
	 * @return New validation message
	 */
	public static BMessage buildValidationMessage(String title, String message) {
		final BMessage messageModel = new BMessage();
		messageModel.setMessageType(2);
		messageModel.setTitle(title);
		messageModel.setMessage(message);

		return messageModel;
	}

    /**
     * Build message to confirm questioning cancelation
     *
     * @param questionnaire Cancelled questionnaire
     * @param keepCanceled If <i>true</i>, keep canceled datasets (else discard)
     * @param askWithCode If <i>true</i>, use the traffic ride/interview texts
     * @param restartNeededReason Reason why restart is needed (if such reason exists at all)
     * @param injection DIC
     * @return Message
     */
	public static BMessage getCancelQuestioningMessage(IQuestionnaire questionnaire, boolean keepCanceled, boolean askWithCode,
			int restartNeededReason, DependencyInjection injection) {

		I18nAccess propertyDao  = injection.dao().propertyDao();

		// Texts defined on the questionnaire take precedence over the application defaults.
		String title = SurveyModel.getQuestionnaireTextProperty(questionnaire, "cancel_survey_label", null);
		String message = SurveyModel.getQuestionnaireTextProperty(questionnaire, "cancel_survey_message", null);

		if(title == null){
			title = propertyDao.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL");
		}

		int messageType = 3;
		// When the questionnaire supplies its own message, all of the assembly below is skipped.
		// Neither the traffic texts nor the code prompt apply then, and the type stays 3.
		if (message == null) {
			// Chooses the opening text by whether canceled datasets are kept.
			String startOfText = keepCanceled
				? propertyDao.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_1_KEEP_CANCELED")
				: propertyDao.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_1");
			String endOfText = "\n\n" + propertyDao.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_2");
			// The traffic branch replaces the title even if the questionnaire defined one. Its end
			// texts have no blank-line prefix, unlike the default end text.
			if (askWithCode) {
				// Only reason 3 selects the restart texts; any other value gives the ride cancel
				// texts.
				boolean needRestart =  restartNeededReason == 3;
				if (needRestart) {
					title = propertyDao.getI18NText("TRAFFIC_RESTART_INTERVIEW_LABEL");
					startOfText = propertyDao.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_RESTART_INTERVIEW");
					endOfText = propertyDao.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_RESTART_INTERVIEW_2");
				} else {
					title = propertyDao.getI18NText("TRAFFIC_CANCEL_RIDE_LABEL");
					startOfText = propertyDao.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_EXIT_RIDE");
					endOfText = propertyDao.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_EXIT_RIDE_2");
				}
			}
			String codeMsg = "";
			// Treated as false when the setting is absent. When it is enabled, the code prompt
			// text is appended after a blank line and the type changes from 3 to 8.
			if(AppConfig.get(MQuestConfigurationKeys.CANCEL_DATASET_WITH_CODE_PROMPT, false, injection.dao().propertyDao())) {
				codeMsg = "\n\n" + propertyDao.getI18NText("CANCEL_DATASET_WITH_CODE");
				messageType =  8;
			}

			// Default case, with keepCanceled false, no traffic texts and no code prompt:
			// "<EXIT_QNING_1>\n\n<EXIT_QNING_2>".
			message = startOfText + endOfText + codeMsg;
		}

		return buildMessage(title, message, messageType);
	}

	/**
	 * Transformiert eine I18nMessageException in ein IMessage Objekt
	 */
	public static IMessage buildMessageFromException(MQuestI18nMessageException ex){
		final BMessage msg = new BMessage();
		msg.setMessage(ex.getMessage());
		msg.setTitle(ex.getTitle());
		// Takes the type from the exception unchanged.
		msg.setMessageType(ex.getType());

		return msg;
	}

	/**
	 * Transform password string into messageType password (pwToCheck)
	 */
	public static BMessage buildPasswordMessage(String pwToCheck) {
		final BMessage msg = new BMessage();
		// Sets only the type and the password to check; title and message are not set here.
		msg.setMessageType(7);
		msg.setPwToCheck(pwToCheck);
		return msg;
	}
}
