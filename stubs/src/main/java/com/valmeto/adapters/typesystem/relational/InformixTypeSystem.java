// Stand-in for the platform's Informix type system: the adapter names no type of it, so it holds none.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.TypeSystem;

public final class InformixTypeSystem {

    public static final TypeSystem typesystem = new TypeSystem("Informix");

    private InformixTypeSystem() {
    }
}
