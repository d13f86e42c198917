// Stand-in for the platform's relational service API: plain RelationalOptions, both relational flags off when new.
package com.valmeto.metadata.relational.service.impl;

import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.impl.CommonOptionsImpl;

public class RelationalOptionsImpl extends CommonOptionsImpl implements RelationalOptions {

    private boolean compareToIgnoreCase;
    private boolean includeUnsupportedTypes;

    public boolean isCompareToIgnoreCase() {
        return compareToIgnoreCase;
    }

    public void setCompareToIgnoreCase(boolean compareToIgnoreCase) {
        this.compareToIgnoreCase = compareToIgnoreCase;
    }

    public boolean isIncludeUnsupportedTypes() {
        return includeUnsupportedTypes;
    }

    public void setIncludeUnsupportedTypes(boolean includeUnsupportedTypes) {
        this.includeUnsupportedTypes = includeUnsupportedTypes;
    }
}
