package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides the state of one contract within a topic from the criteria of the topic that offer
 * it: completely ok (1) without deviations, not ok (8) if every criterion deviates for it,
 * partly ok (2) in between, and not determined (0) while a criterion is not conducted or none
 * offers the contract.
 */
public class TopicContractEvaluator
{
	public static final int COMPLETELY_OK = 1;
	public static final int PARTLY_OK = 2;
	public static final int NOT_OK = 8;
	public static final int NOT_DETERMINED = 0;

	private final String contractId;
	private final List<TestCriterion> availableCriteria = new ArrayList<TestCriterion>();

	public TopicContractEvaluator(String contractId, List<TestCriterion> criteria, IBQuestionnaire questionnaire) {
		this.contractId = contractId;
		if (criteria != null) {
			for (TestCriterion criterion : criteria) {
				if (criterion.availableBaseData != null && criterion.availableBaseData.contains(contractId)) {
					availableCriteria.add(criterion);
				}
			}
		}
	}

	public int getNumberOfAvailableCriteria() {
		return availableCriteria.size();
	}

	public int determineState() {
		if (availableCriteria.isEmpty()) {
			return NOT_DETERMINED;
		}
		int deviations = 0;
		for (TestCriterion criterion : availableCriteria) {
			if (criterion.state != TestCriterion.State.NO_DEVIATION
					&& criterion.state != TestCriterion.State.WITH_DEVIATION) {
				return NOT_DETERMINED;
			}
			if (criterion.state == TestCriterion.State.WITH_DEVIATION && criterion.affectedBaseData.contains(contractId)) {
				deviations++;
			}
		}
		if (deviations == 0) {
			return COMPLETELY_OK;
		}
		return deviations == availableCriteria.size() ? NOT_OK : PARTLY_OK;
	}
}
