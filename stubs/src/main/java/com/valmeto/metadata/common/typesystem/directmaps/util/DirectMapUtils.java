// Stand-in for the platform's direct type mapping between type systems.
package com.valmeto.metadata.common.typesystem.directmaps.util;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.util.TypeSystemUtils;

public final class DirectMapUtils {

    public static final DirectMapUtils INSTANCE = new DirectMapUtils();

    private DirectMapUtils() {
    }

    /**
     * The type of {@code to} with the type's name (ignoring case), else the first type of {@code to}
     * whose semantic has the same class, else null. {@code from} is the type's own system.
     */
    public DataType findBestDataType(TypeSystem from, DataType type, TypeSystem to) {
        if (type == null || to == null) {
            return null;
        }
        DataType same = TypeSystemUtils.INSTANCE.getDataType(to, type.getName());
        if (same != null) {
            return same;
        }
        Class<?> kind = type.getSemantic() == null ? null : type.getSemantic().getClass();
        for (DataType dt : to.getDataTypes()) {
            if (dt.getSemantic() != null && dt.getSemantic().getClass() == kind) {
                return dt;
            }
        }
        return null;
    }
}
