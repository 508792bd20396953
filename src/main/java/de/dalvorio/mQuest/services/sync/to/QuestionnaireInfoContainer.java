/*
 * Holds the name and version of a questionnaire as read from server JSON, skipping properties it
 * does not know.
 */
package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Name and version of a questionnaire on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionnaireInfoContainer
{
	private String name;
	/**
	 * Stays 0 if the JSON has no version.
	 */
	private int version;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}
}
