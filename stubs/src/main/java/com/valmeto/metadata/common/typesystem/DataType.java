// Stand-in for the platform's data type: a named type of a type system with its storage semantic.
package com.valmeto.metadata.common.typesystem;

/** Data types are shared singletons of their type system and compare by identity. */
public final class DataType {

    private final String name;
    private final StorageSemantic semantic;

    public DataType(String name, StorageSemantic semantic) {
        this.name = name;
        this.semantic = semantic;
    }

    public String getName() {
        return name;
    }

    public StorageSemantic getSemantic() {
        return semantic;
    }

    @Override
    public String toString() {
        return name;
    }
}
