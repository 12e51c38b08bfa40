/*
 * A mutable holder for one stored event. The id, content and timestamp are fixed at construction,
 * while status, send count and the two indexes are set as the event moves through storage and
 * sending.
 */
package com.tencent.odk.event.storage;

/**
 * One event row, in memory or in the events table. The event id is the row id, -1 until the row
 * is read from the database; the index ties an event stored by InsertEventsTask to its row id
 * before then. Status 1 is waiting, 2 sending.
 */
public class EventRecord {
    private final long eventId;
    private final String content;
    /**
     * Boxed, so setStatus can store null, and getStatus then returns null rather than a number.
     */
    private Integer status;
    private int sendCount;
    private final long timestamp;
    private int index;
    private long eventIndex;

    public EventRecord(long eventId, String content, int status, int sendCount, long timestamp) {
        this.eventId = eventId;
        this.content = content;
        this.status = status;
        this.sendCount = sendCount;
        this.timestamp = timestamp;
    }

    public long getEventId() {
        return eventId;
    }

    public String getContent() {
        return content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The sequence number of the event it holds.
     */
    public long getEventIndex() {
        return eventIndex;
    }

    public void setEventIndex(long eventIndex) {
        this.eventIndex = eventIndex;
    }

    /**
     * Returns only the content, so printing or joining records shows just the event bodies.
     */
    @Override
    public String toString() {
        return content;
    }
}
