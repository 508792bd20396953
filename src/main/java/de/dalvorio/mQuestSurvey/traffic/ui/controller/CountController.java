package de.dalvorio.mQuestSurvey.traffic.ui.controller;

import android.app.Activity;
import android.content.Context;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningTrainingCommand;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningTrainingCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Counting of the current ride for the count screens: the list of stops, the selected stop, and
 * the counts per stop and category, kept by {@link CountModuleBLImpl}.
 * <p>
 * A list index runs from 1 and is the stop index of the ride. Only {@link #getSelectedListIdx()}
 * is zero-based, as it is the position in the screens' lists. The count indicator of a column is 1
 * for out, 2 for in and 3 for manning.
 */
public class CountController {

	private static CountController instance;

	private CountController() {
	}

	/**
	 * Loads the active ride of the running questionnaire when no ride is loaded yet, e.g. after the
	 * app was restarted during a ride.
	 */
	public static synchronized CountController getInstance(Context context) {
		if (instance == null) {
			instance = new CountController();
		}
		instance.loadActiveRide(context);
		return instance;
	}

	private CountModuleBLImpl bl() {
		return CountModuleBLImpl.getInstance();
	}

	private void loadActiveRide(Context context) {
		if (bl().getCurrentStop() > 0) {
			return;
		}
		QuestioningController questioning = QuestioningController.getInstance();
		String qnnaire = questioning.getQnnaireName();
		if (qnnaire == null) {
			return;
		}
		IRide ride = RideBL.getInstance().getActiveRide(qnnaire);
		if (ride == null) {
			return;
		}
		String taskId = questioning.getTaskId();
		IBTask task = taskId == null ? null : MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		bl().initAndLoadCountsFromActiveRide(task, ride);
	}

	/**
	 * Starts the ride with the selected count categories, then the questioning of its task.
	 *
	 * @param flagValue 0 for a new ride, else the choice (from 1) made for a ride id used before,
	 *            handed to {@link RideBL#updateRideStatusAndStart}
	 * @param resultId the paused result to continue, -1 for a new one
	 * @param categories one flag per category index
	 */
	public void startNewRide(Activity activity, String taskId, long rideId, int resultId, int flagValue, boolean trainingMode,
			boolean[] categories) {
		IBTask task = MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		// training rides are stored as incomplete (status 4), and deleted with the training results
		if (flagValue > 0) {
			RideBL.getInstance().updateRideStatusAndStart(flagValue, task, rideId, trainingMode, categories);
		} else {
			RideBL.getInstance().startRide(task, rideId, trainingMode, categories);
		}
		rememberCategorySelection(categories);

		String qnnaire = task.getQuestionnaire();
		AbstractMQuestCommand start;
		if (trainingMode) {
			start = resultId <= -1 ? new StartQningTrainingCommand(activity, taskId, qnnaire)
					: new StartPausedQningTrainingCommand(activity, resultId, qnnaire);
		} else {
			start = resultId <= -1 ? new StartQningCommando(activity, taskId, qnnaire)
					: new StartPausedQningCommando(activity, resultId, qnnaire);
		}
		start.run();
	}

	public IQuestionnaire getQuestionnaire() {
		return QuestioningController.getInstance().getQuestionnaire();
	}

	/**
	 * @return one flag per category index: the categories counted on the current ride
	 */
	public boolean[] getCategorySelection() {
		return bl().getCategorySelection();
	}

	public void setCategorySelection(boolean[] categories) {
		bl().setCategorySelection(categories);
		rememberCategorySelection(categories);
	}

	/**
	 * @return the selection stored by the last ride if the questionnaire remembers it, else null
	 */
	public boolean[] getRememberedCategorySelection(Context context) {
		if (!CountConfig.instance().getRememberSelection()) {
			return null;
		}
		String indicators = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO()
				.getUTF(MQuestConfigurationKeys.TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS, false, false);
		if (indicators == null || indicators.length() == 0) {
			return null;
		}
		boolean[] selection = new boolean[5];
		for (int i = 0; i < selection.length && i < indicators.length(); i++) {
			selection[i] = indicators.charAt(i) == '1';
		}
		return selection;
	}

	private void rememberCategorySelection(boolean[] categories) {
		if (!CountConfig.instance().getRememberSelection() || categories == null) {
			return;
		}
		StringBuilder indicators = new StringBuilder();
		for (boolean selected : categories) {
			indicators.append(selected ? '1' : '0');
		}
		AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
				.setUTF(MQuestConfigurationKeys.TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS, indicators.toString(), false);
	}

	/**
	 * @return the stops of the ride, at least up to the selected one, plus an empty last stop if
	 *         the questionnaire asks for it; 0 without a ride
	 */
	public int getNumberOfListItems() {
		int current = bl().getCurrentStop();
		if (current <= 0) {
			return 0;
		}
		int counts = bl().getNumberOfCounts();
		return CountConfig.instance().getAddEmptyLastStop() ? Math.max(counts + 1, current) : Math.max(counts, current);
	}

	/**
	 * @return the zero-based list position of the selected stop
	 */
	public int getSelectedListIdx() {
		return Math.max(bl().getCurrentStop(), 1) - 1;
	}

	/**
	 * @return the index of the last stop of the ride's route, or -1 if it is not known
	 */
	public int getEndStopIndex() {
		return bl().getEndStopIndex();
	}

	public ICount getCount(int listIdx) {
		return bl().getCount(listIdx);
	}

	/**
	 * Makes the stop the current one.
	 *
	 * @param arrival true to note the arrival time at the stop, if it has none yet
	 */
	public void selectStop(int listIdx, boolean arrival) {
		bl().setCurrentStop(listIdx);
		if (arrival) {
			ICount count = getCount(listIdx);
			if (count.getBegin() == 0) {
				count.setBegin(System.currentTimeMillis());
				bl().storeCount(count);
			}
		}
	}

	/**
	 * Notes the departure from the current stop and, unless the user turned it off, selects the
	 * next stop of the list.
	 */
	public void selectNextListItem(Activity activity) {
		int current = bl().getCurrentStop();
		if (current <= 0) {
			return;
		}
		bl().setEndTimestamp(current);
		IMQuestPropertiesDAO properties = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
		Boolean focusNext = properties.getBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT, true, true);
		if (!Boolean.FALSE.equals(focusNext) && current < getNumberOfListItems()) {
			selectStop(current + 1, true);
		}
	}

	/**
	 * Adds delta to one column of a category at the stop; a count never goes below 0. If the
	 * questionnaire stocks up skipped stops, the first count of the column fills the earlier stops
	 * that have no value with 0.
	 *
	 * @return the stop index with the old and the new value
	 */
	public CountValues.Update increment(int listIdx, int categoryUserIndex, int countIndicator, int delta) {
		CountValues values = new CountValues(categoryUserIndex);
		ICount count = getCount(listIdx);
		Integer oldValue = getValue(values, count, countIndicator);
		int newValue = Math.max(0, (oldValue == null ? 0 : oldValue.intValue()) + delta);
		setValue(values, count, countIndicator, Integer.valueOf(newValue));
		bl().storeCount(count);
		if (newValue == 1 && delta > 0 && CountConfig.instance().getStockUpSkippedStops()) {
			for (int i = 1; i < listIdx; i++) {
				ICount skipped = getCount(i);
				if (getValue(values, skipped, countIndicator) == null) {
					setValue(values, skipped, countIndicator, Integer.valueOf(0));
					bl().storeCount(skipped);
				}
			}
		}
		return new CountValues.Update(listIdx, oldValue, Integer.valueOf(newValue));
	}

	private static Integer getValue(CountValues values, ICount count, int countIndicator) {
		switch (countIndicator) {
		case 1:
			return values.getOut(count);
		case 2:
			return values.getIn(count);
		default:
			return values.getManning(count);
		}
	}

	private static void setValue(CountValues values, ICount count, int countIndicator, Integer value) {
		switch (countIndicator) {
		case 1:
			values.setOut(count, value);
			break;
		case 2:
			values.setIn(count, value);
			break;
		default:
			values.setManning(count, value);
		}
	}

	/**
	 * Stores the out, in and manning counts of one category at the stop.
	 */
	public void storeValues(int listIdx, int categoryUserIndex, int out, int in, int manning) {
		CountValues values = new CountValues(categoryUserIndex);
		ICount count = getCount(listIdx);
		values.setOut(count, Integer.valueOf(out));
		values.setIn(count, Integer.valueOf(in));
		values.setManning(count, Integer.valueOf(manning));
		bl().storeCount(count);
	}

	/**
	 * Clears the counts of all categories at the stop.
	 */
	public void resetCountValues(int listIdx) {
		ICount count = getCount(listIdx);
		for (int category = 1; category <= 5; category++) {
			CountValues values = new CountValues(category);
			values.setOut(count, null);
			values.setIn(count, null);
			values.setManning(count, null);
		}
		bl().storeCount(count);
	}

	public void storeCommentOfCount(int listIdx, String comment) {
		ICount count = getCount(listIdx);
		count.setComment(comment);
		bl().storeCount(count);
	}

	/**
	 * @param categoryIdx index (0 to 4) of the category
	 * @return the sums of out, in and manning of the category over the ride
	 */
	public int[] getCountCategorySums(int categoryIdx) {
		return bl().getCountCategorySums(categoryIdx);
	}
}
