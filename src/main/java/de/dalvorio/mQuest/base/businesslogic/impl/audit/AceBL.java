/*
 * Runs configured action expressions when survey elements are entered or left, and builds the JSON
 * output stored in the response of ACE output questions. applyOutput is the main path. It loads
 * the previously stored output, but only when the changelog is enabled. It then evaluates every
 * output expression with that previous output available as parameters, optionally diffs the old
 * and new output into a changelog kept inside the output, and writes the result as JSON into the
 * response. reprocessAceOutputs walks a tree and re-saves every stored ACE output response that
 * lies in the result sequence. recomputeAceElementOutput finds the enclosing chapter that carries
 * an ace_element_id and reprocesses its questionnaire subtree. Each expression is evaluated either
 * by QepBL or by JepBL, chosen per element through ElementPropertiesReader.useQep.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonUtils;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.NullValueFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QepBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AceBL {

    /**
     * Element property names for ACE actions, outputs and changelog settings, which
     * ElementPropertiesReader turns into the maps and AceChangelogConfig used here.
     */
    public static final String ENTER_ACTIONS = "ace_on_enter";
    public static final String EXIT_ACTIONS = "ace_on_exit";
    public static final String OUTPUT_CONFIG_PREFIX = "ace_output_";
    public static final String INTERMEDIATE_OUTPUT_CONFIG_PREFIX = "ace_intermediate_output_";
    public static final String CHANGELOG = "ace_changelog";
    public static final String CHANGELOG_IGNORED_FIELDS = "ace_changelog_ignore_fields";
    public static final String CHANGELOG_EXCLUDE_EMPTY_CREATE_ENTRIES = "ace_changelog_exclude_empty_create_entries";
    /**
     * Reserved keys inside an output map; computeDiff strips every entry of
     * IGNORED_CHANGELOG_OUTPUTS from both sides, so identifiers and the changelog itself never
     * show up in a diff.
     */
    public static final String ELEMENT_ID_OUTPUT_KEY = "elementId";
    public static final String BLOCK_ID_OUTPUT_KEY = "blockId";
    public static final String CHANGELOG_OUTPUT_KEY = "changelog";
    public static final String[] IGNORED_CHANGELOG_OUTPUTS = new String[] { BLOCK_ID_OUTPUT_KEY, ELEMENT_ID_OUTPUT_KEY, CHANGELOG_OUTPUT_KEY};

    /**
     * Gives access to the current survey model and to the business logic and DAO services that
     * every instance method uses.
     */
    private final DependencyInjection di;

    public AceBL(DependencyInjection diArg) {
        di = diArg;
    }

    /**
     * Runs the element's enter actions with the evaluation engine configured for that element.
     */
    public void performEnterActions(ISurveyElement element) {
        Map<String, String> enterActions = ElementPropertiesReader.getAceEnterActions(element);
        boolean useQep = ElementPropertiesReader.useQep(element);
        performAceActions(enterActions, useQep);
    }

    public void performExitActions(ISurveyElement element) {
        Map<String, String> exitActions = ElementPropertiesReader.getAceExitActions(element);
        boolean useQep = ElementPropertiesReader.useQep(element);
        performAceActions(exitActions, useQep);
    }

    /**
     * Evaluates each action expression only for its side effects and discards the results; nothing
     * happens if the map is null or empty or there is no current survey.
     */
    private void performAceActions(Map<String, String> actions, boolean useQep) {
        if(actions == null || actions.isEmpty()) {
            return;
        }

        Survey survey = di.model().survey();
        if(survey == null) {
            return;
        }

        // Sorting the keys as strings gives a fixed execution order independent of the map's
        // iteration order; the order is lexical, so "a10" runs before "a2".
        List<String> keys = new ArrayList<String>(actions.keySet());
        Collections.sort(keys);

        if(useQep) {
            QepBL qepBL = di.bl().qepBL();
            for(String key: keys) {
                String expr = actions.get(key);
                qepBL.evaluate(survey, expr);
            }
        } else {
            // One JepBL instance serves all actions of this call; no extra parameters are passed
            // to the expressions.
            JepBL jepBL = new JepBL(di);
            for(String key: keys) {
                String expr = actions.get(key);
                jepBL.solveExpression(expr, null, survey, null);
            }
        }
    }

    /**
     * True if either the ace_output or the ace_intermediate_output flag is set; a missing property
     * counts as false, and a null element is never an output.
     */
    public static boolean isAceOutput(ISurveyElement element) {
        if(element == null) {
            return false;
        }

        boolean output = ElementPropertiesReader.getBoolValue(element, "ace_output", false);
        boolean intermediateOutput = ElementPropertiesReader.getBoolValue(element, "ace_intermediate_output", false);
        return output || intermediateOutput;
    }

    /**
     * Overwrites the response text with freshly computed output; without any output configuration
     * or without a current survey, the response is left as it is.
     */
    public void applyOutput(IBQuestion question, IBResponse response) {
        Map<String, String> aceOutputConfig = ElementPropertiesReader.getAceOutputConfig(question);
        if (aceOutputConfig.isEmpty()) {
            return;
        }

        Survey survey = di.model().survey();
        if (survey == null) {
            return;
        }

        IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
        AceChangelogConfig changelogConfig = ElementPropertiesReader.getAceChangelogConfig(question);
        boolean useQep = ElementPropertiesReader.useQep(question);

        // Order matters: the previous output must be read before the new one is computed, because
        // expressions can reference it and the changelog diffs against it. It is an empty map when
        // the changelog is disabled.
        Map<String, Object> previousOutputMap = loadPreviousOutput(changelogConfig, survey, question);
        Map<String, Object> currentOutputMap = processOutput(aceOutputConfig, useQep, survey, previousOutputMap);
        // The changelog is put into currentOutputMap before serialization, so it is stored in the
        // response text and read back by loadPreviousOutput on the next call.
        if (changelogConfig.isEnabled()) {
            processChangelog(changelogConfig, previousOutputMap, currentOutputMap);
        }
        String responseText = questioningEnvAdaptor.toJson(currentOutputMap);
        // A null result from toJson is stored as an empty string rather than null.
        if (responseText == null) {
            responseText = "";
        }
        response.setResponseText(responseText);
    }

    /**
     * Reads the question's stored response for the current context and sub-context by varname,
     * regardless of whether it lies in the sequence; the value may be a JSON string, which is
     * parsed into a map, or an already typed map.
     */
    private Map<String, Object> loadPreviousOutput(
            AceChangelogConfig changelogConfig,
            Survey survey, IBQuestion question) {
        IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();

        if (!changelogConfig.isEnabled()) {
            return new HashMap<>();
        }

        SurveyElementContext ctx = SurveyElementContext.obtain(survey.getResult());
        ResponseBL.Response typedResponse = di.bl().responseBL().getTypedResponseNotInSequence(
                ctx.getContextId(), ctx.getSubContextId(), question.getVarname());

        // No matching question or no stored value yields an empty map, which processChangelog
        // later treats as the first output and logs as CREATE.
        if (typedResponse.question == null || typedResponse.value.object == null) {
            return new HashMap<>();
        }

        Object object = typedResponse.value.object;
        if (object instanceof String) {
            return questioningEnvAdaptor.fromJson(object.toString(), Map.class);
        }
        if (object instanceof Map) {
            return (Map<String, Object>) object;
        }
        return null;
    }

    /**
     * Evaluates each output expression and keeps the non-null results under their short names;
     * JsonUtils turns the previous output into expression parameters under the prefix "previous".
     */
    private Map<String, Object> processOutput(
            Map<String, String> outputConfig,
            boolean useQep, Survey survey,
            Map<String, Object> previousOutput) {
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> previous = JsonUtils.buildParametersRecursive(new HashMap<>(), "previous", previousOutput);

        // Keys are taken in the map's iteration order. Two config keys with the same last segment,
        // such as "ace_output_status" and "ace_intermediate_output_status", both become "status",
        // so the one evaluated later wins.
        for (String key : outputConfig.keySet()) {
            String outputExpr = outputConfig.get(key);
            Object value;

            // Both engines receive the same previous parameters. A null result or
            // NullValueFunction.NULL_INSTANCE leaves the field out of resultMap entirely; for
            // example, key "ace_output_score" with value 3 stores "score" -> 3.
            if (useQep) {
                value = di.bl().qepBL().evaluate(survey, outputExpr, previous);
            } else {
                value = new JepBL(di).solveExpression(outputExpr, previous, survey, null);
            }
            // the output name is the part of the config key after its last underscore
            if (value != null && value != NullValueFunction.NULL_INSTANCE) {
                resultMap.put(key.substring(key.lastIndexOf("_") + 1), value);
            }
        }
        return resultMap;
    }

    /**
     * Computes the diff, then updates the changelog list taken from the previous output in place
     * and attaches it to the current output under "changelog".
     */
    private void processChangelog(AceChangelogConfig changelogConfig,
                                  Map<String, Object> previousOutput,
                                  Map<String, Object> currentOutput) {
        List<Map<String, Object>> diff = computeDiff(changelogConfig, previousOutput, currentOutput);
        List<Map<String, Object>> changelog = (List<Map<String, Object>>) previousOutput.get(CHANGELOG_OUTPUT_KEY);
        // With no stored changelog a new list is started, which makes updateChangelog record a
        // CREATE entry.
        if (changelog == null) {
            changelog = new ArrayList<>();
        }
        updateChangelog(changelog, diff, changelogConfig);
        currentOutput.put(CHANGELOG_OUTPUT_KEY, changelog);
    }

    /**
     * Works on copies so that removing ignored keys does not touch the maps that are later
     * serialized into the response.
     */
    private List<Map<String, Object>> computeDiff(AceChangelogConfig changelogConfig,
                                                   Map<String, Object> previousOutput,
                                                   Map<String, Object> currentOutput) {
        Map<String, Object> previous = new HashMap<>(previousOutput);
        Map<String, Object> current = new HashMap<>(currentOutput);

        for (String ignoredOutput : IGNORED_CHANGELOG_OUTPUTS) {
            previous.remove(ignoredOutput);
            current.remove(ignoredOutput);
        }

        for (String ignoredField : changelogConfig.getIgnoreFields()) {
            previous.remove(ignoredField);
            current.remove(ignoredField);
        }

        // An empty previous map, whether this is the first output or only ignored keys were
        // stored, makes empty fields in the current output disappear before diffing.
        if (previous.isEmpty()) {
            removeInitializationFields(current);
        }

        IQuestioningEnvAdaptor adaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
        // The diff format is whatever the environment adaptor's jsonDiff produces, a list of maps
        // with one entry per change.
        return adaptor.jsonDiff(previous, current);
    }

    // Removes empty fields (empty arrays, lists and strings) when there is no previous output,
    // so that the first changelog entry does not contain freshly initialized, empty fields.
    private void removeInitializationFields(Map<String, Object> current) {
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> keysToRemove = new ArrayList<>();
        for (String key : current.keySet()) {
            Object currentValue = current.get(key);
            if (currentValue instanceof Object[] && ((Object[]) currentValue).length == 0) {
                keysToRemove.add(key);
            } else if (currentValue instanceof List && ((List<?>) currentValue).isEmpty()) {
                keysToRemove.add(key);
            } else if (currentValue instanceof String && ((String) currentValue).isEmpty()) {
                keysToRemove.add(key);
            }
        }

        for (String key : keysToRemove) {
            current.remove(key);
        }
    }

    private void updateChangelog(List<Map<String, Object>> changelog,
                                 List<Map<String, Object>> diff,
                                 AceChangelogConfig changelogConfig) {
        // The operation is decided before any entry is added: CREATE only when the changelog is
        // still empty, otherwise UPDATE.
        String operation = changelog.isEmpty() ? "CREATE" : "UPDATE";
        // The user id comes from the token claim "sub" and may be null; the merge check below
        // treats two null user ids as equal.
        String userId = di.dao().propertyDao().getTokenClaim("sub");
        // The session id is read from the SessionId response at context -1/-1. When it is absent,
        // the current time in milliseconds is used, which usually differs from the last entry's
        // session, so such updates normally add a new entry.
        String sessionId = (String) di.bl().responseBL().getTypedResponse(-1, -1, "SessionId").value.object;
        if (sessionId == null) {
            sessionId = Long.valueOf(System.currentTimeMillis()).toString();
        }
        String userName = di.dao().propertyDao().getTokenClaim("preferred_username");
        if (userName == null) {
            userName = "";
        }
        boolean serverSideProcessed = di.dao().propertyDao().isPostProcessing();
        // The first entry is written even with an empty diff, unless excludeEmptyCreateEntries is
        // set and the diff is empty.
        if (changelog.isEmpty()) {
            if (diff.isEmpty() && changelogConfig.shouldExcludeEmptyCreateEntries()) {
                return;
            }
            changelog.add(new ChangelogEntry(userName, userId, sessionId, operation, System.currentTimeMillis(), serverSideProcessed, diff));
            return;
        }
        // an update with an empty diff is not recorded
        if (diff.isEmpty()) {
            return;
        }
        // update previous changelog entry instead of creating a new entry if it was created by the same session and user
        Map<String, Object> previousEntry = changelog.get(changelog.size() - 1);
        // If the last entry has the same session and the same user, its diff is extended and its
        // timestamp refreshed. Its operation, userName and serverSideProcessed stay unchanged, so
        // a merged CREATE entry remains CREATE.
        if (sessionId.equals(previousEntry.get("sessionId")) && (userId == null ? previousEntry.get("userId") == null : userId.equals(previousEntry.get("userId")))) {
            List<Map<String, Object>> newDiff = (List<Map<String, Object>>) previousEntry.get("diff");
            List<Map<String, Object>> mergedDiff = mergeDiffs(newDiff, diff);
            changelog.get(changelog.size() - 1).put("diff", mergedDiff);
            changelog.get(changelog.size() - 1).put("timestamp", System.currentTimeMillis());
        } else {
            changelog.add(new ChangelogEntry(userName, userId, sessionId, operation, System.currentTimeMillis(), serverSideProcessed, diff));
        }
    }

    /**
     * Builds a new list with the old entries first, then the new ones, without removing
     * duplicates.
     */
    private List<Map<String, Object>> mergeDiffs(List<Map<String, Object>> oldDiff, List<Map<String, Object>> newDiff) {
        List<Map<String, Object>> mergedDiff = new ArrayList<>();
        mergedDiff.addAll(oldDiff);
        mergedDiff.addAll(newDiff);
        return mergedDiff;
    }

    /**
     * Walks the given tree and re-saves each ACE output question's stored response. iterationId
     * holds the most recently entered dynamic chapter iteration node, so responses inside it load
     * with that iteration, and it falls back to -1 once that node is left.
     */
    public void reprocessAceOutputs(final SortedHashtable tree, final Survey survey) {
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();
        final IBResult result = survey.state().result();

        di.bl().treeBL().traverseTree(tree, new TreeBL.TraverseListener() {

            private int iterationId = -1;

            private void resetIterationContext() {
                iterationId = -1;
            }

            @Override
            public boolean willEnterNode(int elementId) {
                if (di.bl().dynamicChapterBL().isDynamicChapterIteration(elementId, result)) {
                    iterationId = elementId;
                }
                return true;
            }

            @Override
            public void visitLeaf(int elementId) {
                // A leaf is skipped if it is not a question, is not an ACE output, lies outside
                // the result sequence or has no stored response.
                IBQuestion question = di.dao().questionnaireDao().getQuestion(elementId, questionnaire);

                if (question == null) {
                    return;
                }

                if (!isAceOutput(question)) {
                    return;
                }

                if (!di.bl().sequenceBL().isElementInResultSequence(elementId)) {
                    return;
                }

                IBResponse response = di.bl().responseBL().loadResponse(survey, iterationId, elementId);
                if (response == null) {
                    return;
                }

                // Saving the loaded response again is the only work done per matching leaf; the
                // traversal itself changes no data.
                di.bl().responseBL().saveResponse(question, response);
            }

            @Override
            public void didLeaveNode(int elementId) {
                if (iterationId == elementId) {
                    resetIterationContext();
                }
            }
        });
    }

    /**
     * Uses the questioning tree to get the id path from the element to the root, and takes the
     * first chapter in that path, other than the element itself, that has an ace_element_id
     * property. That chapter's questionnaire subtree is then reprocessed.
     */
    public void recomputeAceElementOutput(int elementId) {

        Survey survey = di.model().survey();
        if(survey == null) {
            return;
        }

        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        SortedHashtable questionnaireTree = questionnaire.getQuestionnaireTree();
        IBResult result = survey.state().result();

        int[] path = di.bl().treeBL().getIdPathToRoot(elementId, result.getQuestioningTree(), null);
        int aceElementId = -1;
        for (int chapterId : path) {
            if (chapterId == elementId) {
                continue;
            }
            Chapter chapter = questionnaire.getChapter(chapterId);
            if (chapter != null) {
                String chapterElementId = ElementPropertiesReader.getStringValue(chapter, "ace_element_id", null);
                if (chapterElementId != null) {
                    aceElementId = chapterId;
                    break;
                }
            }
        }

        // No chapter on the path carries an ACE element id, so there is nothing to reprocess.
        if (aceElementId == -1) {
            return;
        }

        SortedHashtable subtree = di.bl().treeBL().getSubTree(aceElementId, TreeType.QUESTIONNAIRE, questionnaireTree, null);

        reprocessAceOutputs(subtree, survey);
    }
}
