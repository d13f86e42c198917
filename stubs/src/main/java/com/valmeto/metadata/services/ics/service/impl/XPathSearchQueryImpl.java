// Stand-in for the platform's service API: plain XPath search query, name and type `*` when new.
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

public class XPathSearchQueryImpl implements XPathSearchQuery {

    private String name = "*";
    private String type = "*";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "XPathSearchQuery[type=" + type + ", name=" + name + "]";
    }
}
