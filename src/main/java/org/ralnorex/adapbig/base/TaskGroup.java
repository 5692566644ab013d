/*
 * Groups module tasks into one task whose status follows its members and whose progress is their
 * mean. Every task added, whether directly or built from a module class and its arguments, gets a
 * status listener that pushes its changes up to the group. The group broadcasts its own status
 * changes through its PropertyChangeSupport.
 */
package org.ralnorex.adapbig.base;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ralnorex.adapbig.base.commons.Task;

public class TaskGroup extends ArrayList<ModuleTask> implements Task {

	private static final Logger LOGGER = LogManager.getLogger(TaskGroup.class);

	private final String name;

	private final PropertyChangeSupport propertyChangeSupport;

	private Task.Status status;

	public TaskGroup(final String name) {
		this.name = name;
		this.status = Task.Status.WAITING;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	@Override
	public String getName() {
		return name;
	}

	public void add(final Class<? extends org.ralnorex.adapbig.base.commons.Module> moduleClass, final String[] moduleArguments) {
		final ModuleTask task = new ModuleTask(moduleClass, moduleArguments);
		this.add(task);
	}

	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propertyChangeSupport;
	}

	/**
	 * Gets a average progress of all tasks.
	 */
	@Override
	public double getProgress() {
		if (this.isEmpty()) {
			return 0.0;
		}

		// Example: three tasks at 0.2, 0.5 and 1.0 give 1.7 / 3, about 0.567.
		double progressSum = 0.0;

		for (final ModuleTask task : this) {
			progressSum += task.getProgress();
		}

		return progressSum / this.size();
	}

	/**
	 * Gets the status of this task group.
	 */
	@Override
	public Task.Status getStatus() {
		return this.status;
	}

	public void setStatus(final Task.Status status) {
		this.propertyChangeSupport.firePropertyChange("status", this.status, status);
		this.status = status;
	}

	public void cancel() {
		this.setStatus(Task.Status.CANCELLED);
		this.forEach(ModuleTask::cancel);
	}

	@Override
	public boolean add(final ModuleTask task) {
		final boolean added = super.add(task);

		if (added) {
			// A completed task completes the group only once every member reports COMPLETED; any
			// other new status is copied to the group unless the group already has it.
			task.getPropertyChangeSupport().addPropertyChangeListener("status", evt -> {
				switch ((Task.Status) evt.getNewValue()) {

				case COMPLETED:
					boolean allCompleted = true;

					for (final Task t : this) {
						if (t.getStatus() != Task.Status.COMPLETED) {
							allCompleted = false;
							break;
						}
					}

					if (allCompleted) {
						this.setStatus(Task.Status.COMPLETED);
					}

					break;

				default:
					if (evt.getNewValue() != status) {
						this.setStatus((Task.Status) evt.getNewValue());
					}
				}
			});
		}

		// This is set after the listener is attached, so any status event it fires already reaches
		// the group.
		task.setStatus(Task.Status.WAITING);

		return added;
	}
}
