/*
 * Answer of the server metadata call: a map of string keys to string values, carried on
 * SyncResponse rather than MQuestClientResponse.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;

import java.util.Map;

/**
 * Answer of getServerMetadata: currentApiLevel, minAppVersion, isFullMandatorSyncEnabled, serverMessage, ...
 */
public class ServerMetaDataTO extends SyncResponse {

    private Map<String, String> content;

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }
}
