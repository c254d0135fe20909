package com.mail.core.task;

/**
 * A piece of background work of the mail controller, run by {@link TaskQueue} on the thread of its
 * queue type, in the order of its priority. The request id ties the task to whoever asked for it
 * (for example a fragment), so that {@link TaskQueue#cancel(long)} can drop it while it waits.
 */
public abstract class Task<T> {

    /**
     * Each queue type has a thread of its own, so database work never waits for the server.
     */
    public enum QueueType {
        DATABASE_READ,
        DATABASE_READ_WRITE,
        REMOTE
    }

    /**
     * In the order the tasks are run.
     */
    public enum Priority {
        FOREGROUND_HIGH,
        FOREGROUND_LOW,
        NORMAL,
        BACKGROUND_HIGH,
        BACKGROUND_LOW
    }

    private final long requestId;
    private final String name;
    private final QueueType queueType;
    private final Priority priority;
    private final boolean allowGrouping;

    /**
     * @param allowGrouping if true, the task is not queued while a task of the same name and queue
     *            type is still waiting (the waiting one does the same work)
     */
    public Task(long requestId, String name, QueueType queueType, Priority priority, boolean allowGrouping) {
        this.requestId = requestId;
        this.name = name;
        this.queueType = queueType;
        this.priority = priority;
        this.allowGrouping = allowGrouping;
    }

    public abstract T execute();

    public final long getRequestId() {
        return requestId;
    }

    public final String getName() {
        return name;
    }

    public final QueueType getQueueType() {
        return queueType;
    }

    public final Priority getPriority() {
        return priority;
    }

    public final boolean isGroupingAllowed() {
        return allowGrouping;
    }

    @Override
    public String toString() {
        return name;
    }
}
