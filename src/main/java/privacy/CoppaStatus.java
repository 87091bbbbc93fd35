/*
 * Three COPPA states, each carrying a nullable Boolean: true when enabled, false when disabled,
 * and null when not set.
 */
package privacy;

import org.jetbrains.annotations.Nullable;

public enum CoppaStatus {
    COPPA_ENABLED(Boolean.TRUE),
    COPPA_DISABLED(Boolean.FALSE),
    COPPA_NOTSET(null);

    @Nullable
    private final Boolean value;

    private CoppaStatus(@Nullable final Boolean bool) {
        this.value = bool;
    }

    @Nullable
    public final Boolean getValue() {
        return this.value;
    }
}
