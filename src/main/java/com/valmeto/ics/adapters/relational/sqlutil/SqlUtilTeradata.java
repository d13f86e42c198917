/*
 * Adapts the shared SQL helper to Teradata, overriding type mapping and foreign key reading.
 * setDataType rewrites reported type names through a static table, which sends blob, clob and the
 * interval types to byte or varchar and marks them unsupported, then retries as varchar when
 * resolution fails. Both getForeignKeys overloads read a result set where a composite key arrives
 * as consecutive rows sharing one FK_NAME. One overload builds a single named key and hands it to
 * Get.getParents, while the other appends every key of a table to that table's list. Because
 * isCaseSensitive returns false, name comparisons here ignore case.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.get.Get;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SqlUtilTeradata extends SqlUtil {
	public SqlUtilTeradata(ServiceInfo info, RelationalConnection relConn) {
		super(info, relConn);
	}

	// Type name overrides applied before a column's data type is resolved
	private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();
	static {
		// bigint keeps its name but gets a fixed precision of 19 and scale 0.
		overrideDT.put("bigint", new DTMap("bigint", 19, 0));
		// The fourth argument is copied into the column's supported flag by setDataType, so blob
		// and clob columns are flagged unsupported.
		overrideDT.put("blob", new DTMap("byte", -1, 0, false));
		overrideDT.put("clob", new DTMap("varchar", -1, 0, false));
		// Every interval type becomes varchar, keeping its reported precision (-1) and forcing
		// scale 0.
		overrideDT.put("interval year", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval month", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval day", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval hour", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval minute", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval second", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval year to month", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval day to hour", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval day to minute", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval day to second", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval hour to minute", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval hour to second", new DTMap("varchar", -1, 0, false));
		overrideDT.put("interval minute to second", new DTMap("varchar", -1, 0, false));
		// Both time variants become time(8, 0), and timestamp with zone becomes timestamp(26, 6).
		overrideDT.put("time", new DTMap("time", 8, 0));
		overrideDT.put("time with zone", new DTMap("time", 8, 0));
		overrideDT.put("timestamp with zone", new DTMap("timestamp", 26, 6));
	}

    @Override
    public Object getForeignKeys(Options options, SQLQualifier qObjectFkSchemaName, SQLQualifier qObjectFkTableName,
            String objectForeignKeyName, String objectPkSchemaName) {
		// This stays null when no row has the requested key name, or when an SQLException was
		// handled.
		Object parent = null;
        RelationalResultSet rs = null;
        // Passed to handleSQLException together with rs, so the handler knows whether the result
        // set was still open.
        boolean isRSOpen = false;
		try {
			// Get foreign keys where composite keys for an FK can be returned
			// in sequential records.
			rs = getForeignKeys(qObjectFkSchemaName, qObjectFkTableName);
			isRSOpen = true;

            ForeignKey parentKey = null;
            String nextKeyName = null;

            // Scans forward until FK_NAME equals the requested name, ignoring case;
            // objectForeignKeyName must not be null. If nothing matches, nextKeyName ends as the
            // last row's name, or null for an empty result set.
            while (rs.next()) {
                nextKeyName = rs.getString("FK_NAME");
                if (objectForeignKeyName.equalsIgnoreCase(nextKeyName)) {
                    break;
                }
            }

            // When the loop above broke on a match, nextKeyName holds the requested name and the
            // cursor still sits on that row, so its PK and FK details are read from it.
            if (objectForeignKeyName.equalsIgnoreCase(nextKeyName)) {
                // These reads must come before the inner loop, which moves the cursor past the
                // key's first row.
                String pkSchemaName = getPKSchemaName(rs, objectPkSchemaName);
                String pkTableName = rs.getString("PKTABLE_NAME");
                String pkName = getPKName(rs);
                String fkSchemaName = getFKSchemaName(rs, qObjectFkSchemaName.getName());
                String fkTableName = rs.getString("FKTABLE_NAME");

                // The key is built with no owning table, unlike the table overload.
                parentKey = ObjectFactory.createForeignKey(m_info, fkSchemaName, fkTableName, nextKeyName, null,
                        pkSchemaName, pkTableName, pkName);

                // It is possible that composite primary keys
                // will be spread across subsequent records.

                // nextKeyName is null once the result set is exhausted
                while ((nextKeyName != null) && objectForeignKeyName.equalsIgnoreCase(nextKeyName)) {
                    // Each row adds one FK column and its PK column, then advances. For rows
                    // FK1(a→x), FK1(b→y), FK2, two passes add a, b and x, y, and the loop stops at
                    // FK2.
                    String fcName = rs.getString("FKCOLUMN_NAME");
                    Column fkColumn = ObjectFactory.createColumn(m_info, fkSchemaName, fkTableName, fcName);
                    parentKey.getColumns().add(fkColumn);

                    String pkColumn = rs.getString("PKCOLUMN_NAME");
                    addPKeyColumnToFKey(parentKey, pkColumn);
                    nextKeyName = rs.next() ? rs.getString("FK_NAME") : null;
                }

				// The completed key is resolved to its parent as a "TABLE" object.
				parent = Get
						.getParents(this,options, m_info, parentKey, null, fkSchemaName, fkTableName, "TABLE");
            }
			// The flag is cleared before close, so a failure inside close reaches
			// handleSQLException with the flag false.
			isRSOpen = false;
            rs.close();

		} catch (SQLException e) {
			handleSQLException(m_info, e, isRSOpen, rs);
		}

		return parent;
	}

	@Override
	public void getForeignKeys(Table table, SQLQualifier qObjectFkSchemaName, SQLQualifier qObjectFkTableName,
			String objectPkSchemaName) {
		// Found keys are appended directly to the table's own list.
		List<ForeignKey> foreignKeyAttributes = table.getForeignKeys();

		RelationalResultSet rs = null;
		boolean isRSOpen = false;
		try {
			// Get foreign keys where composite keys for an FK can be returned in sequential records.
			rs = getForeignKeys(qObjectFkSchemaName, qObjectFkTableName);
			isRSOpen = true;

            // Priming with the first row means each outer pass begins on the first row of a key,
            // and an empty result set adds nothing.
            String nextKeyName = (rs.next() ? rs.getString("FK_NAME") : null);
			while (nextKeyName != null) {
				String foreignKeyName = nextKeyName;
				String pkSchemaName = getPKSchemaName(rs, objectPkSchemaName);
				String pkTableName = rs.getString("PKTABLE_NAME");
                String pkName = getPKName(rs);
                String fkSchemaName = getFKSchemaName(rs, qObjectFkSchemaName.getName());
                String fkTableName = rs.getString("FKTABLE_NAME");

				// Rows whose FK table, or schema when the connection supports schemas, differ from
				// the requested ones are skipped.
				boolean skip = false;
				// This class is final and isCaseSensitive always returns false, so only the
				// case-insensitive branch runs here.
				if (isCaseSensitive()) {
					if (getRelationalConnection().isSchemaSupported() && 0 != qObjectFkSchemaName.getName().compareTo(fkSchemaName)) {
						skip = true;
					}
					if (0 != qObjectFkTableName.getName().compareTo(fkTableName)) {
						skip = true;
					}
				} else {
					if (getRelationalConnection().isSchemaSupported() && 0 != qObjectFkSchemaName.getName().compareToIgnoreCase(fkSchemaName)) {
						skip = true;
					}
					if (0 != qObjectFkTableName.getName().compareToIgnoreCase(fkTableName)) {
						skip = true;
					}
				}

				if (skip) {
					// Skipping moves one row only, so when the next row has the same key name, the
					// next outer pass starts that key again from that row.
					nextKeyName = (rs.next() ? rs.getString("FK_NAME") : null);
					continue;
				}

				// Unlike the single-key overload, this key is attached to the table passed in.
				ForeignKey fAttr = ObjectFactory.createForeignKey(m_info, fkSchemaName, fkTableName,
						foreignKeyName, table, pkSchemaName, pkTableName, pkName);

				// It is possible that composite primary keys will be spread
				// across subsequent records.
				while (foreignKeyName.equalsIgnoreCase(nextKeyName)) {
					// FK columns are matched against the table's existing columns; an unmatched
					// name is left out, but its PK column is still added.
					String fcName = rs.getString("FKCOLUMN_NAME");
					Column fKColumn = RelationalUtil.getColumnReference(fcName, table.getColumns());
					if (fKColumn != null) {
						fAttr.getColumns().add(fKColumn);
					}

					String pcName = rs.getString("PKCOLUMN_NAME");
					addPKeyColumnToFKey(fAttr, pcName);
					nextKeyName = (rs.next() ? rs.getString("FK_NAME") : null);
				}
				// Each key is added once all of its consecutive rows have been read.
				foreignKeyAttributes.add(fAttr);

			}
			isRSOpen = false;
			rs.close();

		} catch (SQLException e) {
			handleSQLException(m_info, e, isRSOpen, rs);
		}

		return;
	}

	@Override
	public void setDataType(SQLColumn sColumn, ObjectAttributes fillMode) throws SQLException {
		LOGGER.debug("Entry setDataType: Columns name=" + sColumn.getColumnName() +  ", type="
		        + sColumn.getTypeName() + ", precision=" + sColumn.getPrecision() + ", scale=" + sColumn.getScale());

		// Find if there is an override for a specific type so provide reasonable value.
		DTMap dtMap = overrideDT.get(sColumn.getTypeName());
		if (dtMap != null) {
			// The supported flag is set from the map before the type name is replaced.
			sColumn.setSupported(dtMap.isSupported());
			sColumn.setTypeName(dtMap.getTypeName());
			if (dtMap.getPrecision() != -1) {
				sColumn.setPrecision(dtMap.getPrecision());
			}
			if (dtMap.getScale() != -1) {
				sColumn.setScale(dtMap.getScale());
			}
		}

		// Don't add specific if condition for Teradata here, Add it in
		// overrideDT. In order to access ANY Teradata specific data override the
		// sColumn data type.

		super.setDataType(sColumn, fillMode);
		
		// The retry uses varchar with precision and scale 0, and only runs when the first
		// resolution gave no data type.
		if (sColumn.getDataType() == null) {
			// Fall back to varchar when the type could not be resolved
			sColumn.setTypeName("varchar");
			sColumn.setPrecision(0);
			sColumn.setScale(0);
			super.setDataType(sColumn, fillMode);
		}

		LOGGER.debug("Exit setDataType: Columns name=" + sColumn.getColumnName() +  ", type="
		        + sColumn.getTypeName() + ", precision=" + sColumn.getPrecision() + ", scale=" + sColumn.getScale());
	}

    @Override
    public String getDeleteColumnSyntax() {
        return " DROP ";
    }

	@Override
	public boolean isCaseSensitive() {
		// Makes the foreign key table and schema filter compare names ignoring case.
		return false;
	}
}
