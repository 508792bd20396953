package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Information about one result (data set), in contrast to ResultsInformationBL which lists the
 * results of a questionnaire or task.
 */
public class ResultInformationBL
{
	private final IResultsDAO resultsDAO;
	private final IBResult result;

	public ResultInformationBL(IResultsDAO resultsDAO, IBResult result) {
		this.resultsDAO = resultsDAO;
		this.result = result;
	}

	public IBResult getResult() {
		return result;
	}

	/**
	 * @return the identifiers of all stored responses of the result: those outside of dynamic
	 *         chapters (context -1) and those of every dynamic chapter iteration
	 */
	public ResponseIdentifier[] getResponseIdentifierOfResult() {
		List<ResponseIdentifier> identifiers = new ArrayList<ResponseIdentifier>();
		addAll(identifiers, resultsDAO.getResponseIdentifierOfIteration(result.getPersistId(), -1));
		if (result.getDynamicChapterResults() != null) {
			for (DynamicChapterResults dcr : result.getDynamicChapterResults().values()) {
				for (DynamicChapterIteration dci : dcr.getDynamicChapterIterations().values()) {
					addAll(identifiers, resultsDAO.getResponseIdentifierOfIteration(result.getPersistId(), dci.getIterationId()));
				}
			}
		}
		return identifiers.toArray(new ResponseIdentifier[identifiers.size()]);
	}

	/**
	 * @return the persist ids of all stored responses of the result, in the order of getResponseIdentifierOfResult
	 */
	public int[] getResponseIds() {
		ResponseIdentifier[] identifiers = getResponseIdentifierOfResult();
		int[] ids = new int[identifiers.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = resultsDAO.getResponse(null, result, identifiers[i].getResponseContextId(),
					identifiers[i].getResponseQuestionId()).getPersistId();
		}
		return ids;
	}

	private static void addAll(List<ResponseIdentifier> identifiers, ResponseIdentifier[] found) {
		if (found != null) {
			identifiers.addAll(Arrays.asList(found));
		}
	}
}
