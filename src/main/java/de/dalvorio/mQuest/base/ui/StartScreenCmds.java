package de.dalvorio.mQuest.base.ui;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.HashSet;
import java.util.Set;

/**
 * The commands of the start screen and its settings.
 */
public final class StartScreenCmds {

	private StartScreenCmds() {
	}

	/**
	 * Which commands may be shown: all but those the setting "hide_cmds" lists (command names
	 * separated by ";", as in the list of regular commands).
	 */
	public static final class Visibility {

		private final Set<String> hiddenCommands;

		private Visibility(Set<String> hiddenCommands) {
			this.hiddenCommands = hiddenCommands;
		}

		/**
		 * @return the visibility of the current setting
		 */
		public static Visibility setup() {
			Set<String> hidden = new HashSet<String>();
			IMQuestPropertiesDAO dao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
			String setting = dao == null ? null : dao.getUTF(MQuestConfigurationKeys.HIDE_CMDS, true, false);
			if (setting != null) {
				for (String command : setting.split(";")) {
					if (!command.trim().isEmpty())
						hidden.add(command.trim());
				}
			}
			return new Visibility(hidden);
		}

		/**
		 * @return false if the command is hidden
		 */
		public boolean forCommand(String command) {
			return !hiddenCommands.contains(command);
		}
	}
}
