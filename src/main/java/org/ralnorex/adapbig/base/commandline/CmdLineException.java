package org.ralnorex.adapbig.base.commandline;

/**
 * A usage error. Unchecked, so option getters can throw it without a throws clause. The help
 * action, when given, prints usage.
 */
public class CmdLineException extends RuntimeException {

    private final Runnable helpAction;

    public CmdLineException(String message) {
        this(message, null);
    }

    public CmdLineException(String message, Runnable helpAction) {
        super(message);
        this.helpAction = helpAction;
    }

    /**
     * Runs the help action, if one was given.
     */
    public void printHelp() {
        if (helpAction != null) {
            helpAction.run();
        }
    }
}
