/*
 * Carries one questionnaire result between QuestServer and QuestClient as JSON, built either by
 * Jackson through the no-argument constructor and setters, or from the client's model through the
 * mapping constructor or build. Because every auto-detection visibility is NONE, Jackson reads and
 * writes only the fields marked with @JsonProperty, and ignoreUnknown drops any extra properties
 * in incoming JSON. The mapping constructor copies questionnaire-level data from the IBResults,
 * per-result data from the IBResult, wraps each response in a ResponseSyncTO, and keeps only those
 * dynamic chapter results whose iterations hold a result sequence.
 */
package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Represents a Result object which transfers between QuestServer an QuestClient.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSyncTO
{
	/**
	 * The mapping constructor never sets this, so it stays null until setClientId or the JSON
	 * fills it.
	 */
	@JsonProperty(value = "clientId")
	private String clientId;
	
	/**
	 * Also left null by the mapping constructor; nothing in this class fills it from the
	 * dynamicChapterResults map or the other way round.
	 */
	@JsonProperty(value = "dynamicChapterResultsList")
	private List<DynamicChapterResultSyncTO> dynamicChapterResultsList;
	
	/** the version of the corresponding task */
	@JsonProperty(value = "taskVersion")
	private Long taskVersion;
	
	/** Quota increments */
	@JsonProperty(value = "quotaIncrements")
	@Deprecated
	private Hashtable quotaIncrements = new Hashtable();
	
	/** the id of the Questionnaire */
	@JsonProperty(value = "questionnaireId")
	private String questionnaireId;
	
	/** the version of the Questionnaire */
	@JsonProperty(value = "questionnaireVersion")
	private int questionnaireVersion;
	
	/** the number of questionings stopped before that result was created; startvalue = 0 */
	@JsonProperty(value = "canceledquestionings")
	private int canceledquestionings;
	
	/** server-side generated ID in order to map the ID's between client and server. */
	@JsonProperty(value = "serversideGeneratedId")
	private long serversideGeneratedId;
	
	/** the name of the interviewer/client */
	@JsonProperty(value = "interviewer")
	private String interviewer;
	
	/** the status of the {@link IBResult} */
	@JsonProperty(value = "resultStatus")
	private int resultStatus;
	
	/** sequence of chapter-IDs which have been filled out. */
	@JsonProperty(value = "resultSequence")
	private int[] resultSequence;
	
	/** timestamp when the questioning was started */
	@JsonProperty(value = "starttime")
	private long starttime;
	
	/** timestamp when the result was finished */
	@JsonProperty(value = "endtime")
	private long endtime;
	
	/** the GlobalVars values */
	@JsonProperty(value = "globalvarValues")
	private String[] globalvarValues;
	
	/** version of this results object */
	@JsonProperty(value = "version")
	private int version;
	
	/** the id of the task this results belongs to.
	 * may be null if the result does not belong to a task */
	@JsonProperty(value = "correspondingTaskId")
	private String correspondingTaskId;
	
	/** all responses of this result. */
	@JsonProperty(value = "responseList")
	private List<ResponseSyncTO> responseList;
	
	/**
	 * Dynamic chapter results keyed by chapter id
	 */
	@JsonProperty(value = "dynamicChapterResults")
	private HashMap<Integer, DynamicChapterResults> dynamicChapterResults;
	
	// Necessary for JSON mapping
	public ResultSyncTO()
	{
		
	}
	
	/**
	 * All three arguments are dereferenced, so a null one throws NullPointerException. Arrays such
	 * as resultSequence and globalvarValues are stored exactly as the getters return them, with no
	 * copy made here.
	 */
	public ResultSyncTO(final IBResults results, final IBResult result, final List<IBResponse> responses)
	{
		this.questionnaireId = results.getQuestionnaireId();
		this.questionnaireVersion = results.getQuestionnaireVersion();
		this.canceledquestionings = results.getCanceledquestionings();
		this.serversideGeneratedId = result.getServersideGeneratedId();
		this.interviewer = result.getInterviewer();
		this.resultStatus = result.getStatus();
		this.resultSequence = result.getResultSequence();
		this.starttime = result.getStarttime();
		this.endtime = result.getEndtime();
		this.globalvarValues = result.getGlobalvarValues();
		this.version = result.getVersion();
		this.correspondingTaskId = result.getCorrespondingTaskId();
		// Built fresh in the order of responses; an empty list gives an empty responseList.
		responseList = new ArrayList<ResponseSyncTO>();
		for(IBResponse response : responses) {
			responseList.add(new ResponseSyncTO(response));
		}
		
		// Only iterations with a non-empty result sequence are kept; chapters without any are skipped.
		HashMap<Integer, DynamicChapterResults> dynamicChapterResults = new HashMap<Integer, DynamicChapterResults>();
        // When the source map is null or empty, the loop is skipped and an empty map is assigned
        // below. After this constructor the field is therefore never null, unlike after the
        // no-argument one.
        if (result.getDynamicChapterResults() != null && result.getDynamicChapterResults().size() > 0) {
            for (DynamicChapterResults dynamicChapterResult : result.getDynamicChapterResults().values()) {
                HashMap<Integer, DynamicChapterIteration> dynamicChapterIterations = new HashMap<Integer, DynamicChapterIteration>();
                for (Integer key : dynamicChapterResult.getDynamicChapterIterations().keySet()) {
                    // The cast assumes every iteration value is a DynamicChapterIteration; any
                    // other type throws ClassCastException.
                    DynamicChapterIteration dynamicChapterIteration = (DynamicChapterIteration) dynamicChapterResult.getDynamicChapterIterations().get(key);
                    // Example: iterations {0: [3, 4], 1: null, 2: []} keep only key 0, because key
                    // 1 has no sequence and key 2 has an empty one.
                    if (dynamicChapterIteration.getIterationResultSequence() != null
                            && dynamicChapterIteration.getIterationResultSequence().length != 0) {
                        dynamicChapterIterations.put(key, dynamicChapterIteration);
                    }
                }
                // If every iteration was dropped, the whole chapter is left out of the map rather
                // than sent with no iterations.
                if (dynamicChapterIterations.size() == 0) {
                    continue;
                }
                else {
                    // The filtered map is set on the DynamicChapterResults object taken from
                    // result itself. That same object, not a copy, is then stored in this transfer
                    // object.
                    dynamicChapterResult.setDynamicChapterIterations(dynamicChapterIterations);
                    // Keyed by getChapterId(). If two entries share a chapter id, the one visited
                    // later overwrites the earlier, and HashMap iteration order is not defined.
                    dynamicChapterResults.put(dynamicChapterResult.getChapterId(), dynamicChapterResult);
                }
            }
        }
        this.dynamicChapterResults = dynamicChapterResults;
	}
	
	/**
	 * Static factory that does exactly what the mapping constructor does.
	 */
	public static ResultSyncTO build(final IBResults results, final IBResult result, final List<IBResponse> responses) {
		return new ResultSyncTO(results, result, responses);
	}
	
	public String getClientId()
	{
		return clientId;
	}
	
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}
	
	public String getQuestionnaireId()
	{
		return questionnaireId;
	}
	
	public void setQuestionnaireId(String questionnaireId)
	{
		this.questionnaireId = questionnaireId;
	}
	
	public int getQuestionnaireVersion()
	{
		return questionnaireVersion;
	}
	
	public void setQuestionnaireVersion(int questionnaireVersion)
	{
		this.questionnaireVersion = questionnaireVersion;
	}
	
	public int getCanceledquestionings()
	{
		return canceledquestionings;
	}
	
	public void setCanceledquestionings(int canceledquestionings)
	{
		this.canceledquestionings = canceledquestionings;
	}
	
	public long getServersideGeneratedId()
	{
		return serversideGeneratedId;
	}
	
	public void setServersideGeneratedId(long serversideGeneratedId)
	{
		this.serversideGeneratedId = serversideGeneratedId;
	}
	
	public String getInterviewer()
	{
		return interviewer;
	}
	
	public void setInterviewer(String interviewer)
	{
		this.interviewer = interviewer;
	}
	
	public int getResultStatus()
	{
		return resultStatus;
	}
	
	public void setResultStatus(int resultStatus)
	{
		this.resultStatus = resultStatus;
	}
	
	/**
	 * Returns the internal array, so changes the caller makes to it show up in this object.
	 */
	public int[] getResultSequence()
	{
		return resultSequence;
	}
	
	public void setResultSequence(int[] resultSequence)
	{
		this.resultSequence = resultSequence;
	}
	
	/**
	 * Starts as an empty Hashtable, but the setter accepts any table, including null.
	 */
	public Hashtable getQuotaIncrements()
	{
		return quotaIncrements;
	}
	
	public void setQuotaIncrements(Hashtable quotaIncrements)
	{
		this.quotaIncrements = quotaIncrements;
	}
	
	public long getStarttime()
	{
		return starttime;
	}
	
	public void setStarttime(long starttime)
	{
		this.starttime = starttime;
	}
	
	public long getEndtime()
	{
		return endtime;
	}
	
	public void setEndtime(long endtime)
	{
		this.endtime = endtime;
	}
	
	public String[] getGlobalvarValues()
	{
		return globalvarValues;
	}
	
	public void setGlobalvarValues(String[] globalvarValues)
	{
		this.globalvarValues = globalvarValues;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public List<ResponseSyncTO> getResponseList()
	{
		return responseList;
	}
	
	public void setResponseList(List<ResponseSyncTO> responseList)
	{
		this.responseList = responseList;
	}
	
	public String getCorrespondingTaskId()
	{
		return correspondingTaskId;
	}
	
	public void setCorrespondingTaskId(String correspondingTaskId)
	{
		this.correspondingTaskId = correspondingTaskId;
	}

	/**
	 * A Long, so null means no task version is set, whereas the primitive fields default to 0.
	 */
	public Long getTaskVersion()
	{
		return taskVersion;
	}
	
	public void setTaskVersion(Long taskVersion)
	{
		this.taskVersion = taskVersion;
	}

	/**
	 * Returns the live map. It is empty rather than null after the mapping constructor, and null
	 * after the no-argument one until set.
	 */
	public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults()
	{
		return dynamicChapterResults;
	}

	public void setDynamicChapterResults(HashMap<Integer, DynamicChapterResults> dynamicChapterResults)
	{
		this.dynamicChapterResults = dynamicChapterResults;
	}

	public List<DynamicChapterResultSyncTO> getDynamicChapterResultsList() {
		return dynamicChapterResultsList;
	}

	public void setDynamicChapterResultsList(
			List<DynamicChapterResultSyncTO> dynamicChapterResultsList) {
		this.dynamicChapterResultsList = dynamicChapterResultsList;
	}
}
