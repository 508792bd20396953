package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Adds one to (or takes one off) a column of a count category at a stop, then reports the old and
 * the new value to the listener, on the command's thread.
 */
public class IncrementCommand extends AbstractMQuestCommand {

	public interface OnIncrementCompletes {
		public void onIncrementCompletes(IncrementCommand command);
	}

	private final int delta;
	private final int categoryUserIndex;
	private final int stopIdx;
	private final int countIndicator;
	private final OnIncrementCompletes listener;
	private CountValues.Update update;

	/**
	 * @param delta +1 or -1
	 * @param categoryUserIndex the category, 1 to 5
	 * @param stopIdx the list index of the stop, from 1
	 * @param countIndicator 1 out, 2 in, 3 manning
	 */
	public IncrementCommand(Activity activity, int delta, int categoryUserIndex, int stopIdx, int countIndicator,
			OnIncrementCompletes listener) {
		super(activity);
		this.delta = delta;
		this.categoryUserIndex = categoryUserIndex;
		this.stopIdx = stopIdx;
		this.countIndicator = countIndicator;
		this.listener = listener;
	}

	@Override
	public void runCmd() {
		update = CountController.getInstance(activity).increment(stopIdx, categoryUserIndex, countIndicator, delta);
		if (listener != null) {
			listener.onIncrementCompletes(this);
		}
	}

	public int getStopIdx() {
		return stopIdx;
	}

	public Integer getOldValue() {
		return update != null ? update.getOldValue() : null;
	}

	public Integer getNewValue() {
		return update != null ? update.getNewValue() : null;
	}
}
