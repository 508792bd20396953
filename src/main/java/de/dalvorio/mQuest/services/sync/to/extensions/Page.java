package de.dalvorio.mQuest.services.sync.to.extensions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a paged extension response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T>
{
	private List<T> content;
	private boolean last;

	public List<T> getContent()
	{
		return content;
	}

	public void setContent(List<T> content)
	{
		this.content = content;
	}

	/**
	 * @return true if this is the last page
	 */
	public boolean isLast()
	{
		return last;
	}

	public void setLast(boolean last)
	{
		this.last = last;
	}
}
