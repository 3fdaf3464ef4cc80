/*
 * Creates threads named "unity-mediation-thread-N", where N counts up per factory instance.
 */
package com.unity3d.mediation.executor;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public final class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCounter = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts at 1, so threads are named "-1", "-2" and so on; Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        String format = String.format(
                Locale.ENGLISH,
                "%s-%d",
                new Object[]{"unity-mediation-thread", this.threadCounter.incrementAndGet()}
        );
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        return new Thread(runnable, format);
    }
}
