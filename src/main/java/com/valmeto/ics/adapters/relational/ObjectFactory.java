/*
 * Builds relational metadata objects (logical schemas, table or view records, columns, primary
 * keys and foreign keys) and gives each one a UUID. The UUID is built from the connection's
 * resource name, a class-name constant, and a NativeId string of schema, table and object names.
 * Each create method makes the object through the datarecord factory or its IClass, sets names and
 * properties, attaches the UUID with UUIDUtil.setUUID and logs it at debug level. isColumnEqual
 * compares two columns by name, by type through SqlUtil, and then by the precision or scale that
 * the type's storage semantic marks as editable.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.util.ImfUtil;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.StorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.FloatStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.IntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.DatarecordIFactory;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.datarecord.TableTypeEnum;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;

import org.apache.log4j.Logger;

public final  class ObjectFactory {

    private static final Logger LOGGER = Logger.getLogger(ObjectFactory.class);

    /**
     * Used when a primary key has no name, and as the default referenced constraint of a foreign
     * key.
     */
    private static final String PRIMARYKEY_DEFAULT_NAME = "Key";
    /**
     * Base name for unnamed foreign keys; a count may be added to it.
     */
    private static final String FOREIGNKEY_DEFAULT_NAME = "Ref";

    protected ObjectFactory() {
        super();
    }

    /**
     * The NativeId string becomes the object's external name in the UUID.
     */
    public static UUID createUUID(ServiceInfo connectionSi, String classname, NativeId nativeId) {
        return UUIDUtil.createUUID(connectionSi.getResourceName(), classname, nativeId.toString());
    }

    public static LogicalSchema createSchema(ServiceInfo connectionSi, SqlUtil sqlUtil, String aSchemaName) {
        LogicalSchema schema = (LogicalSchema) LogicalSchema.ICLASS.create();
        schema.setName(aSchemaName);
        
        String physicalName = aSchemaName;
        // When the connection supports neither schemas nor catalogs, a schema named DEFAULT (in
        // any letter case) gets an empty physical name; its logical name is unchanged. A null
        // sqlUtil or connection skips this check. On this path aSchemaName must be non-null.
        if(sqlUtil!= null && sqlUtil.getRelationalConnection()!=null && !sqlUtil.getRelationalConnection().isSchemaSupported() && !sqlUtil.getRelationalConnection().isCatalogSupported()) {
        	if(aSchemaName.compareToIgnoreCase("DEFAULT") == 0) {
        		physicalName = "";
        	}
        }
        schema.setPhysicalName(physicalName);
        
        // The UUID is built from the logical name, so it is the same whether or not the physical
        // name was emptied.
        UUID uuid = createUUID(connectionSi, RelationalAdapter.CLASSNAME_SCHEMA, new NativeId(aSchemaName, null, null));
        UUIDUtil.setUUID(schema, uuid);
        LOGGER.debug(RelMsg.INSTANTIATED_CLASS_classname_objectname_WITH_uuid.getInfaMessage(schema.getClass(), schema.getName(), uuid.getObjectExternalName()));
        return schema;
    }

    @SuppressWarnings("serial")
	public static RelationalRecord createRelationalRecord(ServiceInfo connectionSi, LogicalSchema schema, String aSchemaName, String aTableName, String tableType, SqlUtil sqlUtil) {

		Object record;
		String className;
		// The view check comes first; every other type becomes a Table, marked SYNONYM or TABLE.
		if (SqlUtil.isTableTypeAView(tableType)) {
			record = DatarecordIFactory.I_INSTANCE.createView();
			className = RelationalAdapter.CLASSNAME_VIEW;
		} else {
			record = DatarecordIFactory.I_INSTANCE.createTable();
			className = RelationalAdapter.CLASSNAME_TABLE;
			if (SqlUtil.isTableTypeASynonym(tableType)) {
				((Table) record).setTableType(TableTypeEnum.SYNONYM);
			} else {
				((Table) record).setTableType(TableTypeEnum.TABLE);
			}
		}

        ((RelationalRecord) record).setLogicalSchema(schema);

    	// The owner defaults to the schema name; when an sqlUtil is given, it may map it to
    	// another name.
    	String ownerName = aSchemaName;
        if(sqlUtil != null) {
        	ownerName = sqlUtil.getRROwnerName(ownerName);
        }
        ((RelationalRecord) record).setOwnerName(ownerName);

        ((RelationalRecord) record).setName(aTableName);
        ((RelationalRecord) record).setPhysicalName(aTableName);
        // Uses the view or table class name chosen above, so a view and a table with the same
        // names get different UUIDs.
        UUID uuid = createUUID(connectionSi, className, new NativeId(aSchemaName, aTableName, null));
        UUIDUtil.setUUID(record, uuid);
        LOGGER.debug(RelMsg.INSTANTIATED_CLASS_classname_objectname_WITH_uuid.getInfaMessage(record.getClass(), ((RelationalRecord) record).getName(), uuid.getObjectExternalName()));

        return (RelationalRecord) record;
    }
    
    @SuppressWarnings("serial")
	private static Column createColumn(ServiceInfo connectionSi, Column aColumn, String aSchemaName, String aTableName, String aColumnName, DataType aDataType, long aPrecision, int aScale, boolean aNullable, boolean aDefaultable, String aDefaultValueLiteral) {

    	// A column passed in, such as the proxy from createProxyColumn, is filled in place;
    	// otherwise a new column is made.
    	Column column = aColumn;
    	if (column == null)
    		column = (Column) DatarecordIFactory.I_INSTANCE.createColumn();
        column.setName(aColumnName);
        column.setType(aDataType);
        column.setPrecision(aPrecision);
        column.setScale(aScale);
        column.setNullable(aNullable);

        // Columns use all three name parts, so a column name only counts as unique within its
        // schema and table.
        UUID uuid = createUUID(connectionSi, RelationalAdapter.CLASSNAME_COLUMN, new NativeId(aSchemaName, aTableName, aColumnName));
        UUIDUtil.setUUID(column, uuid);
        LOGGER.debug(RelMsg.INSTANTIATED_CLASS_classname_objectname_WITH_uuid.getInfaMessage(column.getClass(), column.getName(), uuid.getObjectExternalName()));

        return column;
    }

    public static Column createColumn(ServiceInfo connectionSi, String aSchemaName, String aTableName, String aColumnName, DataType aDataType, long aPrecision, int aScale, boolean aNullable,	boolean aDefaultable, String aDefaultValueLiteral) {
        return createColumn(connectionSi, null, aSchemaName, aTableName, aColumnName, aDataType, aPrecision, aScale, aNullable, aDefaultable, aDefaultValueLiteral);
    }

    public static Column createColumn(ServiceInfo connectionSi, String aSchemaName, String aTableName, String aColumnName) {
    	// Gives a minimal column: null type, precision and scale 0, not nullable.
    	return createColumn(connectionSi, null, aSchemaName, aTableName, aColumnName, null, 0, 0, false, false, null);
    }
    
    public static Column createProxyColumn(ServiceInfo connectionSi, String aSchemaName, String aTableName, String aColumnName) {
    	Column column = (Column) DatarecordIFactory.I_INSTANCE.createColumn();
    	// Wraps the column as a proxy before its name and UUID are set.
    	column = (Column) ImfUtil.createProxyObject(column);
    	return createColumn(connectionSi, column, aSchemaName, aTableName, aColumnName, null, 0, 0, false, false, null);
    }

	/**
	 * Expects non-null names, and a c1 type that is a DataType with a storage semantic. A semantic
	 * type not listed below throws AssertionError. Integer, machine-integer and float semantics
	 * need only name and type to match.
	 */
	public static boolean isColumnEqual(SqlUtil sqlUtil, Column c1, Column c2) {
		
		// Names are compared ignoring case, so "ID" equals "id".
		if(!c1.getName().equalsIgnoreCase(c2.getName())) {
	        return false; 
	    }
		
		if(!sqlUtil.isTypeEqual((DataType) c1.getType(), (DataType) c2.getType())) {
	        return false; 
	    }
		
		// Once the types are equal, c1's semantic decides which sizes matter.
		DataType dataType = (DataType) c1.getType();
		StorageSemantic semantic = dataType.getSemantic();
		// Length types compare precision only when the length is editable.
		if (semantic instanceof LengthStorageSemantic) {
			LengthStorageSemantic lengthSemantic = (LengthStorageSemantic) semantic;
			if (lengthSemantic.isEditableLength() && (c1.getPrecision() != c2.getPrecision()))
		        return false; 
		} else if (semantic instanceof IntegerStorageSemantic) {
		} else if (semantic instanceof ScientificDecimalStorageSemantic) {
			// Scale is checked only when precision is editable too. For example, 10,2 against 10,3
			// gives false only if both precision and scale are editable.
			ScientificDecimalStorageSemantic sciDecimalSemantic = (ScientificDecimalStorageSemantic) semantic;
			if (sciDecimalSemantic.isEditablePrecision()) {
		        if (c1.getPrecision() != c2.getPrecision())
		            return false; 			
				if (sciDecimalSemantic.isEditableScale() && (c1.getScale() != c2.getScale()))
		            return false; 			
			}
		} else if (semantic instanceof DecimalStorageSemantic) {
			DecimalStorageSemantic decimalSemantic = (DecimalStorageSemantic) semantic;
			if (decimalSemantic.isEditablePrecision()) {
		        if (c1.getPrecision() != c2.getPrecision())
		            return false; 			
				if (decimalSemantic.isEditableScale() && (c1.getScale() != c2.getScale()))
		            return false; 			
			}
		} else if (semantic instanceof MachineIntegerStorageSemantic) {
		} else if (semantic instanceof FloatStorageSemantic) {
		} else if (semantic instanceof GregorianTimeStorageSemantic) {
			// Time types compare only scale, and only when it is editable.
			GregorianTimeStorageSemantic timeSemantic = (GregorianTimeStorageSemantic) semantic;
			if (timeSemantic.isEditableScale() && (c1.getScale() != c2.getScale()))
	            return false; 			
		} else			
			throw new AssertionError("Unknown semantics");
		return true;
	}	

    @SuppressWarnings("serial")
	public static PrimaryKey createPrimaryKey(ServiceInfo connectionSi, String aSchemaName, String aTableName, String pkName) {

        PrimaryKey pKey = DatarecordIFactory.I_INSTANCE.createPrimaryKey();

        // A null or empty name falls back to "Key"; the chosen name also forms the UUID's object
        // part.
        String name = PRIMARYKEY_DEFAULT_NAME;
        if (pkName != null && !pkName.isEmpty()) {
        	name = pkName;
        }
        pKey.setName(name);

        UUID uuid = createUUID(connectionSi, RelationalAdapter.CLASSNAME_PRIMARYKEY, new NativeId(aSchemaName, aTableName, name));
        UUIDUtil.setUUID(pKey, uuid);
        LOGGER.debug(RelMsg.INSTANTIATED_CLASS_classname_objectname_WITH_uuid.getInfaMessage(pKey.getClass(), pKey.getName(), uuid.getObjectExternalName()));

        return pKey;
    }

    @SuppressWarnings("serial")
	public static ForeignKey createForeignKey(ServiceInfo connectionSi, String aSchemaName, String aTableName, String fkName, Table table, String pkSchemaName, String pkTableName, String pkName) {

        ForeignKey fKey = DatarecordIFactory.I_INSTANCE.createForeignKey();

        // An unnamed foreign key gets "Ref" plus the table's current foreign-key count when that
        // count is above zero. For example, 2 existing keys give "Ref2", while none or a null
        // table give "Ref". The new key is not added to the table here.
        String name = FOREIGNKEY_DEFAULT_NAME;
        if (fkName == null || fkName.isEmpty()) {
        	if (table != null && table.getForeignKeys().size() > 0)
	        	name +=  table.getForeignKeys().size();
        } else
        	name = fkName;
        // The referenced constraint defaults to "Key", the same default createPrimaryKey uses for
        // an unnamed primary key.
        String refKey = PRIMARYKEY_DEFAULT_NAME;
        if (pkName != null && !pkName.isEmpty()) {
        	refKey = pkName;
        }
        
        fKey.setName(name);
        
        // The referenced schema and table are set only when they are given.
        if(pkSchemaName != null) {
        	fKey.setRefSchemaName (pkSchemaName);
        }
        if(pkTableName != null) {
        	fKey.setRefTableName ( pkTableName);
        }
        if(refKey != null) {
        	fKey.setRefConstraintName(refKey);
        }

        // The UUID uses the resolved foreign-key name as its object part.
        UUID uuid = createUUID(connectionSi, RelationalAdapter.CLASSNAME_FOREIGNKEY, new NativeId(aSchemaName, aTableName, name));
        UUIDUtil.setUUID(fKey, uuid);
        LOGGER.debug(RelMsg.INSTANTIATED_CLASS_classname_objectname_WITH_uuid.getInfaMessage(fKey.getClass(), fKey.getName(), uuid.getObjectExternalName()));

        return fKey;
    }

}
