// Stand-in for the Adjust SDK's log level (see Adjust.java).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
