/*
 * Looks up hint or help adaptions for a survey element from a JSON attachment of the
 * questionnaire. The lookup is keyed by the test criterion id found in the element's property
 * hierarchy. Only adaptions whose condition holds for the current result are kept, each turned
 * into localized text followed by image tags. The same empty list instance is returned whenever
 * there is no survey, no attachment, no entries for the criterion or no criterion id.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AdaptionsContainer;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdaptionsBL {
	private final DependencyInjection di;
	private final List<AuditContext.Criterion.Adaption> empty_list = new ArrayList<>();

	public AdaptionsBL(DependencyInjection diArg) {
		di = diArg;
	}

	public List<AuditContext.Criterion.Adaption> getHintAdaptions(final ISurveyElement element) {
		Survey survey = di.model().survey();
		if(survey == null) {
			return empty_list;
		}
		// The attachment's filename comes from the questionnaire; the result of parsing it may be
		// null.
		AdaptionsContainer c = getAdaptionsContainer(survey, SurveyModel.Audit.getHintAdaptionsAttachmentFilename(survey.getQuestionnaire()));
		if(c == null) {
			return empty_list;
		}
		return getAdaptions(element, survey, c.hint);
	}

  public List<AuditContext.Criterion.Adaption> getHelpAdaptions(final ISurveyElement element) {
    Survey survey = di.model().survey();
    if(survey == null) {
      return empty_list;
    }
    AdaptionsContainer c = getAdaptionsContainer(survey, SurveyModel.Audit.getHelpAdaptionsAttachmentFilename(survey.getQuestionnaire()));
    if(c == null) {
      return empty_list;
    }
    return getAdaptions(element, survey, c.help);
  }

	/**
	 * The attachment is identified by filename together with the survey's task id, questionnaire
	 * id and questionnaire version.
	 */
	private AdaptionsContainer getAdaptionsContainer(Survey survey, String filename) {
		return di.envAdaptor().jsonFromAttachment(filename, AdaptionsContainer.class, survey.getTask().getId(), survey.getQuestionnaire().getQuestionnaireId(), survey.getQuestionnaire().getVersion());
	}

	private List<AuditContext.Criterion.Adaption> getAdaptions(final ISurveyElement element, Survey survey, Map<String, AdaptionsContainer.Adaption[]> adaptions) {
		if(adaptions == null || adaptions.isEmpty()){
			return empty_list;
		}

	  // The criterion id is searched up the element hierarchy with "" as default, reading each
	  // level through ElementPropertiesReader.
	  String testCriterionId = new ElementPropertyBL(di).getValueInElementHierarchy(element, "audit_test_criterion_id", "",
        new ElementPropertyBL.EPLoader<String>() {
          @Override
          public String load(String name, String key, String defaultValue) {
            return ElementPropertiesReader.getStringValue(name, key, defaultValue);
          }
        });

		if(testCriterionId.equals("")) { // criterionId is not set as ElementProperty
      return empty_list;
    }

		AdaptionsContainer.Adaption[] adaptionArray = adaptions.get(testCriterionId);
		if(adaptionArray == null) {
			return empty_list;
		}

		// Conditions are evaluated with the engine configured for this element.
		boolean useQep = ElementPropertiesReader.useQep(element);

		List<AuditContext.Criterion.Adaption> list = new ArrayList<>();
		for(AdaptionsContainer.Adaption a: adaptionArray) {
			if(!di.bl().expressionBL().isConditionFulfilled(a.condition, survey.getQuestionnaire(), survey.getResult(), useQep)) {
				continue;
			}
			list.add(mapAdaption(a, survey.getResult().getLanguage()));
		}
		return list;
	}

	/**
	 * Appends one image tag per photo id after the localized text, separated by "</br></br>". For
	 * example, photos ["a","b"] produce `<img src="mq/a"/></br></br><img src="mq/b"/>`, and with
	 * no photos only the text remains.
	 */
	private AuditContext.Criterion.Adaption mapAdaption(AdaptionsContainer.Adaption a, String language) {
		AuditContext.Criterion.Adaption cd = new AuditContext.Criterion.Adaption();
		cd.condition = a.condition;
		StringBuilder photoHtmlCode = new StringBuilder();
		int i = 0;
		if(a.photos != null) {
			for (String id : a.photos) {
				photoHtmlCode.append(i > 0 ? "</br></br>" : "").append("<img src=\"mq/").append(id).append("\"/>");
				i++;
			}
		}
		cd.text = I18nContainer.get(a.text, language) + photoHtmlCode.toString();
		return cd;
	}
}
