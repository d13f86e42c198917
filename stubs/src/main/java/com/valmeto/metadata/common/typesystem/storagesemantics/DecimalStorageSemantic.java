// Stand-in for the platform's decimal storage semantic (fixed-point types with precision and scale).
package com.valmeto.metadata.common.typesystem.storagesemantics;

import com.valmeto.metadata.common.typesystem.StorageSemantic;

/** Scale ranges from 0 to the precision. */
public final class DecimalStorageSemantic implements StorageSemantic {

    private final int maxPrecision;
    private final boolean editablePrecision;
    private final boolean editableScale;

    public DecimalStorageSemantic(int maxPrecision, boolean editablePrecision, boolean editableScale) {
        this.maxPrecision = maxPrecision;
        this.editablePrecision = editablePrecision;
        this.editableScale = editableScale;
    }

    public int getMaxPrecision() {
        return maxPrecision;
    }

    public boolean isEditablePrecision() {
        return editablePrecision;
    }

    public boolean isEditableScale() {
        return editableScale;
    }
}
