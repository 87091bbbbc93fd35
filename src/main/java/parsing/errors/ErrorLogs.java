/*
 * Static helpers for the parsing error loggers: one writes the exception to the log, the other
 * raises an assertion failure, each only when that facility is enabled.
 */
package parsing.errors;

import com.yandex.div.internal.Assert;
import com.yandex.div.internal.Log;
import com.yandex.div.json.ParsingErrorLogger;

public abstract class ErrorLogs {

    // Touches ParsingErrorLogger so that the interface gets initialized.
    static {
        ParsingErrorLogger logger = ParsingErrorLogger.LOG;
    }

    public static void logException(Exception e) {
        if (Log.isEnabled()) {
            Log.e("ParsingErrorLogger", "An error occurred during parsing process", e);
        }
    }

    public static void failAssertion(Exception e) {
        if (Assert.isEnabled()) {
            Assert.fail(e.getMessage(), e);
        }
    }

    /**
     * Drops the template name and routes the error through the logger's own logError.
     */
    public static void reportTemplateError(ParsingErrorLogger logger, Exception e, String name) {
        logger.logError(e);
    }

}
