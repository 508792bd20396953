package de.dalvorio.mQuestSurvey.custom;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuestSurvey.traffic.TrafficPreQuestioningAction;
import de.dalvorio.mQuestSurvey.traffic.TrafficQningModule;

/**
 * Creates the customer modules and actions of a questionnaire. The class name comes from the element property of
 * the questionnaire, else, for a counting traffic questionnaire, the ride start and the count screen, else the app
 * configuration; without one, or when the class cannot be created, there is none (null).
 */
public class AndroidModuleFactory {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AndroidModuleFactory.class);

	public static IPreQuestioningAction getPreQuestioningAction(IBQuestionnaire questionnaire) {
		return create(IPreQuestioningAction.class, questionnaire,
				MQuestPropertyKeys.CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_PRE_QNING_ACTION, SurveyModel.canCount(questionnaire)
						? TrafficPreQuestioningAction.class.getName() : MQuestConfiguration.preQningActionClassName);
	}

	public static IPostQuestioningAction getPostQuestioningAction(IBQuestionnaire questionnaire) {
		return create(IPostQuestioningAction.class, questionnaire,
				MQuestPropertyKeys.CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_POST_QNING_ACTION, MQuestConfiguration.postQningActionClassName);
	}

	public static AbstractAndroidQningModule getQuestioningModule(IBQuestionnaire questionnaire) {
		return create(AbstractAndroidQningModule.class, questionnaire,
				MQuestPropertyKeys.CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_QNING_MODULE, SurveyModel.canCount(questionnaire)
						? TrafficQningModule.class.getName() : MQuestConfiguration.customQningModules);
	}

	private static <T> T create(Class<T> type, IBQuestionnaire questionnaire, String key, String configuredClassName) {
		String className = configuredClassName;
		if (questionnaire != null && questionnaire.getElementproperties() != null) {
			className = new ElementPropertiesReader(questionnaire.getElementproperties()).getElementProperty(key, configuredClassName);
		}
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		try {
			return type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			log.error("Cannot create the custom module " + className, e);
			return null;
		}
	}
}
