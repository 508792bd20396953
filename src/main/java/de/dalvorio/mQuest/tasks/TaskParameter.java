package de.dalvorio.mQuest.tasks;

/**
 * Class holding allowed task parameter for text replacement.
 * 
 */
public class TaskParameter {

	/** name of temporary result count variable */
	public static final String TEMP_RESULT_COUNTER = "temp_result_counter";
	
	/** prefix of task property variable */
	public static final String TASK_PROPERTY_PREFIX = "task_property_";
	
	/** prefix of global variable */
	public static final String GV_PREFIX = "gv_";
	
	/** start time of task */
	public static final String TASK_START = "task_start";
	
	/** due time of task */
	public static final String TASK_DUE = "task_due";
	
	/** end time of task */
	public static final String TASK_END = "task_end";
	
	/** questionnaire name */
	public static final String QNNAIRE_NAME = "qnnaire_name";
	
	/** version of the questionnaire */
	public static final String QNNAIRE_VERSION = "qnnaire_version";
	
	/** number of temporary results */
	public static final String TEMP_RESULT_COUNT = "temp_result_counter";
	
	/** title of the task */
	public static final String TASK_TITLE = "task_title";
	
	/** number of completed results */
	public static final String FINISHED_RESULT_COUNT = "finished_result_count";
	
	/** number of canceled results */
	public static final String CANCELED_RESULT_COUNT = "canceled_result_count";
	
	/** number of paused results */
	public static final String PAUSED_RESULT_COUNT = "paused_result_count";
	
	/** indicator for unsynchronized traffic data*/
	public static final String UNSYNCHRONIZED_TRAFFIC_DATA_INDICATOR = "unsynchronized_traffic_data_indicator";
	
	/** indicator for unsynchronized media data*/
	public static final String UNSYNCHRONIZED_MEDIA_DATA_INDICATOR = "unsynchronized_media_data_indicator";
	
}
