// Stand-in for the platform's relational model: plain table record implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.datarecord.TableTypeEnum;
import java.util.ArrayList;
import java.util.List;

public class TableImpl extends RelationalRecordImpl implements Table {

    private TableTypeEnum tableType;
    private PrimaryKey primaryKey;
    private final List<PrimaryKey> uniqueKeys = new ArrayList<>();
    private final List<ForeignKey> foreignKeys = new ArrayList<>();

    public TableTypeEnum getTableType() {
        return tableType;
    }

    public void setTableType(TableTypeEnum type) {
        this.tableType = type;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKey key) {
        this.primaryKey = key;
    }

    public List<PrimaryKey> getUniqueKeys() {
        return uniqueKeys;
    }

    public List<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }
}
