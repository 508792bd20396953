package de.dalvorio.mQuest.core.adaptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the attachment files of questionnaires and tasks on the device.
 */
public interface IAttachmentFileAdaptor {

	/**
	 * @return the directory the attachment files are kept under
	 */
	String getAttachmentFileBase();

	void writeQuestionnaireAttachment(String questionnaireName, String attachmentName, InputStream data) throws IOException;

	void writeTaskAttachment(String taskId, String questionnaireName, String attachmentName, InputStream data) throws IOException;

	void deleteTaskAttachment(String taskId, String questionnaireName, String attachmentName);

	void deleteTaskAttachments(String taskId, String questionnaireName);

	void deleteExistingQuestionnaireAttachment(String questionnaireName, String attachmentName);

	void deleteExistingQuestionnaireAttachments(String questionnaireName);
}
