/*
 * Runs work on its own thread and waits a bounded time for it. runWithTimeout wraps a Runnable in
 * a daemon thread and hands it to joinWithTimeout, which starts the thread, waits, and, if the
 * thread is still alive, interrupts it and throws TimeoutException.
 */
package com.seltefen.util;

public final class ThreadTimeouts {

    /// <summary>Exception for timeout</summary>
    public static class TimeoutException extends Exception {}

    /// <summary>Runs thread with timeout.</summary>
    public static void joinWithTimeout(final Thread thread, long milliseconds)
    throws ThreadTimeouts.TimeoutException {
        // The thread must not have been started yet, since start throws on a thread that already
        // ran.
        thread.start();
        try {
            // A timeout of 0 makes join wait until the thread ends, so no timeout can fire.
            thread.join(milliseconds);
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag; the alive check below still decides whether to
            // throw.
            Thread.currentThread().interrupt();
        }
        if (thread.isAlive()) {
            thread.interrupt();
            throw new TimeoutException();
        }
    }

    public static void runWithTimeout(final Runnable runnable, long milliseconds)
    throws ThreadTimeouts.TimeoutException{
        Thread t = new Thread(runnable, "Timeout guard");
        // As a daemon, a runnable that ignores the interrupt cannot keep the JVM from exiting.
        t.setDaemon(true);
        joinWithTimeout(t, milliseconds);
    }
}
