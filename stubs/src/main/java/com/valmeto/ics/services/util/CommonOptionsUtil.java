// Stand-in for the platform's service utilities: reads and sets the flags and filter of CommonOptions.
package com.valmeto.ics.services.util;

import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

public final class CommonOptionsUtil {

    private CommonOptionsUtil() {
    }

    public static boolean containsIncludeParents(Options options) {
        return options instanceof CommonOptions co && co.isIncludeParents();
    }

    public static boolean containsIncludeChildren(Options options) {
        return options instanceof CommonOptions co && co.isIncludeChildren();
    }

    public static void setIncludeParents(CommonOptions options) {
        options.setIncludeParents(true);
    }

    public static void setIncludeChildren(CommonOptions options) {
        options.setIncludeChildren(true);
    }

    /** Children on, parents off, no filter. */
    public static void setDefaultOptionsForGetObjects(CommonOptions options) {
        options.setIncludeChildren(true);
        options.setIncludeParents(false);
        options.setFilter(null);
    }

    /** The filter of CommonOptions, else null. */
    public static XPathSearchQuery getXPathFilter(Options options) {
        return options instanceof CommonOptions co ? co.getFilter() : null;
    }
}
