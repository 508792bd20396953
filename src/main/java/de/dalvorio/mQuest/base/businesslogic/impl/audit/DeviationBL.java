/*
 * Collects the audit deviations and free-text notes of the current survey for display. One walk
 * over the result tree keeps the current topic, criterion, dynamic chapter and iteration in
 * listener fields. Each leaf question in a dynamic-chapter iteration feeds one Deviation for that
 * iteration, filled by collectDeviationData. A "notes" question gives a Note for its criterion.
 * After the walk both lists are sorted by discovery order, and notes whose criterion already has a
 * deviation are dropped from the note list.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviationBL {

    private final DependencyInjection dp;

    public DeviationBL(DependencyInjection dp) { this.dp = dp; }

    /**
     * Returns deviations and the leftover notes; with no survey loaded, both lists are empty.
     */
    public AuditContext.DeviationHolder getDeviations() {
        Survey survey = this.dp.model().survey();
        if (survey == null) return new AuditContext.DeviationHolder(new ArrayList<>(), new ArrayList<>());

        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();

        SortedHashtable resultTree = result.getResultTree();

        final Map<Integer, AuditContext.Deviation> deviationModel = new HashMap<>();
        final Map<String, AuditContext.Note> notes = new HashMap<>();

        this.dp.bl().treeBL().traverseTree(resultTree, new TreeBL.TraverseListener() {

            // Counters that record the order in which deviations and notes are first found; the
            // final sorts use them.
            int index = 0;
            int notesIndex = 0;

            // Context of the walk; -1 and null mean that no chapter of that kind has been entered
            // yet.
            int topicChapterId = -1;
            String criterionPropertyId = null;
            int criterionChapterId = -1;
            int iterationId = -1;
            int dynamicChapterId = -1;

            @Override
            public boolean willEnterNode(int chapterId) {
                IBChapter _chapter = questionnaire.getChapter(chapterId);
                // An id unknown to the questionnaire is read as an iteration of the current
                // dynamic chapter, and the walk skips it if the result has no such iteration.
                if (_chapter == null) { // Must be dynamic chapter iteration
                    if (DeviationBL.this.dp.bl().dynamicChapterBL().getDynamicChapterIteration(dynamicChapterId, chapterId, result) == null) return false;

                    iterationId = chapterId;
                    return true;
                }

                if (_chapter.isDynamicChapter()) {
                    dynamicChapterId = chapterId;
                    return true;
                }

                // Topic chapters are checked before criterion chapters, so a chapter carrying both
                // ids counts only as a topic.
                String id = SurveyModel.Audit.getTopicId(_chapter);
                if (id != null) {
                    topicChapterId = chapterId;
                    return true;
                }

                String criterionId = SurveyModel.Audit.getCriterionId(_chapter);
                if (criterionId != null) {
                    criterionChapterId = chapterId;
                    criterionPropertyId = criterionId;
                }

                return true;
            }

            @Override
            public void didLeaveNode(int chapterId) {
                IBChapter _chapter = questionnaire.getChapter(chapterId);
                if (_chapter == null) { // Iteration chapter
                    iterationId = -1;
                    return;
                }

                if (_chapter.isDynamicChapter()) dynamicChapterId = -1;
            }

            @Override
            public void visitLeaf(int elementId) {
                // Leaves are ignored until both a topic and a criterion chapter have been entered.
                if (topicChapterId == -1 || criterionChapterId == -1) return;

                IBQuestion leaf = DeviationBL.this.dp.dao().questionnaireDao().getQuestion(elementId, questionnaire);
                // A notes answer is read at iteration -1 and kept only if it has text. A later
                // notes answer for the same criterion replaces the earlier one but still uses a
                // new index.
                if ("notes".equals(ElementPropertiesReader.getStringValue(leaf, "field", null))) {
                    IBResponse noteResponse = DeviationBL.this.dp.dao().resultDao().getResponse(questionnaire.getQuestionnaireId(), result, -1, leaf.getQuestionId());
                    if (noteResponse != null && noteResponse.getResponseText() != null && !noteResponse.getResponseText().isEmpty()) {
                        AuditContext.Note note = new AuditContext.Note();
                        note.topicName = questionnaire.getChapter(topicChapterId).getName();
                        note.criterionName = questionnaire.getChapter(criterionChapterId).getName();
                        note.criterionId = criterionPropertyId;
                        note.notes = noteResponse.getResponseText();
                        note.index = notesIndex++;

                        notes.put(criterionPropertyId, note);
                    }
                }

                // Only leaves inside a dynamic-chapter iteration belong to a deviation.
                if (iterationId == -1) return;

                // One Deviation per iteration id, created on the first leaf of that iteration and
                // filled further by each later leaf.
                AuditContext.Deviation deviation = deviationModel.get(iterationId);
                if (deviation == null) {
                    deviation = new AuditContext.Deviation();
                    deviation.index = index++;
                    deviation.deviationId = iterationId;
                    deviation.topicName = questionnaire.getChapter(topicChapterId).getName();
                    deviation.criterionName = questionnaire.getChapter(criterionChapterId).getName();
                    deviation.criterionId = criterionPropertyId;

                    // Notes are copied only if the criterion's notes question was visited before
                    // this iteration's first leaf.
                    AuditContext.Note _note = notes.get(criterionPropertyId);
                    if (_note != null) deviation.notes = _note.notes;

                    deviationModel.put(iterationId, deviation);
                }

                IBResponse response =
                    DeviationBL.this.dp.dao().resultDao()
                    .getResponse(questionnaire.getQuestionnaireId(), result, iterationId, leaf.getQuestionId());

                collectDeviationData(deviation, questionnaire, result, leaf, response);
            }
        });

        List<AuditContext.Deviation> deviations = new ArrayList<>(deviationModel.values());
        // Sorts deviations by first-seen order, since HashMap values come in no set order.
        Collections.sort(deviations, new Comparator<AuditContext.Deviation>() {
            @Override
            public int compare(AuditContext.Deviation deviation, AuditContext.Deviation deviations) {
                return deviation.index.compareTo(deviations.index);
            }
        });

        // Criteria that have deviations already carry their notes inside those deviations, so only
        // the notes of the other criteria remain in the separate list.
        for (AuditContext.Deviation e : deviations) notes.remove(e.criterionId);
        List<AuditContext.Note> _notes = new ArrayList<>(notes.values());
        Collections.sort(_notes, new Comparator<AuditContext.Note>() {
            @Override
            public int compare(AuditContext.Note note, AuditContext.Note notes) {
                return note.index.compareTo(notes.index);
            }
        });

        return new AuditContext.DeviationHolder(deviations, _notes);
    }

    /**
     * Copies one leaf's answer into the matching deviation field, chosen by whether the leaf is a
     * contract selection or else by its "field" property. A leaf with no field or an unknown field
     * changes nothing.
     */
    private void collectDeviationData(
        AuditContext.Deviation deviation,
        IBQuestionnaire questionnaire,
        IBResult result,
        IBQuestion leaf,
        IBResponse response
    ) {
        // A contract-selection leaf fills only affectedBaseData and ends there, whatever its field
        // property says.
        if (SurveyModel.Audit.isContractSelection(leaf)) {
            deviation.affectedBaseData =
                    this.dp.bl().responseValueBL().printMultipleChoiceResponse(questionnaire, result, leaf, response);
            return;
        }

        String field = ElementPropertiesReader.getStringValue(leaf, "field", null);
        if (field == null) return;

        switch (field) {
            case "deviationDescription":
                // With no response, the text fields become an empty string rather than null.
                deviation.description = (response != null) ? response.getResponseText() : "";
                break;
            case "responsible":
                deviation.responsible =
                        this.dp.bl().responseValueBL().printMultipleChoiceResponse(questionnaire, result, leaf, response);
                break;
            case "implementationDueDate":
                deviation.implementationDueDate =
                        this.dp.bl().responseValueBL().printDateResponse(result, response);
                break;
            case "description":
                deviation.actionDescription = (response != null) ? response.getResponseText() : "";
                break;
        }
    }
}
