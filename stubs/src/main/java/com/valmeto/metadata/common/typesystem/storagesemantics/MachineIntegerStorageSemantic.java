// Stand-in for the platform's machine-integer storage semantic (no length, precision or scale in DDL).
package com.valmeto.metadata.common.typesystem.storagesemantics;

import com.valmeto.metadata.common.typesystem.StorageSemantic;

public final class MachineIntegerStorageSemantic implements StorageSemantic {
}
