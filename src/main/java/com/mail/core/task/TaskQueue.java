package com.mail.core.task;

import com.k10.contacts.Logger;
import com.mail.core.storage.StorageException;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the {@link Task}s of the mail controller: one worker thread per {@link Task.QueueType},
 * each taking the waiting task of the highest priority first, and tasks of equal priority in the
 * order they came.
 */
public final class TaskQueue {

    private static final AtomicLong sequence = new AtomicLong();

    private static final Map<Task.QueueType, PriorityBlockingQueue<Entry>> queues =
            new EnumMap<Task.QueueType, PriorityBlockingQueue<Entry>>(Task.QueueType.class);

    static {
        for (Task.QueueType type : Task.QueueType.values()) {
            final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<Entry>();
            queues.put(type, queue);
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            runTask(queue.take().task);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "TaskQueue-" + type.name());
            worker.setDaemon(true);
            worker.start();
        }
    }

    private TaskQueue() {
    }

    /**
     * Queues the task; a task that allows grouping is dropped if one of the same name is still
     * waiting on its queue.
     */
    public static void submit(Task<?> task) {
        PriorityBlockingQueue<Entry> queue = queues.get(task.getQueueType());
        synchronized (queue) {
            if (task.isGroupingAllowed()) {
                for (Entry entry : queue) {
                    if (entry.task.getName().equals(task.getName())) {
                        Logger.debug("K-@", "Task already queued: " + task.getName());
                        return;
                    }
                }
            }
            queue.add(new Entry(task, sequence.getAndIncrement()));
        }
    }

    /**
     * Drops the waiting tasks of that request; a task that is running goes on to its end.
     */
    public static void cancel(long requestId) {
        for (PriorityBlockingQueue<Entry> queue : queues.values()) {
            synchronized (queue) {
                for (Iterator<Entry> it = queue.iterator(); it.hasNext();) {
                    if (it.next().task.getRequestId() == requestId) {
                        it.remove();
                    }
                }
            }
        }
    }

    private static void runTask(Task<?> task) {
        try {
            task.execute();
        } catch (StorageException e) {
            // the storage is back for the next check, which does the work again
            Logger.info("K-@", "Task " + task.getName() + " stopped: storage unavailable");
        } catch (RuntimeException e) {
            Logger.error("K-@", "Task " + task.getName() + " failed", e);
        }
    }

    private static final class Entry implements Comparable<Entry> {
        final Task<?> task;
        final long seq;

        Entry(Task<?> task, long seq) {
            this.task = task;
            this.seq = seq;
        }

        @Override
        public int compareTo(Entry other) {
            int result = task.getPriority().compareTo(other.task.getPriority());
            return result != 0 ? result : (seq < other.seq ? -1 : (seq == other.seq ? 0 : 1));
        }
    }
}
