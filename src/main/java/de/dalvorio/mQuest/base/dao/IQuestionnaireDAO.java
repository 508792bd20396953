package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;

import java.io.DataInputStream;
import java.util.List;
import java.util.Map;

/**
 * Stores questionnaires (in the form written by
 * {@link de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer}) and reads them, their chapters
 * and questions back.
 */
public interface IQuestionnaireDAO {

	IBQuestionnaire getQuestionnaire(String questionnaireId, String language);

	IBQuestionnaire getQuestionnaireByPersistId(int persistId, String language);

	String[] getQuestionnaireList();

	boolean existsQuestionnaire(String questionnaireId);

	/**
	 * Stores a questionnaire read from its serialized form, replacing a stored one of that name.
	 */
	void storeQuestionnaire(String questionnaireId, DataInputStream serializedQuestionnaire, String categoryId);

	void storeChapterOfQuestionnaire(String questionnaireId, List<Chapter> chapterEntities);

	void deleteQuestionnaire(String questionnaireId);

	IBChapter getChapter(String questionnaireId, int chapterId, String language);

	/**
	 * @return a copy of the chapter that can be changed without changing the stored one
	 */
	IBChapter cloneChapter(Chapter chapter);

	IBQuestion getQuestion(int questionId, IBQuestionnaire questionnaire);

	/**
	 * @return the questions with the given variable name
	 */
	IBQuestion[] getQuestion(String varname, IBQuestionnaire questionnaire);

	IBQuestion[] getQuestions(IBQuestionnaire questionnaire);

	/**
	 * Loads the image data of the question into it.
	 */
	void loadQuestionImages(String questionnaireId, IBQuestion question);

	/**
	 * @return the content of the questionnaire's image with the given id, null if it has none
	 */
	byte[] loadLegacyImage(String questionnaireId, long imageId);

	IPreStartScreenCategory[] getAllCategories();

	String[] getQuestionnairesByCategory(String categoryId);

	Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String questionnaireId);

	void storeQuestionnaireAttachment(String questionnaireId, AttachmentInfoContainer attachment);

	void deleteQuestionnaireAttachmentMetaData(String questionnaireId, String attachmentName);

	void cleanUp();
}
