package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IResponse;

/**
 * Business-model response to one question in one (dynamic chapter) iteration.
 */
public interface IBResponse extends IResponse
{
	int getPersistId();

	int getQuestionId();

	void setQuestionId(int questionId);

	/**
	 * @return the iteration the response belongs to, -1 outside of dynamic chapters
	 */
	long getDynamicChapterIterationId();

	void setDynamicChapterIterationId(long iterationId);

	String getResponseAclKey();

	void setResponseAclKey(String aclKey);

	void setStarttime(long starttime);

	void setEndtime(long endtime);
}
