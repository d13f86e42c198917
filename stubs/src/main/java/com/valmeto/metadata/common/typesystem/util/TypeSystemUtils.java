// Stand-in for the platform's type-system utilities: looks data types up by name.
package com.valmeto.metadata.common.typesystem.util;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;

public final class TypeSystemUtils {

    public static final TypeSystemUtils INSTANCE = new TypeSystemUtils();

    private TypeSystemUtils() {
    }

    /** The type system's own type of that name, ignoring case; null when ts or name is null or no such type. */
    public DataType getDataType(TypeSystem ts, String name) {
        if (ts == null || name == null) {
            return null;
        }
        for (DataType dt : ts.getDataTypes()) {
            if (dt.getName().equalsIgnoreCase(name)) {
                return dt;
            }
        }
        return null;
    }
}
