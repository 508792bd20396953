/*
 * Immutable set of changelog settings read by AceBL: whether changelog tracking is on, which
 * output fields are left out of diffs, and whether an empty first entry is skipped.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import java.util.ArrayList;
import java.util.List;

public class AceChangelogConfig {

    private final boolean enabled;
    private final boolean excludeEmptyCreateEntries;
    private final List<String> ignoreFields;

    /**
     * Shorthand with no ignored fields and empty CREATE entries kept; unboxing a null Boolean here
     * throws NullPointerException.
     */
    public AceChangelogConfig(Boolean enabled) {
        this.enabled = enabled;
        this.excludeEmptyCreateEntries = false;
        this.ignoreFields = new ArrayList<>();
    }

    public AceChangelogConfig(Boolean enabled, List<String> ignoreFieldList, Boolean excludeEmptyCreateEntries) {
        this.enabled = enabled;
        this.excludeEmptyCreateEntries = excludeEmptyCreateEntries;
        this.ignoreFields = ignoreFieldList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getIgnoreFields() {
        return ignoreFields;
    }

    public boolean shouldExcludeEmptyCreateEntries() {
        return excludeEmptyCreateEntries;
    }
}
