package com.ur.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host program: its log, on java.util.logging.
 */
public final class Log {

    private static final Logger LOGGER = Logger.getLogger("com.ur");

    private Log() {
    }

    public static void trace(String message) {
        LOGGER.finer(message);
    }

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warning(String message, Throwable throwable) {
        LOGGER.log(Level.WARNING, message, throwable);
    }

    public static void error(String message) {
        LOGGER.severe(message);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }
}
