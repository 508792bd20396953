/*
 * Contract for client-side change events, each naming the affected resource, the operation, a
 * timestamp and the originating device id.
 */
package de.dalvorio.mQuest.base.businesslogic.model.events;

import java.util.Date;

public interface ClientEvent {

    enum Operation {
        CREATE,
        UPDATE,
        DELETE
    }

    class Resource {
        public static final String RESULT = "result";
    }

    String getResource();

    ClientEvent.Operation getOperation();

    Date getTimestamp();

    String getDeviceId();

}
