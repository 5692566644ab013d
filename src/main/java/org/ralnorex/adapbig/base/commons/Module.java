/*
 * Base class for a runnable module. The constructor parses the arguments and loads this class's
 * parameters from the project's settings file, findParameter lets saved settings override
 * defaults, and safeRun wraps the subclass's run with logging, event tracking and error handling.
 * Cancellation must be set before safeRun, which returns without running if it is set; progress is
 * 0 while running and becomes 1 only after run returns normally.
 */
package org.ralnorex.adapbig.base.commons;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ralnorex.adapbig.base.GoogleAnalyticsTracker;
import org.ralnorex.adapbig.base.ResourceFile;
import org.ralnorex.adapbig.base.commandline.CmdLineException;
import org.ralnorex.adapbig.base.commandline.CmdLineHandler;
import org.ralnorex.adapbig.base.parameters.Parameter;
import org.ralnorex.adapbig.base.utils.XMLUtils;

public abstract class Module {
    private static final Logger LOGGER = LogManager.getLogger(Module.class);
    protected final CmdLineHandler cmdLineHandler;
    private final List<Parameter<?>> settings;
    private double progress;
    private boolean cancelled;

    public Module(String[] args, Options options) {
        cancelled = false;
        this.cmdLineHandler = new CmdLineHandler(options);
        // Parsing comes first because the settings file is resolved against the --project path; a
        // parse error throws CmdLineException out of the constructor.
        cmdLineHandler.parseArguments(args);

        this.settings =
            XMLUtils.loadModuleParameters(
                cmdLineHandler.getPathToProject()
                    .resolve(ResourceFile.Type.SETTINGS.getFilename())
                    .toFile(),
                getClass().getName());
    }

    public Module(String[] args) {
        this(args, null);
    }

    /**
     * Matches tags case-insensitively and returns the first saved setting found, or else the
     * default itself. The cast is unchecked, so the saved object is returned as whatever subtype
     * the settings list holds.
     */
    public <T extends Parameter<?>> T findParameter(T defaultParameter) throws IllegalArgumentException {
        for (Parameter<?> xmlParameter : settings) {
            if (xmlParameter.getTag().equalsIgnoreCase(defaultParameter.getTag())) {
                return (T) xmlParameter;
            }
        }
        return defaultParameter;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void safeRun() {
        if (isCancelled()) {
            LOGGER.info(String.format("===== %s is cancelled =====", this.getClass().getSimpleName()));
            return;
        }

        String hostName;
        try {
            // A failed host name lookup is logged as UNKNOWN instead of stopping the module.
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            hostName = "UNKNOWN";
        }

        GoogleAnalyticsTracker.trackEvent(
                GoogleAnalyticsTracker.EventCategory.START,
                "Start module " + this.getClass().getName());

        LOGGER.info(String.format("===== Starting %s =====", this.getClass().getSimpleName()));
        LOGGER.info(String.format("Version of ADAP Big is %s", "0.1.0"));
        // totalMemory is the heap currently allocated, not the maximum; for example, 536870912
        // bytes is logged as 0.500GB.
        LOGGER.info(String.format(
            "Host Name is %s, %d CPUs, %.3fGB Memory, Process ID is %d",
            hostName,
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().totalMemory() / ( 1024.0 * 1024 * 1024),
            ProcessHandle.current().pid()));
        LOGGER.info(String.format(
                "Command line Arguments are %s",
                String.join(" ", cmdLineHandler.getCommandLineArguments())));
        if (settings.size() > 0) {
            StringBuffer settingsSB = new StringBuffer();
            // Each setting is written as tag=value followed by a comma and space, including after
            // the last one.
            settings.forEach(x -> settingsSB.append(x.getTag() + "=" + x.getValue() + ", "));
            LOGGER.info("Settings for the module are " + settingsSB.toString());
        }
        else {
            LOGGER.info("No Settings");
        }

        try {
            progress = 0;
            this.run();
            progress = 1;
        }
        catch(CmdLineException e) {
            System.out.println(e.getMessage());
            this.cmdLineHandler.printHelp();
        }
        catch(Exception e) {
            GoogleAnalyticsTracker.trackException(e.toString(), true);
            LOGGER.error("Unknown error: " + e.getMessage(), e);
            throw new IllegalStateException("Unknown error: " + e.getMessage(), e);
        }

        LOGGER.info(String.format("===== %s is finished =====", this.getClass().getSimpleName()));

        GoogleAnalyticsTracker.trackEvent(
            GoogleAnalyticsTracker.EventCategory.END, "End module " + this.getClass().getName());
    }

    /**
     * The main entry point for the module.
     */
    protected abstract void run();

    public double getProgress() {
        return progress;
    }
}
