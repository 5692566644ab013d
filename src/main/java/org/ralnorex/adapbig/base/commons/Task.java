package org.ralnorex.adapbig.base.commons;

import java.beans.PropertyChangeSupport;

/**
 * Work that runs in the background. Status changes are fired as "status" property changes.
 */
public interface Task {

    String getName();

    PropertyChangeSupport getPropertyChangeSupport();

    /**
     * Gets the progress, from 0 to 1.
     */
    double getProgress();

    Status getStatus();

    enum Status {
        WAITING,
        RUNNING,
        COMPLETED,
        CANCELLED,
        ERROR
    }
}
