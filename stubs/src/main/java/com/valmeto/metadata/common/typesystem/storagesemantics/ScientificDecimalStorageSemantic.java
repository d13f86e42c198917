// Stand-in for the platform's scientific decimal storage semantic (decimals whose scale may be negative).
package com.valmeto.metadata.common.typesystem.storagesemantics;

import com.valmeto.metadata.common.typesystem.StorageSemantic;

public final class ScientificDecimalStorageSemantic implements StorageSemantic {

    private final int maxPrecision;
    private final int minScale;
    private final int maxScale;
    private final boolean editablePrecision;
    private final boolean editableScale;

    public ScientificDecimalStorageSemantic(int maxPrecision, int minScale, int maxScale,
            boolean editablePrecision, boolean editableScale) {
        this.maxPrecision = maxPrecision;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.editablePrecision = editablePrecision;
        this.editableScale = editableScale;
    }

    public int getMaxPrecision() {
        return maxPrecision;
    }

    public int getMinScale() {
        return minScale;
    }

    public int getMaxScale() {
        return maxScale;
    }

    public boolean isEditablePrecision() {
        return editablePrecision;
    }

    public boolean isEditableScale() {
        return editableScale;
    }
}
