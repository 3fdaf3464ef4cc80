/*
 * Static wrapper around one java.util.logging Logger named com.unity3d.mediation.logger, held by a
 * singleton created on first use. Each log method maps to one logging level. Errors are logged as
 * SEVERE, optionally followed by the full stack trace text. setLogLevel changes both the logger's
 * level and its console output.
 */
package com.unity3d.mediation.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediationLogger {
    public Logger logger;

    public static MediationLogger instance;

    public static MediationLogger getInstance() {
        if (instance == null) {
            instance = new MediationLogger();
        }
        return instance;
    }

    public MediationLogger() {
        logger = Logger.getLogger("com.unity3d.mediation.logger");
    }

    public static void logErrorWithThrowable(String tag, Throwable throwable) {
        // A null tag becomes empty, so logException writes only the stack trace and logError only
        // the message.
        StringBuilder message = new StringBuilder(tag != null ? tag : "");
        if (throwable != null) {
            message.append(getStackTraceString(throwable));
        }
        getInstance().logger.severe(message.toString());
    }

    public static void logException(Throwable throwable) {
        logErrorWithThrowable(null, throwable);
    }

    public static void logError(String message) {
        logErrorWithThrowable(message, null);
    }

    public static void logWarning(String message) {
        getInstance().logger.warning(message);
    }

    public static void logInfo(String message) {
        getInstance().logger.info(message);
    }

    public static void logFiner(String message) {
        getInstance().logger.finer(message);
    }

    public static void logFine(String message) {
        getInstance().logger.fine(message);
    }

    /**
     * Set the minimum logging level desired
     * @param level Desired logging level
     */
    public static void setLogLevel(Level level) {
        getInstance().logger.setLevel(level);
        // Existing console handlers are removed first so that repeated calls leave exactly one,
        // instead of printing each record several times.
        for (Handler handler : getInstance().logger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                getInstance().logger.removeHandler(handler);
            }
        }
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(level);
        getInstance().logger.addHandler(consoleHandler);
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable t = throwable;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // printStackTrace includes the cause chain and any suppressed exceptions, not just the
        // throwable's own frames.
        t.printStackTrace(pw);

        pw.flush();
        return sw.toString();
    }
}
