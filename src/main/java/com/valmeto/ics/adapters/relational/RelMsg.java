package com.valmeto.ics.adapters.relational;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message identifiers of the relational adapter, resolved against the
 * RELICSBundle resource bundle.
 */
public enum RelMsg implements InfaMessageEnum {
	/**
	 * The codes fall into blocks: 100xx lifecycle, 102xx DDL and pool, 104xx connection trace,
	 * 106xx failures. New constants should keep to their block.
	 */
	INSTANTIATED_CLASS_classname_objectname_WITH_uuid("REL_10000","INSTANTIATED_CLASS_classname_objectname_WITH_uuid"),
	RELATIONALADAPTER_STARTED("REL_10001","RELATIONALADAPTER_STARTED"),
	RELATIONALADAPTER_STOPPED("REL_10002","RELATIONALADAPTER_STOPPED"),
	
	LOGIN_TIMEOUT_timeout("REL_10200","LOGIN_TIMEOUT_timeout"),
	FOUND_DRIVER_drivername("REL_10201","FOUND_DRIVER_drivername"),
	CREATE_TABLE_table_WITH_columns("REL_10202","CREATE_TABLE_table_WITH_columns"),
	DROP_TABLE_table("REL_10203","DROP_TABLE_table"),
	REMOVE_columns_FROM_TABLE_table("REL_10204","REMOVE_columns_FROM_TABLE_table"),
	ADD_columns_TO_TABLE_table("REL_10205","ADD_columns_TO_TABLE_table"),
	ALTER_columns_IN_TABLE_table("REL_10206","ALTER_columns_IN_TABLE_table"),
	
	// Could not create DB Connection: reason=<reason>  key=<key>
	CONNECTION_FAILED_reason_key("REL_10207","CONNECTION_FAILED_reason_key"),
	FAILURE_TO_RETURN_CONNECTION_TO_POOL_reason_key("REL_10208","FAILURE_TO_RETURN_CONNECTION_TO_POOL_reason_key"),
	CLOSING_CONNECTION_FAILED_reason_key("REL_10209","CLOSING_CONNECTION_FAILED_reason_key"),
	CLOSING_CONNECTIONPOOL_FAILED_reason("REL_10210","CLOSING_CONNECTIONPOOL_FAILED_reason"),

	CONNECTINFO_connectinfo("REL_10400","CONNECTINFO_connectinfo"),
	CONNECTING_TO_jdbcurl("REL_10401","CONNECTING_TO_jdbcurl"),
	CONNECTED_TO_jdbcurl("REL_10402","CONNECTED_TO_jdbcurl"),
	EXECUTING_sql("REL_10403","EXECUTING_sql"),
	EXECUTED_sql("REL_10404","EXECUTED_sql"),
	
	FAILED_TO_RETRIEVE_METADATA("REL_10600","FAILED_TO_RETRIEVE_METADATA"),
	FAILED_TO_FIND_DRIVER_drivername("REL_10601","FAILED_TO_FIND_DRIVER_drivername"),
	FAILED_TO_LOAD_DRIVER_drivername("REL_10602","FAILED_TO_LOAD_DRIVER_drivername"),
	FAILED_TO_REGISTER_DRIVER_drivername_sqlstate_errorcode_reason("REL_10603","FAILED_TO_REGISTER_DRIVER_drivername_sqlstate_errorcode_reason"),
	// <object> does not support <message>
	DOES_NOT_SUPPORT_feature("REL_10604","DOES_NOT_SUPPORT_feature"),
	// <object> does not support <message>
	DOES_NOT_SUPPORT_datastoretype("REL_10605","DOES_NOT_SUPPORT_datastoretype"),
	// Connection string is not correct : +connectionstring
	INVALID_CONNECTION_STRING_connectionstring("REL_10606","INVALID_CONNECTION_STRING_connectionstring"),
	// Could not create DB Connection: <reason>  sqlstatecode=<SQLState code> errorcode=<error code> server=<connection> datastoretype=<Data Store Type>
	CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype("REL_10607","CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype"),
	// Object with id <id> is not found
	OBJECT_WITH_ID_id_IS_NOT_FOUND("REL_10608","OBJECT_WITH_ID_id_IS_NOT_FOUND"),
	// Failed to execute sql <reason>
	FAILED_TO_EXECUTE_sql("REL_10609","FAILED_TO_EXECUTE_sql"),
	// adapter does not support searching on foreign key name
	adapter_DOES_NOT_SUPPORT_SEARCH_ON_FOREIGN_KEY_NAME("REL_10610","adapter_DOES_NOT_SUPPORT_SEARCH_ON_FOREIGN_KEY_NAME"),
	// Error in Odbc Driver <errorcode> <Reason> 
	ERROR_IN_ODBC_errorcode_reason("REL_10611","ERROR_IN_ODBC_errorcode_reason"),
	// Error in allocating Environment Handle.
	ERROR_IN_ALLOCATING_ENVIRONMENT_HANDLE("REL_10612","ERROR_IN_ALLOCATING_ENVIRONMENT_HANDLE"),
	// Error in allocating Connection Handle.
	ERROR_IN_ALLOCATING_CONNECTION_HANDLE("REL_10613","ERROR_IN_ALLOCATING_CONNECTION_HANDLE"),
	// Error in allocating Statement Handle.
	ERROR_IN_ALLOCATING_STATEMENT_HANDLE("REL_10614","ERROR_IN_ALLOCATING_STATEMENT_HANDLE"),
	// Could not disconnect from DB Connection: <reason>  sqlstatecode=<SQLState code> errorcode=<error code> server=<connection> datastoretype=<Data Store Type>
	DISCONNECT_FAILED_reason_sqlstate_errorcode_connection_dbtype("REL_10615","DISCONNECT_FAILED_reason_sqlstate_errorcode_connection_dbtype"),
	//User SQL Validation failed. sqlstate=<SQLState> code=<error code>
	VALIDATE_SQL_FAILED_reason_sqlstate_errorcode("REL_10616","VALIDATE_SQL_FAILED_reason_sqlstate_errorcode"),
	//Schema <UUID>:<name> is invalid for the database
	INVALID_SCHEMA_NAME_UUID_name("REL_10617","INVALID_SCHEMA_NAME_UUID_name"),
	//Catalog <UUID>:<name> is invalid for the database
	INVALID_QUALIFIER_NAME_UUID_name("REL_10618","INVALID_QUALIFIER_NAME_UUID_name"),
	//Column <UUID>:<name> is invalid for the table
	INVALID_COLUMN_NAME_UUID_name("REL_10619","INVALID_COLUMN_NAME_UUID_name"),
	//Import failed: table <name> not found or could not be read
	IMPORT_FAILED_TABLE_name_NOT_FOUND("REL_10620","IMPORT_FAILED_TABLE_name_NOT_FOUND"),
	//Column type <type> is not supported
	INVALID_COLUMN_DATATYPE_type_name("REL_10621","INVALID_COLUMN_DATATYPE_type_name"),
	// DRIVERNAME NULL UNSPECIFIED
	DRIVERNAME_NULL_UNSPECIFIED("REL_10622","DRIVERNAME_NULL_UNSPECIFIED"),
	// Invalid database or URL
	INVALID_DATABASE_OR_URL("REL_10623","INVALID_DATABASE_OR_URL"),
	// RELATIONAL SOURCE TARGET NOT SET
	RELATIONAL_SOURCE_TARGET_NOT_SET("REL_10624","RELATIONAL_SOURCE_TARGET_NOT_SET");
	
	/**
	 * Code such as "REL_10201", used as the key into the bundle. Each code must be unique in the
	 * properties file.
	 */
	private final String msgCode;
	/**
	 * Returned in place of the text when the code cannot be resolved.
	 */
	private final String msgKey;
	private static final String resourceBaseName = "com.valmeto.ics.adapters.relational.RELICSBundle";
	/**
	 * Cache of loaded bundles per locale. Two threads can both miss and both load the same bundle;
	 * the later put simply replaces the earlier one with an equivalent bundle, so no lock is
	 * needed.
	 */
	private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();
	
	/**
	 * Get the message bundle using the default Locale.
	 * @return ResourceBundle
	 */
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(Locale.getDefault());
	}

	/**
	 * Get the message bundle using the given Locale.
	 * @param locale
	 * @return ResourceBundle
	 */
	private static ResourceBundle getResourceBundle(final Locale locale) {
			ResourceBundle bundle = bundleMap.get(locale);
			if (bundle == null) {
				// Uses this class's own loader so the bundle is found next to the enum even when
				// the thread context loader differs. A missing bundle throws
				// MissingResourceException, which getText catches.
				bundle = ResourceBundle.getBundle(resourceBaseName, locale, RelMsg.class.getClassLoader());
				bundleMap.put(locale, bundle);
			}
			return bundle;
	}
	
	RelMsg(final String msgCode, final String msgKey) {
		this.msgCode = msgCode;
		this.msgKey = msgKey;
	}
	
	public String getMsgCode() {
		return msgCode;
	}

	public String getMsgKey() {
		return msgKey;
	}
	
	public InfaMessage getInfaMessage() {
		return getInfaMessage(this);
	}
	
	public InfaMessage getInfaMessage(Object... args) {
		return getInfaMessage(this, args);
	}
	
	public String getText(final Locale locale, final Object... args) {
		return getText(this, locale, args);
	}
	
	/**
	 * Create a new InfaMessage instance.
	 * @param msgId
	 * @return InfaMessage
	 */
	public static InfaMessage getInfaMessage(RelMsg msgId) {
		return new InfaMessage(msgId, (Object[]) null);
	}

	/**
	 * Create a new InfaMessage instance.
	 * @param msgId
	 * @param args
	 * @return InfaMessage
	 */
	public static InfaMessage getInfaMessage(RelMsg msgId, Object... args) {
		return new InfaMessage(msgId, args);
	}
	
	/**
	 * Get the localized message using the default Locale.
	 * @param msgId
	 * @return String
	 */
	public static String getText(RelMsg msgId) {
		return getText(msgId, Locale.getDefault(), (Object[]) null);
	}

	/**
	 * Get the localized message using the default Locale.
	 * @param msgId
	 * @param args
	 * @return String
	 */	
	public static String getText(RelMsg msgId, Object... args) {
		return getText(msgId, Locale.getDefault(), args);
	}

	/**
	 * Get the localized message using the given Locale.
	 * @param msgId
	 * @param locale
	 * @param args
	 * @return String
	 */
	public static String getText(final RelMsg msgId,
			final Locale locale, final Object... args) {
		try {
			final String unformattedMsg = getResourceBundle(locale)
					.getString(msgId.getMsgCode());

			// With no arguments the pattern is returned as is. This keeps quotes and braces
			// literal, which MessageFormat would otherwise treat as syntax (for example a single
			// quote would vanish).
			if (args == null || args.length == 0) {
				return unformattedMsg;
			}
			// Formatting uses the same locale as the lookup, so numbers and dates in the arguments
			// match the language of the text.
			final MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
			return formatter.format(args);

		} catch (MissingResourceException e) {
			if (args == null) {
				return msgId.getMsgKey();
			}
			// Fall back to the message key followed by the arguments.
			return msgId.getMsgKey() + " " + Arrays.deepToString(args);
		}
	}
	
	/**
	 *  Tells if localized text of this message is available
	 * @param msgId
	 * @return boolean
	 */
	
	public static boolean isAvailable(RelMsg msgId) {
		try {
			// Always looks in the default locale bundle. A message can count as available here and
			// still fall back to its key for another locale.
			final String msg = getResourceBundle().getString(msgId.getMsgCode());
		    return (msg != null);
			
		} catch (MissingResourceException e) {
			return false;
		}
	}

}
