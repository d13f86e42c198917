// Stand-in for the platform's relational model: a table record.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.relational.datarecord.impl.TableImpl;
import java.util.List;

public interface Table extends RelationalRecord {

    IClass ICLASS = new IClass(Table.class, TableImpl::new);

    TableTypeEnum getTableType();

    void setTableType(TableTypeEnum type);

    /** Null when the table has none. */
    PrimaryKey getPrimaryKey();

    void setPrimaryKey(PrimaryKey key);

    /** The table's own live, mutable list. */
    List<PrimaryKey> getUniqueKeys();

    /** The table's own live, mutable list. */
    List<ForeignKey> getForeignKeys();
}
