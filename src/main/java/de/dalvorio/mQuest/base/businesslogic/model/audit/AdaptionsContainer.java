package de.dalvorio.mQuest.base.businesslogic.model.audit;

import java.util.Map;

/**
 * Content of the hint and help adaption attachments (JSON): per test criterion id the
 * adaptions, each shown when its condition holds.
 */
public class AdaptionsContainer
{
	public Map<String, Adaption[]> hint;

	public Map<String, Adaption[]> help;

	/**
	 * One adaption: condition, localized text and photo ids.
	 */
	public static class Adaption
	{
		public String condition;

		public String[] photos;

		public Map<String, String> text;
	}
}
