/*
 * A stored set of results for one questionnaire id and version: its own id, the ids of its
 * results, a state per result and a count of canceled questionings, all through plain getters and
 * setters.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Hashtable;

public interface IBResults {
	int getId();

	void setId(int id);

	void setQuestionnaireId(String questionnaireId);

	String getQuestionnaireId();

	void setQuestionnaireVersion(int questionnaireVersion);

	int getQuestionnaireVersion();

	void setCanceledquestionings(int canceledquestionings);

	int getCanceledquestionings();

	void setResultIds(int[] ids);

	int[] getResultIds();

	void setResultsStates(Hashtable resultsStates);

	Hashtable getResultsStates();

}
