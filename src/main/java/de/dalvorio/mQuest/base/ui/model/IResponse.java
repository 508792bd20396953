package de.dalvorio.mQuest.base.ui.model;

/**
 * The response given to a question.
 */
public interface IResponse extends ISurveyElementResponse {

	String getResponseAclKey();

	void setResponseAclKey(String aclKey);
}
