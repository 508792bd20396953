package de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;

import java.util.HashMap;

/**
 * Looks up the localized value map for an identifier in the current survey's questionnaire.
 */
public class LocalizationFunction {
    protected final DependencyInjection di;
    
    public LocalizationFunction(DependencyInjection di) {
        this.di = di;
    }

    @SuppressWarnings("unchecked")
    public HashMap get(String sIdentifier) {
        // if no identifier could be found... generate empty list
        if (StringUtil.isNullOrEmptyString(sIdentifier)) return new HashMap();

        Survey oSurvey = di.model().survey();
        // if no task is present... generate empty list
        if (oSurvey == null || oSurvey.getTask() == null) return new HashMap();

        IBQuestionnaire oQuest = oSurvey.getQuestionnaire();
        // if no questionnaire exists... generate empty list
        if (oQuest == null) return new HashMap();

        // extract the localized map for the identifier
        HashMap oMap = (HashMap) oQuest.getLocalizations().get(sIdentifier);
        return oMap == null ? new HashMap() : oMap;
    }
}
