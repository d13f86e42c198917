// Stand-in for the platform's service API: a search query selecting objects by type and name pattern.
package com.valmeto.metadata.services.ics.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.services.ics.service.impl.XPathSearchQueryImpl;

public interface XPathSearchQuery extends SearchQuery {

    IClass ICLASS = new IClass(XPathSearchQuery.class, XPathSearchQueryImpl::new);

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);
}
