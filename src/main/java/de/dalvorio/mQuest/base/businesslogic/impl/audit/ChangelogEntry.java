/*
 * Audit changelog record stored as a HashMap under fixed string keys, so it can be handled as a
 * plain map while typed getters read the same keys back. The constructor writes all seven entries,
 * and each getter casts on read.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import java.util.HashMap;

/**
 * Audit-specific changelog entry, stored as a map of its fields.
 */
public class ChangelogEntry extends HashMap<String, Object> {

    public ChangelogEntry(
        String username,
        String userId,
        String sessionId,
        String type,
        Long timestamp,
        boolean isPostProcessing,
        Object diff
    ) {
        put(this.username, username);
        put(this.userId, userId);
        put(this.sessionId, sessionId);
        put(this.type, type);
        put(this.timestamp, timestamp);
        // The flag is stored as the string "true" or "false" rather than as a Boolean.
        put(this.isPostProcessing, String.valueOf(isPostProcessing));
        put(this.diff, diff);
    }

    public String getUsername() { return (String) get(this.username); }
    public String getSessionId() { return (String) get(this.sessionId); }
    public String getType() { return (String) get(this.type); }
    public Long getTimestamp() { return (Long) get(this.timestamp); }
    private String getIsPostProcessing() { return (String) get(this.isPostProcessing); }
    public Object getDiff() { return get(this.diff); }

    /**
     * Java runs these field initializers before the constructor body, so the put calls above
     * already use these key strings.
     */
    private final String username = "username";
    private final String userId = "userId";
    private final String sessionId = "sessionId";
    private final String type = "type";
    private final String isPostProcessing = "isPostProcessing";
    private final String timestamp = "timestamp";
    private final String diff = "diff";
}
