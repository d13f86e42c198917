// Stand-in for the platform's relational service API: CommonOptions with relational comparison/type flags.
package com.valmeto.metadata.relational.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.relational.service.impl.RelationalOptionsImpl;
import com.valmeto.metadata.services.ics.service.CommonOptions;

public interface RelationalOptions extends CommonOptions {

    IClass ICLASS = new IClass(RelationalOptions.class, RelationalOptionsImpl::new);

    boolean isCompareToIgnoreCase();

    void setCompareToIgnoreCase(boolean compareToIgnoreCase);

    boolean isIncludeUnsupportedTypes();

    void setIncludeUnsupportedTypes(boolean includeUnsupportedTypes);
}
