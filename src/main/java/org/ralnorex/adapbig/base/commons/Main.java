/*
 * Launches a Module subclass by reflection through its String[] constructor, then calls safeRun.
 * Command-line errors print the message and usage and exit with status 0; any other throwable is
 * logged and exits with status 1.
 */
package org.ralnorex.adapbig.base.commons;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ralnorex.adapbig.base.commandline.CmdLineException;

public abstract class Main {
    private static final Logger LOGGER = LogManager.getLogger(Main.class);

    protected static <T extends Module> void main(String[] args, Class<T> clazz) {

        try {
            T module;
            try {
                // The cast passes the array as one argument instead of spreading it as varargs.
                module = clazz.getDeclaredConstructor(args.getClass()).newInstance((Object) args);
            }
            catch (InvocationTargetException e) {
                // Constructor failures arrive wrapped, and unwrapping lets a CmdLineException from
                // argument parsing reach the handler below.
                Throwable targetException = e.getTargetException();
                if (targetException instanceof CmdLineException) {
                    throw (CmdLineException) e.getTargetException();
                }
                else {
                    throw targetException;
                }
            }

            module.safeRun();
        }
        catch (CmdLineException e) {
            System.out.println(e.getMessage());
            e.printHelp();
            System.exit(0);
        }
        catch (Throwable e) {
            LOGGER.error("Unknown error: " + e.getMessage(), e);
            System.exit(1);
        }
    }
}
