package de.dalvorio.mQuestSurvey.sync.to;

import java.util.Map;

/**
 * Answer of getServerMetadata: currentApiLevel, minAppVersion, isFullMandatorSyncEnabled, serverMessage, ...
 */
public class ServerMetaDataTO extends MQuestClientResponse {

    private Map<String, String> content;

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }
}
