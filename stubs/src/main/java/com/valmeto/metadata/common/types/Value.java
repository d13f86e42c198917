// Stand-in for the platform's common value type (a column's default value).
package com.valmeto.metadata.common.types;

public interface Value {
}
