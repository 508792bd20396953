package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Switches the stored setting whether the focus moves on to the next stop count by itself (menu item 25 of the
 * survey screen), then refreshes the menu.
 */
public class ChangeStopCountFocusBehaviourCommand extends AbstractMQuestCommand {

	public ChangeStopCountFocusBehaviourCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();
		String key = MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT;
		Boolean shiftFocusOnNew = propertiesDAO.getBoolean(key, true, true);
		propertiesDAO.setBoolean(key, shiftFocusOnNew == null || !shiftFocusOnNew, true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.invalidateOptionsMenu();
			}
		});
		LocalBroadcastUtils.stopWaitScreen(activity);
	}
}
