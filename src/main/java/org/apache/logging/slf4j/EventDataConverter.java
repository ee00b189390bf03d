package org.apache.logging.slf4j;

import java.util.Map;

import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.logging.log4j.message.StructuredDataMessage;
import org.slf4j.ext.EventData;

public class EventDataConverter {

    /**
     * Extracts and populates event parameters from the messages parameter if it is a
     * {@link org.slf4j.ext.EventData}.
     * @param msg The message text.
     * @param params The array of parameters.
     * @param t The Throwable
     * @return The Message.
     */
    public Message convertEvent(final String msg, final Object[] params, final Throwable t) {
        try {
            // An empty params array throws here and lands in the catch, so the plain
            // ParameterizedMessage is returned instead.
            final EventData data = params != null && params[0] instanceof EventData ? (EventData) params[0] :
                new EventData(msg);
            final StructuredDataMessage msgImpl = new StructuredDataMessage(data.getEventId(),
                data.getMessage(), data.getEventType());
            for (final Map.Entry<String, Object> entry : data.getEventMap().entrySet()) {
                final String key = entry.getKey();
                // These three keys already travel as the id, message and type given to the
                // constructor, so they are not copied again as data items.
                if (!("EventType".equals(key) || "EventId".equals(key) || "EventMessage".equals(key))) {
                    msgImpl.put(key, String.valueOf(entry.getValue()));
                }
            }
            return msgImpl;
        } catch (final Exception ex) {
            return new ParameterizedMessage(msg, params, t);
        }
    }
}
