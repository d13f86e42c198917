// Stand-in for the platform's relational service API: plain RelationalFilter, every include flag on when new.
package com.valmeto.metadata.relational.service.impl;

import com.valmeto.metadata.relational.service.RelationalFilter;

public class RelationalFilterImpl implements RelationalFilter {

    private boolean schemas = true;
    private boolean tables = true;
    private boolean columns = true;
    private boolean primaryKeys = true;
    private boolean foreignKeys = true;

    public boolean isIncludeSchemas() {
        return schemas;
    }

    public void setIncludeSchemas(boolean include) {
        schemas = include;
    }

    public boolean isIncludeTables() {
        return tables;
    }

    public void setIncludeTables(boolean include) {
        tables = include;
    }

    public boolean isIncludeColumns() {
        return columns;
    }

    public void setIncludeColumns(boolean include) {
        columns = include;
    }

    public boolean isIncludePrimaryKeys() {
        return primaryKeys;
    }

    public void setIncludePrimaryKeys(boolean include) {
        primaryKeys = include;
    }

    public boolean isIncludeForeignKeys() {
        return foreignKeys;
    }

    public void setIncludeForeignKeys(boolean include) {
        foreignKeys = include;
    }
}
