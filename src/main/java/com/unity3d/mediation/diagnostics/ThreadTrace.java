/*
 * One thread's name, priority, state name, alive, daemon and interrupted flags, and its stack
 * frames as strings, held in final fields; AnrReporter builds these records and writes them to
 * JSON. equals, hashCode and toString give the class value semantics over all seven fields.
 */
package com.unity3d.mediation.diagnostics;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadTrace {
    public final String threadName;
    public final int priority;
    public final String state;
    public final boolean isAlive;
    public final boolean isDaemon;
    public final boolean interrupted;
    public final List<String> trace;

    /**
     * Throws NullPointerException for a null name, state or trace; the trace list is stored as
     * passed, not copied.
     */
    public ThreadTrace(String threadName, int priority, String state, boolean isAlive, boolean isDaemon, boolean interrupted, List<String> trace) {
        super();
        Intrinsics.checkNotNullParameter(threadName, "threadName");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(trace, "trace");
        this.threadName = threadName;
        this.priority = priority;
        this.state = state;
        this.isAlive = isAlive;
        this.isDaemon = isDaemon;
        this.interrupted = interrupted;
        this.trace = trace;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ThreadTrace)) return false;
        ThreadTrace that = (ThreadTrace)object;
        // Strings and the trace list are compared with Intrinsics.areEqual, which is null-safe and
        // uses equals; primitives are compared by value.
        if (!Intrinsics.areEqual(this.threadName, that.threadName)) return false;
        if (this.priority != that.priority) return false;
        if (!Intrinsics.areEqual(this.state, that.state)) return false;
        if (this.isAlive != that.isAlive) return false;
        if (this.isDaemon != that.isDaemon) return false;
        if (this.interrupted != that.interrupted) return false;
        return Intrinsics.areEqual(this.trace, that.trace);
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals uses with a multiplier of 31, booleans counting as 1
        // or 0, so equal traces hash equally; for example, a name hash h and priority 5 give
        // h*31+5 before the state is folded in.
        int result = this.threadName.hashCode();
        result = result * 31 + this.priority;
        result = result * 31 + this.state.hashCode();
        int n = this.isAlive ? 1 : 0;
        result = result * 31 + n;
        n = this.isDaemon ? 1 : 0;
        result = result * 31 + n;
        n = this.interrupted ? 1 : 0;
        result = result * 31 + n;
        result = result * 31 + this.trace.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ThreadTrace(threadName=" + this.threadName + ", priority=" + this.priority + ", state=" + this.state + ", isAlive=" + this.isAlive + ", isDemon=" + this.isDaemon + ", interrupted=" + this.interrupted + ", trace=" + this.trace + ")";
    }
}
