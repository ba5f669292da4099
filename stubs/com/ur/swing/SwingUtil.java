package com.ur.swing;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the host program: runs work on the Swing thread.
 */
public final class SwingUtil {

    private SwingUtil() {
    }

    public static void invokeAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
