package org.ralnorex.adapbig.base;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for the analytics service, which can't be had here: events and exceptions are logged
 * instead of being sent.
 */
public class GoogleAnalyticsTracker {

    private static final Logger LOGGER = LogManager.getLogger(GoogleAnalyticsTracker.class);

    public static void trackEvent(EventCategory category, String action) {
        LOGGER.debug(String.format("Analytics event %s: %s", category, action));
    }

    public static void trackException(String description, boolean fatal) {
        LOGGER.debug(String.format("Analytics exception (fatal: %b): %s", fatal, description));
    }

    public enum EventCategory {
        START,
        END
    }
}
