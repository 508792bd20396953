/*
 * Keeps questioning states in a map keyed by survey key and mirrors them to a table, so a state
 * can be found again after the map is lost. getQningState looks in the map first and otherwise
 * rebuilds the state from its row through restore. restore reloads the result and the
 * questionnaire through the factory's other DAOs and locates the current element. storeQningState
 * and removeQningState change the map and the table together, and every public method synchronizes
 * on the instance, so map access is serialized.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.QuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * States of running and paused surveys. The states in use are kept in memory; each stored state is
 * also written to the database (questionnaire, result, status, task, interviewer, language,
 * training flag and current element), so that a survey paused before the app ended is restored
 * with its questionnaire, its result and the element it stood on.
 */
public class QuestioningStateSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IQuestioningStateDAO {

	private static final String TABLE = SQLiteDbAccess.DB_QUESTIONING_STATES_TABLE;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestioningStateSQLiteDaoImpl.class.getName());

	/**
	 * States in use, keyed by survey key; createNewQningState, storeQningState and each successful
	 * restore in getQningState fill it.
	 */
	private final Map<Long, IQuestioningState> states = new HashMap<Long, IQuestioningState>();

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	public synchronized IQuestioningState createNewQningState(long surveyKey, String questionnaireId) {
		// The state lives only in memory; no row exists until storeQningState is called.
		QuestioningState state = new QuestioningState(surveyKey, questionnaireId);
		states.put(Long.valueOf(surveyKey), state);
		return state;
	}

	@Override
	public synchronized IQuestioningState getQningState(long surveyKey) {
		IQuestioningState state = states.get(Long.valueOf(surveyKey));
		if (state == null) {
			// A restored state is cached, so later calls get the same object.
			state = restore(surveyKey);
			if (state != null) {
				states.put(Long.valueOf(surveyKey), state);
			}
		}
		return state;
	}

	@Override
	public synchronized boolean isQningStateExisting(long surveyKey) {
		// A state found only in the table is rebuilt in full but not cached, so a later
		// getQningState restores it again.
		return states.containsKey(Long.valueOf(surveyKey)) || restore(surveyKey) != null;
	}

	@Override
	public synchronized void storeQningState(IQuestioningState state) {
		// The map is updated before the write, so the in-memory state stands even if the database
		// write fails.
		states.put(Long.valueOf(state.getId()), state);
		try {
			ContentValues values = new ContentValues();
			values.put("survey_key", Long.valueOf(state.getId()));
			values.put("questionnaire_id", state.getQuestionnaireId());
			// Uses the persist id of the loaded result if there is one, and otherwise the result
			// id the state already holds.
			values.put("result_id", Integer.valueOf(state.getBResult() != null ? state.getBResult().getPersistId() : state.getResultPersistId()));
			values.put("status", Integer.valueOf(state.getStatus()));
			values.put("task_id", state.getTaskId());
			values.put("interviewer", state.getInterviewer());
			values.put("language", state.getLanguage());
			values.put("training", Integer.valueOf(state.isTrainingMode() ? 1 : 0));
			values.put("first_question_asked", Integer.valueOf(state.isFirstQuestionAlreadyAsked() ? 1 : 0));
			ISurveyElement element = state.getCurrentSurveyElement();
			// -1 marks that there is no current element; restore skips the element lookup for
			// negative ids.
			values.put("current_element_id", Integer.valueOf(element != null ? element.getSurveyElementId() : -1));
			getDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			handleSQLiteException("Error storing questioning state " + state.getId(), e);
		}
	}

	@Override
	public synchronized void removeQningState(long surveyKey) {
		states.remove(Long.valueOf(surveyKey));
		try {
			getDb().delete(TABLE, "survey_key=?", new String[] { String.valueOf(surveyKey) });
		} catch (SQLException e) {
			handleSQLiteException("Error removing questioning state " + surveyKey, e);
		}
	}

	private IQuestioningState restore(long surveyKey) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(TABLE, null, "survey_key=?", new String[] { String.valueOf(surveyKey) }, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			QuestioningState state = new QuestioningState(surveyKey, cursor.getString(cursor.getColumnIndexOrThrow("questionnaire_id")));
			state.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
			state.setTaskId(cursor.getString(cursor.getColumnIndexOrThrow("task_id")));
			state.setInterviewer(cursor.getString(cursor.getColumnIndexOrThrow("interviewer")));
			// Set before the questionnaire is loaded below, because that load takes the language
			// from the state.
			state.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
			state.setTrainingMode(cursor.getInt(cursor.getColumnIndexOrThrow("training")) != 0);
			state.setFirstQuestionAlreadyAsked(cursor.getInt(cursor.getColumnIndexOrThrow("first_question_asked")) != 0);
			int resultId = cursor.getInt(cursor.getColumnIndexOrThrow("result_id"));
			int elementId = cursor.getInt(cursor.getColumnIndexOrThrow("current_element_id"));

			AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
			// Result and questionnaire are fetched by their stored keys through the factory's
			// DAOs; a null questionnaire leaves the current element unset.
			state.setBResult(factory.getResultsDAO().getResult(resultId));
			IBQuestionnaire questionnaire = factory.getQnnaireDAO().getQuestionnaire(state.getQuestionnaireId(), state.getLanguage());
			state.setBQuestionnaire(questionnaire);
			if (questionnaire != null && elementId >= 0) {
				// The stored id is tried first as a question and, if no question has it, as a
				// chapter id of the questionnaire.
				ISurveyElement element = factory.getQnnaireDAO().getQuestion(elementId, questionnaire);
				state.setCurrentSurveyElement(element != null ? element : questionnaire.getChapter(elementId));
			}
			return state;
		} catch (SQLException e) {
			handleSQLiteException("Error restoring questioning state " + surveyKey, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}
}
