package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.IAttachmentFileAdaptor;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attachment files of questionnaires and tasks on Android: kept under the app's files
 * directory, in the folders {@link MediaAttachmentController} names.
 */
public class AttachmentFileAndroidImpl implements IAttachmentFileAdaptor {

	@Override
	public String getAttachmentFileBase() {
		EnvAdaptorAndroidImpl env = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
		return env.getApplicationContext().getFilesDir().getAbsolutePath();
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
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = data.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
