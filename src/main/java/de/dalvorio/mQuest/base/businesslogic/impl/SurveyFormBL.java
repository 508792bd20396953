package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;

import java.io.Serializable;
import java.util.Vector;

/**
 * Forms shown before the questioning starts, and the questioning language. With the setting
 * PRE_PROMPT_QNING_LANGUAGE, a multilingual questionnaire first asks for the language of the
 * questioning.
 */
public class SurveyFormBL {

	/** Field type of a text. */
	private static final int FIELD_TEXT = 10;
	/** Field type of a single choice. */
	private static final int FIELD_SINGLE_CHOICE = 1;
	/** Command type of the confirm button. */
	private static final int CMD_OK = 2;

	private final DependencyInjection di;

	public SurveyFormBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Sets the questioning language of the state: the given language if the questionnaire offers it,
	 * else the language the questionnaire was loaded in, else its first language.
	 */
	public void checkAndSetQnnaireLanguage(String language, IQuestioningState state, IBQuestionnaire questionnaire) {
		String[] languages = questionnaire.getLanguages();
		String checked = language;
		if (languages != null && languages.length > 0 && !DataStructUtil.arrayContains(languages, language)) {
			String current = questionnaire.getCurrentLanguage();
			checked = DataStructUtil.arrayContains(languages, current) ? current : languages[0];
		}
		state.setLanguage(checked);
	}

	/**
	 * Builds the forms to show before the questioning of the state starts.
	 */
	public void buildPreQningForms(IQuestioningState state) {
		Vector forms = new Vector();
		String[] languages = state.getBQuestionnaire().getLanguages();
		if (MQuestConfiguration.prePromptQningLanguage && languages != null && languages.length > 1) {
			forms.addElement(buildLanguageForm(languages));
		}
		state.setPreQningForms(forms);
	}

	private SurveyForm buildLanguageForm(String[] languages) {
		IMQuestPropertiesDAO dao = di.dao().propertyDao();
		SurveyFormField label = new SurveyFormField(FIELD_TEXT, dao.getI18NText("QUESTIONING_LANG_SWITCH_LABEL"), null);
		SurveyFormField choice = new SurveyFormField(FIELD_SINGLE_CHOICE, null, languages);
		return new SurveyForm(dao.getI18NText("QUESTIONING_LANG_SWITCH_TITLE"), new SurveyFormField[] { label, choice },
				new SurveyFormCmd[] { new SurveyFormCmd(CMD_OK) });
	}

	/**
	 * Applies the answered form and returns the form after it, the first form if none was answered
	 * yet, or null when all forms are done.
	 *
	 * @param surveyId the questioning
	 * @param form the form the user answered, or null
	 */
	public ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm form) throws MQuestBusinessException {
		IQuestioningState state = di.bl().qningStateBL().getQningState(surveyId);
		Vector forms = state.getPreQningForms();
		if (forms == null || forms.isEmpty()) {
			return null;
		}
		if (form == null) {
			return (ISurveyForm) forms.firstElement();
		}
		applyForm(state, form);
		int index = forms.indexOf(form);
		return index >= 0 && index + 1 < forms.size() ? (ISurveyForm) forms.elementAt(index + 1) : null;
	}

	private void applyForm(IQuestioningState state, ISurveyForm form) {
		ISurveyFormField[] fields = form.getFormFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof SurveyFormField && fields[i].getType() == FIELD_SINGLE_CHOICE) {
				int chosen = ((SurveyFormField) fields[i]).choosenIdx;
				String[] choices = fields[i].getChoices();
				if (chosen >= 0 && chosen < choices.length) {
					switchLanguage(state, choices[chosen]);
				}
			}
		}
	}

	private void switchLanguage(IQuestioningState state, String language) {
		if (language.equals(state.getLanguage())) {
			return;
		}
		IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(state.getQuestionnaireId(), language);
		if (questionnaire == null) {
			return;
		}
		state.setBQuestionnaire(questionnaire);
		state.setLanguage(language);
		if (state.getTaskId() != null) {
			state.setTask(di.dao().taskDao().getTaskById(state.getTaskId(), language));
		}
		SurveyLanguage.adaptAppLanguage(di.dao().propertyDao(), language);
		di.bl().qningStateBL().storeQningState(state);
	}

	/**
	 * A form before the questioning.
	 */
	private static class SurveyForm implements ISurveyForm, Serializable {
		private static final long serialVersionUID = 1L;

		private final String title;
		private final ISurveyFormField[] fields;
		private final ISurveyFormCmd[] commands;

		SurveyForm(String title, ISurveyFormField[] fields, ISurveyFormCmd[] commands) {
			this.title = title;
			this.fields = fields;
			this.commands = commands;
		}

		public String getTitel() {
			return title;
		}

		public ISurveyFormField[] getFormFields() {
			return fields;
		}

		public ISurveyFormCmd[] getCommands() {
			return commands;
		}
	}

	/**
	 * A text or single choice field of a form.
	 */
	private static class SurveyFormField implements ISurveyFormField, Serializable {
		private static final long serialVersionUID = 1L;

		private final int type;
		private final String value;
		private final String[] choices;
		private int choosenIdx = -1;

		SurveyFormField(int type, String value, String[] choices) {
			this.type = type;
			this.value = value;
			this.choices = choices;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		public String[] getChoices() {
			return choices;
		}

		public void setChoosenIdx(int[] choosenIdx) {
			this.choosenIdx = -1;
			for (int i = 0; i < choosenIdx.length; i++) {
				if (choosenIdx[i] == 1) {
					this.choosenIdx = i;
				}
			}
		}
	}

	/**
	 * A command of a form.
	 */
	private static class SurveyFormCmd implements ISurveyFormCmd, Serializable {
		private static final long serialVersionUID = 1L;

		private final int commandTypeId;

		SurveyFormCmd(int commandTypeId) {
			this.commandTypeId = commandTypeId;
		}

		public int getCommandTypeId() {
			return commandTypeId;
		}
	}
}
