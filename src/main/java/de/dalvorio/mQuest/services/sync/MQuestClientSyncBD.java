package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.mese.types.MessageTypes;

/**
 * Business delegate of the client sync: hands each call on to {@link MQuestClientSyncBL} and turns
 * the outcome of a full sync into a message for the user.
 */
public class MQuestClientSyncBD implements IMQuestClientSyncBD {

	private IMQuestPropertiesDAO propertyDAO;

	private IMQuestPropertiesDAO propertyDAO() {
		if (propertyDAO == null) {
			propertyDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		}
		return propertyDAO;
	}

	private MQuestClientSyncBL syncBL(IProgressCallbackClient progressCallback) {
		return new MQuestClientSyncBL(progressCallback, propertyDAO());
	}

	@Override
	public void loadQuestionnaire(String qnnaireId) throws MQuestServiceException {
		syncBL(null).loadQuestionnaire(qnnaireId);
	}

	@Override
	public QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException {
		return syncBL(null).getQuestionnaireList();
	}

	/**
	 * Loads the questionnaire the server provides under the id.
	 *
	 * @return the id of the loaded questionnaire
	 */
	@Override
	public String loadProvidedQuestionnaire(String qnnaireId, int version, String mandatorId) throws MQuestServiceException {
		syncBL(null).loadQuestionnaire(qnnaireId);
		return qnnaireId;
	}

	@Override
	public void syncResults(String qnnaireId) throws MQuestServiceException {
		syncBL(null).syncQnnaireResults(qnnaireId);
	}

	@Override
	public void syncLog() throws MQuestServiceException {
		syncBL(null).syncLog();
	}

	@Override
	public void setPropertyDAO(IMQuestPropertiesDAO propertyDAO) {
		this.propertyDAO = propertyDAO;
	}

	@Override
	public IMessage syncMQuestClient(IProgressCallbackClient pcbc) {
		SyncLog syncLog = new SyncLog();
		try {
			syncBL(pcbc).sync(syncLog);
		} catch (MQuestServiceException e) {
			return errorMessage(e);
		}
		return resultMessage(syncLog);
	}

	@Override
	public IMessage syncPushRegistrationData(IProgressCallbackClient pcbc) {
		SyncLog syncLog = new SyncLog();
		try {
			syncBL(pcbc).syncPushRegistrationData(syncLog);
		} catch (MQuestServiceException e) {
			return errorMessage(e);
		}
		return resultMessage(syncLog);
	}

	private static IMessage errorMessage(MQuestServiceException e) {
		BMessage message = new BMessage();
		message.setTitle(e.getTitle());
		message.setMessage(e.getMessage());
		message.setMessageType(MessageTypes.ERROR_TYPE);
		// The UI picks its handling by the error code; a conflict names its questionnaire.
		message.setErrorCode(e.getErrorCode());
		message.putString("data_questionnaire_name", e.getConcearnedQuestionnaire());
		return message;
	}

	/**
	 * @return the entries of the sync log in the user's text, one a line, typed by its success
	 */
	private static IMessage resultMessage(SyncLog syncLog) {
		StringBuilder text = new StringBuilder();
		if (syncLog.getServerMessage() != null && !syncLog.getServerMessage().isEmpty()) {
			text.append(syncLog.getServerMessage()).append('\n');
		}
		for (SyncLogEntry entry : syncLog.getSyncLogEntries()) {
			text.append(entry).append('\n');
		}
		BMessage message = new BMessage();
		message.setTitle(I18NTexts.getI18NText(I18NTexts.SYNC_WAIT_DONE_LABEL));
		message.setMessage(text.toString().trim());
		message.setMessageType(syncLog.getSuccesType() == IMQuestClientSyncTypes.SYNC_LOG_TYPE_SUCCESSFUL
				? MessageTypes.INFORMATION_TYPE : MessageTypes.WARNING_TYPE);
		return message;
	}
}
