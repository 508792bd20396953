/*
 * Declares the sync operations of the client's business layer: listing and loading questionnaires,
 * fetching a questionnaire provided for a given version and mandator, and uploading results and
 * the log. Most methods report failure by throwing MQuestServiceException. syncMQuestClient and
 * syncPushRegistrationData declare no exception; they take a progress callback and return an
 * IMessage instead.
 */
package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;

public interface IMQuestClientSyncBD {

	public void loadQuestionnaire(String qnnaireId) throws MQuestServiceException;
	public QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException;
	public String loadProvidedQuestionnaire(String qnnaireId, int version, String mandatorId) throws MQuestServiceException; 
	public void syncResults(String qnnaireId) throws MQuestServiceException;
	public void syncLog() throws MQuestServiceException;
	public void setPropertyDAO(IMQuestPropertiesDAO propertyDAO);
	public IMessage syncMQuestClient(IProgressCallbackClient pcbc);
	public IMessage syncPushRegistrationData(IProgressCallbackClient pcbc);
	
}
