package com.fenvatro.tools;

/**
 * Makes the app's log.
 */
public class LogFactory {

    public static LogCommon createLog() {
        return new LogCommon("mm");
    }
}
