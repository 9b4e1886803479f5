/* Stand-in for the host platform library (bap.core): named loggers. */
package bap.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerBox {

    public static final LoggerBox EXCEPTION_LOGGER = new LoggerBox("EXCEPTION_LOGGER");

    private final Logger logger;

    private LoggerBox(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public void record(String message, Throwable t) {
        logger.error(message, t);
    }
}
