// Stand-in for the platform's MySQL type system: the types the MySQL driver reports for ordinary columns.
package com.valmeto.adapters.typesystem.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.FloatStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;

/** The first type of each semantic kind (int, varchar, decimal, datetime, float) is the one a cross-system mapping falls back to. */
public final class MySQLTypeSystem {

    public static final DataType intDT = new DataType("int", new MachineIntegerStorageSemantic());
    public static final DataType bigintDT = new DataType("bigint", new MachineIntegerStorageSemantic());
    public static final DataType smallintDT = new DataType("smallint", new MachineIntegerStorageSemantic());
    public static final DataType tinyintDT = new DataType("tinyint", new MachineIntegerStorageSemantic());
    public static final DataType decimalDT = new DataType("decimal", new DecimalStorageSemantic(65, true, true));
    public static final DataType floatDT = new DataType("float", new FloatStorageSemantic());
    public static final DataType varcharDT = new DataType("varchar", new LengthStorageSemantic(true, true, 65535));
    public static final DataType charDT = new DataType("char", new LengthStorageSemantic(true, true, 255));
    public static final DataType textDT = new DataType("text", new LengthStorageSemantic(false, false, 65535));
    public static final DataType varbinaryDT = new DataType("varbinary", new LengthStorageSemantic(true, true, 65535));
    public static final DataType binaryDT = new DataType("binary", new LengthStorageSemantic(true, true, 255));
    public static final DataType blobDT = new DataType("blob", new LengthStorageSemantic(false, false, 65535));
    public static final DataType bitDT = new DataType("bit", new LengthStorageSemantic(true, true, 64));
    public static final DataType datetimeDT = new DataType("datetime", new GregorianTimeStorageSemantic(true, 6));
    public static final DataType dateDT = new DataType("date", new GregorianTimeStorageSemantic(false, 0));
    public static final DataType timestampDT = new DataType("timestamp", new GregorianTimeStorageSemantic(true, 6));
    public static final DataType timeDT = new DataType("time", new GregorianTimeStorageSemantic(true, 6));
    public static final DataType yearDT = new DataType("year", new GregorianTimeStorageSemantic(false, 0));

    public static final TypeSystem typesystem = new TypeSystem("MySQL", intDT, bigintDT, smallintDT, tinyintDT,
            decimalDT, floatDT, varcharDT, charDT, textDT, varbinaryDT, binaryDT, blobDT, bitDT,
            datetimeDT, dateDT, timestampDT, timeDT, yearDT);

    private MySQLTypeSystem() {
    }
}
