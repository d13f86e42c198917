// Stand-in for the platform's relational model: shared implementation of table and view records.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.common.core.impl.NamedElementImpl;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import java.util.ArrayList;
import java.util.List;

public abstract class RelationalRecordImpl extends NamedElementImpl implements RelationalRecord {

    private String physicalName;
    private String ownerName;
    private LogicalSchema logicalSchema;
    private final List<Column> columns = new ArrayList<>();

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public LogicalSchema getLogicalSchema() {
        return logicalSchema;
    }

    public void setLogicalSchema(LogicalSchema schema) {
        this.logicalSchema = schema;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
