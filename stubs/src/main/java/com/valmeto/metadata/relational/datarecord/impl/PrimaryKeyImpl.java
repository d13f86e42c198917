// Stand-in for the platform's relational model: plain primary key implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.common.core.impl.NamedElementImpl;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyImpl extends NamedElementImpl implements PrimaryKey {

    private final List<Column> columns = new ArrayList<>();

    public List<Column> getColumns() {
        return columns;
    }
}
