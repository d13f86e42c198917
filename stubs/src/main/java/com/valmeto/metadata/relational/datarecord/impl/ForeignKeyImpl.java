// Stand-in for the platform's relational model: plain foreign key implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.common.core.impl.NamedElementImpl;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import java.util.ArrayList;
import java.util.List;

public class ForeignKeyImpl extends NamedElementImpl implements ForeignKey {

    private final List<Column> columns = new ArrayList<>();
    private final List<String> refColumnNames = new ArrayList<>();
    private String refSchemaName;
    private String refTableName;
    private String refConstraintName;

    public List<Column> getColumns() {
        return columns;
    }

    public List<String> getRefColumnNames() {
        return refColumnNames;
    }

    public String getRefSchemaName() {
        return refSchemaName;
    }

    public void setRefSchemaName(String name) {
        this.refSchemaName = name;
    }

    public String getRefTableName() {
        return refTableName;
    }

    public void setRefTableName(String name) {
        this.refTableName = name;
    }

    public String getRefConstraintName() {
        return refConstraintName;
    }

    public void setRefConstraintName(String name) {
        this.refConstraintName = name;
    }
}
