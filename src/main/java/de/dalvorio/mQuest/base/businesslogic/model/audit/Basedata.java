package de.dalvorio.mQuest.base.businesslogic.model.audit;

/**
 * Base data entry (contract) of an audit as read from the base data attachment.
 */
public class Basedata
{
	private String id;
	private String name;

	public Basedata() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
