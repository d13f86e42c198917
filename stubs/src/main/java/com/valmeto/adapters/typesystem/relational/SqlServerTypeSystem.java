// Stand-in for the platform's SQL Server type system: only the types the adapter names.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;

public final class SqlServerTypeSystem {

    public static final DataType binaryDT = new DataType("binary", new LengthStorageSemantic(true, true, 8000));
    public static final DataType nvarcharDT = new DataType("nvarchar", new LengthStorageSemantic(true, true, 4000));
    public static final DataType imageDT = new DataType("image", new LengthStorageSemantic(false, false, 2147483647L));
    public static final DataType ntextDT = new DataType("ntext", new LengthStorageSemantic(false, false, 1073741823L));
    public static final DataType numericidentityDT = new DataType("numeric identity", new ScientificDecimalStorageSemantic(38, 0, 0, true, false));
    public static final DataType datetimeDT = new DataType("datetime", new GregorianTimeStorageSemantic(true, 3));

    public static final TypeSystem typesystem = new TypeSystem("SQLServer", binaryDT, nvarcharDT, imageDT, ntextDT,
            numericidentityDT, datetimeDT);

    private SqlServerTypeSystem() {
    }
}
