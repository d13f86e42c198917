// Stand-in for the platform's common metamodel: an element with a name and annotations.
package com.valmeto.metadata.common.core;

import java.util.List;

public interface NamedElement {

    String getName();

    void setName(String name);

    /** The element's own live, mutable list of annotations (e.g. descriptions). */
    List<Object> getAnnotations();
}
