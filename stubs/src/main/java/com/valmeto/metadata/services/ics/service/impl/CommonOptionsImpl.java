// Stand-in for the platform's service API: plain CommonOptions (children on, parents off, no filter when new).
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

public class CommonOptionsImpl implements CommonOptions {

    private boolean includeParents;
    private boolean includeChildren = true;
    private XPathSearchQuery filter;

    public boolean isIncludeParents() {
        return includeParents;
    }

    public void setIncludeParents(boolean includeParents) {
        this.includeParents = includeParents;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }

    public XPathSearchQuery getFilter() {
        return filter;
    }

    public void setFilter(XPathSearchQuery filter) {
        this.filter = filter;
    }
}
