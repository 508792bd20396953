/*
 * Stores questionnaires in three tables linked by questionnaire name: one holds each questionnaire
 * as a serialized blob with its name and category, one its chapters and one its attachments.
 * Loading deserializes the blob, stamps the row id as persist id and adds the stored chapters the
 * blob lacks. Each chapter is serialized by wrapping it alone in an empty questionnaire, which
 * chapterFromBytes unwraps again. Question lookups work on the loaded questionnaire in memory, not
 * on the tables. Deleting a questionnaire clears all three tables for its name, and cleanUp
 * removes chapter and attachment rows whose questionnaire row is gone.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each questionnaire in the form {@link MQuestObjectSerializer} writes, with its category,
 * its chapters (each in the same form, inside an otherwise empty questionnaire) and the meta data
 * (and, for images, the content) of its attachments.
 */
public class QuestionnaireSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IQuestionnaireDAO {

	/** Attachment types as stored; the index is the stored number. */
	private static final String[] ATTACHMENT_TYPES = new String[] { null, "acl", "macl", "mediaAttachment", "image",
			"taskAttachment" };

	private static final String TABLE = SQLiteDbAccess.DB_QUESTIONNAIRES_TABLE;
	private static final String CHAPTERS = SQLiteDbAccess.DB_QUESTIONNAIRE_CHAPTERS_TABLE;
	private static final String ATTACHMENTS = SQLiteDbAccess.DB_QUESTIONNAIRE_ATTACHMENTS_TABLE;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestionnaireSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	/**
	 * @return the meta data of the attachment row the cursor is on (columns name, type, hash)
	 */
	public static AttachmentMetaData buildAttachmentMetaData(Cursor cursor) {
		// A type of 0, a negative one or one beyond the array gives a null type name; for example,
		// 4 gives "image".
		int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		return new AttachmentMetaData(cursor.getString(cursor.getColumnIndexOrThrow("name")),
				type > 0 && type < ATTACHMENT_TYPES.length ? ATTACHMENT_TYPES[type] : null,
				cursor.getLong(cursor.getColumnIndexOrThrow("hash")));
	}

	/**
	 * @return the stored number of the attachment type, 0 for an unknown type
	 */
	public static int mapAttachmentType(String type) {
		// Starts at 1 because slot 0 is null and cannot take equals; "macl" gives 2, and null or
		// an unknown name gives 0.
		for (int i = 1; i < ATTACHMENT_TYPES.length; i++) {
			if (ATTACHMENT_TYPES[i].equals(type)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public IBQuestionnaire getQuestionnaire(String questionnaireId, String language) {
		// Looks the questionnaire up by name; getQuestionnaireByPersistId looks it up by row id.
		return loadQuestionnaire("name=?", questionnaireId, language);
	}

	@Override
	public IBQuestionnaire getQuestionnaireByPersistId(int persistId, String language) {
		return loadQuestionnaire("_id=?", String.valueOf(persistId), language);
	}

	private IBQuestionnaire loadQuestionnaire(String selection, String arg, String language) {
		Cursor cursor = null;
		try {
			// Columns are read by position below: 0 is the row id, 1 the name and 2 the blob.
			cursor = getDb().query(TABLE, new String[] { "_id", "name", "data" }, selection, new String[] { arg }, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			IBQuestionnaire questionnaire = fromBytes(cursor.getBlob(2));
			// The row id becomes the persist id, which getQuestionnaireByPersistId takes back.
			questionnaire.setPersistId(cursor.getInt(0));
			// Only a BQuestionnaire takes a language; a null language leaves it as deserialized.
			if (language != null && questionnaire instanceof BQuestionnaire) {
				((BQuestionnaire) questionnaire).setCurrentLanguage(language);
			}
			// Chapters are matched by the name stored in the row, not by the argument, which may
			// be a row id.
			addStoredChapters(cursor.getString(1), questionnaire);
			return questionnaire;
		} catch (SQLException e) {
			handleSQLiteException("Error loading questionnaire " + arg, e);
		} catch (Throwable t) {
			logAndThrow("Unknown error loading questionnaire " + arg, t);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void addStoredChapters(String questionnaireId, IBQuestionnaire questionnaire) throws IOException {
		// A questionnaire without a chapter table gets no stored chapters added.
		SortedHashtable chapters = questionnaire.getChapters();
		if (chapters == null) {
			return;
		}
		Cursor cursor = getDb().query(CHAPTERS, new String[] { "chapter_id", "data" }, "questionnaire_name=?",
				new String[] { questionnaireId }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				Integer chapterId = Integer.valueOf(cursor.getInt(0));
				// A chapter already in the questionnaire blob wins over a stored row with the same
				// id; rows come in _id order, so among stored rows the first one per id is used.
				if (!chapters.containsKey(chapterId)) {
					chapters.put(chapterId, chapterFromBytes(cursor.getBlob(1)));
				}
			}
		} finally {
			// The cursor is closed even when a chapter fails to deserialize and the IOException
			// goes on to the caller.
			cursor.close();
		}
	}

	@Override
	public String[] getQuestionnaireList() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getDb().query(TABLE, new String[] { "name" }, null, null, null, null, "name");
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the questionnaire list", e);
		} finally {
			closeCursor(cursor);
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public boolean existsQuestionnaire(String questionnaireId) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(TABLE, new String[] { "_id" }, "name=?", new String[] { questionnaireId }, null, null, null);
			return cursor.moveToFirst();
		} catch (SQLException e) {
			handleSQLiteException("Error looking up questionnaire " + questionnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	@Override
	public void storeQuestionnaire(String questionnaireId, DataInputStream serializedQuestionnaire, String categoryId) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Copies the whole stream into memory in 8 KB steps; read returns -1 at the end of the
			// stream, which ends the loop.
			while ((read = serializedQuestionnaire.read(buffer)) > 0) {
				bytes.write(buffer, 0, read);
			}
			// read it once, so that no unreadable questionnaire is stored
			fromBytes(bytes.toByteArray());
			ContentValues values = new ContentValues();
			values.put("name", questionnaireId);
			values.put("category_id", categoryId);
			values.put("data", bytes.toByteArray());
			// Updates the row with this name and inserts only if no row was updated, so storing
			// again replaces the blob and the category.
			if (getDb().update(TABLE, values, "name=?", new String[] { questionnaireId }) == 0) {
				getDb().insertOrThrow(TABLE, null, values);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error storing questionnaire " + questionnaireId, e);
		} catch (Throwable t) {
			logAndThrow("Unknown error storing questionnaire " + questionnaireId, t);
		}
	}

	@Override
	public void storeChapterOfQuestionnaire(String questionnaireId, List<Chapter> chapterEntities) {
		try {
			// The questionnaire's existing chapters are removed first, so the list replaces them
			// in full, and a null list just clears them.
			getDb().delete(CHAPTERS, "questionnaire_name=?", new String[] { questionnaireId });
			if (chapterEntities == null) {
				return;
			}
			for (Chapter chapter : chapterEntities) {
				ContentValues values = new ContentValues();
				values.put("questionnaire_name", questionnaireId);
				values.put("chapter_id", Integer.valueOf(chapter.getChapterId()));
				// Each chapter is serialized on its own by chapterToBytes.
				values.put("data", chapterToBytes(chapter));
				getDb().insertOrThrow(CHAPTERS, null, values);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error storing the chapters of questionnaire " + questionnaireId, e);
		} catch (Throwable t) {
			logAndThrow("Unknown error storing the chapters of questionnaire " + questionnaireId, t);
		}
	}

	@Override
	public void deleteQuestionnaire(String questionnaireId) {
		try {
			String[] args = new String[] { questionnaireId };
			// Removes the questionnaire row and every chapter and attachment row that carries its
			// name.
			getDb().delete(TABLE, "name=?", args);
			getDb().delete(CHAPTERS, "questionnaire_name=?", args);
			getDb().delete(ATTACHMENTS, "questionnaire_name=?", args);
		} catch (SQLException e) {
			handleSQLiteException("Error deleting questionnaire " + questionnaireId, e);
		}
	}

	@Override
	public IBChapter getChapter(String questionnaireId, int chapterId, String language) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(CHAPTERS, new String[] { "data" }, "questionnaire_name=? AND chapter_id=?",
					new String[] { questionnaireId, String.valueOf(chapterId) }, null, null, null);
			if (cursor.moveToFirst()) {
				// Reads only the chapter table, so a chapter kept only inside the questionnaire
				// blob is not found here.
				return chapterFromBytes(cursor.getBlob(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading chapter " + chapterId + " of " + questionnaireId, e);
		} catch (Throwable t) {
			logAndThrow("Unknown error loading chapter " + chapterId + " of " + questionnaireId, t);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@Override
	public IBChapter cloneChapter(Chapter chapter) {
		try {
			// A round trip through serialization yields a separate copy built from the serialized
			// form.
			return chapterFromBytes(chapterToBytes(chapter));
		} catch (IOException e) {
			logAndThrow("Error copying chapter " + chapter.getChapterId(), e);
			// Reached only if logAndThrow returns.
			return null;
		}
	}

	@Override
	public IBQuestion getQuestion(int questionId, IBQuestionnaire questionnaire) {
		// Questions are keyed by Integer id; a missing entry, or one that is no IBQuestion, gives
		// null.
		Object question = questionnaire.getQuestions().get(Integer.valueOf(questionId));
		return question instanceof IBQuestion ? (IBQuestion) question : null;
	}

	@Override
	public IBQuestion[] getQuestion(String varname, IBQuestionnaire questionnaire) {
		List<IBQuestion> found = new ArrayList<IBQuestion>();
		for (IBQuestion question : getQuestions(questionnaire)) {
			// A null varname matches nothing and yields an empty array.
			if (varname != null && varname.equals(question.getVarname())) {
				found.add(question);
			}
		}
		return found.toArray(new IBQuestion[found.size()]);
	}

	@Override
	public IBQuestion[] getQuestions(IBQuestionnaire questionnaire) {
		List<IBQuestion> questions = new ArrayList<IBQuestion>();
		// Walks all entries in the order the elements enumeration gives and keeps only IBQuestion
		// instances.
		for (Enumeration<?> e = questionnaire.getQuestions().elements(); e.hasMoreElements();) {
			Object question = e.nextElement();
			if (question instanceof IBQuestion) {
				questions.add((IBQuestion) question);
			}
		}
		return questions.toArray(new IBQuestion[questions.size()]);
	}

	/**
	 * Images are stored as attachments named by their image id.
	 */
	@Override
	public void loadQuestionImages(String questionnaireId, IBQuestion question) {
		if (!(question instanceof BQuestion)) {
			return;
		}
		BQuestion bQuestion = (BQuestion) question;
		// A negative id means the question has no such image; the attachment is looked up under
		// the id written in decimal, for example "12".
		if (question.getImageId() >= 0) {
			bQuestion.setImageData(loadAttachmentData(questionnaireId, String.valueOf(question.getImageId())));
		}
		if (question.getHelpImageId() >= 0) {
			bQuestion.setHelpImageData(loadAttachmentData(questionnaireId, String.valueOf(question.getHelpImageId())));
		}
	}

	@Override
	public byte[] loadLegacyImage(String questionnaireId, long imageId) {
		return loadAttachmentData(questionnaireId, String.valueOf(imageId));
	}

	private byte[] loadAttachmentData(String questionnaireId, String name) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(ATTACHMENTS, new String[] { "data" }, "questionnaire_name=? AND name=?",
					new String[] { questionnaireId, name }, null, null, null);
			// Returns the blob of the first matching attachment, or null if there is none.
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} catch (SQLException e) {
			handleSQLiteException("Error loading attachment " + name + " of " + questionnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@Override
	public IPreStartScreenCategory[] getAllCategories() {
		List<IPreStartScreenCategory> categories = new ArrayList<IPreStartScreenCategory>();
		Cursor cursor = null;
		try {
			// Groups the questionnaires by category and returns, for each category, its smallest
			// questionnaire name. Questionnaires without a category are left out, and categories
			// come sorted by id.
			cursor = getDb().query(TABLE, new String[] { "category_id", "min(name)" }, "category_id IS NOT NULL", null,
					"category_id", null, "category_id");
			while (cursor.moveToNext()) {
				categories.add(new PreStartScreenCategory(cursor.getString(0), cursor.getString(1)));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the categories", e);
		} finally {
			closeCursor(cursor);
		}
		return categories.toArray(new IPreStartScreenCategory[categories.size()]);
	}

	@Override
	public String[] getQuestionnairesByCategory(String categoryId) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getDb().query(TABLE, new String[] { "name" }, "category_id=?", new String[] { categoryId }, null, null, "name");
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the questionnaires of category " + categoryId, e);
		} finally {
			closeCursor(cursor);
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String questionnaireId) {
		Map<String, AttachmentMetaData> metaData = new HashMap<String, AttachmentMetaData>();
		Cursor cursor = null;
		try {
			cursor = getDb().query(ATTACHMENTS, new String[] { "name", "type", "hash" }, "questionnaire_name=?",
					new String[] { questionnaireId }, null, null, null);
			while (cursor.moveToNext()) {
				AttachmentMetaData attachment = buildAttachmentMetaData(cursor);
				// Keyed by attachment name; if two rows share a name, the one read later wins.
				metaData.put(attachment.getName(), attachment);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the attachments of " + questionnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		return metaData;
	}

	@Override
	public void storeQuestionnaireAttachment(String questionnaireId, AttachmentInfoContainer attachment) {
		try {
			ContentValues values = new ContentValues();
			values.put("questionnaire_name", questionnaireId);
			values.put("name", attachment.getName());
			// An unknown type is stored as 0, which buildAttachmentMetaData reads back as a null
			// type.
			values.put("type", Integer.valueOf(mapAttachmentType(attachment.getType())));
			// A missing hash is stored as 0.
			values.put("hash", attachment.getHash() != null ? attachment.getHash() : Long.valueOf(0));
			values.put("data", attachment.getData());
			getDb().insertOrThrow(ATTACHMENTS, null, values);
		} catch (SQLException e) {
			handleSQLiteException("Error storing attachment " + attachment.getName() + " of " + questionnaireId, e);
		}
	}

	@Override
	public void deleteQuestionnaireAttachmentMetaData(String questionnaireId, String attachmentName) {
		try {
			getDb().delete(ATTACHMENTS, "questionnaire_name=? AND name=?", new String[] { questionnaireId, attachmentName });
		} catch (SQLException e) {
			handleSQLiteException("Error deleting attachment " + attachmentName + " of " + questionnaireId, e);
		}
	}

	/**
	 * Removes the chapters and attachments of questionnaires that are no longer stored.
	 */
	@Override
	public void cleanUp() {
		try {
			// The subquery keeps rows whose questionnaire name still appears in the questionnaire
			// table and deletes every other row.
			getDb().delete(CHAPTERS, "questionnaire_name NOT IN (SELECT name FROM " + TABLE + ")", null);
			getDb().delete(ATTACHMENTS, "questionnaire_name NOT IN (SELECT name FROM " + TABLE + ")", null);
		} catch (SQLException e) {
			handleSQLiteException("Error cleaning up questionnaire data", e);
		}
	}

	private static IBQuestionnaire fromBytes(byte[] data) throws IOException {
		// Reverses toBytes, reading the format MQuestObjectSerializer writes.
		return MQuestObjectSerializer.deserializeQuestionnaire(new DataInputStream(new ByteArrayInputStream(data)));
	}

	private static byte[] toBytes(IBQuestionnaire questionnaire) throws IOException {
		// The serializer takes a container, so the questionnaire is wrapped before it is written.
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(questionnaire);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static byte[] chapterToBytes(Chapter chapter) throws IOException {
		BQuestionnaire holder = new BQuestionnaire();
		// The holder carries only this chapter, under its id, so chapterFromBytes can take its
		// first and only chapter back out.
		holder.getChapters().put(Integer.valueOf(chapter.getChapterId()), chapter);
		return toBytes(holder);
	}

	private static Chapter chapterFromBytes(byte[] data) throws IOException {
		// Takes the first chapter of the deserialized holder, which relies on the blob holding
		// exactly one chapter, as chapterToBytes writes it.
		return (Chapter) fromBytes(data).getChapters().elements().nextElement();
	}
}
