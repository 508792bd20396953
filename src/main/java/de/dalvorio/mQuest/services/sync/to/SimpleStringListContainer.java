package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A list of strings as JSON request body, e.g. task ids.
 */
public class SimpleStringListContainer
{
	@JsonProperty(value = "list")
	private List<String> list;

	public SimpleStringListContainer()
	{
	}

	public SimpleStringListContainer(List<String> list)
	{
		this.list = list;
	}

	public List<String> getList()
	{
		return list;
	}
}
