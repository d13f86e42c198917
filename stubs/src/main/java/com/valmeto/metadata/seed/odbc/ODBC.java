// Stand-in for the platform's ODBC type system: one data type per ODBC SQL type the adapter maps.
package com.valmeto.metadata.seed.odbc;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.FloatStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.IntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;

/** Names are the ODBC SQL type names in lower case; 104857600 is the adapter's own cap on character lengths. */
public final class ODBC {

    private static final long MAX_LENGTH = 104857600L;

    public static final DataType charDT = new DataType("char", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType varcharDT = new DataType("varchar", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType longvarcharDT = new DataType("longvarchar", new LengthStorageSemantic(false, false, MAX_LENGTH));
    public static final DataType ncharDT = new DataType("nchar", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType nvarcharDT = new DataType("nvarchar", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType nlongVarcharDT = new DataType("nlongvarchar", new LengthStorageSemantic(false, false, MAX_LENGTH));
    public static final DataType binaryDT = new DataType("binary", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType varbinaryDT = new DataType("varbinary", new LengthStorageSemantic(true, true, MAX_LENGTH));
    public static final DataType longVarbinaryDT = new DataType("longvarbinary", new LengthStorageSemantic(false, false, MAX_LENGTH));
    public static final DataType decimalDT = new DataType("decimal", new DecimalStorageSemantic(38, true, true));
    public static final DataType numericDT = new DataType("numeric", new DecimalStorageSemantic(38, true, true));
    public static final DataType bitDT = new DataType("bit", new IntegerStorageSemantic());
    public static final DataType tinyintDT = new DataType("tinyint", new MachineIntegerStorageSemantic());
    public static final DataType smallintDT = new DataType("smallint", new MachineIntegerStorageSemantic());
    public static final DataType integerDT = new DataType("integer", new MachineIntegerStorageSemantic());
    public static final DataType bigintDT = new DataType("bigint", new MachineIntegerStorageSemantic());
    public static final DataType realDT = new DataType("real", new FloatStorageSemantic());
    public static final DataType floatDT = new DataType("float", new FloatStorageSemantic());
    public static final DataType doubleDT = new DataType("double", new FloatStorageSemantic());
    public static final DataType dateDT = new DataType("date", new GregorianTimeStorageSemantic(false, 0));
    public static final DataType timeDT = new DataType("time", new GregorianTimeStorageSemantic(false, 0));
    public static final DataType timestampDT = new DataType("timestamp", new GregorianTimeStorageSemantic(true, 9));

    public static final TypeSystem typesystem = new TypeSystem("ODBC", charDT, varcharDT, longvarcharDT,
            ncharDT, nvarcharDT, nlongVarcharDT, binaryDT, varbinaryDT, longVarbinaryDT, decimalDT, numericDT,
            bitDT, tinyintDT, smallintDT, integerDT, bigintDT, realDT, floatDT, doubleDT, dateDT, timeDT, timestampDT);

    private ODBC() {
    }
}
