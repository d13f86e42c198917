// Stand-in for the platform's length storage semantic (character and binary types).
package com.valmeto.metadata.common.typesystem.storagesemantics;

import com.valmeto.metadata.common.typesystem.StorageSemantic;

public final class LengthStorageSemantic implements StorageSemantic {

    private final boolean variableAllocation;
    private final boolean editableLength;
    private final long maxLength;

    /** variableAllocation: the length is declared per column and written in DDL, e.g. varchar(50). */
    public LengthStorageSemantic(boolean variableAllocation, boolean editableLength, long maxLength) {
        this.variableAllocation = variableAllocation;
        this.editableLength = editableLength;
        this.maxLength = maxLength;
    }

    public boolean isVariableAllocation() {
        return variableAllocation;
    }

    public boolean isEditableLength() {
        return editableLength;
    }

    public long getMaxLength() {
        return maxLength;
    }
}
