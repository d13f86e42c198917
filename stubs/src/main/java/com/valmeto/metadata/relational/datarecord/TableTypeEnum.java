// Stand-in for the platform's relational model: the kind of a table record.
package com.valmeto.metadata.relational.datarecord;

public enum TableTypeEnum {
    TABLE,
    SYNONYM
}
