package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Resolves a task variable by mapping the variable to the value of the 
 * current task.
 */
public class TaskAttributeResolver implements IVariableResolver {

	private final DependencyInjection di;
	
	/**
	 * Constructor.
	 * 
	 * @param di	Dependency injection used to access the current survey.
	 */
	public TaskAttributeResolver(
			DependencyInjection di)
	{
		this.di = di;
	}

	/**
	 * Returns the task-variable-value for the specified name.
	 * Returns null if the specified name could not be resolved
	 * (not task variable) or there is no current task. 
	 */
	public Object solveVar(String name) {
		Object result = null;
		if (name == null) {
			return result;
		}
		// Must follow the null check, since isTaskVariable calls name.equals.
		if (isTaskVariable(name) == false) {	// Not a task variable
			return result;
		}
		Survey survey = di.model().survey();
		if(survey == null) {
			return result;
		}
		IBTask task = survey.getTask();
		if (task == null) {
			return result;
		}
		// Names here must match isTaskVariable; a name accepted there but not handled here
		// resolves to null.
		if (name.equals("TASK_DETAIL_DESCRIPTION")) {
		    result = task.getDetailDescription();
		} else if (name.equals("TASK_SHORT_DESCRIPTION")) {
			result = task.getShortDescription();
		} else if (name.equals("TASK_START_TIME")) {
		    // Times are formatted by the environment adaptor in the application language, using
		    // the task's local-time flag.
		    result = printTaskTime(task.getStartTimestamp(),task.isLocalTime());
		} else if (name.equals("TASK_END_TIME")) {
		    result = printTaskTime(task.getEndTimestamp(),task.isLocalTime());
		} else if (name.equals("TASK_DUE_TIME")) {
		    result = printTaskTime(task.getDueTimestamp(),task.isLocalTime());
		} else if (name.equals("TASK_ID")) {
			// TASK_ID is the part after '/', TASK_CALLER the part before; both stay null when the
			// id does not split into exactly two parts.
			String[] parts;
			parts = getTaskIdParts(task.getId());
			if (parts != null) {
				result = parts[1];
			}
		} else if (name.equals("TASK_NAME")) {
			result = task.getName();
		}  else if (name.equals("TASK_TYPE")) {
			result = task.getTaskType();
		}  else if (name.equals("TASK_VERSION")) {
			result = task.getVersion();
		}  else if (name.equals("TASK_STATUS")) {
			result = task.getStatus();
		} else if (name.equals("TASK_REJECT_ABORT")) {
			// Flags are returned boxed, so callers get a Boolean here and text or other getter
			// types elsewhere.
			result = task.isRejectAbortEnabled();
		} else if (name.equals("TASK_QUESTIONNAIRE")) {
			result = task.getQuestionnaire();
		} else if (name.equals("TASK_FINISH_TYPE")) {
			result = task.getFinishType();
		} else if (name.equals("TASK_CALLER")) {
			String[] parts;
			parts = getTaskIdParts(task.getId());
			if (parts != null) {
				result = parts[0];
			}
		} else if (name.equals("TASK_TRAINING")) {
			result = task.isTraining();
		} 
		return result;
	}
	
	public Object printTaskTime(long aTaskTime, boolean isLocal){
        return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().printTaskTime( aTaskTime,
                                                                                                   di.dao().propertyDao().getApplicationLanguage(),
                                                                                                   isLocal);
    }

	/**
	 * Splits a task id of the form "caller/id" into its two parts.
	 * 
	 * @param id	task id
	 * @return the two parts, or null if the id has not exactly two parts
	 */
	private String[] getTaskIdParts(String id) {
		String[] parts = null;
		
		// Examples: "abc/42" gives ["abc", "42"]; "/42" gives ["", "42"]; "a/b/c" gives null;
		// "abc/" gives null, since split drops the trailing empty part.
		if (id != null && id.length() > 0) {
			if (id.contains("/")) {
				String[] tmpParts = id.split("/");
				if (tmpParts.length == 2) {
					parts = tmpParts;
				}
			}
		}
		return parts;
	}

	/**
	 * Checks if a variable name is a task variable. 
	 * 
	 * @param name	variable name
	 * @return <code>true</code> if the specified name is a task variable. 
	 */
	public static boolean isTaskVariable(String name) {
		// check if name is a task variablen-name
		return (   name.equals("TASK_DETAIL_DESCRIPTION") 
				|| name.equals("TASK_SHORT_DESCRIPTION") 
				|| name.equals("TASK_START_TIME") 
				|| name.equals("TASK_DUE_TIME")
				|| name.equals("TASK_END_TIME") 
				|| name.equals("TASK_ID") 
				|| name.equals("TASK_NAME")
				|| name.equals("TASK_TYPE") 
				|| name.equals("TASK_VERSION") 
				|| name.equals("TASK_STATUS")
				|| name.equals("TASK_REJECT_ABORT")
				|| name.equals("TASK_QUESTIONNAIRE")
				|| name.equals("TASK_FINISH_TYPE")
				|| name.equals("TASK_CALLER")
				|| name.equals("TASK_TRAINING"));
	}

} // class TaskAttributeResolver
