// Stand-in for the platform's relational metamodel package: the IClass of each model type.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;

public final class DatarecordIPackage {

    public static final DatarecordIPackage I_INSTANCE = new DatarecordIPackage();

    /** RelationalRecord is abstract: its IClass names it but creates nothing. */
    private static final IClass RELATIONAL_RECORD = new IClass(RelationalRecord.class, () -> {
        throw new UnsupportedOperationException("RelationalRecord is abstract");
    });

    private DatarecordIPackage() {
    }

    public IClass getLogicalSchemaIClass() {
        return LogicalSchema.ICLASS;
    }

    public IClass getRelationalRecordIClass() {
        return RELATIONAL_RECORD;
    }

    public IClass getTableIClass() {
        return Table.ICLASS;
    }

    public IClass getViewIClass() {
        return View.ICLASS;
    }

    public IClass getColumnIClass() {
        return Column.ICLASS;
    }

    public IClass getPrimaryKeyIClass() {
        return PrimaryKey.ICLASS;
    }

    public IClass getForeignKeyIClass() {
        return ForeignKey.ICLASS;
    }
}
