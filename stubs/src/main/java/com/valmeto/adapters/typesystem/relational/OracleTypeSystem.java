// Stand-in for the platform's Oracle type system: only the types the adapter names.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;

public final class OracleTypeSystem {

    public static final DataType numberpsDT = new DataType("number(p,s)", new ScientificDecimalStorageSemantic(38, -84, 127, true, true));
    public static final DataType nvarchar2DT = new DataType("nvarchar2", new LengthStorageSemantic(true, true, 2000));
    public static final DataType rawDT = new DataType("raw", new LengthStorageSemantic(true, true, 2000));
    public static final DataType blobDT = new DataType("blob", new LengthStorageSemantic(false, false, 4294967295L));
    public static final DataType nclobDT = new DataType("nclob", new LengthStorageSemantic(false, false, 4294967295L));

    public static final TypeSystem typesystem = new TypeSystem("Oracle", numberpsDT, nvarchar2DT, rawDT, blobDT, nclobDT);

    private OracleTypeSystem() {
    }
}
