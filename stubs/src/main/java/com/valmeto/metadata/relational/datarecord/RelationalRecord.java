// Stand-in for the platform's relational model: a record (table or view) of a schema.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.metadata.common.core.NamedElement;
import java.util.List;

public interface RelationalRecord extends NamedElement {

    String getPhysicalName();

    void setPhysicalName(String physicalName);

    String getOwnerName();

    void setOwnerName(String ownerName);

    LogicalSchema getLogicalSchema();

    void setLogicalSchema(LogicalSchema schema);

    /** The record's own live, mutable list of columns. */
    List<Column> getColumns();
}
