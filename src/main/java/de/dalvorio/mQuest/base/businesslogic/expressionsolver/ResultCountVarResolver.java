package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Resolves only the name "RC", to the number of uploadable results as a Double.
 */
public class ResultCountVarResolver implements IVariableResolver {

	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.expressionsolver.ResultCountVarResolver");
	private String taskId;
	private IBQuestionnaire qnnaire;
	
	public ResultCountVarResolver(String taskId, IBQuestionnaire qnnaire) {
		this.taskId 	= taskId;
		this.qnnaire 	= qnnaire;
	}

	/**
	* returns number of uploadable results of this task (or questionnaire, when no task)
	*/
	public Object solveVar(String varName) {
		// Any other name, null included, is logged and raises IllegalStateException.
		if (varName != null && varName.equals("RC")){
			return getUploadableResultsCount();
		}
		else{
			cat.error("couldn't resolve resultcount var");
			throw new IllegalStateException();
		}
	}

	//returns number of uploadable results of this task (or questionnaire, when no task)
	private Double getUploadableResultsCount(){
		// A null task id counts the questionnaire's results; otherwise only the task's.
		return (this.taskId == null ? getUploadableResultsCountOfQnnaire() : getUploadableResultsCountOfTask());
	}

	
	//returns number of uploadable results of questionnaire (when no task)
	private Double getUploadableResultsCountOfQnnaire(){
		int result = 0;
		ResultsInformationBL resultsInfo = new ResultsInformationBL(null, this.qnnaire.getQuestionnaireId());
		int[] uploadableResultIds;
		// The id list is fetched only when results exist; no results or a null list gives 0.
		if (resultsInfo.hasResults() && (uploadableResultIds = resultsInfo.getUploadableResultIdList()) != null){
			result = uploadableResultIds.length;
		}
		return new Double(result);
	}
	
	//returns number of uploadable results of this task
	private Double getUploadableResultsCountOfTask(){
		int result = 0;
		// The task is the only filter here; no questionnaire id is passed.
		ResultsInformationBL resultsInfo = new ResultsInformationBL(this.taskId, null);
		int[] uploadableResultIds;
		if (resultsInfo.hasResultsOfTask() && (uploadableResultIds = resultsInfo.getUploadableResultIdListOfTask()) != null){
			result = uploadableResultIds.length;
		}
		return new Double(result);
	}

}
