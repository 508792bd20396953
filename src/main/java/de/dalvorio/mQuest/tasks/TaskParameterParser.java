package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 *         <p>
 *         This parser searches the given string for task parameters and in the
 *         next part substitute the parameter with the associated value.
 */
public class TaskParameterParser {
    /** the begin and end delimeter of a task parameter */
    public static final String DELIMETER = "%";

    /** the pattern of a task parameter */
    public static final String TASK_PARAMETER_PATTERN = "[" + DELIMETER + "]{1}[A-Za-z_0-9|-]+[" + DELIMETER + "]{1}";

    /** stores the name value pair for substitution */
    private Hashtable parameterValues;

    /**
     * creates an empty instance
     */
    public TaskParameterParser() {
    }

    /**
     * builds new parser for a given activity
     * 
     * @param task
     *            contains data
     * @param questionnaireInfo
     *            questionnaire information, may be null
     */
    public TaskParameterParser(IBTask task, QuestionnaireInfosTO questionnaireInfo) {
        // Values are collected once, here; later changes to the task or to global variables are
        // not seen until a new parser is built.
        parameterValues = mapTaskParameter(task, questionnaireInfo);
    }

    /**
     * create a new string where all task parameter have been replaced with their
     * values
     * 
     * @param str
     *            original string
     * @return the string where task parameter have been replaced; if no task
     *         parameter could be found, the original string will be returned
     */
    public String parse(String str) {
        // The adaptor does the actual substitution against parameterValues.
        IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance()
                .getQuestioningEnvAdaptor();
        // After the no-argument constructor, parameterValues stays null until setParameterValues
        // is called, and null is what gets passed on.
        return questioningEnvAdaptor.parseTaskDetailParameters(str, parameterValues);
    }

    /**
     * sets hashtable with parameter names and values
     * 
     * @param values
     *            hashtable
     */
    public void setParameterValues(Hashtable values) {
        this.parameterValues = values;
    }

    /**
     * fills hashtable with the activity task attributes where name of the attribute
     * is the key and value of attributes becomes the value
     * 
     * @param task
     *            contains data
     * @param questionnaireInfo
     *            questionnaire information, may be null
     * @return hashtable with attribute values of activity
     */
    private Hashtable mapTaskParameter(IBTask task, QuestionnaireInfosTO questionnaireInfo) {
        // Hashtable rejects null values, so the task name, questionnaire, property values, global
        // values and formatted times must be non-null or put throws.
        Hashtable values = new Hashtable();

        // basic task parameter
        values.put(TaskParameter.TASK_TITLE, task.getName());
        values.put(TaskParameter.QNNAIRE_NAME, task.getQuestionnaire());
        // task property parameters
        Hashtable tp = task.getTaskParameter();
        if (tp != null) {
            Enumeration tpKeys = tp.keys();
            while (tpKeys.hasMoreElements()) {
                String tpKey = (String) tpKeys.nextElement();
                String tpValue = (String) tp.get(tpKey);

                // Property keys are prefixed, e.g. task property "room" becomes
                // "task_property_room"; the prefix keeps them apart from the fixed keys.
                values.put((TaskParameter.TASK_PROPERTY_PREFIX + tpKey), tpValue);
            }
        }
        // global var parameter
        IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance()
                .getMQuestPropertiesDAO();

        Hashtable globalVars = mQuestPropertiesDAO.getGlobalVarValueConfig();
        if (globalVars != null) {
            Enumeration gvKeys = globalVars.keys();
            while (gvKeys.hasMoreElements()) {
                String gvKey = (String) gvKeys.nextElement();
                String gvValue = (String) globalVars.get(gvKey);

                // Global variables get the "gv_" prefix, e.g. "city" becomes "gv_city".
                values.put((TaskParameter.GV_PREFIX + gvKey), gvValue);
            }
        }
        // date parameter
        IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance()
                .getQuestioningEnvAdaptor();
        String application_language = mQuestPropertiesDAO.getApplicationLanguage();

        // All three times use the same application language and the task's local-time flag.
        values.put(TaskParameter.TASK_START, questioningEnvAdaptor.printTaskTime(task.getStartTimestamp(),
                application_language, task.isLocalTime()));
        values.put(TaskParameter.TASK_DUE,
                questioningEnvAdaptor.printTaskTime(task.getDueTimestamp(), application_language, task.isLocalTime()));
        values.put(TaskParameter.TASK_END,
                questioningEnvAdaptor.printTaskTime(task.getEndTimestamp(), application_language, task.isLocalTime()));

        // qnnaire parameter

        if(questionnaireInfo!=null) {
            // These entries exist only when questionnaire information was given; without it their
            // placeholders have no value in the table.
            values.put(TaskParameter.QNNAIRE_VERSION, String.valueOf(questionnaireInfo.getQuestionnaireVersion()));
            values.put(TaskParameter.FINISHED_RESULT_COUNT, String.valueOf(questionnaireInfo.getNumberOfCompletedResults()));
            values.put(TaskParameter.CANCELED_RESULT_COUNT, String.valueOf(questionnaireInfo.getNumberOfCanceledResults()));
            values.put(TaskParameter.PAUSED_RESULT_COUNT, String.valueOf(questionnaireInfo.getNumberOfPausedResults()));
            // TEMP_RESULT_COUNT and TEMP_RESULT_COUNTER are the same string, so either constant
            // addresses this entry.
            values.put(TaskParameter.TEMP_RESULT_COUNT, String.valueOf(questionnaireInfo.getTemporaryLocalCounter()));
            values.put(TaskParameter.UNSYNCHRONIZED_MEDIA_DATA_INDICATOR, String.valueOf(questionnaireInfo.getUnsynchronizedMediaData()));
        }
        return values;
    }
}
