package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The stops of the current ride as an autocompletion list, for the stop questions of a traffic
 * questionnaire: choice type 15 asks for the stop a passenger entered at, choice type 16 for the
 * stop the passenger leaves at, which offers only the stops after the entry stop stored for the
 * result. The key of an entry is the stop name.
 */
public class StopsAclSource extends DefaultMutableACLSource {

	private static final int CHOICE_TYPE_EXIT_STOP = 16;

	private final String qnnaireId;
	private final long resultId;
	private final int choiceType;

	public StopsAclSource(String taskId, String qnnaireId, long resultId, int choiceType) {
		super(taskId, qnnaireId, null);
		this.qnnaireId = qnnaireId;
		this.resultId = resultId;
		this.choiceType = choiceType;
	}

	/**
	 * @return the stops whose name contains the filter (ignoring case), at most limit of them if
	 *         limit is positive
	 */
	@Override
	public IAclEntry[] getItems(String filter, int limit) {
		String lowerFilter = filter == null ? "" : filter.trim().toLowerCase();
		List<IAclEntry> entries = new ArrayList<IAclEntry>();
		Hashtable stopNames = CountModuleBLImpl.getInstance().getStopNames();
		for (int index = getFirstStopIndex(); index <= stopNames.size(); index++) {
			String name = (String) stopNames.get(Integer.valueOf(index));
			if (name == null || !name.toLowerCase().contains(lowerFilter))
				continue;
			entries.add(new AclEntry(name, name));
			if (limit > 0 && entries.size() >= limit)
				break;
		}
		return entries.toArray(new IAclEntry[0]);
	}

	@Override
	public IAclEntry getAccurateACLEntry(String aclKey) {
		int index = getStopIndex(aclKey);
		if (index < 0)
			return null;
		String name = (String) CountModuleBLImpl.getInstance().getStopNames().get(Integer.valueOf(index));
		return new AclEntry(name, name);
	}

	/**
	 * @return the index of the offered stop with the given name (ignoring case and surrounding
	 *         blanks), -1 if there is none
	 */
	public int getStopIndex(String stopName) {
		if (stopName == null)
			return -1;
		Hashtable stopNames = CountModuleBLImpl.getInstance().getStopNames();
		for (int index = getFirstStopIndex(); index <= stopNames.size(); index++) {
			String name = (String) stopNames.get(Integer.valueOf(index));
			if (name != null && name.trim().equalsIgnoreCase(stopName.trim()))
				return index;
		}
		return -1;
	}

	/**
	 * @return 1, or for the exit stop the index after the entry stop of the result
	 */
	private int getFirstStopIndex() {
		if (choiceType != CHOICE_TYPE_EXIT_STOP)
			return 1;
		Integer entered = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getInt(
				MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX
						+ TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForResult(qnnaireId, resultId), true, false);
		return entered == null ? 1 : entered.intValue() + 1;
	}
}
