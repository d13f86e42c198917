// Stand-in for the platform's type system: a named, ordered set of data types.
package com.valmeto.metadata.common.typesystem;

import java.util.List;

public final class TypeSystem {

    private final String name;
    private final List<DataType> dataTypes;

    public TypeSystem(String name, DataType... dataTypes) {
        this.name = name;
        this.dataTypes = List.of(dataTypes);
    }

    public String getName() {
        return name;
    }

    /** The types in declaration order (unmodifiable). */
    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    @Override
    public String toString() {
        return name;
    }
}
