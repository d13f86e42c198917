// Stand-in for the platform's Teradata type system: the adapter names no type of it, so it holds none.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.TypeSystem;

public final class TeradataTypeSystem {

    public static final TypeSystem typesystem = new TypeSystem("Teradata");

    private TeradataTypeSystem() {
    }
}
