package de.dalvorio.mQuest.tasks;

/**
 * TO containing task info data 
 * 
 */
public class TaskTransferObject extends TaskTransferObjectV1000 {
	
	/**
	 * Fixed so stored instances stay readable; changing it makes previously serialized objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -1956782774624697097L;

	/** notify the user when the task starts */
	private boolean notifyAtTaskStart;

	/** availability for task */
	private TaskAvailability taskAvailability;

	/** is task a training */
	private boolean training;
	
	/** id of category this task belongs to */
	private String categoryId;

	/** return true if due timestamp is displayed relative to the device or server timezone */
	private boolean localTime;

	/** default constructor */
	public TaskTransferObject() {
		super();
	}
	
	/**
	 * Constructor, building an TaskTransferObject from an old TaskTransferObjectV1000 for backward compatibility
	 */
	public TaskTransferObject(TaskTransferObjectV1000 taskTransferObject1000) {
		// Only the superclass data is taken over; the fields of this class keep their defaults
		// (false or null).
		super(taskTransferObject1000);
	}
	
	/**
	 * Constructor, building an TaskTransferObject from an old TaskTransferObjectV922 for backward compatibility
	 */
	public TaskTransferObject(TaskTransferObjectV922 taskTransferObject922) {
		// As above: notifyAtTaskStart, training and localTime stay false, taskAvailability and
		// categoryId stay null.
		super(taskTransferObject922);
	}
	
	/**
	 * @param taskAvailability The taskAvailability to set.
	 */
	public void setTaskAvailability(TaskAvailability taskAvailability) {
		this.taskAvailability = taskAvailability;
	}
	
	/**
	 * @return Returns the taskAvailability.
	 */
	public TaskAvailability getTaskAvailability(){
		return taskAvailability;
	}
	
	/**
	 * @param notifyAtTaskStart The notifyAtTaskStart to set.
	 */
	public void setNotifyAtTaskStart (boolean notifyAtTaskStart ){
		this.notifyAtTaskStart  = notifyAtTaskStart ;
	}
	
	/**
	 * @return Returns the notifyAtTaskStart .
	 */
	public boolean isNotifyAtTaskStart ()  {
		return notifyAtTaskStart ; 
	}

	/**
	* flag indicating a training task
	* @return true if task is a training
	*/
	public boolean isTraining() {
		return training;
	}

	/**
	* flag indicating a training task
	* @param training true if task is a training
	*/
	public void setTraining(boolean training) {
		this.training = training;
	}

	/**
	 * return the id of the category this task belongs to
	 * @return the id of the category
	 */
	public String getCategoryId() {  
		return categoryId;
	}
	
	/**
	 * set the id of the category this task belongs to
	 * @param categoryId the id of the category
	 */
	public void setCategoryId(String categoryId) {  
		this.categoryId = categoryId; 
	}

	/**
	 * Return true if due timestamp is displayed relative to the device
	 * or server time; false if it is an absolute point in time
	 * @return the flag indicating the time relation
	 */ 
	public boolean isLocalTime() {
		// When true, the due time is read against the device or server clock rather than as a
		// fixed instant.
		return localTime;
	}

	/**
	 * set flag indicating the time relation for task due timestamp
	 * @param localTime true if relative timestamp is desired
	 */
	public void setLocalTime(boolean localTime) {
		this.localTime = localTime;
	}
}
