/*
 * Runs task groups one after another on a fixed thread pool, while the tasks inside one group run
 * in parallel. add puts a group on a blocking queue. A dispatcher thread, started by the
 * constructor, takes groups from that queue, hands each one to the pool and waits for all its
 * tasks before taking the next. Listeners on the PropertyChangeSupport receive "added", "removed"
 * and "completed" events, and getInstance keeps one manager per core count.
 */
package org.ralnorex.adapbig.base;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskManager {

    private static final Logger LOGGER = LogManager.getLogger(TaskManager.class);

    private static final Map<Integer, TaskManager> NUM_CORES_TO_TASK_MANAGER_MAP = new HashMap<>();

    private final ExecutorService executorService;

    private final BlockingQueue<TaskGroup> taskGroups;

    private final PropertyChangeSupport propertyChangeSupport;

    private final AtomicBoolean running = new AtomicBoolean(true);

    private TaskGroup currentTaskGroup = null;

    private TaskGroup completedTaskGroup = null;

    public TaskManager(final int numCores) {
        LOGGER.info("Number of used CPU cores: " + numCores);

        executorService = Executors.newFixedThreadPool(numCores);
        taskGroups = new LinkedBlockingQueue<>();
        propertyChangeSupport = new PropertyChangeSupport(this);

        new Thread(
                () -> {
                    // After waitAndStop, queued groups are still taken before the pool is shut
                    // down. The queue is polled so that the loop also ends when it stays empty.
                    while (running.get() || !taskGroups.isEmpty()) {
                        try {
                            currentTaskGroup = taskGroups.poll(100, TimeUnit.MILLISECONDS);
                            if (currentTaskGroup == null) {
                                continue;
                            }
                            // invokeAll blocks until every task in the group has finished, which
                            // is what keeps groups in sequence; the pool size caps how many of
                            // that group's tasks run at once.
                            executorService.invokeAll(currentTaskGroup);
                            // Observers first see "removed" and then "completed", with the
                            // previously completed group as the old value.
                            propertyChangeSupport.firePropertyChange("removed", currentTaskGroup, null);
                            setCompletedTaskGroup(currentTaskGroup);
                            currentTaskGroup = null;
                        } catch (final InterruptedException e) {
                            LOGGER.info("Task group is interrupted: " + e.getMessage(), e);
                        } catch (final Throwable t) {
                            LOGGER.error("Unknown error: " + t.getMessage(), t);
                        }
                    }

                    executorService.shutdown();
                },
                "ADAP-BIG Task Manager"
                ).start();
    }

    public TaskGroup getCompletedTaskGroup() {
        return completedTaskGroup;
    }

    public void setCompletedTaskGroup(final TaskGroup completedTaskGroup) {
        propertyChangeSupport.firePropertyChange("completed", this.completedTaskGroup, completedTaskGroup);
        this.completedTaskGroup = completedTaskGroup;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeSupport;
    }

    public void add(final TaskGroup taskGroup) {
        try {
            taskGroups.put(taskGroup);
            // Fired only after the group is queued, with null as the old value.
            propertyChangeSupport.firePropertyChange("added", null, taskGroup);
        } catch (final InterruptedException e) {
            LOGGER.info(String.format("Task group %s is interrupted: " + e.getMessage(), taskGroup.getName()), e);
            throw new IllegalStateException(String.format("Task group %s is interrupted: " + e.getMessage(), taskGroup.getName()), e);
        }
    }

    public void waitAndStop() {
        // Only clears the flag and returns at once; the dispatcher still runs the groups left in
        // the queue, then shuts the pool down.
        running.set(false);
    }

    public void cancel() {
        if (currentTaskGroup != null) {
            currentTaskGroup.cancel();
        }

        // Queued groups are cancelled in place and stay in the queue, so the dispatcher still
        // takes them off it later.
        for (final TaskGroup taskGroup : this.taskGroups) {
            taskGroup.cancel();
        }
    }

    public static TaskManager getInstance() {
        return getInstance(null);
    }

    public static TaskManager getInstance(Integer numCores) {
        if (numCores == null) {
            // With no count given, the number of available processors is used.
            numCores = Runtime.getRuntime().availableProcessors();
        }

        // Example: getInstance(4) twice returns the same manager, while getInstance(8) creates a
        // second manager with its own pool and dispatcher thread.
        return NUM_CORES_TO_TASK_MANAGER_MAP.computeIfAbsent(numCores, TaskManager::new);
    }
}
