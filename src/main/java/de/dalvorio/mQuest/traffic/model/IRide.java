package de.dalvorio.mQuest.traffic.model;

/**
 * A counted ride of a traffic survey.
 */
public interface IRide {

	long getRideID();

	/**
	 * @return the id that identifies the ride on this device (questionnaire, ride id and start)
	 */
	String getUniqueRideID();

	String getRideName();

	String getDeviceID();

	String getQuestionnaireName();

	int getQuestionnaireVersion();

	long getServerSideID();

	void setServerSideID(long serverSideID);

	/**
	 * @return 0 new, 4 incomplete, else the action digit followed by the start counter
	 */
	int getStatus();

	void setStatus(int status);

	boolean isActive();

	void setActive(boolean active);

	int getCurrentStopIdx();

	void setCurrentStopIdx(int currentStopIdx);

	void setInterviewer(String interviewer);

	void setCountCategorySelection(boolean[] categories);

	/**
	 * @return 1 if count category 1 is selected
	 */
	int getCat1();

	int getCat2();

	int getCat3();

	int getCat4();

	int getCat5();
}
