/*
 * Persists survey results in SQLite across three tables: one row per result, one per response, and
 * one info row per questionnaire holding its version and canceled count. Result and response
 * objects are stored whole as Java-serialized blobs in a data column. Beside each blob are copies
 * of the fields that queries filter on: questionnaire, task, status, end time, iteration and
 * question. Saving a new object inserts it first to get its row id, sets that id as its persist
 * id, and then serializes it again so the stored blob carries the id. Loading by id deserializes
 * the blob, while lookups by key first query the id and then load through it.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Results (data sets) and their responses, each kept as a serialized object with the columns it is
 * looked up by; per questionnaire the version and the number of canceled questionings.
 */
public class ResultsSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IResultsDAO {

	private static final String RESULTS = SQLiteDbAccess.DB_RESULTS_TABLE;
	private static final String RESPONSES = SQLiteDbAccess.DB_RESPONSES_TABLE;
	private static final String RESULTS_INFO = SQLiteDbAccess.DB_RESULTS_INFO_TABLE;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ResultsSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	public IBResults createResults(String questionnaireId) {
		BResults results = new BResults();
		results.setQuestionnaireId(questionnaireId);
		return results;
	}

	/**
	 * Stores the new result, so that it has its persist id.
	 */
	@Override
	public IBResult createResult(String questionnaireId) {
		// The start time is set before the first store, so it is already inside the blob. Storing
		// here gives the result its persist id before any response is saved against it.
		BResult result = new BResult();
		result.setStarttime(System.currentTimeMillis());
		storeResult(result, questionnaireId);
		return result;
	}

	@Override
	public IBResponse createResponseInstance(int resultId) {
		return new BResponse();
	}

	@Override
	public IBChoiceAnswer createChoiceAnswer(int choiceId, int questionId, String code, String text) {
		return new BChoiceAnswer(choiceId, questionId, code, text, false, false, null);
	}

	/**
	 * @return the results of the questionnaire, or null if none were stored for it
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IBResults getResults(String questionnaireId) {
		// The info row is read first; without it the questionnaire counts as having no results,
		// even if result rows exist for it.
		Cursor cursor = null;
		try {
			cursor = getDb().query(RESULTS_INFO, new String[] { "questionnaire_version", "canceled" }, "questionnaire_id=?",
					new String[] { questionnaireId }, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			BResults results = new BResults();
			results.setQuestionnaireId(questionnaireId);
			results.setQuestionnaireVersion(cursor.getInt(0));
			results.setCanceledquestionings(cursor.getInt(1));
			// The first cursor is closed before the variable is reused, since the finally block
			// only closes the cursor the variable holds at the end.
			cursor.close();
			cursor = getDb().query(RESULTS, new String[] { "_id", "status" }, "questionnaire_id=?",
					new String[] { questionnaireId }, null, null, "_id");
			// The array is sized from the row count and filled in _id order, and states maps each
			// id to its status. For example, rows (4, 2) and (7, 0) give ids [4, 7] and states
			// {4=2, 7=0}.
			int[] ids = new int[cursor.getCount()];
			Hashtable states = new Hashtable();
			for (int i = 0; cursor.moveToNext(); i++) {
				ids[i] = cursor.getInt(0);
				states.put(Integer.valueOf(ids[i]), Integer.valueOf(cursor.getInt(1)));
			}
			results.setResultIds(ids);
			results.setResultsStates(states);
			return results;
		} catch (SQLException e) {
			handleSQLiteException("Error loading the results of " + questionnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		// Reached only after an SQLException, if handleSQLiteException returns instead of
		// throwing.
		return null;
	}

	@Override
	public IBResult getResult(String questionnaireId, int resultId) {
		return getResult(resultId);
	}

	@Override
	public IBResult getResult(int resultId) {
		return (IBResult) loadObject(RESULTS, resultId);
	}

	@Override
	public String[] getResultsList() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The distinct query yields each questionnaire id once, sorted, for every
			// questionnaire with at least one result row; an info row alone does not list it.
			cursor = getDb().query(true, RESULTS, new String[] { "questionnaire_id" }, null, null, null, null,
					"questionnaire_id", null);
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the list of questionnaires with results", e);
		} finally {
			closeCursor(cursor);
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public int[] getResultIdsOfQuestionnaire(String questionnaireId, int[] states) {
		return queryIds("questionnaire_id=?", questionnaireId, states, null);
	}

	@Override
	public int[] getResultIdListOfTask(String taskId, int[] states) {
		return queryIds("task_id=?", taskId, states, null);
	}

	@Override
	public int[] getResultIdListOfTask(String taskId, int[] states, float minutes) {
		// The cutoff is now minus the minutes in milliseconds, so 1.5 minutes gives now − 90000
		// and only results with an endtime at or after that instant match. The float is multiplied
		// before the cast, so fractional minutes are kept.
		return queryIds("task_id=?", taskId, states, Long.valueOf(System.currentTimeMillis() - (long) (minutes * 60000)));
	}

	/**
	 * Builds the WHERE clause and its argument list in step, so each placeholder gets its value in
	 * order. A null states array adds no status filter, and a null endedAfter adds no time filter.
	 * For example, states {1, 3} with a cutoff gives "task_id=? AND status IN (?,?) AND
	 * endtime>=?" with [taskId, "1", "3", cutoff]. The result is an empty array when nothing
	 * matches, or after an error if handleSQLiteException returns.
	 */
	private int[] queryIds(String selection, String value, int[] states, Long endedAfter) {
		List<String> args = new ArrayList<String>();
		args.add(value);
		StringBuilder where = new StringBuilder(selection);
		if (states != null) {
			String[] marks = new String[states.length];
			Arrays.fill(marks, "?");
			where.append(" AND status IN (").append(TextUtils.join(",", marks)).append(")");
			for (int state : states) {
				args.add(String.valueOf(state));
			}
		}
		if (endedAfter != null) {
			where.append(" AND endtime>=?");
			args.add(String.valueOf(endedAfter));
		}
		Cursor cursor = null;
		try {
			cursor = getDb().query(RESULTS, new String[] { "_id" }, where.toString(), args.toArray(new String[args.size()]),
					null, null, "_id");
			int[] ids = new int[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				ids[i] = cursor.getInt(0);
			}
			return ids;
		} catch (SQLException e) {
			handleSQLiteException("Error loading result ids for " + value, e);
		} finally {
			closeCursor(cursor);
		}
		return new int[0];
	}

	@Override
	public IBResponse getResponse(int responseId) {
		return (IBResponse) loadObject(RESPONSES, responseId);
	}

	/**
	 * Works in two steps: it finds the row id by result, iteration and question, then loads the
	 * blob by that id. The questionnaire id is not used, and the result is null when no row
	 * matches.
	 */
	@Override
	public IBResponse getResponse(String questionnaireId, int resultId, long iterationId, int questionId) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(RESPONSES, new String[] { "_id" }, "result_id=? AND iteration_id=? AND question_id=?",
					new String[] { String.valueOf(resultId), String.valueOf(iterationId), String.valueOf(questionId) },
					null, null, null);
			if (cursor.moveToFirst()) {
				return getResponse(cursor.getInt(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading response of question " + questionId, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@Override
	public IBResponse getResponse(String questionnaireId, IBResult result, long iterationId, int questionId) {
		return getResponse(questionnaireId, result.getPersistId(), iterationId, questionId);
	}

	@Override
	public ResponseIdentifier[] getResponseIdentifierOfIteration(int resultId, int iterationId) {
		List<ResponseIdentifier> identifiers = new ArrayList<ResponseIdentifier>();
		Cursor cursor = null;
		try {
			// Only the key columns are read, not the blobs, in the order the responses were
			// inserted.
			cursor = getDb().query(RESPONSES, new String[] { "iteration_id", "question_id" }, "result_id=? AND iteration_id=?",
					new String[] { String.valueOf(resultId), String.valueOf(iterationId) }, null, null, "_id");
			while (cursor.moveToNext()) {
				identifiers.add(new ResponseIdentifier(cursor.getLong(0), cursor.getInt(1)));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the responses of iteration " + iterationId, e);
		} finally {
			closeCursor(cursor);
		}
		return identifiers.toArray(new ResponseIdentifier[identifiers.size()]);
	}

	@Override
	public void storeResult(IBResult result, String questionnaireId) {
		try {
			ContentValues values = new ContentValues();
			values.put("questionnaire_id", questionnaireId);
			values.put("task_id", result.getCorrespondingTaskId());
			values.put("status", Integer.valueOf(result.getStatus()));
			values.put("endtime", Long.valueOf(result.getEndtime()));
			// A negative persist id marks a result that was never stored. It is inserted with its
			// current blob and gets the new row id as its persist id.
			if (result.getPersistId() < 0) {
				values.put("data", toBytes(result));
				result.setPersistId((int) getDb().insertOrThrow(RESULTS, null, values));
			}
			// written again with its persist id
			values.put("data", toBytes(result));
			// For a new result this rewrites the row just inserted; for a stored one it is the
			// only write, refreshing the key columns together with the blob.
			getDb().update(RESULTS, values, "_id=?", new String[] { String.valueOf(result.getPersistId()) });
		} catch (SQLException e) {
			handleSQLiteException("Error storing result of " + questionnaireId, e);
		} catch (IOException e) {
			logAndThrow("Error serializing result of " + questionnaireId, e);
		}
	}

	@Override
	public void storeResults(IBResults results) {
		try {
			ContentValues values = new ContentValues();
			values.put("questionnaire_id", results.getQuestionnaireId());
			values.put("questionnaire_version", Integer.valueOf(results.getQuestionnaireVersion()));
			values.put("canceled", Integer.valueOf(results.getCanceledquestionings()));
			// With CONFLICT_REPLACE, an insert that clashes with the table's unique key replaces
			// the existing row instead of failing. Storing the info again therefore overwrites
			// version and canceled count.
			getDb().insertWithOnConflict(RESULTS_INFO, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			handleSQLiteException("Error storing the results of " + results.getQuestionnaireId(), e);
		}
	}

	@Override
	public void storeResponse(IBResult result, IBResponse response, String questionnaireId) {
		try {
			ContentValues values = new ContentValues();
			values.put("result_id", Integer.valueOf(result.getPersistId()));
			values.put("questionnaire_id", questionnaireId);
			values.put("iteration_id", Long.valueOf(response.getDynamicChapterIterationId()));
			values.put("question_id", Integer.valueOf(response.getQuestionId()));
			// A negative persist id marks a new response. Any row already stored for the same
			// result, iteration and question is deleted first, so each question of an iteration
			// keeps one row. Only a BResponse gets the new row id set as its persist id.
			if (response.getPersistId() < 0) {
				getDb().delete(RESPONSES, "result_id=? AND iteration_id=? AND question_id=?", new String[] {
						String.valueOf(result.getPersistId()), String.valueOf(response.getDynamicChapterIterationId()),
						String.valueOf(response.getQuestionId()) });
				values.put("data", toBytes(response));
				int id = (int) getDb().insertOrThrow(RESPONSES, null, values);
				if (response instanceof BResponse) {
					((BResponse) response).setPersistId(id);
				}
			}
			values.put("data", toBytes(response));
			getDb().update(RESPONSES, values, "_id=?", new String[] { String.valueOf(response.getPersistId()) });
		} catch (SQLException e) {
			handleSQLiteException("Error storing response of question " + response.getQuestionId(), e);
		} catch (IOException e) {
			logAndThrow("Error serializing response of question " + response.getQuestionId(), e);
		}
	}

	@Override
	public void deleteResponse(String questionnaireId, IBResult result, long iterationId, int questionId) {
		try {
			getDb().delete(RESPONSES, "result_id=? AND iteration_id=? AND question_id=?", new String[] {
					String.valueOf(result.getPersistId()), String.valueOf(iterationId), String.valueOf(questionId) });
		} catch (SQLException e) {
			handleSQLiteException("Error deleting response of question " + questionId, e);
		}
	}

	@Override
	public void deleteResult(String questionnaireId, int resultId, boolean deleteMedia) {
		try {
			String[] args = new String[] { String.valueOf(resultId) };
			// Responses go before their result, so none is left pointing at a deleted result row.
			getDb().delete(RESPONSES, "result_id=?", args);
			getDb().delete(RESULTS, "_id=?", args);
		} catch (SQLException e) {
			handleSQLiteException("Error deleting result " + resultId, e);
		}
		// Media is handled after the rows, with the result id passed as a one-element long array.
		// Any Throwable from it is logged, not thrown.
		if (deleteMedia) {
			try {
				AbstractEnvAdaptorFactory.getMediaAdapter().deleteMediaDataOfCorespondingResult(questionnaireId,
						new long[] { resultId }, true);
			} catch (Throwable t) {
				log.error("Error deleting the media of result " + resultId, t);
			}
		}
	}

	@Override
	public void updateQuestioningTree(int resultId, SortedHashtable questioningTree) {
		// Loads, changes and stores the whole blob, and does nothing when no row has the id. The
		// questionnaire id is read from the row so storeResult writes the same value back into
		// that column.
		IBResult result = getResult(resultId);
		if (result != null) {
			result.setQuestioningTree(questioningTree);
			storeResult(result, questionnaireIdOf(resultId));
		}
	}

	@Override
	public void syncResult(IBResult result, IBQuestionnaire questionnaire) {
		try {
			ContentValues values = new ContentValues();
			// Only the synced flag column changes; the serialized result stays as it is, and the
			// questionnaire argument is not used.
			values.put("synced", Integer.valueOf(1));
			getDb().update(RESULTS, values, "_id=?", new String[] { String.valueOf(result.getPersistId()) });
		} catch (SQLException e) {
			handleSQLiteException("Error marking result " + result.getPersistId() + " as synchronized", e);
		}
	}

	/**
	 * Removes the responses whose result is gone.
	 */
	@Override
	public void cleanUp() {
		try {
			// Deletes every response whose result_id matches no row of the results table.
			getDb().delete(RESPONSES, "result_id NOT IN (SELECT _id FROM " + RESULTS + ")", null);
		} catch (SQLException e) {
			handleSQLiteException("Error cleaning up the responses", e);
		}
	}

	/**
	 * Returns null when no row has the id. Unlike the other queries, an SQLException is not caught
	 * here and reaches the caller, though the cursor is still closed.
	 */
	private String questionnaireIdOf(int resultId) {
		Cursor cursor = getDb().query(RESULTS, new String[] { "questionnaire_id" }, "_id=?",
				new String[] { String.valueOf(resultId) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the deserialized content of the data column of the row with the id, or null when
	 * there is no such row.
	 */
	private Object loadObject(String table, int id) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(table, new String[] { "data" }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor.moveToFirst()) {
				return fromBytes(cursor.getBlob(0));
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading " + table + " row " + id, e);
		} catch (IOException e) {
			logAndThrow("Error reading " + table + " row " + id, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	private static byte[] toBytes(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The cast throws ClassCastException for an object that is not Serializable, before
		// anything is written.
		out.writeObject((Serializable) object);
		// Closing flushes the buffered object stream, so the byte array is complete only after
		// this call.
		out.close();
		return bytes.toByteArray();
	}

	private static Object fromBytes(byte[] data) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A missing class is reported as IOException, so callers handle it like any other read
			// failure.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
