/*
 * Parsing error logger that writes each reported error, template errors included, to the log
 * through ErrorLogs when logging is enabled.
 */
package parsing.errors;

import com.yandex.div.json.ParsingErrorLogger;

public final class LogErrorLogger implements ParsingErrorLogger {
    @Override
    public final void logError(Exception e) {
        ErrorLogs.logException(e);
    }

    @Override
    public void logTemplateError(Exception e, String name) {
        ErrorLogs.reportTemplateError(this, e, name);
    }
}
