// Stand-in for the platform's storage semantic: how a data type stores its values (implemented by the seven *StorageSemantic classes).
package com.valmeto.metadata.common.typesystem;

public interface StorageSemantic {
}
