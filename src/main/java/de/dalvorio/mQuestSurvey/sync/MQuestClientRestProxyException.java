package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;

/**
 * A server answer that is no success: the HTTP status and the envelope the server sent (or one
 * made from the HTTP status when the body could not be read). Unchecked, so that it passes the
 * proxy's calls and reaches {@link SyncProxyControl#handleError(Throwable)}.
 */
public class MQuestClientRestProxyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final MQuestClientResponse entity;
    private final int statusCode;

    public MQuestClientRestProxyException(MQuestClientResponse entity, int statusCode) {
        super("HTTP " + statusCode + (entity != null ? ", code " + entity.getCode() + ": " + entity.getDetails() : ""));
        this.entity = entity;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public MQuestClientResponse getEntity() {
        return entity;
    }
}
