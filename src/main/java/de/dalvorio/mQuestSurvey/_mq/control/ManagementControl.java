package de.dalvorio.mQuestSurvey._mq.control;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.sync.Host;
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs;

/**
 * Access to the stored settings of the management screens: typed values with defaults, the
 * connection profile, host and tenant, and the state of the sign-in and of the results.
 */
public class ManagementControl {

	private static final ManagementControl INSTANCE = new ManagementControl();

	public static ManagementControl instance() {
		return INSTANCE;
	}

	private IMQuestPropertiesDAO dao() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}

	public int get(Context context, String key, int defaultValue) {
		Integer value = dao().getInt(key, true, true);
		return value == null ? defaultValue : value;
	}

	public boolean get(Context context, String key, boolean defaultValue) {
		Boolean value = dao().getBoolean(key, true, true);
		return value == null ? defaultValue : value;
	}

	public void set(Context context, String key, int value) {
		dao().setInt(key, value, true);
	}

	public void remove(Context context, String key) {
		dao().removeProperty(key, true);
	}

	/**
	 * True if a questionnaire holds results that are not uploaded yet.
	 */
	public boolean thereAreResults() {
		String[] qnnaires = AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResultsList();
		if (qnnaires != null) {
			for (String qnnaire : qnnaires) {
				int[] ids = new ResultsInformationBL(null, qnnaire).getUploadableResultIdList();
				if (ids != null && ids.length > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public String getHostConfig(Context context) {
		return Host.INSTANCE.get(context);
	}

	public String getTenantConfig(Context context) {
		return dao().getMandator();
	}

	public String getProfileConfig(Context context) {
		return dao().getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true);
	}

	public boolean authViaOidc(Context context) {
		return "oidc".equals(getProfileConfig(context));
	}

	/**
	 * True if the profile signs in via OpenID Connect and no session is open.
	 */
	public boolean canLogin(Context context) {
		return authViaOidc(context) && !Authenticathor.getToken(context).hasValidRefreshToken();
	}

	/**
	 * True, after asking the user to sign in, if a start needs a sign-in first.
	 */
	public boolean cancelStartDueToMissingLogin(Context context) {
		if (!canLogin(context)) {
			return false;
		}
		Dialogs.simpleInfoDialog(context, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"),
				I18NTexts.getI18NText("START_SCREEN_NO_PROJECTS_PLEASE_LOGIN"), I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		return true;
	}

	/**
	 * The languages of the loaded questionnaires, each once; null if none is loaded.
	 */
	public String[] getAllQnnaireLanguages() {
		IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		String[] names = qnnaireDAO.getQuestionnaireList();
		if (names == null || names.length == 0) {
			return null;
		}
		Set<String> languages = new LinkedHashSet<>();
		for (String name : names) {
			IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(name, dao().getQnnaireLanguage());
			if (qnnaire != null && qnnaire.getLanguages() != null) {
				for (String language : qnnaire.getLanguages()) {
					languages.add(language);
				}
			}
		}
		return languages.toArray(new String[0]);
	}
}
