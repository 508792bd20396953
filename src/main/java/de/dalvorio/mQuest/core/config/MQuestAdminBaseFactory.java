package de.dalvorio.mQuest.core.config;

import de.dalvorio.mQuest.core.MQuestClientBaseBL;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy;
import de.dalvorio.mQuest.services.sync.MQuestClientSyncBD;

/**
 * Service locator of the administrative and sync services.
 */
public class MQuestAdminBaseFactory {

	private static final MQuestAdminBaseFactory INSTANCE = new MQuestAdminBaseFactory();

	private MQuestClientBaseBL clientBaseBL;

	protected MQuestAdminBaseFactory() {
	}

	public static MQuestAdminBaseFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a new sync proxy of the class under the key <code>mQuestClientSyncProxy</code> of
	 *         <code>MQuestBaseConfig</code>
	 */
	public IMQuestClientSyncProxy getMQuestClientSyncProxy() {
		try {
			return (IMQuestClientSyncProxy) Class.forName(MQuestBaseConfiguration.mQuestClientSyncProxy)
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Could not create sync proxy. Review the mQuest Client configuration.", e);
		}
	}

	/**
	 * @return a new sync business delegate
	 */
	public IMQuestClientSyncBD getMQuestClientSyncBD() {
		return new MQuestClientSyncBD();
	}

	public synchronized MQuestClientBaseBL getMQuestClientBaseBL() {
		if (clientBaseBL == null) {
			clientBaseBL = new MQuestClientBaseBL();
		}
		return clientBaseBL;
	}
}
