// Stand-in for the platform's relational model: a foreign key referring to another table's key.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.relational.datarecord.impl.ForeignKeyImpl;
import java.util.List;

public interface ForeignKey extends NamedElement {

    IClass ICLASS = new IClass(ForeignKey.class, ForeignKeyImpl::new);

    /** The key's own live, mutable list of columns. */
    List<Column> getColumns();

    /** The key's own live, mutable list of referenced column names. */
    List<String> getRefColumnNames();

    String getRefSchemaName();

    void setRefSchemaName(String name);

    String getRefTableName();

    void setRefTableName(String name);

    String getRefConstraintName();

    void setRefConstraintName(String name);
}
