/*
 * Adapts the shared SQL helper to Sybase by rewriting column type names read from the database
 * through a static override table before the base class resolves them. setDataType applies any
 * override, delegates to the base resolution, and retries as varchar when no data type results.
 * Column creation syntax is built here only for numeric identity and text types, and all other
 * types go to the base class.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.typesystem.relational.SybaseTypeSystem;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class  SqlUtilSybase extends SqlUtil {
	public SqlUtilSybase(ServiceInfo info, RelationalConnection relConn) {
		super(info, relConn);
	}

	// Type name overrides applied before a column's data type is resolved
	private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();
	static {
		// Both date and time become datetime with precision 23 and scale 3.
		overrideDT.put("date", new DTMap(SybaseTypeSystem.datetimeDT.getName(), 23, 3));
		overrideDT.put(SybaseTypeSystem.imageDT.getName(), new DTMap(SybaseTypeSystem.imageDT.getName(), 4000, 0));
		overrideDT.put(SybaseTypeSystem.smalldatetimeDT.getName(), new DTMap(SybaseTypeSystem.smalldatetimeDT.getName(), 19, 0));
		overrideDT.put(SybaseTypeSystem.textDT.getName(), new DTMap(SybaseTypeSystem.textDT.getName(), 4000, 0));
		overrideDT.put("time", new DTMap(SybaseTypeSystem.datetimeDT.getName(), 23, 3));
		// A precision or scale of -1 tells setDataType to keep the column's reported value, so a
		// unichar column of precision 10 becomes nchar with precision 10.
		overrideDT.put("unichar", new DTMap(SybaseTypeSystem.ncharDT.getName(), -1, -1));
		overrideDT.put("unitext", new DTMap(SybaseTypeSystem.nvarcharDT.getName(), 4000, 0));
		overrideDT.put("univarchar", new DTMap(SybaseTypeSystem.nvarcharDT.getName(), -1, -1));
		overrideDT.put("unsigned bigint", new DTMap(SybaseTypeSystem.bigintDT.getName(), 19, 0));
		overrideDT.put("unsigned int", new DTMap(SybaseTypeSystem.intDT.getName(), 10, 0));
		overrideDT.put("unsigned smallint", new DTMap(SybaseTypeSystem.smallintDT.getName(), 5, 0));
	}

	@Override
	public String getDataTypeCreationSyntax (Column column) {
		StringBuilder syntax = new StringBuilder();
		DataType dType = (DataType)column.getType();
		long precision = column.getPrecision();

		// Only precision goes into the identity clause, never scale: precision 10 gives "numeric
		// (10) identity" followed by the column's null syntax.
		if (dType.getName().equals(SybaseTypeSystem.numericidentityDT.getName())) {
			syntax.append("numeric (" + precision +  ") identity");
			syntax.append(getNullSyntax (column));
			return syntax.toString();
		} else if (dType.getName().equals(SybaseTypeSystem.textDT.getName())) {
			syntax.append(SybaseTypeSystem.textDT.getName());
			syntax.append(getNullSyntax (column));
			return syntax.toString();
		}

		// Every type other than numeric identity and text uses the base class syntax.
		return super.getDataTypeCreationSyntax(column);
	}

	@Override
	public DataType getActualDataType(DataType dType, long precision, long scale) {
		return super.getActualDataType(dType, precision, scale);
	}

    @Override
    public String getDeleteColumnSyntax() {
        return " DROP ";
    }

    @Override
    public String getCreateColumnNullSyntax() {
    	return  " NULL ";
    }

	@Override
	public void setDataType(SQLColumn sColumn, ObjectAttributes fillMode) throws SQLException {
		LOGGER.debug("Entry setDataType: Columns name=" + sColumn.getColumnName() +  ", type="
		        + sColumn.getTypeName() + ", precision=" + sColumn.getPrecision() + ", scale=" + sColumn.getScale());

		// Find if there is an override for a specific type so provide reasonable value.
		DTMap dtMap = overrideDT.get(sColumn.getTypeName());
		// The lookup is an exact, case-sensitive match on the reported type name, and names not in
		// the map pass through unchanged.
		if (dtMap != null) {
			sColumn.setTypeName(dtMap.getTypeName());
			if (dtMap.getPrecision() != -1) {
				sColumn.setPrecision(dtMap.getPrecision());
			}
			
			if (dtMap.getScale() != -1) {
				sColumn.setScale(dtMap.getScale());
			}
		}

		// Don't add specific if condition for sybase here, Add it in overrideDT
		// In order to access ANY sybase specific data override the sColumn data type.
		super.setDataType(sColumn, fillMode);

		// The retry uses varchar with precision and scale 0; if that still resolves to no data
		// type, nothing further is attempted.
		if (sColumn.getDataType() == null) {
			// Fall back to varchar when the type could not be resolved
			sColumn.setTypeName(SybaseTypeSystem.varcharDT.getName());
			sColumn.setPrecision(0);
			sColumn.setScale(0);
			super.setDataType(sColumn, fillMode);
		}

		LOGGER.debug("Exit setDataType: Columns name=" + sColumn.getColumnName() +  ", type="
		        + sColumn.getTypeName() + ", precision=" + sColumn.getPrecision() + ", scale=" + sColumn.getScale());
	}

}
