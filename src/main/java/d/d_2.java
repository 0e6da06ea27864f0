package d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared logger of the SAF classes, handing on to slf4j.
 */
public class d_2 {
    private static final d_2 instance = new d_2();
    private final Logger logger = LoggerFactory.getLogger("SAF");

    public static d_2 a() {
        return instance;
    }

    public void a(String message) {
        logger.info(message);
    }

    /**
     * Logs an error, with args put into the %s places of format.
     */
    public void c(String format, Object... args) {
        logger.error(String.format(format, args));
    }
}
