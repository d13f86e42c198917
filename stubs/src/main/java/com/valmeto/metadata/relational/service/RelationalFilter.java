// Stand-in for the platform's relational service API: include flags for schemas, tables, columns and keys.
package com.valmeto.metadata.relational.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.relational.service.impl.RelationalFilterImpl;
import com.valmeto.metadata.services.ics.service.Options;

public interface RelationalFilter extends Options {

    IClass ICLASS = new IClass(RelationalFilter.class, RelationalFilterImpl::new);

    boolean isIncludeSchemas();

    void setIncludeSchemas(boolean include);

    boolean isIncludeTables();

    void setIncludeTables(boolean include);

    boolean isIncludeColumns();

    void setIncludeColumns(boolean include);

    boolean isIncludePrimaryKeys();

    void setIncludePrimaryKeys(boolean include);

    boolean isIncludeForeignKeys();

    void setIncludeForeignKeys(boolean include);
}
