// Stand-in for the platform's relational metamodel factory: creates new model objects.
package com.valmeto.metadata.relational.datarecord;

public final class DatarecordIFactory {

    public static final DatarecordIFactory I_INSTANCE = new DatarecordIFactory();

    private DatarecordIFactory() {
    }

    public Table createTable() {
        return (Table) Table.ICLASS.create();
    }

    public View createView() {
        return (View) View.ICLASS.create();
    }

    public Column createColumn() {
        return (Column) Column.ICLASS.create();
    }

    public PrimaryKey createPrimaryKey() {
        return (PrimaryKey) PrimaryKey.ICLASS.create();
    }

    public ForeignKey createForeignKey() {
        return (ForeignKey) ForeignKey.ICLASS.create();
    }
}
