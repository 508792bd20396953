package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

/**
 * Counts the requirements of one contract over all criteria of an audit and decides whether the
 * contract has passed: it fails as soon as one critical (must-have) requirement is not met.
 */
public class AuditContractEvaluator
{
	public static final int PASSED = 1;
	public static final int NOT_PASSED = 0;
	public static final int UNKNOWN = -1;

	public int requirementCount = 0;
	public int mustHaveCount = 0;
	public int notMetRequirementCount = 0;
	public int notMetMustHaveCount = 0;

	public AuditContractEvaluator() {
		super();
	}

	/**
	 * @return PASSED, NOT_PASSED, or the unknown state if no criterion offers the contract
	 */
	public int determineState(IBQuestionnaire questionnaire) {
		if (requirementCount == 0) {
			return unknown(questionnaire);
		}
		return notMetMustHaveCount > 0 ? NOT_PASSED : PASSED;
	}

	/**
	 * @return the state of a contract that cannot be scored
	 */
	public static int unknown(IBQuestionnaire questionnaire) {
		return UNKNOWN;
	}
}
