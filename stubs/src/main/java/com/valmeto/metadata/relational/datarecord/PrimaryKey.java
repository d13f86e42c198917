// Stand-in for the platform's relational model: a primary (unique) key.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.relational.datarecord.impl.PrimaryKeyImpl;
import java.util.List;

public interface PrimaryKey extends NamedElement {

    IClass ICLASS = new IClass(PrimaryKey.class, PrimaryKeyImpl::new);

    /** The key's own live, mutable list of columns. */
    List<Column> getColumns();
}
