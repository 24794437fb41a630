/*
 * Holds an event type string and an optional data payload; toString shows only the type, and data
 * stays null with the one-argument constructor.
 */
package com.mireno.android.model;

/** 事件 */
public class Event {
    public String eventType;

    public Object data;

    public Event(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "eventType : " + eventType;
    }

    public Event(String eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
