// Stand-in for the platform's DB2 type system: only the types the adapter names.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.FloatStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;

public final class DB2TypeSystem {

    public static final DataType charDT = new DataType("char", new LengthStorageSemantic(true, true, 254));
    public static final DataType varcharDT = new DataType("varchar", new LengthStorageSemantic(true, true, 32672));
    public static final DataType charbitDT = new DataType("char for bit data", new LengthStorageSemantic(true, true, 254));
    public static final DataType varcharbitDT = new DataType("varchar for bit data", new LengthStorageSemantic(true, true, 32672));
    public static final DataType vargraphicDT = new DataType("vargraphic", new LengthStorageSemantic(true, true, 16336));
    public static final DataType blobDT = new DataType("blob", new LengthStorageSemantic(true, true, 2147483647L));
    public static final DataType dbclobDT = new DataType("dbclob", new LengthStorageSemantic(true, true, 1073741823L));
    public static final DataType decimalDT = new DataType("decimal", new DecimalStorageSemantic(31, true, true));
    public static final DataType floatDT = new DataType("float", new FloatStorageSemantic());

    public static final TypeSystem typesystem = new TypeSystem("DB2", charDT, varcharDT, charbitDT, varcharbitDT,
            vargraphicDT, blobDT, dbclobDT, decimalDT, floatDT);

    private DB2TypeSystem() {
    }
}
