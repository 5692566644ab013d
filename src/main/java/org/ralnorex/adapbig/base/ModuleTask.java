package org.ralnorex.adapbig.base;

import java.beans.PropertyChangeSupport;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ralnorex.adapbig.base.commons.Module;
import org.ralnorex.adapbig.base.commons.Task;

/**
 * Runs a module with its arguments on a TaskManager's pool.
 */
public class ModuleTask implements Task, Callable<Void> {

	private static final Logger LOGGER = LogManager.getLogger(ModuleTask.class);

	private final Class<? extends Module> moduleClass;

	private final String[] moduleArguments;

	private final PropertyChangeSupport propertyChangeSupport;

	// Volatile, because listeners on other pool threads read the status of every task.
	private volatile Task.Status status;

	private volatile Module module;

	public ModuleTask(final Class<? extends Module> moduleClass, final String[] moduleArguments) {
		this.moduleClass = moduleClass;
		this.moduleArguments = moduleArguments;
		this.status = Task.Status.WAITING;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Builds the module through its String[] constructor, as Main does, and runs it. A cancelled
	 * task marks its module cancelled, so safeRun returns at once and the status stays CANCELLED.
	 */
	@Override
	public Void call() {
		try {
			module = moduleClass.getDeclaredConstructor(String[].class).newInstance((Object) moduleArguments);

			if (status == Task.Status.CANCELLED) {
				module.setCancelled(true);
				module.safeRun();
				return null;
			}

			this.setStatus(Task.Status.RUNNING);
			module.safeRun();
			this.setStatus(Task.Status.COMPLETED);
		} catch (final Throwable t) {
			LOGGER.error(String.format("Task %s failed: %s", getName(), t.getMessage()), t);
			this.setStatus(Task.Status.ERROR);
		}

		return null;
	}

	public void cancel() {
		this.setStatus(Task.Status.CANCELLED);

		final Module module = this.module;
		if (module != null) {
			module.setCancelled(true);
		}
	}

	@Override
	public String getName() {
		return moduleClass.getSimpleName();
	}

	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propertyChangeSupport;
	}

	@Override
	public double getProgress() {
		final Module module = this.module;
		return module != null ? module.getProgress() : 0.0;
	}

	@Override
	public Task.Status getStatus() {
		return this.status;
	}

	public void setStatus(final Task.Status status) {
		// Assigned before firing, so listeners that read every task's status see this one.
		final Task.Status oldStatus = this.status;
		this.status = status;
		this.propertyChangeSupport.firePropertyChange("status", oldStatus, status);
	}
}
