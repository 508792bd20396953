/*
 * Writes and deletes attachment files for the core attachment interface. Every path is built from
 * MediaAttachmentController's base-path methods joined with the attachment name, so files land
 * where that controller reads them. The single deletes remove one file, and the plural deletes
 * remove the whole questionnaire or task folder through FileUtils.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.IAttachmentFileAdaptor;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the attachment files of questionnaires and tasks in the app's media folder, under
 * mqAttach/&lt;questionnaire&gt;/ and mqAttach/&lt;questionnaire&gt;/&lt;task&gt;/, where
 * {@link MediaAttachmentController} finds them.
 */
public class AttachmentFileAdaptorAndroidImpl implements IAttachmentFileAdaptor {

	@Override
	public String getAttachmentFileBase() {
		return AbstractEnvAdaptorFactory.getInstance().getMQuestMediaStoragePath();
	}

	@Override
	public void writeQuestionnaireAttachment(String questionnaireName, String attachmentName, InputStream data) throws IOException {
		write(new File(MediaAttachmentController.getQuestionnaireAttachmentBasePath(questionnaireName), attachmentName), data);
	}

	@Override
	public void writeTaskAttachment(String taskId, String questionnaireName, String attachmentName, InputStream data) throws IOException {
		write(new File(MediaAttachmentController.getTaskAttachmentBasePath(taskId, questionnaireName), attachmentName), data);
	}

	@Override
	public void deleteTaskAttachment(String taskId, String questionnaireName, String attachmentName) {
		// The result of File.delete is ignored, so deleting an attachment that does not exist does
		// nothing.
		new File(MediaAttachmentController.getTaskAttachmentBasePath(taskId, questionnaireName), attachmentName).delete();
	}

	@Override
	public void deleteTaskAttachments(String taskId, String questionnaireName) {
		delete(new File(MediaAttachmentController.getTaskAttachmentBasePath(taskId, questionnaireName)));
	}

	@Override
	public void deleteExistingQuestionnaireAttachment(String questionnaireName, String attachmentName) {
		new File(MediaAttachmentController.getQuestionnaireAttachmentBasePath(questionnaireName), attachmentName).delete();
	}

	@Override
	public void deleteExistingQuestionnaireAttachments(String questionnaireName) {
		delete(new File(MediaAttachmentController.getQuestionnaireAttachmentBasePath(questionnaireName)));
	}

	private static void write(File file, InputStream data) throws IOException {
		// FileOutputStream fails when the folder is missing, so the folders are made first; if
		// mkdirs fails, the stream throws the IOException.
		file.getParentFile().mkdirs();
		// An existing file is overwritten, not appended to. Only the output stream is closed here;
		// the input stream stays with the caller.
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1, writing only the n bytes read;
			// e.g. 20000 bytes arrive as 8192, 8192 and 3616.
			for (int n; (n = data.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
	}

	private static void delete(File dir) {
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException e) {
			// what is left is overwritten by the next download
		}
	}
}
