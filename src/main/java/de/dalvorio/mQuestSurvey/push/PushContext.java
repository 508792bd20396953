package de.dalvorio.mQuestSurvey.push;

import android.content.Context;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.sync.Host;
import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * The context a push token was last registered for: server host, mandator, user and the token
 * itself, kept in the mQuest Settings Properties.
 */
public class PushContext {

	/**
	 * @return true if the server host differs from the one the token was registered for
	 */
	static boolean hostDidChange(Context ctx) {
		IMQuestPropertiesDAO dao = dao(ctx);
		return !Host.INSTANCE.get(ctx).equals(dao.getUTF(MQuestConfigurationKeys.PUSH_HOST, false, false));
	}

	/**
	 * @return true if host, mandator, user or token differ from the registered ones
	 */
	static boolean ctxDidChange(Context ctx, String token) {
		IMQuestPropertiesDAO dao = dao(ctx);
		return hostDidChange(ctx)
				|| !mandator(dao).equals(dao.getUTF(MQuestConfigurationKeys.PUSH_MANDATOR, false, false))
				|| !user(dao).equals(dao.getUTF(MQuestConfigurationKeys.PUSH_USER, false, false))
				|| !token.equals(dao.getUTF(MQuestConfigurationKeys.PUSH_CTX_TOKEN, true, false));
	}

	/**
	 * Remembers the current host, mandator and user together with the token.
	 */
	static void save(Context ctx, String token) {
		IMQuestPropertiesDAO dao = dao(ctx);
		dao.setUTF(MQuestConfigurationKeys.PUSH_HOST, Host.INSTANCE.get(ctx), false);
		dao.setUTF(MQuestConfigurationKeys.PUSH_MANDATOR, mandator(dao), false);
		dao.setUTF(MQuestConfigurationKeys.PUSH_USER, user(dao), false);
		dao.setUTF(MQuestConfigurationKeys.PUSH_CTX_TOKEN, token, true);
	}

	private static IMQuestPropertiesDAO dao(Context ctx) {
		return MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
	}

	private static String mandator(IMQuestPropertiesDAO dao) {
		return String.valueOf(dao.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true));
	}

	private static String user(IMQuestPropertiesDAO dao) {
		return String.valueOf(dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true));
	}
}
