package de.dalvorio.mQuest.base.businesslogic.model.audit;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the base data attachment (JSON): the list of base data entries.
 */
public class BasedataContainer
{
	private List<Basedata> basedata = new ArrayList<Basedata>();

	public BasedataContainer() {
		super();
	}

	public List<Basedata> getBasedata() {
		return basedata;
	}

	public void setBasedata(List<Basedata> basedata) {
		this.basedata = basedata;
	}
}
