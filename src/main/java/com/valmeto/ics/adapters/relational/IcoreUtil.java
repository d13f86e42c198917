/*
 * Maps the relational adapter's class-name constants to the datarecord package's IClass metadata,
 * and builds failed connection-test results. The map is filled once in a static initializer when
 * the class loads and is only read afterwards through getIClassForName.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.relational.datarecord.DatarecordIPackage;
import com.valmeto.metadata.services.ics.service.ConnectionTestResult;

import java.util.HashMap;
import java.util.Map;

public final class IcoreUtil {

	/**
	 * Shared static state holding six entries, one per schema, table, view, column, primary key
	 * and foreign key name.
	 */
	private static Map<String, IClass> classname2eClass = new HashMap<String, IClass>();

	static {
		classname2eClass.put(RelationalAdapter.CLASSNAME_SCHEMA,	DatarecordIPackage.I_INSTANCE.getLogicalSchemaIClass());
		classname2eClass.put(RelationalAdapter.CLASSNAME_TABLE,		DatarecordIPackage.I_INSTANCE.getTableIClass());
		classname2eClass.put(RelationalAdapter.CLASSNAME_VIEW,		DatarecordIPackage.I_INSTANCE.getViewIClass());
		classname2eClass.put(RelationalAdapter.CLASSNAME_COLUMN,	DatarecordIPackage.I_INSTANCE.getColumnIClass());
		classname2eClass.put(RelationalAdapter.CLASSNAME_PRIMARYKEY,DatarecordIPackage.I_INSTANCE.getPrimaryKeyIClass());
		classname2eClass.put(RelationalAdapter.CLASSNAME_FOREIGNKEY,DatarecordIPackage.I_INSTANCE.getForeignKeyIClass());
	}

    private IcoreUtil() {
        super();
    }

	public static IClass getIClassForName(String aClassName) {
		// A name not among the six registered constants gives null.
		return getClassname2eClass().get(aClassName);
	}

    private static Map<String, IClass> getClassname2eClass() {
		return classname2eClass;
	}

	public static ConnectionTestResult createFailedConnectionTestResult(String state, String reason) {
        // The result comes from its IClass factory and is marked unsuccessful; state and reason
        // are stored as given, null included.
        ConnectionTestResult result = (ConnectionTestResult) ConnectionTestResult.ICLASS.create();
        result.setSuccessful(false);
        result.setState(state);
        result.setReason(reason);
        return result;
    }

}
