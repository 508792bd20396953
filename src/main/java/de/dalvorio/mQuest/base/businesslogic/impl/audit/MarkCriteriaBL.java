/*
 * Fills in answers automatically across the questioning subtree below an audit chapter, then
 * reports how many marks were made. markCriteriaInSubChapter is the entry point: it runs
 * markTestCriteria, rebuilds and prepares the chapter for display, and attaches an information
 * message built from the number of marks. markTestCriteria walks the subtree through
 * treeBL.applyCheckToTreeElements with an anonymous ITreeElementCheck. That callback keeps state
 * across calls: the current criterion id, a rating per criterion, and the chapters where "ace"
 * autofill applies. Each of these affects only elements visited after the chapter that set it.
 * Once the walk ends, the result is stored through resultDao.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ITreeElementCheck;
import de.dalvorio.mQuest.base.businesslogic.impl.PrepareElementBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Automatically answer and mark Criteria of Audit Chapters as
 * fulfilled when they belong to
 * "Criteria Chapters" and there is an Autofill Setting for
 * their Questions.
 *
 * @see SurveyModel.Audit
 */
public class MarkCriteriaBL {

    /**
     * Entry to the model, business logic and DAO services that every method here goes through.
     */
    private final DependencyInjection di;

    public MarkCriteriaBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Casts the element to IBChapter, so callers must pass a chapter. With no survey in the model,
     * the chapter comes back unchanged: nothing is marked and no message is added.
     */
    public IBChapter markCriteriaInSubChapter(ISurveyElement surveyElement, IQuestioningState questioningState) {
        IBChapter currentChapter = (IBChapter) surveyElement;
        Survey survey = di.model().survey();
        if (survey == null) {
            return currentChapter;
        }

        // Marking runs before buildChapterQuestion, so the chapter is rebuilt after the autofilled
        // responses were saved.
        final List<String> markedCriteria = markTestCriteria(currentChapter, survey, questioningState);
        IBChapter chapter = di.bl().chapterBL().buildChapterQuestion(currentChapter, survey.state().pathCache());
        new PrepareElementBL(di).prepareSurveyElementToShow(chapter, 1);

        // Add Message, Mark Criteria Fulfilled
        BMessage message = new BMessage();
        message.setMessageType(4);
        message.setTitle(I18NTexts.getI18NText("GENERIC_INFORMATION"));
        // An empty list selects the no-open-criteria text. Otherwise the count is formatted into
        // the pattern text, so three marks put the number 3 into its placeholder. The count is the
        // number of adds, not the number of distinct criteria.
        message.setMessage(
                markedCriteria.size() == 0 ?
                        getMarkCriteriaMessageNoCriteria(survey.getQuestionnaire()) :
                        String.format(getMarkCriteriaMessage(survey.getQuestionnaire()), markedCriteria.size()));

        chapter.addMessage(message);
        return chapter;
    }

    // Navigate the subtree and apply AUDIT setting
    private List<String> markTestCriteria(ISurveyElement currentChapter, Survey survey, IQuestioningState questioningState) {
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();
        final IBResult result = survey.getResult();
        survey.getSurveyId();
        final SortedHashtable chaptersHT = questionnaire.getChapters();
        final int startId = currentChapter.getSurveyElementId();
        // Restricts the walk to the elements under the start chapter in the questioning tree of
        // the whole questioning.
        SortedHashtable subTree = di.bl().treeBL().getSubTree(startId, TreeType.QUESTIONING, result.getQuestioningTree(), chaptersHT);

        // Receives a criterion id for each marked deviation indicator and a question varname for
        // each plain autofill. The same criterion id can appear more than once.
        final List<String> markedCriteria = new ArrayList<>();
        // Maps a criterion id to true when its indicator holds the marking code, or false when
        // another code is selected. Dynamic chapters read it later.
        final Map<String, Boolean> criteriaRatings = new HashMap<>();
        // Ids of chapters where ace autofill is active. A chapter joins when it enables ace itself
        // or when the chapterId passed with it is already listed, so the setting carries down to
        // subchapters that are visited later.
        final List<Integer> aceAutoFillChapters = new ArrayList<>();

        // In ace mode, chapters are not added to the response sequence, and only questions inside
        // ace chapters are processed.
        final boolean isAceQuestionnaire = "ace".equals(SurveyModel.Audit.getAutoFillMode(currentChapter, di));
        // Fallback marking code for questions that define none of their own.
        final String globalNotDeviationIndicatorCode = SurveyModel.Audit.getDeviationIndicatorAnswerCodeToMarkCriteria(questionnaire);


        ITreeElementCheck autoFill;
        // The callback returns true only for a chapter that passed every check. Questions and
        // rejected chapters return false.
        di.bl().treeBL().applyCheckToTreeElements(subTree, chaptersHT, autoFill = new ITreeElementCheck() {
            // Criterion id of the most recently visited chapter that defines one. It keeps its
            // value through chapters without an id, so their questions count toward the earlier
            // criterion.
            String criterionIdContext = "";

            @Override
            public boolean checkElement(int elemId, int chapterId, SortedHashtable chapters, Hashtable taskPresets,
                                        boolean isChapter) {
                final boolean isAceChapter = aceAutoFillChapters.contains(chapterId);
                if (isChapter) {
                    IBChapter chapter = questionnaire.getChapter(elemId);
                    if (chapter == null) {
                        return false;
                    }
                    // Dynamic chapters are never processed. One joins the response sequence only
                    // when the current criterion was rated false. An unrated criterion (null)
                    // leaves it out.
                    if (chapter.isDynamicChapter()) {
                        // criterion rated as not fulfilled
                        Boolean criterionWasRated = criteriaRatings.get(criterionIdContext);
                        if (criterionWasRated != null && criterionWasRated == false) {
                            di.bl().sequenceBL().addToResponseSequence(chapter);
                        }
                        //We don't deal with dynamic chapters
                        return false;
                    } else if (!di.bl().conditionBL().checkChapterFilterCondition(chapter, result, questionnaire)) {
                        return false;
                    }

                    if (!isAceQuestionnaire) {
                        di.bl().sequenceBL().addToResponseSequence(chapter);
                    }

                    String currentCriterionId = SurveyModel.Audit.getCriterionId(chapter);
                    if (currentCriterionId != null) {
                        criterionIdContext = currentCriterionId;
                    }
                    if (isAceChapter || SurveyModel.Audit.aceAutoFillEnabled(chapter)) {
                        aceAutoFillChapters.add(chapter.getChapterId());
                    }
                    return true;
                } else {
                    IBQuestion question = di.dao().questionnaireDao().getQuestion(
                            elemId, questionnaire);

                    if (question == null) {
                        // The question does not exist in the questionnaire
                        return false;
                    }
                    if (!di.bl().conditionBL().isConditionFulfilled(question, survey)) {
                        // The question should not be shown
                        return false;
                    }

                    if (isAceQuestionnaire && !isAceChapter) {
                        return false;
                    }

                    // Updated for each processed question, so after the walk it holds the last
                    // question handled.
                    questioningState.setCurrentSurveyElement(question);
                    di.bl().sequenceBL().addToResponseSequence(question);

                    //Get response
                    ResponseBL responseBL = new ResponseBL(di);
                    ResponseBL.ResponseContainer nextQuestionResponse = responseBL.getNextQuestionResponse(question, -1,
                            1);

                    // Deviation indicators have three cases: none selected, the marking code
                    // selected, or another code selected.
                    if (SurveyModel.Audit.isDeviationIndicator(question)) {

                        IBResponse response = nextQuestionResponse.response;
                        Set<String> selectedChoiceAnswerCodes = di.bl().responseValueBL().getSelectedChoiceAnswerCodes(question, response);
                        String notDeviationIndicatorAnswerCode = SurveyModel.Audit.getDeviationIndicatorAnswerCodeToMarkCriteria(question);
                        // A code set on the question overrides the questionnaire-wide one.
                        if (notDeviationIndicatorAnswerCode == null) {
                            notDeviationIndicatorAnswerCode = globalNotDeviationIndicatorCode;
                        }

                        // With nothing selected, the marking code is selected and saved, and the
                        // criterion is counted and rated true.
                        if (selectedChoiceAnswerCodes.isEmpty()) {
                            // apply autofill mode
                            response.setSelectedChoices(di.bl().responseValueBL().selectAnswerWithCode(question, notDeviationIndicatorAnswerCode));
                            responseBL.saveResponse(question, response);
                            markedCriteria.add(criterionIdContext);
                            criteriaRatings.put(criterionIdContext, true);
                        } else if (selectedChoiceAnswerCodes.contains(notDeviationIndicatorAnswerCode)) {
                            // already answered with the marking code, chapter is no longer semi complete
                            if (result.getSemicompleteChapterIds().remove(chapterId) != null) {
                                markedCriteria.add(criterionIdContext);
                            }
                            criteriaRatings.put(criterionIdContext, true);
                        } else if (selectedChoiceAnswerCodes.contains(notDeviationIndicatorAnswerCode) == false) {
                            // contains is false in this branch, so the criterion is rated false.
                            criteriaRatings.put(criterionIdContext, selectedChoiceAnswerCodes.contains(notDeviationIndicatorAnswerCode));
                        }
                    } else {
                        String autoFillValue = SurveyModel.Audit.getAutoFillValue(question);

                        if (autoFillValue != null) {
                            IBResponse response = nextQuestionResponse.response;
                            // These two question types are filled by choice code, and only when
                            // nothing is selected yet. All other types are filled as text.
                            if (question.getType() == 1
                                    || question.getType() == 2) {

                                Set<String> selectedChoiceAnswerCodes = di.bl().responseValueBL().getSelectedChoiceAnswerCodes(question, response);
                                boolean noAnswerSelected = selectedChoiceAnswerCodes.isEmpty();

                                if (noAnswerSelected) {
                                    response.setSelectedChoices(di.bl().responseValueBL().selectAnswerWithCode(question, autoFillValue));
                                    responseBL.saveResponse(question, response);
                                    markedCriteria.add(question.getVarname());
                                }
                            } else if (response.getResponseText() == null || Objects.equals(response.getResponseText(), "")) {
                                response.setResponseText(autoFillValue);
                                response.setEndtime(System.currentTimeMillis());
                                responseBL.saveResponse(question, response);
                                markedCriteria.add(question.getVarname());
                            }

                        } else if (AceBL.isAceOutput(question)) {
                            responseBL.saveResponse(question, nextQuestionResponse.response);
                        } else if (nextQuestionResponse.isNewResponse) {
                            // Only new responses are saved, so the first question isn't validated again
                            // on every "Mark As Fulfilled"
                            responseBL.saveResponse(question, nextQuestionResponse.response);
                        }
                    }
                }
                // Questions always return false, whatever branch ran.
                return false;
            }

        });
        //Assign all changes to survey element
        di.dao().resultDao().storeResult(survey.getResult(), survey.getQuestionnaire().getQuestionnaireId());
        return markedCriteria;
    }


    // i18n Helper methods
    private String i18n(String key) {
        // Looks up a default text by key through the property DAO.
        return di.dao().propertyDao().getI18NText(key);
    }

    /**
     * A questionnaire text property takes precedence over the default. The text must contain one
     * placeholder for the count, since it is used as a String.format pattern.
     */
    private String getMarkCriteriaMessage(IBQuestionnaire questionnaire) {
        return SurveyModel.getQuestionnaireTextProperty(questionnaire, "audit_mark_criteria_fulfilled_message",
                i18n("AUDIT_CHAPTER_CRITERIA_FULFILLED"));
    }

    /**
     * Same lookup order as above, used when nothing was marked.
     */
    private String getMarkCriteriaMessageNoCriteria(IBQuestionnaire questionnaire) {
        return SurveyModel.getQuestionnaireTextProperty(questionnaire, "audit_mark_criteria_fulfilled_message_no_open_criteria",
                i18n("AUDIT_CHAPTER_NO_OPEN_CRITERIA"));
    }
}
