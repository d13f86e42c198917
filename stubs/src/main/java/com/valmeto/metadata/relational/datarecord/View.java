// Stand-in for the platform's relational model: a view record.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.relational.datarecord.impl.ViewImpl;

public interface View extends RelationalRecord {

    IClass ICLASS = new IClass(View.class, ViewImpl::new);
}
