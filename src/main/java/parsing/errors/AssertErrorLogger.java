/*
 * Parsing error logger that turns each reported error, template errors included, into an assertion
 * failure through ErrorLogs.
 */
package parsing.errors;

import com.yandex.div.json.ParsingErrorLogger;

public final class AssertErrorLogger implements ParsingErrorLogger {
    @Override
    public final void logError(Exception e) {
        ErrorLogs.failAssertion(e);
    }

    @Override
    public void logTemplateError(Exception e, String name) {
        ErrorLogs.reportTemplateError(this, e, name);
    }
}
