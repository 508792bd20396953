package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;

/**
 * The version information of a task on the server, used to decide whether it must be loaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskMetaTO
{
	private String clientTaskId;
	private String taskId;
	private String caller;
	private Long version;
	private Long finishType = Long.valueOf(-1L);
	private List<AttachmentInfoContainer> attachmentInfos;

	/**
	 * @return the id the task has on the client
	 */
	public String getClientTaskId()
	{
		return clientTaskId;
	}

	public void setClientTaskId(String clientTaskId)
	{
		this.clientTaskId = clientTaskId;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	/**
	 * @return the owner the task is loaded from
	 */
	public String getCaller()
	{
		return caller;
	}

	public void setCaller(String caller)
	{
		this.caller = caller;
	}

	public Long getVersion()
	{
		return version;
	}

	public void setVersion(Long version)
	{
		this.version = version;
	}

	/**
	 * @return the finish type, -1 if none
	 */
	public Long getFinishType()
	{
		return finishType;
	}

	public void setFinishType(Long finishType)
	{
		this.finishType = finishType;
	}

	public List<AttachmentInfoContainer> getAttachmentInfos()
	{
		return attachmentInfos;
	}

	public void setAttachmentInfos(List<AttachmentInfoContainer> attachmentInfos)
	{
		this.attachmentInfos = attachmentInfos;
	}
}
