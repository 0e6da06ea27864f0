package d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared logger of the SAF classes, handing on to slf4j.
 */
public class SafLogger {
    private static final SafLogger instance = new SafLogger();
    private final Logger logger = LoggerFactory.getLogger("SAF");

    public static SafLogger getInstance() {
        return instance;
    }

    public void info(String message) {
        logger.info(message);
    }

    /**
     * Logs an error, with args put into the %s places of format.
     */
    public void error(String format, Object... args) {
        logger.error(String.format(format, args));
    }
}
