package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An auto completion list of a questionnaire in the legacy format, named by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AclInfoContainer
{
	private String aclName;

	public String getAclName()
	{
		return aclName;
	}

	public void setAclName(String aclName)
	{
		this.aclName = aclName;
	}
}
