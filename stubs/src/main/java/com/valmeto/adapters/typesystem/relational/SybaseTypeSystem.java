// Stand-in for the platform's Sybase type system: only the types the adapter names.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;

public final class SybaseTypeSystem {

    public static final DataType intDT = new DataType("int", new MachineIntegerStorageSemantic());
    public static final DataType smallintDT = new DataType("smallint", new MachineIntegerStorageSemantic());
    public static final DataType bigintDT = new DataType("bigint", new MachineIntegerStorageSemantic());
    public static final DataType numericidentityDT = new DataType("numeric identity", new ScientificDecimalStorageSemantic(38, 0, 0, true, false));
    public static final DataType varcharDT = new DataType("varchar", new LengthStorageSemantic(true, true, 16384));
    public static final DataType ncharDT = new DataType("nchar", new LengthStorageSemantic(true, true, 16384));
    public static final DataType nvarcharDT = new DataType("nvarchar", new LengthStorageSemantic(true, true, 16384));
    public static final DataType textDT = new DataType("text", new LengthStorageSemantic(false, false, 2147483647L));
    public static final DataType imageDT = new DataType("image", new LengthStorageSemantic(false, false, 2147483647L));
    public static final DataType datetimeDT = new DataType("datetime", new GregorianTimeStorageSemantic(false, 3));
    public static final DataType smalldatetimeDT = new DataType("smalldatetime", new GregorianTimeStorageSemantic(false, 0));

    public static final TypeSystem typesystem = new TypeSystem("Sybase", intDT, smallintDT, bigintDT, numericidentityDT,
            varcharDT, ncharDT, nvarcharDT, textDT, imageDT, datetimeDT, smalldatetimeDT);

    private SybaseTypeSystem() {
    }
}
