/*
 * Holds up to three name parts (schema, table, object) that identify a relational object, and
 * converts them to and from one string through UUIDUtil. The parsing constructor splits the string
 * into a list and limits how many parts each class type may have. Parts missing from the list
 * leave their fields null. toString and createUUID rebuild the list with one shared rule: the
 * table part decides whether the later parts are included.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.services.ics.service.UUID;

import java.util.Arrays;
import java.util.List;

public class NativeId {
	
	private String schemaName;
	private String tableName;
	private String objectName;
	
	public NativeId(String schemaName, String tableName, String objectName) {
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.objectName = objectName;
	}
	
	public NativeId(String nativeId, String classtype) {
		
		List<String> listObjectNames = UUIDUtil.fromUUIDString(nativeId);
		int numObjectNames = listObjectNames.size();
		// Limits by type: schema allows 1 part; record, table, view and "Synonym" allow 2; column
		// allows 3; any other type has no limit. For example, a column string that splits into 4
		// parts throws.
		if (classtype.equals(RelationalAdapter.CLASSNAME_SCHEMA)) {
			if (numObjectNames > 1)
				throw new RuntimeException(RelMsg.getText(RelMsg.INVALID_SCHEMA_NAME_UUID_name, nativeId));
		} else if (classtype.equals(RelationalAdapter.CLASSNAME_RELATIONALRECORD) ||
					classtype.equals(RelationalAdapter.CLASSNAME_TABLE) ||
					classtype.equals(RelationalAdapter.CLASSNAME_VIEW) ||
					classtype.equals("Synonym")) {
			if (numObjectNames > 2)
				throw new RuntimeException(RelMsg.getText(RelMsg.INVALID_QUALIFIER_NAME_UUID_name, nativeId));
		} else if (classtype.equals(RelationalAdapter.CLASSNAME_COLUMN)) {
			if (numObjectNames > 3)
				throw new RuntimeException(RelMsg.getText(RelMsg.INVALID_COLUMN_NAME_UUID_name, nativeId));
		}

		// Missing parts stay null, so a 1-part string sets only schemaName.
		if (numObjectNames > 0)
			this.schemaName = parse(listObjectNames.get(0));
		if (numObjectNames > 1)
			this.tableName = parse(listObjectNames.get(1));
		if (numObjectNames > 2)
			this.objectName = parse(listObjectNames.get(2));
	}
	
	public NativeId(UUID uuid) {
		// Parses the UUID's external name, using its object type to choose the part limit.
		this(uuid.getObjectExternalName(), uuid.getObjectType());
	}
	
	/**
	 * Returns the part unchanged.
	 */
	private String parse(String string) {
		return string;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getObjectName() {
		return objectName;
	}
	
	public String toString() {
		// When tableName is null, only the schema is encoded even if objectName is set. For
		// example, (s, null, c) encodes the same as (s, null, null).
		List<String> objectNames = Arrays.asList(schemaName);
		if (tableName != null)
			if (objectName == null)
				objectNames = Arrays.asList(schemaName, tableName);
			else
				objectNames = Arrays.asList(schemaName, tableName, objectName);
		return UUIDUtil.toUUIDString(objectNames);
	}
	
	/**
	 * Same encoding rule as toString, for callers that have no instance.
	 */
	public static String createUUID(String schemaname, String tablename, String objectname) {
		List<String> objectNames = Arrays.asList(schemaname);
		if (tablename != null)
			if (objectname == null)
				objectNames = Arrays.asList(schemaname, tablename);
			else
				objectNames = Arrays.asList(schemaname, tablename, objectname);
		return UUIDUtil.toUUIDString(objectNames);
	}
	
}
