package de.dalvorio.mQuest.base.ui.model;

/**
 * The responses of the questions of a composite question.
 */
public interface ICompositeResponse {

	/**
	 * @return the response to the question with the given id, or null
	 */
	IResponse getReponse(int questionId);
}
