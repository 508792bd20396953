/*
 * Extends the single-question response with a raw Vector of sub-question responses and finds one
 * of them by question id with a linear scan.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.Vector;

/**
 * Response of a composite question: the responses of its sub-questions in one list.
 */
public class BCompositeResponse extends BResponse implements ICompositeResponse
{
	private static final long serialVersionUID = 1L;

	private Vector compositeResponseList = null;

	public BCompositeResponse() {
		super();
	}

	public Vector getCompositeResponseList() {
		return compositeResponseList;
	}

	public void setCompositeResponseList(Vector compositeResponseList) {
		this.compositeResponseList = compositeResponseList;
	}

	/**
	 * @return the response of the given sub-question or null
	 */
	public IResponse getReponse(int questionId) {
		// A null list gives null, the same result as no match.
		if (compositeResponseList != null) {
			for (int i = 0; i < compositeResponseList.size(); i++) {
				Object response = compositeResponseList.elementAt(i);
				// The first entry in list order whose id matches wins, so later duplicates are
				// never returned, and entries that are not IResponse are passed over.
				if (response instanceof IResponse
						&& ((ISurveyElementResponse) response).getSurveyElementId() == questionId) {
					return (IResponse) response;
				}
			}
		}
		return null;
	}
}
