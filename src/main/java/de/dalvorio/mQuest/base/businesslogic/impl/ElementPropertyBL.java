/*
 * Looks up an element property along the id path from the questionnaire root to a survey element,
 * letting later entries of the path take precedence. getValueInElementHierarchy does the walk and
 * hands each level's property text to an EPLoader. getBoolInHierarchy reads a boolean this way,
 * and evalQepInHierarchy evaluates the text as a QEP condition.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class ElementPropertyBL {

    private final DependencyInjection di;

    public ElementPropertyBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Walks the id path from its last entry to its first and stops at the first level whose loaded
     * value is non-null and differs from the default. A value equal to the default therefore
     * counts as unset: with default false, a question holding false under a chapter holding true
     * gives true. Returns the default when the element or survey is missing, the path is empty or
     * no level yields a value.
     */
    public <T> T getValueInElementHierarchy(ISurveyElement element, String elementPropertyKey, T defaultValue,
                                            EPLoader<T> loader) {

        if (element == null)
            return defaultValue;

        Survey survey = di.model().survey();
        if (survey == null)
            return defaultValue;
        IBQuestionnaire questionnaire = survey.getQuestionnaire();

        int[] pathToRoot = di.bl().treeBL().getIdPathInRoot(element.getSurveyElementId(), survey.getResult().getQuestioningTree(),
                questionnaire.getChapters());

        if (pathToRoot.length == 0)
            return defaultValue;

        T valueFound = null;
        for (int i = pathToRoot.length - 1; i >= 0; i--) {
            int surveyElementId = pathToRoot[i];

            // Id 0 reads the questionnaire's own properties. When that gives nothing, the same id
            // is still looked up as a chapter or question below.
            if (surveyElementId == 0) {
                // special case: questionnaire root properties:
                valueFound = loader.load(questionnaire.getElementproperties(), elementPropertyKey, defaultValue);
                if (valueFound != null && !valueFound.equals(defaultValue))
                    break;
            }

            Chapter chapter = questionnaire.getChapter(surveyElementId);
            if (chapter != null) {
                valueFound = loader.load(chapter.getElementProperties(), elementPropertyKey, defaultValue);
                if (valueFound != null && !valueFound.equals(defaultValue))
                    break;
            } else {
                IBQuestion question = di.dao().questionnaireDao().getQuestion(surveyElementId, questionnaire);
                if (question != null) {
                    valueFound = loader.load(question.getElementProperties(), elementPropertyKey, defaultValue);
                    if (valueFound != null && !valueFound.equals(defaultValue))
                        break;
                }
            }
        }
        return valueFound == null ? defaultValue : valueFound;
    }

    public boolean getBoolInHierarchy(ISurveyElement element, final String elementPropertyKey, boolean defaultValue) {
        // The result is never null, because the walk falls back to the boxed default before it is
        // unboxed.
        return new ElementPropertyBL(di).getValueInElementHierarchy(element, elementPropertyKey, Boolean.valueOf(defaultValue),
                new EPLoader<Boolean>() {

                    public Boolean load(String elementPropertyString, String elementPropertyKey2, Boolean defaultValue) {
                        return ElementPropertiesReader.getBoolValue(elementPropertyString, elementPropertyKey2, defaultValue);
                    }
                }).booleanValue();
    }

    public Boolean evalQepInHierarchy(ISurveyElement element, final String elementPropertyKey, Boolean defaultValue) {
        return getValueInElementHierarchy(element, elementPropertyKey, defaultValue, new EPLoader<Boolean>() {
            // A level without the property passes a null expression and the default to
            // solveQepCondition. With a null default, the result can be null.
            public Boolean load(String elementPropertyString, String elementPropertyKey, Boolean defaultValue) {
                String qep = ElementPropertiesReader.getStringValue(elementPropertyString, elementPropertyKey, null);
                return di.bl().expressionBL().solveQepCondition(qep, defaultValue);
            }

        });
    }

    public interface EPLoader<T> {
        public T load(String elementPropertyString, String elementPropertyKey, T defaultValue);
    }

}
