package de.dalvorio.mQuestSurvey._mq.sync.response;

import java.util.Map;

/**
 * The answer of <code>getServerMetadata</code>: the server's metadata map (e.g. <code>currentApiLevel</code>,
 * <code>minAppVersion</code>) as its content.
 */
public class MetaData extends SyncResponse {

	private Map<String, Object> content;

	public Map<String, Object> getContent() {
		return content;
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}
}
