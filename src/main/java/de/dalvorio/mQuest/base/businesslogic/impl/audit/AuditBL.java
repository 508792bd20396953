/*
 * Builds the audit views of the survey that is loaded now. It loads base-data records from a JSON
 * attachment, finds which of them the task and each topic cover, and walks the questioning tree to
 * build test criteria for each topic. It then turns those criteria into a state for each contract.
 * Most methods fetch the survey from the injected model on each call and return empty collections
 * when none is loaded. Tree walks go through TreeBL.applyCheckToTreeElements with anonymous checks
 * that fill final local maps or sets. The outputs chain by type: getTaskBaseData gives the list
 * getAuditCriteria takes, and both results feed getBaseDataScores.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ITreeElementCheck;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.Basedata;
import de.dalvorio.mQuest.base.businesslogic.model.audit.BasedataContainer;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.AuditContractEvaluator;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.TopicContractEvaluator;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Warnings are suppressed because the tree-check callbacks take raw SortedHashtable and Hashtable
 * arguments.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AuditBL {

    // Shared logger, used to report missing base data and audit questions found outside a
    // criterion context.
    private static final IMQuestLoggingAdaptor log =
            AbstractLoggingAdaptorFactory.getLoggingAdaptor(AuditBL.class.getSimpleName());

    // Every survey, DAO and business-logic lookup goes through this, and the survey is never
    // cached, so each call sees the survey current at that moment.
    private final DependencyInjection dp;

    public AuditBL(DependencyInjection dp) { this.dp = dp; }

    // Maps base-data id to record for the current survey, read from a JSON attachment whose
    // filename comes from the questionnaire; returns an empty map when there is no survey or no
    // container.
    public Map<String, Basedata> getBaseDataModel() {
        Map<String, Basedata> results = new HashMap<>();
        Survey survey = this.dp.model().survey();
        if (survey == null) return results;

        String filename = SurveyModel.Audit.getBasedataAttachmentFilename(survey.getQuestionnaire());
        // The attachment is looked up by filename together with task id, questionnaire id and
        // questionnaire version, so the same filename under another task or version yields a
        // different container.
        BasedataContainer container = this.dp.envAdaptor().jsonFromAttachment(
                filename, BasedataContainer.class,
                survey.getTask().getId(),
                survey.getQuestionnaire().getQuestionnaireId(),
                survey.getQuestionnaire().getVersion()
        );
        if (container == null) return results;

        // If the container lists an id twice, the later record replaces the earlier one in the
        // map.
        for (Basedata basedata : container.getBasedata()) {
            results.put(basedata.getId(), basedata);
        }
        return results;
    }

    // The ids of the base data assigned to the current task, as resolved by SurveyModel.Audit from
    // task and questionnaire; empty when no survey is loaded.
    public List<String> getTaskBaseDataIds() {
        Survey survey = this.dp.model().survey();
        if (survey == null) return Collections.emptyList();

        List<String> contractIds = SurveyModel.Audit.getTaskBaseData(survey.getTask(), survey.getQuestionnaire());
        return contractIds;
    }

    // Combines the task's id list with the attachment model, so the result follows the task's id
    // order and includes a placeholder for each id the attachment lacks.
    public List<Basedata> getTaskBaseData() {
        List<String> contractIds = getTaskBaseDataIds();
        Map<String, Basedata> basedataModel = getBaseDataModel();
        return getBaseDataFor(contractIds, basedataModel);
    }

    // Resolves each id against the model in list order; an id with no record gets a new Basedata
    // whose id and name are both the id, so the result always has one entry per input id,
    // duplicates included.
    public List<Basedata> getBaseDataFor(List<String> contractIds, Map<String, Basedata> basedataModel) {
        List<Basedata> results = new ArrayList<>();
        for (String id : contractIds) {
            Basedata contract = basedataModel.get(id);
            if (contract == null) {
                AuditBL.log.info("Cannot find base-data for ID: " + id);
                contract = new Basedata();
                contract.setId(id);
                contract.setName(id);

            }
            results.add(contract);
        }
        return results;
    }

    // Display name for an id, falling back to the id itself both when the model has no record and
    // when the record's name is null.
    private String getBaseDataName(Map<String, Basedata> basedataModel, String contractId) {
        String name = contractId;
        Basedata basedata = basedataModel.get(contractId);
        if (basedata == null) return name;

        name = basedata.getName();
        if (name == null) {
            AuditBL.log.info("Cannot map base-data name for ID: " + contractId);
            name = contractId;
        }

        return name;
    }

    // Contracts that are both assigned to the task and offered by some criterion chapter under the
    // given topic; both lists are built fresh on each call.
    public List<String> getContractsOfTopic(ISurveyElement topic) {
        Survey survey = this.dp.model().survey();
        if (survey == null) return Collections.emptyList();

        List<String> contractIds = SurveyModel.Audit.getTaskBaseData(survey.getTask(), survey.getQuestionnaire());
        List<String> topicContractIds = collectContractsAvailableIn(topic);

        return DataStructUtil.getIntersection(topicContractIds, contractIds);
    }

    // Collects the union of availableBaseData over all criterion chapters inside the target's
    // questioning subtree; a HashSet removes duplicates, so the returned order is not defined.
    private List<String> collectContractsAvailableIn(ISurveyElement target) {
        if (target == null) return Collections.emptyList();
        Survey survey = dp.model().survey();
        if (survey == null) return Collections.emptyList();

        final Set<String> contractIds = new HashSet<>();

        // Limits the walk to the target's part of the questioning tree; if the target is not in
        // that tree there is nothing to collect.
        SortedHashtable topicSubTree = this.dp.bl().treeBL().getSubTree(
                target.getSurveyElementId(),
                TreeType.QUESTIONING,
                survey.getResult().getQuestioningTree(),
                survey.getQuestionnaire().getChapters()
        );
        if (topicSubTree == null) return Collections.emptyList();

        this.dp.bl().treeBL().applyCheckToTreeElements(
                topicSubTree,
                survey.getQuestionnaire().getChapters(),
                new ITreeElementCheck() {
                    @Override
                    public boolean checkElement(
                            int id,
                            int dynamicChapterId,
                            SortedHashtable childElements,
                            Hashtable componentInstances,
                            boolean isChapter
                    ) {
                        // Questions never contribute ids, so the walk does not go below a
                        // question.
                        if (!isChapter) return false;
                        Chapter chapter = AuditBL.this.dp.model().survey().getQuestionnaire().getChapter(id);
                        if (chapter == null) return false;

                        String criterionId = SurveyModel.Audit.getCriterionId(chapter);
                        // Plain chapters are walked further so that criterion chapters nested
                        // deeper are still reached.
                        if (criterionId == null) return true; // Not a criterion chapter

                        // Only availableBaseData is read here, so the topic id and critical flag
                        // passed to build have no effect on the result.
                        TestCriterion criterion = TestCriterion.build(criterionId, "not-used", chapter, false);
                        contractIds.addAll(criterion.availableBaseData);

                        return false; // No more running inside this chapter
                    }
                }
         );

        return new ArrayList<>(contractIds);
    }

    // Maps each topic id to the criteria of that topic, walking the whole questioning tree of the
    // current survey; empty when the list is null or empty or no survey is loaded.
    public Map<String, List<TestCriterion>> getAuditCriteria(List<Basedata> basedata) {
        if (basedata == null || basedata.isEmpty()) return Collections.emptyMap();

        // Only the ids are kept; getTopicCriteria checks this list only for emptiness.
        final List<String> contractIds = new ArrayList<>();
        for (Basedata elm : basedata) {
            contractIds.add(elm.getId());
        }

        Survey survey = this.dp.model().survey();
        if (survey == null) return Collections.emptyMap();

        final Map<String, List<TestCriterion>> contractToCriteria = new HashMap<>();
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();

        this.dp.bl().treeBL().applyCheckToTreeElements(
                survey.getResult().getQuestioningTree(),
                questionnaire.getChapters(),
                new ITreeElementCheck() {
                    @Override
                    public boolean checkElement(int id, int dynamicChapterId, SortedHashtable childElements, Hashtable componentInstances, boolean isChapter) {
                        // Questions are passed over with true so that the walk keeps going to
                        // reach topic chapters anywhere in the tree.
                        if (!isChapter) return true;
                        Chapter chapter = questionnaire.getChapter(id);
                        if (chapter == null) return false;

                        String id0 = SurveyModel.Audit.getTopicId(chapter);
                        if (id0 == null) return true; // Not-Topic chapter

                        // Each topic chapter is evaluated in full by getTopicCriteria; if two
                        // chapters carry the same topic id, the later one overwrites the earlier
                        // entry.
                        List<TestCriterion> totalCriteria = AuditBL.this.getTopicCriteria(chapter, contractIds);
                        contractToCriteria.put(id0, totalCriteria);

                        return false; // No more running inside this topic chapter
                    }
                }
        );
        return contractToCriteria;
    }

    // Builds one TestCriterion per criterion chapter under a topic chapter and fills in its state
    // and affected base data from the answers in the result. It returns empty for a non-topic
    // element or an empty contract list. The walk relies on document order: a criterion chapter
    // sets the context, its deviation indicator sets the state, and only then are its sub-chapters
    // entered.
    public List<TestCriterion> getTopicCriteria(ISurveyElement target, List<String> contractIds) {
        String id0 = SurveyModel.Audit.getTopicId(target);
        if (id0 == null) return Collections.emptyList();
        if (contractIds.isEmpty()) return Collections.emptyList();

        final Map<String, TestCriterion> totalCriteria = new HashMap<>();

        Survey survey = this.dp.model().survey();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        SortedHashtable chapters = questionnaire.getChapters();

        int targetId = target.getSurveyElementId();
        TreeBL tl = this.dp.bl().treeBL();

        SortedHashtable topicSubTree = tl.getSubTree(targetId, TreeType.QUESTIONING, result.getQuestioningTree(), chapters);
        // The result-tree subtree of the topic, used below to test whether each criterion chapter
        // has any recorded answers.
        SortedHashtable auditSubTree = tl.getSubTree(targetId, TreeType.RESULT, result.getResultTree(), chapters);
        String taskParameterAuditType = (String) survey.getTask().getTaskParameter().get("mqa_active_audit_type");
        // The flag is set only when the task parameter equals one of the two listed strings
        // exactly, pipes included; for example "|Pre-Audit|" gives true and "Pre-Audit" gives
        // false. It is passed to every criterion built below.
        boolean isAllCritical = taskParameterAuditType != null && Arrays.asList("|Pre-Audit|", "|Re-Audit of Pre-Audit|").contains(taskParameterAuditType);

        this.dp.bl().treeBL().applyCheckToTreeElements(
                topicSubTree,
                chapters,
                new ITreeElementCheck() {

                    // Id of the last criterion chapter entered. Its empty starting value matches
                    // no criterion, so a question met before any criterion chapter finds no
                    // context.
                    String criterionIdContext = "";
                    // Iteration of the dynamic chapter being walked now; contract-selection
                    // answers are read at this iteration.
                    int iterationId = 0;

                    @Override
                    public boolean checkElement(
                            int id,
                            int dynamicChapterId,
                            SortedHashtable childElements,
                            Hashtable componentInstances,
                            boolean isChapter
                    ) {
                        // State value that lets the walk enter a criterion's plain sub-chapters;
                        // the deviation branch below sets the same value 4.
                        final int Q_IN_SCOPE = 4;

                        if (isChapter) {
                            Chapter chapter = questionnaire.getChapter(id);
                            // A chapter id that the questionnaire does not know is taken as a
                            // dynamic-chapter iteration. The walk enters it only if the result has
                            // that iteration, and it becomes the iteration for later answer
                            // lookups.
                            if (chapter == null) { // Found dynamic chapter iteration
                                if (dp.bl().dynamicChapterBL().getDynamicChapterIteration(dynamicChapterId, id, result) == null) return false;

                                this.iterationId = id;
                                return true;
                            }


                            String criterionId = SurveyModel.Audit.getCriterionId(chapter);
                            if (criterionId != null) { // Found criterion chapter
                                // Criteria are keyed by criterion id, so a second chapter with the
                                // same criterion id replaces the first.
                                TestCriterion currentCriterion = TestCriterion.build(criterionId, id0, chapter, isAllCritical);
                                totalCriteria.put(criterionId, currentCriterion);
                                // Looks for this criterion's chapter inside the topic's result
                                // subtree; with no answers recorded there, the criterion is left
                                // in state 1 and its children are skipped.
                                SortedHashtable auditTree = tl.getSubTree(id, TreeType.RESULT, auditSubTree, chapters);

                                if (auditTree == null) {
                                    currentCriterion.state = 1;
                                    return false;
                                }

                                // With answers present, this criterion becomes the context for the
                                // questions and sub-chapters that follow; control then falls
                                // through to the final return true.
                                this.criterionIdContext = criterionId;

                            } else {
                                // A plain chapter, such as one holding deviation details, is
                                // entered only when the current criterion was marked as a
                                // deviation.
                                TestCriterion context = totalCriteria.get(criterionIdContext);
                                return context != null && context.state == Q_IN_SCOPE;
                            }
                        } else {
                            // Both question branches below update the current criterion context,
                            // so the same question can set the state and also add affected
                            // contracts.
                            IBQuestion question = dp.dao().questionnaireDao().getQuestion(id, questionnaire);
                            TestCriterion context = totalCriteria.get(criterionIdContext);

                            // A deviation indicator with no criterion context is logged and the
                            // walk does not go below it.
                            if (SurveyModel.Audit.isDeviationIndicator(question)) {
                                if (context == null) {
                                    log.error("Found deviation-indicator without criterion context in topic: " + id0);
                                    return false;
                                }

                                // True = Deviation, False = All Fine
                                IBResponse response = dp.dao().resultDao().getResponse(questionnaire.getQuestionnaireId(), result, -1, question.getQuestionId());
                                // A single selected code that starts with "neg" marks a deviation;
                                // for example codes {"neg_minor", "ok"} give true, and no
                                // selection at all gives false.
                                boolean fail = false;
                                for (String responseValue : dp.bl().responseValueBL().getSelectedChoiceAnswerCodes(question, response)) {
                                    fail |= responseValue.startsWith("neg");
                                }

                                context.state = fail ? 4 : 2; // 4 = deviation, 2 = fine
                            }

                            if (SurveyModel.Audit.isContractSelection(question)) {
                                if (context == null) {
                                    log.error("Found affected-contracts-selection without criterion context in topic: " + id0);
                                    return false;
                                }

                                // Unlike the indicator, which is read at iteration -1, the
                                // contract selection is read at the current dynamic-chapter
                                // iteration, so each iteration adds its own selected codes.
                                IBResponse response =
                                    dp.dao().resultDao()
                                    .getResponse(questionnaire.getQuestionnaireId(), result, iterationId, question.getQuestionId());
                                Set<String> selectedChoices = dp.bl().responseValueBL().getSelectedChoiceAnswerCodes(question, response);
                                context.affectedBaseData.addAll(selectedChoices);

                            }
                        }

                        return true;
                    }
                }
        );

        // Values come from a HashMap, so the order of the criteria is not defined.
        return new ArrayList<>(totalCriteria.values());
    }

    // Counts, for each base-data id, how many scored criteria offer it and how many list it as
    // affected, with critical ones counted separately, then asks an evaluator for each given
    // base-data record's state. The output keeps the order of the baseDataIds list.
    public List<Contract> getBaseDataScores(
            List<Basedata> baseDataIds,
            Map<String, List<TestCriterion>> criteriaTotal,
            IBQuestionnaire questionnaire
    ) {
        List<TestCriterion> totalCriteria = new ArrayList<>();
        Map<String, AuditContractEvaluator> contractEvaluators = new HashMap<>();
        List<Contract> contracts = new ArrayList<>();

        for (List<TestCriterion> topicCriteria : criteriaTotal.values()) {
            totalCriteria.addAll(topicCriteria);
        }

        for (TestCriterion criterion : totalCriteria) {
            // Criteria flagged ignoreForScore add to no count at all.
            if (criterion.ignoreForScore) continue;
            for (String baseDataId : criterion.availableBaseData) {
                AuditContractEvaluator evaluator = contractEvaluators.get(baseDataId);
                if (evaluator == null) {
                    evaluator = new AuditContractEvaluator();
                    contractEvaluators.put(baseDataId, evaluator);
                }
                evaluator.requirementCount += 1;
                // For example, a critical criterion offering [A, B] and affecting [B, C] gives A a
                // requirement and a must-have, and gives B those plus one unmet of each. C is
                // counted only if an earlier criterion already offered it.
                evaluator.mustHaveCount += criterion.isCritical ? 1 : 0;
            }
            for (String baseDataId : criterion.affectedBaseData) {
                AuditContractEvaluator evaluator = contractEvaluators.get(baseDataId);
                // Affected ids are only counted for contracts that some scored criterion has
                // already offered, so unmet counts never arise for a contract with no
                // requirements.
                if (evaluator == null) continue; // Unknown contract

                evaluator.notMetRequirementCount += 1;
                evaluator.notMetMustHaveCount += criterion.isCritical ? 1 : 0;
            }
        }

        for (Basedata baseData : baseDataIds) {
            AuditContractEvaluator evaluator = contractEvaluators.get(baseData.getId());
            Contract contract = new Contract();

            contract.id = baseData.getId();
            contract.name = baseData.getName();
            // A base-data record that no scored criterion offers gets the questionnaire's unknown
            // state instead of a computed one.
            contract.state = (evaluator != null) ? evaluator.determineState(questionnaire) : AuditContractEvaluator.unknown(questionnaire);

            contracts.add(contract);
        }
        return contracts;
    }

    // Gives one Contract per id, in list order, each scored by its own TopicContractEvaluator over
    // the same criteria; names fall back to the id through getBaseDataName.
    public List<Contract> getBaseDataStates(
            IBQuestionnaire questionnaire,
            List<String> baseDataIds,
            List<TestCriterion> totalCriteria,
            Map<String, Basedata> basedataModel
    ) {
        List<Contract> contracts = new ArrayList<>();
        for (String baseDataId : baseDataIds) {
            TopicContractEvaluator contractEvaluator = new TopicContractEvaluator(baseDataId, totalCriteria, questionnaire);
            Contract contract = new Contract();

            contract.id = baseDataId;
            contract.name = getBaseDataName(basedataModel, baseDataId);
            // Only this method fills requirement_count; getBaseDataScores sets id, name and state
            // only.
            contract.requirement_count = contractEvaluator.getNumberOfAvailableCriteria();
            contract.state = contractEvaluator.determineState();

            contracts.add(contract);
        }
        return contracts;
    }
}
