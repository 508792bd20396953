package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Resolves LANGUAGE to the current language of the questionnaire, or the questionnaire language
 * of the settings if the questionnaire has none.
 */
public class LanguageResolver implements IVariableResolver {

	private final IBQuestionnaire qnnaire;
	private final IMQuestPropertiesDAO propertyDao;

	public LanguageResolver(IBQuestionnaire qnnaire, IMQuestPropertiesDAO propertyDao) {
		this.qnnaire = qnnaire;
		this.propertyDao = propertyDao;
	}

	public Object solveVar(String varname) {
		String language = qnnaire != null ? qnnaire.getCurrentLanguage() : null;
		if (language == null) {
			language = propertyDao.getQnnaireLanguage();
		}
		return language == null ? "" : language;
	}
}
