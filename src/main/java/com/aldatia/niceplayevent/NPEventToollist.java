package com.aldatia.niceplayevent;

/**
 * Event names for opening and closing the tool list; either one sends the queued stack events at
 * once.
 */
public class NPEventToollist {
    public static final String EVENT_NAME_TOOLLIST_OPEN = "EventToolListOpen";
    public static final String EVENT_NAME_TOOLLIST_CLOSE = "EventToolListClose";
}
