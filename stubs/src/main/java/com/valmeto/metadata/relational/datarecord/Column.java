// Stand-in for the platform's relational model: a column of a record or key.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.common.types.Value;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.relational.datarecord.impl.ColumnImpl;

public interface Column extends NamedElement {

    IClass ICLASS = new IClass(Column.class, ColumnImpl::new);

    /** Null when the type is not known. */
    DataType getType();

    void setType(DataType type);

    long getPrecision();

    void setPrecision(long precision);

    int getScale();

    void setScale(int scale);

    boolean isNullable();

    void setNullable(boolean nullable);

    /** Null when the column has no default value. */
    Value getDefaultValue();

    void setDefaultValue(Value value);
}
