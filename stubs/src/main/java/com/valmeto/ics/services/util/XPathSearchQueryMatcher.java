// Stand-in for the platform's service utilities: tests a class name or a name value against an XPath search query.
package com.valmeto.ics.services.util;

import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

public final class XPathSearchQueryMatcher {

    private XPathSearchQueryMatcher() {
    }

    /** True when the query's type is null, empty or `*`, or equals the class name; a null query matches all. */
    public static boolean matchesType(XPathSearchQuery query, String className) {
        if (query == null) {
            return true;
        }
        String type = query.getType();
        return type == null || type.isEmpty() || type.equals("*") || type.equals(className);
    }

    /** True when the query's name is null or the value fully matches it as a regular expression. */
    public static boolean matchesName(XPathSearchQuery query, String attribute, String value) {
        String name = query == null ? null : query.getName();
        return name == null || (value != null && value.matches(name));
    }
}
