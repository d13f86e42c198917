// Stand-in for the platform's common metamodel: shared base of the plain model implementation classes.
package com.valmeto.metadata.common.core.impl;

import com.valmeto.metadata.common.core.NamedElement;
import java.util.ArrayList;
import java.util.List;

/** Model objects keep identity equality (equals/hashCode are not overridden). */
public abstract class NamedElementImpl implements NamedElement {

    private String name;
    private final List<Object> annotations = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getAnnotations() {
        return annotations;
    }
}
