package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Condition of a question: a formula of a condition type (see ConditionsType), the element to go
 * to when it holds and the validation texts to show.
 */
public class Condition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String conditionType = null;
	private String formula = null;
	private int gotoQuest = -1;
	private String validationTextDe = null;
	private String validationTextEn = null;

	public Condition() {
		super();
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public int getGotoQuest() {
		return gotoQuest;
	}

	public void setGotoQuest(int gotoQuest) {
		this.gotoQuest = gotoQuest;
	}

	public String getValidationTextDe() {
		return validationTextDe;
	}

	public void setValidationTextDe(String validationTextDe) {
		this.validationTextDe = validationTextDe;
	}

	public String getValidationTextEn() {
		return validationTextEn;
	}

	public void setValidationTextEn(String validationTextEn) {
		this.validationTextEn = validationTextEn;
	}
}
