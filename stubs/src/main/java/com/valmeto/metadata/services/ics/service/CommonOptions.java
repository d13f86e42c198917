// Stand-in for the platform's service API: options with include-parents/children flags and an XPath filter.
package com.valmeto.metadata.services.ics.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.services.ics.service.impl.CommonOptionsImpl;

public interface CommonOptions extends Options {

    IClass ICLASS = new IClass(CommonOptions.class, CommonOptionsImpl::new);

    boolean isIncludeParents();

    void setIncludeParents(boolean includeParents);

    boolean isIncludeChildren();

    void setIncludeChildren(boolean includeChildren);

    /** The XPath filter, or null. */
    XPathSearchQuery getFilter();

    void setFilter(XPathSearchQuery filter);
}
