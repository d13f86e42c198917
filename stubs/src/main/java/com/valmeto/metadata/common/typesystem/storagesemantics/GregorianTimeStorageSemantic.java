// Stand-in for the platform's Gregorian time storage semantic (dates, times and timestamps).
package com.valmeto.metadata.common.typesystem.storagesemantics;

import com.valmeto.metadata.common.typesystem.StorageSemantic;

/** The scale is the number of fractional-second digits. */
public final class GregorianTimeStorageSemantic implements StorageSemantic {

    private final boolean editableScale;
    private final int maxScale;

    public GregorianTimeStorageSemantic(boolean editableScale, int maxScale) {
        this.editableScale = editableScale;
        this.maxScale = maxScale;
    }

    public boolean isEditableScale() {
        return editableScale;
    }

    public int getMaxScale() {
        return maxScale;
    }
}
