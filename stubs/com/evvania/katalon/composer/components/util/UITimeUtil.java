/*
 * Stands in for the host IDE: timers that poll a condition on the UI thread.
 */
package com.evvania.katalon.composer.components.util;

import java.util.function.Predicate;

import org.eclipse.swt.widgets.Display;

public class UITimeUtil {
    /**
     * Polls the condition, given the milliseconds waited so far, every interval on the UI thread until
     * it holds, then runs onDone; runs onTimeout instead once timeoutMs have passed (0: no limit).
     */
    public static void waitFor(Predicate<Long> condition, Runnable onDone, Runnable onTimeout, long timeoutMs,
            long intervalMs) {
        long start = System.currentTimeMillis();
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                long waited = System.currentTimeMillis() - start;
                if (condition.test(waited)) {
                    onDone.run();
                } else if (timeoutMs > 0 && waited >= timeoutMs) {
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                } else {
                    Display.getCurrent().timerExec((int) intervalMs, this);
                }
            }
        };
        setTimeout(poll, 0);
    }

    /**
     * Like the other waitFor, doing nothing on a time-out.
     */
    public static void waitFor(Predicate<Long> condition, Runnable onDone, long timeoutMs, long intervalMs) {
        waitFor(condition, onDone, null, timeoutMs, intervalMs);
    }

    /**
     * Runs the runnable on the UI thread after the delay.
     */
    public static void setTimeout(Runnable runnable, long delayMs) {
        Display display = Display.getDefault();
        display.asyncExec(() -> display.timerExec((int) delayMs, runnable));
    }
}
