/*
 * Implements a relational adapter that serves browse, search, read, write, execute and DDL
 * requests by looking up a data store type in static tables of driver names, driver types, type
 * systems and SDK metadata adapters. The built-in types are filled in by the static block, and
 * deploy adds the connection types reported by SDK metadata adapters. start stores the
 * configuration, sets the JVM-wide login timeout and creates the connection pool, and stop clears,
 * closes and drops the pool. Most service methods first validate the resource with checkInfo and
 * then hand it, with this adapter, to helper classes. createConnection loads each driver at most
 * once per instance, SQL sessions borrow pooled connections until closeSqlSession returns them,
 * and getCreateOrder sorts tables along their foreign keys for generateDDLs.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.adapter.sdk.commonsdk.extensionpointmgr.ExtensionptMgr;
import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.MetadataAdapterManager;
import com.valmeto.adapters.typesystem.relational.DB2TypeSystem;
import com.valmeto.adapters.typesystem.relational.InformixTypeSystem;
import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.adapters.typesystem.relational.OracleTypeSystem;
import com.valmeto.adapters.typesystem.relational.SqlServerTypeSystem;
import com.valmeto.adapters.typesystem.relational.SybaseTypeSystem;
import com.valmeto.adapters.typesystem.relational.TeradataTypeSystem;
import com.valmeto.core.exception.ConfigurationException;
import com.valmeto.core.exception.IllegalArgumentException;
import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.extensions.sdkconnectinfo.utils.SDKConnectInfoUtil;
import com.valmeto.ics.adapters.api.Browse;
import com.valmeto.ics.adapters.api.Connect;
import com.valmeto.ics.adapters.api.Execute;
import com.valmeto.ics.adapters.api.ModelDiscovery;
import com.valmeto.ics.adapters.api.Read;
import com.valmeto.ics.adapters.api.Search;
import com.valmeto.ics.adapters.api.Write;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.execute.Executor;
import com.valmeto.ics.adapters.relational.get.Get;
import com.valmeto.ics.adapters.relational.metadatautil.MetadataHelper;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative;
import com.valmeto.ics.adapters.relational.writeback.WriteBack;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.ics.services.util.XPathSearchQueryMatcher;
import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.impl.JDBCConnectInfoImpl;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.util.TypeSystemUtils;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.DatarecordIPackage;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.datarecord.View;
import com.valmeto.metadata.relational.service.RelationalFilter;
import com.valmeto.metadata.relational.service.impl.RelationalFilterImpl;
import com.valmeto.metadata.seed.odbc.ODBC;
import com.valmeto.metadata.seed.relational.RelationalConnectivity;
import com.valmeto.metadata.services.ics.adapter.Adapter;
import com.valmeto.metadata.services.ics.adapter.Orb;
import com.valmeto.metadata.services.ics.adapter.util.AdapterConfigurationUtil;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;
import com.valmeto.metadata.services.ics.management.CommonAdapterSettings;
import com.valmeto.metadata.services.ics.management.impl.CommonAdapterSettingsImpl;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ConnectionTestResult;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.SearchQuery;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;
import com.valmeto.metadata.services.ics.service.impl.ConnectionTestResultImpl;
import com.valmeto.metadata.services.ics.service.impl.ServiceInfoImpl;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Relational adapter providing browse, search, read, write and execute services
 * over JDBC and ODBC connections.
 */
public class RelationalAdapter implements Adapter, Browse, Connect,
        ModelDiscovery, Read, Search, Write, Execute    {

    public static final String MSG_GROUP = "REL";
    public static final String MSG_KEY = "000|message_{message}";
    
    /**
     * Each registration in deploy passes MODELKIND_RELATIONAL and CONNECTIONTYPE_RELATIONAL
     * alongside the data store type.
     */
    public static final String ADAPTER_ID = "RelationalAdapter";
    public static final String MODELKIND_RELATIONAL = "RELATIONAL";
    public static final String CONNECTIONTYPE_RELATIONAL = "RELATIONAL";

    /**
     * These values serve as keys into the static lookup maps below, which are always read with an
     * upper-cased type. A key with mixed case, such as DATASTORETYPE_SQLSERVER2005, is only found
     * if it was stored upper-cased.
     */
    public static final String DATASTORETYPE_ORACLE = "ORACLE";
    public static final String DATASTORETYPE_DB2 = "DB2";
    public static final String DATASTORETYPE_SQLSERVER = "SQLSERVER";
    public static final String DATASTORETYPE_SQLSERVER2005 = "SQLServer2005";
    public static final String DATASTORETYPE_SYBASE = "SYBASE";
    public static final String DATASTORETYPE_MYSQL = "MYSQL";
    public static final String DATASTORETYPE_HSQLDB = "HSQLDB";
    public static final String DATASTORETYPE_TERADATA = "TERADATA";
    public static final String DATASTORETYPE_INFORMIX = "INFORMIX";
    public static final String DATASTORETYPE_ODBC = "ODBC";
    public static final String DATASTORETYPE_HIVE = "com.valmeto.adapter.Hive.HiveConnectInfo";
    /**
     * registerDriver compares the start of an SDK adapter's toString() with this prefix to choose
     * the metadata helper and loader it uses for the driver.
     */
    private static final String HIVEMETADATA = "com.valmeto.adapter.Hive.HiveMetadata";
    
    /**
     * Driver types are stored in DATASTORE2DRIVERTYPE and compared ignoring case in
     * createConnection: ODBC and INFASQL load a native library by name, and JDBC registers a
     * driver class.
     */
    public static final String DRIVERTYPEODBC = "ODBC";
    public static final String DRIVERTYPEJDBC = "JDBC";
    public static final String DRIVERTYPEINFASQL = "INFASQL";
    
    
    /**
     * Qualified metamodel class names, resolved once at class load. getClassNames,
     * getRelationNames, getClass and extractFilter compare incoming class names against them.
     */
    public static final String CLASSNAME_SCHEMA = DatarecordIPackage.I_INSTANCE.getLogicalSchemaIClass().getQualifiedName();
    public static final String CLASSNAME_RELATIONALRECORD = DatarecordIPackage.I_INSTANCE.getRelationalRecordIClass().getQualifiedName();
    public static final String CLASSNAME_TABLE = DatarecordIPackage.I_INSTANCE.getTableIClass().getQualifiedName();
    public static final String CLASSNAME_VIEW = DatarecordIPackage.I_INSTANCE.getViewIClass().getQualifiedName();
    /**
     * A plain literal rather than a metamodel lookup. Only extractFilter uses it, to decide
     * whether a query asks for tables.
     */
    public static final String CLASSNAME_SYNONYM = "Synonym";
    public static final String CLASSNAME_COLUMN = DatarecordIPackage.I_INSTANCE.getColumnIClass().getQualifiedName();
    public static final String CLASSNAME_PRIMARYKEY = DatarecordIPackage.I_INSTANCE.getPrimaryKeyIClass().getQualifiedName();
    public static final String CLASSNAME_FOREIGNKEY = DatarecordIPackage.I_INSTANCE.getForeignKeyIClass().getQualifiedName();

    /**
     * Relation names returned by getRelationNames. The table, primary key and foreign key
     * relations to columns all share the value "columns".
     */
    public static final String RELATIONNAME_SCHEMA_RELATIONALRECORDS = "relationalRecords";
    public static final String RELATIONNAME_TABLE_COLUMNS = "columns";
    public static final String RELATIONNAME_TABLE_PRIMARYKEY = "primaryKey";
    public static final String RELATIONNAME_TABLE_FOREIGNKEYS = "ForeignKeys";
    public static final String RELATIONNAME_PRIMARYKEY_COLUMNS = "columns";
    public static final String RELATIONNAME_FOREIGNKEY_COLUMNS = "columns";

    public static final String DB_URL = "CONNECTIONSTRING";
    public static final String DRIVERNAME = "DRIVERNAME";
    
    private static final Logger LOGGER = Logger.getLogger(RelationalAdapter.class);

	/**
	 * Static managers that deploy reassigns on every call. conMgr is consulted only for INFASQL
	 * connection types.
	 */
	private static MetadataAdapterManager regMgr;
	private static ExtensionptMgr conMgr;
    /**
     * Set in start. getConfiguredAdapterSettings dereferences it, so any call that reads the
     * settings before start throws a NullPointerException.
     */
    private AdapterConfiguration configuration;
    /**
     * Created in start only when absent and set to null in stop. getConnectionPool returns it as
     * it is, so pooled operations require a started adapter.
     */
    private RelationalConnectionPool connectionPool;
    /**
     * Driver and library names this instance has already loaded. Reads and writes happen only
     * under lock, and because the set belongs to the instance, a second adapter instance loads
     * each driver again.
     */
    private Set<String> registeredDrivers = new HashSet<String>();
    private final Object lock = new Object();
    private static final Object reglock = new Object();
    /**
     * Maps each open session handle to the pool key its connection was borrowed under, so that
     * closeSqlSession can return the connection to the same key. It is created lazily on the first
     * session and is only touched while synchronized on this.
     */
    private Map<SqlUtil, JdbcConnectionKey> sessionKeyMap = null;


    /**
     * All four maps are keyed by upper-cased data store type. DATASTORE2DRIVER and
     * DATASTORE2DRIVERTYPE are always filled together, so any type that passes validateConnectInfo
     * also has a driver type. DATASTORE2METADATADAPTER receives entries only from deploy, and only
     * for SDK types.
     */
    private static final Map<String, String> DATASTORE2DRIVER = new HashMap<String, String>();
    private static final Map<String, TypeSystem> DATASTORE2TYPESYSTEM = new HashMap<String, TypeSystem>();
    private static final Map<String, String> DATASTORE2DRIVERTYPE = new HashMap<String, String>();
    public static final Map<String,MetadataAdapter> DATASTORE2METADATADAPTER = new HashMap<String,MetadataAdapter>();

    /**
     * A connection string that begins with ORACLE_THIN replaces the mapped driver with
     * ORACLE_THIN_DRIVER. registerDriver then loads that driver through MetadataHelper instead of
     * Class.forName, even without an SDK adapter.
     */
    private static final String ORACLE_THIN = "jdbc:oracle:thin";
    private static final String ORACLE_THIN_DRIVER = "oracle.jdbc.OracleDriver";

	
    static {
        // Each built-in type gets a driver name, a type system and a driver type. Because none of
        // them gets a metadata adapter, createConnection passes a null SDK adapter for these types
        // and generateDDLs returns null for them.
        DATASTORE2DRIVER.put(DATASTORETYPE_ORACLE, "com.valmeto.jdbc.oracle.OracleDriver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_ORACLE, OracleTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_ORACLE, DRIVERTYPEJDBC);
        
        DATASTORE2DRIVER.put(DATASTORETYPE_DB2, "com.valmeto.jdbc.db2.DB2Driver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_DB2, DB2TypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_DB2, DRIVERTYPEJDBC);
        
        DATASTORE2DRIVER.put(DATASTORETYPE_SQLSERVER, "com.valmeto.jdbc.sqlserver.SQLServerDriver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_SQLSERVER, SqlServerTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_SQLSERVER, DRIVERTYPEJDBC);
        
        DATASTORE2DRIVER.put(DATASTORETYPE_SYBASE, "com.valmeto.jdbc.sybase.SybaseDriver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_SYBASE, SybaseTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_SYBASE, DRIVERTYPEJDBC);
        
        DATASTORE2DRIVER.put(DATASTORETYPE_MYSQL, "com.mysql.jdbc.Driver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_MYSQL, MySQLTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_MYSQL, DRIVERTYPEJDBC);

        DATASTORE2DRIVER.put(DATASTORETYPE_TERADATA, "com.ncr.teradata.TeraDriver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_TERADATA, TeradataTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_TERADATA, DRIVERTYPEJDBC);

        DATASTORE2DRIVER.put(DATASTORETYPE_INFORMIX, "com.valmeto.jdbc.informix.InformixDriver");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_INFORMIX, InformixTypeSystem.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_INFORMIX, DRIVERTYPEJDBC);

        // For ODBC the "driver" is the library name "pmjodbc", which createConnection passes to
        // SqlUtilNative.loadLibrary rather than to Class.forName.
        DATASTORE2DRIVER.put(DATASTORETYPE_ODBC, "pmjodbc");
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_ODBC, ODBC.typesystem);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_ODBC, DRIVERTYPEODBC);
        
        DATASTORE2DRIVER.put(DATASTORETYPE_HSQLDB, "org.hsqldb.jdbcDriver");
        // The entry exists, so DATASTORE2TYPESYSTEM.containsKey is true for HSQLDB, but
        // getTypeSystem returns null for it just as it does for an unknown type.
        DATASTORE2TYPESYSTEM.put(DATASTORETYPE_HSQLDB, null);
        DATASTORE2DRIVERTYPE.put(DATASTORETYPE_HSQLDB, DRIVERTYPEJDBC);
    }

    /**
     * Deploys adapter. 
     */
    public AdapterConfiguration deploy(AdapterConfiguration adapterDescriptor,
            AdapterConfiguration previousConfiguration) {
        // Registers the JDBC connect info class for seven built-in types, then adds SDK connection
        // types, and finally keeps any previous settings. DATASTORETYPE_INFORMIX and
        // DATASTORETYPE_HSQLDB have map entries from the static block but are not registered here.
        LOGGER.debug(RelationalUtil.getThread() + "Entered deploy");
        // set initial settings in case that this is the first deployment 
        adapterDescriptor.setAdapterSettings(new CommonAdapterSettingsImpl());
        // register connection information classes
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_ORACLE, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_DB2, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_SQLSERVER, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_SYBASE, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_MYSQL, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_TERADATA, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);
                AdapterConfigurationUtil.registerSupportedConnectInfo(
                        adapterDescriptor, JDBCConnectInfoImpl.class,
                        DATASTORETYPE_ODBC, MODELKIND_RELATIONAL,
                        CONNECTIONTYPE_RELATIONAL);

        // register data store types of SDK based metadata adapters
        regMgr = MetadataAdapterManager.getInstance();
		conMgr = ExtensionptMgr.getInstance();
		MetadataAdapter sdkAdapter = null;

		// When getRegisteredAdapters returns null, no SDK types are added and only the built-in
		// registrations remain.
		Set<String> sdkAdpList = regMgr.getRegisteredAdapters();
		if (sdkAdpList != null) {
			for (String connType : sdkAdpList) {
				sdkAdapter = regMgr.getAdapterImplementation(connType);
				// The upper-cased form is the map key, matching the toUpperCase lookups elsewhere.
				// The original connType is still used for the connection model and type system
				// lookups.
				String relType = connType.toUpperCase();

				// The static maps are shared by every adapter instance, so updates from concurrent
				// deploy calls are serialized on reglock, one type at a time.
				synchronized (reglock) {

					// Types already present are skipped, so a repeated deploy does not overwrite
					// entries, and an SDK type named "oracle" keeps the built-in "ORACLE" driver
					// and gets no metadata adapter.
					if (!DATASTORE2DRIVER.containsKey(relType)) {
						// When the adapter or its connection info is missing, no driver entries
						// are written, yet the type system and the (possibly null) adapter are
						// still stored below. Such a type then fails validateConnectInfo and is
						// processed again on the next deploy.
						if (sdkAdapter != null && sdkAdapter.getMetadataConnectionInfo() != null) {
								switch (sdkAdapter.getMetadataConnectionInfo()
										.getMetadataConnMethod()) {
								// For JDBC the driver class name comes from the SDK adapter's own
								// connection info, and the standard JDBC connect info class is
								// registered.
								case JDBC:
									DATASTORE2DRIVER
											.put(relType, sdkAdapter
													.getMetadataConnectionInfo()
													.getMetadataDriverName());
									DATASTORE2DRIVERTYPE
											.put(relType, DRIVERTYPEJDBC);
								  AdapterConfigurationUtil.registerSupportedConnectInfo(
                                        adapterDescriptor, JDBCConnectInfoImpl.class,
                                        relType, MODELKIND_RELATIONAL,
                                        CONNECTIONTYPE_RELATIONAL);
									break;
								// ODBC SDK types reuse the same "pmjodbc" library as the built-in
								// ODBC type.
								case ODBC:
									DATASTORE2DRIVER.put(relType, "pmjodbc");
									DATASTORE2DRIVERTYPE.put(relType,
											DRIVERTYPEODBC);
									AdapterConfigurationUtil.registerSupportedConnectInfo(
											adapterDescriptor, JDBCConnectInfoImpl.class,
											relType, MODELKIND_RELATIONAL,
											CONNECTIONTYPE_RELATIONAL);
									break;
								// INFASQL also loads "pmjodbc" but keeps its own driver type. It
								// registers the class of the connection model loaded for connType
								// instead of JDBCConnectInfoImpl.
								case INFASQL:
									DATASTORE2DRIVER.put(relType, "pmjodbc");
									DATASTORE2DRIVERTYPE.put(relType,
											DRIVERTYPEINFASQL);
									Class clazz = conMgr
											.loadConnectionModelForConnType(
													connType).getClass();
									AdapterConfigurationUtil
											.registerSupportedConnectInfo(
													adapterDescriptor, clazz,
													relType, MODELKIND_RELATIONAL,
													CONNECTIONTYPE_RELATIONAL);
									break;
								// Any other connection method stores no driver entries and
								// registers no connect info.
								default:
									break;
								}
						}
						// The type system is resolved from the original, not upper-cased,
						// connection type.
						DATASTORE2TYPESYSTEM
								.put(relType,
										RelationalConnectivity
												.getConnectivityTypeUtils()
												.getTypeSystemByResourceType(
														connType));
						DATASTORE2METADATADAPTER.put(relType, sdkAdapter);
					}
				}
			}
		}
        
        // preserve settings to adapter descriptor of new configuration if 
        // there is already a configuration
        if (previousConfiguration != null) {
           // A redeploy carries the old settings over and replaces the fresh
           // CommonAdapterSettingsImpl set at the start of this method.
           adapterDescriptor.setAdapterSettings(previousConfiguration.getAdapterSettings());
        }

        return adapterDescriptor;
    }

    /**
     * Undeploys adapter. 
     */
    public void undeploy(AdapterConfiguration adapterConfiguration) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered undeploy");
        // nothing to do
    }

    /**
     * Initializes adapter
     */
    public void initialize() {
        LOGGER.debug(RelationalUtil.getThread() + "Entered initialize");
        // nothing to do
    }

    /**
     * Starts up adapter
     * @param adapterConfiguration the adapter configuration
     * @param orb the ORB
     * @throws ConfigurationException
     */
    public void start(AdapterConfiguration adapterConfiguration, Orb orb)
            throws ConfigurationException {
        LOGGER.debug(RelationalUtil.getThread() + "Entered start");
        // The configuration has to be stored before getConfiguredAdapterSettings is called on the
        // next line.
        this.configuration = adapterConfiguration;
        // set login timeout for all relational connectors of the DriverManager class
        int loginTimeout = getConfiguredAdapterSettings()
                .getConnectionTimeoutInSeconds();
        // DriverManager.setLoginTimeout is a static JDBC setting, so it applies to every driver in
        // the JVM, not only to connections made by this adapter.
        DriverManager.setLoginTimeout(loginTimeout);
        LOGGER.debug(RelationalUtil.getThread() +
        		RelMsg.LOGIN_TIMEOUT_timeout.getInfaMessage(String.valueOf(loginTimeout)));
        // A second start keeps the existing pool and its connections.
        if (connectionPool == null) {
        	connectionPool = new RelationalConnectionPool(this);
    	}
        // ready
        LOGGER.debug(RelationalUtil.getThread() + RelMsg.RELATIONALADAPTER_STARTED.getInfaMessage());
    }

    /**
     * Stops adapter
     */
    public void stop() {
        LOGGER.debug(RelationalUtil.getThread() + "Entered stop");
        // The pool is cleared before it is closed. If close throws, the InfrastructureException
        // leaves this method before connectionPool is set to null and before SqlUtilNative.freeEnv
        // runs.
        connectionPool.clear();
        try {
            connectionPool.close();
        } catch (Exception e) {
            throw new InfrastructureException(e, RelMsg.CLOSING_CONNECTIONPOOL_FAILED_reason,
                    new Object[] { e.getMessage() });
        }
        connectionPool = null;
        SqlUtilNative.freeEnv();
        LOGGER.debug(RelationalUtil.getThread() + RelMsg.RELATIONALADAPTER_STOPPED.getInfaMessage());
    }

    /**
     * Destroys adapter
     */
    public void destroy() {
        LOGGER.debug(RelationalUtil.getThread() + "Entered destroy");
        // nothing to do
    }

    /**
     * Tests connection.
     */
    public ConnectionTestResult testConnection(Object resource) {
        // A ServiceInfo is used directly, without checkInfo. Any other resource is converted to a
        // JDBCConnectInfo and wrapped in a fresh ServiceInfo named "testConnection".
        LOGGER.debug(RelationalUtil.getThread() + "Entered testConnection");
        ServiceInfo serviceInfo;
        if (resource instanceof ServiceInfo) {
            serviceInfo = (ServiceInfo) resource;
        } else {
            JDBCConnectInfo connectInfo = convertToRelationalConnectInfo(resource);
            serviceInfo = (ServiceInfo) ServiceInfo.ICLASS.create();
            serviceInfo.setResourceName("testConnection");
            serviceInfo.setConnectInfo(connectInfo);
        }
        
        // create connection and perform test
        RelationalConnection connection = null;
        // The result is built by case. A passing test gives an empty ConnectionTestResultImpl, a
        // failing one gives code "GetMetadata", an SQLException gives its SQL state, and any other
        // exception gives an empty code.
        ConnectionTestResult result = null;
        try {
            // The connection is created directly rather than borrowed from the pool, which is why
            // the finally block closes it.
            connection = createConnection(serviceInfo);
            boolean isSuccessful = connection.testConnection();
            if (isSuccessful) {
                result = new ConnectionTestResultImpl();
            }
            else {
                result = IcoreUtil.createFailedConnectionTestResult("GetMetadata", 
                        RelMsg.FAILED_TO_RETRIEVE_METADATA.getInfaMessage().getMessage());
            }
        } catch (SQLException e) {
            result = IcoreUtil.createFailedConnectionTestResult(e.getSQLState(),
                    e.getMessage());
        } catch (Exception e) {
            result = IcoreUtil.createFailedConnectionTestResult("", e.getMessage());
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    // A failure while closing replaces whatever result was set before, so an
                    // otherwise successful test is reported as failed with code "Close".
                    result = IcoreUtil.createFailedConnectionTestResult("Close",
                            e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Gets object for a given UUID.
     * 
     * @param resource describes the connection
     * @param uuid the UUID
     * @param options specifies options
     * @param replyQueue where the returned object will be put on
     */
    public void getObject(Object resource, UUID uuid, Options options,
            Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getObject");
        // Wraps the single UUID in an in-memory stream and reuses getObjects, passing null for the
        // update and delete streams.
        Stream<UUID> uuids = InMemoryStream.createFilledStream(Arrays
                .asList(new UUID[] { uuid }));
        getObjects(resource, uuids, options, replyQueue, null, null);
    }

    /**
     * Gets objects for given UUIDs.
     * 
     * @param resource describes the connection
     * @param uuids stream of UUIDs
     * @param options specifies options
     * @param replyQueue where the returned object will be put on
     * @param updatedObjects not used
     * @param deletedObjects not used
     */
    public void getObjects(Object resource, Stream<UUID> uuids,
            Options options, Stream<Object> replyQueue,
            Stream<Object> updatedObjects, Stream<Object> deletedObjects) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getObjects");
        // checkInfo rejects null, anything that is not a ServiceInfoImpl, and a ServiceInfo
        // without connect info before Get is called.
        ServiceInfo info = checkInfo(resource);
        // Every object is fetched with ObjectAttributes.ALL_ATTRIBUTES, and the options are passed
        // through unchanged.
        Get.getObjects(this, info, uuids, options, ObjectAttributes.ALL_ATTRIBUTES, replyQueue);
    }

    /**
     * Writes objects.
     * 
     * @param resource describes the connection
     * @param aObjectsToBeInserted carries all objects to be inserted
     * @param aObjectsToBeUpdated carries all objects to be updated
     * @param aObjectsToBeDeleted carries all objects to be deleted
     * @param options specifies options
     */
    public void putObjects(Object resource, Stream<Object> aObjectsToBeInserted, Stream<Object> aObjectsToBeUpdated,
            Stream<Object> aObjectsToBeDeleted, Options options) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered putObjects");
        ServiceInfo info = checkInfo(resource);
        WriteBack.putObjects(this, info, aObjectsToBeInserted, aObjectsToBeUpdated, aObjectsToBeDeleted, options);
    }

    /**
     * Searches objects.
     * 
     * @param resource
     *            describes the connection
     * @param searchQuery
     *            specifies the search query
     * @param options specifies options, clients can specify an RelationalFilter here
     * @param replyQueue
     *            stores query result
     */
    @Override
    public void search(Object resource, SearchQuery searchQuery, Options options, Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered search");
        ServiceInfo info = checkInfo(resource);
        // The search helper is named by its fully qualified name because the simple name Search
        // already refers to the imported service interface.
        com.valmeto.ics.adapters.relational.search.Search.search(this, info, searchQuery, options, replyQueue);
    }

    /**
     * Browse is also qualified, since the simple name Browse refers to the imported service
     * interface.
     */
    @Override
    public void getRootInstances(Object resource, Options options, Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getRootInstances");
        ServiceInfo info = checkInfo(resource);
        com.valmeto.ics.adapters.relational.browse.Browse.getRootInstances(this, info, options, replyQueue);
    }

    @Override
    public void getNeighbors(Object resource, UUID uuid, String relationName, Options options, Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getNeighbors");
        ServiceInfo info = checkInfo(resource);
        com.valmeto.ics.adapters.relational.browse.Browse.getNeighborsOf(this, info, uuid, 
                relationName, options, replyQueue);
    }

    @Override
    public boolean hasNeighbors(Object resource, UUID uuid, String relationName, Options options) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered hasNeighbors");
        // The feature is not provided, so every call logs its entry and then throws a
        // RuntimeException.
        throw new RuntimeException(RelMsg.getText(
                RelMsg.DOES_NOT_SUPPORT_feature, "hasNeighbors"));
    }

    /**
     * Describes a statement for a given SQL select.
     *  
     * @param resource
     *            describes the object store
     * @param sql
     *            specifies the database statement to be described
     * @param options
     *            specifies options
     * @param replyQueue
     *            receives the result of the description
     */
    @Override
    public void describe(Object resource, String sql, Options options,
            Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered describe");
        ServiceInfo info = checkInfo(resource);
        Executor.describe(this, info, sql, options, replyQueue);
    }

    @Override
    public void executeQuery(Object resource, String sql, Options options,
            Stream<Object> replyQueue) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered executeQuery");
        SqlUtil sqlUtil = null;
        // A handle from createSqlSession runs the query on that session's borrowed connection. Any
        // other resource must pass checkInfo, and Executor then obtains its own connection through
        // this adapter.
        if (resource != null && resource instanceof SqlUtil) {
            sqlUtil = checkHandle(resource);
            Executor.executeQuery(sqlUtil, sql, options, replyQueue);
        } else {
            ServiceInfo info = checkInfo(resource);
            Executor.executeQuery(this, info, sql, options, replyQueue);
        }        
    }

    @Override
    public Object createSqlSession(Object resource) {
        // The connection is borrowed from the pool under a key derived from the service info, so
        // the adapter must have been started. The returned SqlUtil is the handle that
        // executeQuery, executeSQL and closeSqlSession expect, and the connection stays borrowed
        // until closeSqlSession is called.
        LOGGER.debug(RelationalUtil.getThread() + "Entered createSqlSession");
        ServiceInfo info = checkInfo(resource);
        JdbcConnectionKey key = JdbcConnectionKey.create(info);
        RelationalConnection connection = getConnectionPool().borrowConnection(key);
        SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);
        // The map is shared by every session of this adapter, so its lazy creation and the
        // insertion happen under the same monitor that closeSqlSession uses.
        synchronized (this) {
            if (sessionKeyMap == null) {
                sessionKeyMap = new HashMap<SqlUtil, JdbcConnectionKey>(1);
            }
            sessionKeyMap.put(sqlUtil, key);
        }
        return sqlUtil;
    }

    @Override
    public void closeSqlSession(Object handle) {
        // The handle's key is removed first and the connection is then returned to the pool under
        // it. The assert below is only evaluated when assertions are enabled with -ea.
        SqlUtil sqlUtil = checkHandle(handle);
        RelationalConnection connection = sqlUtil.getRelationalConnection();
        JdbcConnectionKey key = null;
        synchronized (this) {
            key = sessionKeyMap.remove(sqlUtil);
        }
        assert key != null;
        getConnectionPool().returnConnection(key, connection);
    }

    public void executeSQL(Object handle, String sql, Options options) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered executeSQL");
        SqlUtil sqlUtil = checkHandle(handle);
        // Runs the statement on the session's connection through WriteBack, and the options
        // argument is not used.
        WriteBack.executeSQL(sqlUtil, sql);
    }

    /**
     * Retrieves the metamodel names for a given <code>connectInfo</code>.
     */
    public List<String> getModelNames(Object connectInfo) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getModelNames");
        // After validation, the only model name returned is the package name of the Table
        // metamodel class.
        checkInfo(connectInfo);
        return Arrays.asList(new String[] { Table.class.getPackage().getName() });
    }

    /**
     * Returns the qualified class names of the relational metamodel.
     * Both parameters are ignored.
     */
    public List<String> getClassNames(Object aConnectInfo,
            List<String> aMetamodelNames) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getClassNames");
        // Both arguments are ignored and no validation is done. The list holds six names and
        // leaves out CLASSNAME_RELATIONALRECORD and CLASSNAME_SYNONYM.
        return Arrays.asList(new String[] { CLASSNAME_SCHEMA, CLASSNAME_TABLE,
                CLASSNAME_VIEW, CLASSNAME_COLUMN, CLASSNAME_PRIMARYKEY,
                CLASSNAME_FOREIGNKEY });
    }

	/**
     * Get class names for root instances.
     */
    public List<String> getClassNamesOfRootClasses(Object resource, List<String> aMetamodelNames) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getClassNamesOfRootClasses");
        ServiceInfo info = checkInfo(resource);
        return com.valmeto.ics.adapters.relational.browse.Browse.getClassNamesOfRootClasses(
                this, info);
    }

    /**
     * Retrieves relation names for an instance of a given class.
     */
    public List<String> getRelationNames(Object connectInfo, String className) {
        LOGGER.debug(RelationalUtil.getThread() + "Entered getRelationNames");
        // connectInfo is not checked. Only the schema, table and view classes have relations, so
        // for example CLASSNAME_VIEW yields ["relationalRecords", "columns"], while column and key
        // class names throw even though getClass accepts them.
        List<String> result = null;
        if (CLASSNAME_SCHEMA.equals(className)) {
            result = Arrays.asList(new String[] { RELATIONNAME_SCHEMA_RELATIONALRECORDS });
        } else if (CLASSNAME_TABLE.equals(className)) {
            result = Arrays.asList(new String[] { RELATIONNAME_SCHEMA_RELATIONALRECORDS,
                    RELATIONNAME_TABLE_COLUMNS, RELATIONNAME_TABLE_PRIMARYKEY,
                    RELATIONNAME_TABLE_FOREIGNKEYS });
        } else if (CLASSNAME_VIEW.equals(className)) {
            result = Arrays.asList(new String[] { RELATIONNAME_SCHEMA_RELATIONALRECORDS,
                    RELATIONNAME_TABLE_COLUMNS });
        } else {
            throw IllegalArgumentException.createUnexpectedArgumentValueException(
                    "className", "<name of a Relational metamodel class>", className);
        }
        return result;
    }

    /**
     * Retrieves an IClass for a given <code>className</code>.
     */
    public IClass getClass(Object connectInfo, String className){
        LOGGER.debug(RelationalUtil.getThread() + "Entered getClass");
        checkInfo(connectInfo);
        IClass clazz;
        // className is dereferenced directly, so a null name throws a NullPointerException rather
        // than the IllegalArgumentException at the end.
        if (className.equals(CLASSNAME_SCHEMA)) {
            clazz = LogicalSchema.ICLASS;
        } else if (className.equals(CLASSNAME_TABLE)) {
            clazz = Table.ICLASS;
        } else if (className.equals(CLASSNAME_VIEW)) {
            clazz = View.ICLASS;
        } else if (className.equals(CLASSNAME_COLUMN)) {
            clazz = Column.ICLASS;
        } else if (className.equals(CLASSNAME_PRIMARYKEY)) {
            clazz = PrimaryKey.ICLASS;
        } else if (className.equals(CLASSNAME_FOREIGNKEY)) {
            clazz = ForeignKey.ICLASS;
        } else {
            throw IllegalArgumentException.createUnexpectedArgumentValueException(
                    "className", "<name of a JDBC metamodel class>", className);
        }
        return clazz;
    }
    

    /**
     * Checks that the data store type is supported and that a connection string is given.
     * 
     * @param aConnectInfo the connection information to validate
     */
    private void validateConnectInfo(ConnectInfo aConnectInfo)  {
        LOGGER.debug(RelationalUtil.getThread() + "Entered validateConnectInfo");
        
        // Non-JDBC connect info is converted first, so SDK connect info is validated through its
        // JDBC form.
        JDBCConnectInfo connectInfo = convertToRelationalConnectInfo(aConnectInfo);
        String dataStoreType = connectInfo.getDataStoreType();
        // A blank data store type falls back to the connection type. The result is upper-cased for
        // the lookup, so for example "oracle" passes because "ORACLE" has a driver entry.
        if (dataStoreType.trim().length() == 0) {
            dataStoreType = aConnectInfo.getConnectionType();
        }
        // Only types with a driver entry pass, meaning the built-in types and SDK types that
        // deploy gave a connection method.
        if (!DATASTORE2DRIVER.containsKey(dataStoreType.toUpperCase())) {
            throw new RuntimeException(RelMsg.getText(
                    RelMsg.DOES_NOT_SUPPORT_datastoretype, dataStoreType));
        }
        String dbUrl = connectInfo.getConnectionString();
        if (null == dbUrl || dbUrl.length() == 0) {
            throw new RuntimeException(RelMsg.getText(
                    RelMsg.INVALID_CONNECTION_STRING_connectionstring, "Missing dbURL"));
        }
    }

    /**
     * Conversion from Object to JDBCConnectInfo.
     * 
     * @return JDBCConnectInfo
     */
    public static JDBCConnectInfo convertToRelationalConnectInfo(Object resource) {
        // Checks run in order: a JDBCConnectInfo is returned as is, a ConnectInfo is used
        // directly, and anything else is cast to ServiceInfo, which throws a ClassCastException
        // for other types.
        if (resource instanceof JDBCConnectInfo) {
            return (JDBCConnectInfo) resource;
        }
        ConnectInfo connectInfo;
        if (resource instanceof ConnectInfo) {
            connectInfo = (ConnectInfo) resource;
        } else {
            connectInfo = ((ServiceInfo) resource).getConnectInfo();
        }
        if (connectInfo == null) {
            throw IllegalArgumentException.createNullArgumentException("connectInfo");
        }
        // Connect info that is not JDBC is turned into a JDBCConnectInfo by SDKConnectInfoUtil
        // rather than rejected.
        if (!(connectInfo instanceof JDBCConnectInfo)) {
        	return SDKConnectInfoUtil.getJDBCConnectInfo(connectInfo);
        }
        return (JDBCConnectInfo) connectInfo;
    }

    /**
     * Returns the adapter configuration
     * @return adapter configuration
     */
    public AdapterConfiguration getAdapterConfiguration() {
        return configuration;
    }

    /**
     * Returns the connection pool
     * @return connection pool
     */
    public RelationalConnectionPool getConnectionPool() {
        return connectionPool;
    }
    
    /**
     * Returns the adapter's configuration settings.
     * @return the adapter's configuration settings
     */
    public CommonAdapterSettings getConfiguredAdapterSettings() {
        // Dereferences configuration, so this only works after start. The cast assumes the
        // settings are CommonAdapterSettings, which is what deploy stores.
        return (CommonAdapterSettings) configuration.getAdapterSettings();
    }

    /**
     * Creates a connection object for a given <code>ServiceInfo</code> object.
     * @param serviceInfo the service information
     * @return the connection object
     * @throws SQLException 
     */
    public RelationalConnection createConnection(ServiceInfo serviceInfo) throws SQLException {
        // Validates the connect info, resolves the driver name, the SDK adapter and the driver
        // type from the upper-cased type, and loads the driver at most once per instance before
        // the connection is built. JDBC connect info is keyed by its data store type and any other
        // connect info by its connection type.
        LOGGER.debug(RelationalUtil.getThread() + "Entered createConnection");
        ConnectInfo connectInfo = serviceInfo.getConnectInfo();
        String driverName;
        String driverType;
        MetadataAdapter sdkAdapter;
        validateConnectInfo(connectInfo);
        if (connectInfo instanceof JDBCConnectInfo) {
            JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo) connectInfo;
            driverName = DATASTORE2DRIVER.get(jdbcConnectInfo.getDataStoreType().toUpperCase());
            // For example, a connection string beginning with "jdbc:oracle:thin" switches the
            // driver to ORACLE_THIN_DRIVER whatever driver the data store type maps to.
            if (jdbcConnectInfo.getConnectionString().startsWith(ORACLE_THIN)) {
                driverName = ORACLE_THIN_DRIVER;
            }
            sdkAdapter = DATASTORE2METADATADAPTER.get(jdbcConnectInfo.getDataStoreType().toUpperCase());
            driverType = DATASTORE2DRIVERTYPE.get(jdbcConnectInfo.getDataStoreType().toUpperCase());
        } else {
            driverName = DATASTORE2DRIVER.get(connectInfo.getConnectionType().toUpperCase());
            sdkAdapter = DATASTORE2METADATADAPTER.get(connectInfo.getConnectionType().toUpperCase());
            driverType = DATASTORE2DRIVERTYPE.get(connectInfo.getConnectionType().toUpperCase());
        }
        // register the driver (synchronized)
        synchronized (lock) {
            // driverType is non-null here, because validation required a DATASTORE2DRIVER entry
            // and every such entry has a matching driver type.
            if (!registeredDrivers.contains(driverName)) {
              if(driverType.equalsIgnoreCase(DRIVERTYPEODBC) || driverType.equalsIgnoreCase(DRIVERTYPEINFASQL)) 
              {
            	loadLibrary(driverName);
              }
             else if (driverType.equalsIgnoreCase(DRIVERTYPEJDBC))
               {
                registerDriver(driverName, sdkAdapter);
               }
               // The name is recorded only after loading succeeded. If registerDriver throws, the
               // name is not added and the next call tries again, while a driver type matching
               // neither branch is recorded without loading anything.
               registeredDrivers.add(driverName);
            }
        }
        LOGGER.debug(RelationalUtil.getThread() + "Creating connection for driver=" + driverName);
        // create the connection
        
        RelationalConnection relationalConnection = RelationalConnection.createInstance(serviceInfo, sdkAdapter);
        if (null != sdkAdapter){
        	relationalConnection.setMetadataAdapter(sdkAdapter);
        }
        return relationalConnection;
    }

    /**
     * Loads a library with a given name. Use 'pmjodbc' in order to load ODBC. Uses method
     * SqlUtilNative.loadLibrary(...).
     * 
     * @param libraryName the library's name
     */
    private void loadLibrary(String libraryName) {
        SqlUtilNative.loadLibrary(libraryName);
    }

    /**
     * Registers a driver with the driver manager.
     * 
     * @param aDriverName the driver's name
     * @throws InfrastructureException if driver can neither be found nor registered
     */
    private void registerDriver(String aDriverName, MetadataAdapter sdkAdapter) {

        // A built-in driver with no SDK adapter is loaded with Class.forName, except
        // ORACLE_THIN_DRIVER. That driver and every SDK driver go through MetadataHelper, using
        // the Hive loader when the adapter's toString() starts with HIVEMETADATA.
        LOGGER.debug(RelationalUtil.getThread() + "Entered registerDriver");
        try {
        	if (null == sdkAdapter && !aDriverName.equals(ORACLE_THIN_DRIVER)){
        		Class.forName(aDriverName);
        	} else {
        		boolean isHive = false;
        		if (null != sdkAdapter && sdkAdapter.toString().startsWith(HIVEMETADATA)){
        			isHive = true;
        		}
        		MetadataHelper metadataHelper = MetadataHelper.getInstance(isHive);
        		if(isHive) {
        		metadataHelper.loadHiveMetadataDriver(aDriverName);
        		}
        		else {
        		metadataHelper.loadMetadataDriver(aDriverName);
        		}
        	}
            LOGGER.debug(RelationalUtil.getThread() +
                    RelMsg.FOUND_DRIVER_drivername.getInfaMessage(aDriverName));
        } catch (Throwable e) {
            // Any Throwable, including linkage errors, is logged and rethrown as an
            // InfrastructureException that carries only the driver name.
            LOGGER.error(RelationalUtil.getThread() +
                    RelMsg.FAILED_TO_LOAD_DRIVER_drivername.getInfaMessage(aDriverName));
            throw new InfrastructureException(
                    RelMsg.FAILED_TO_LOAD_DRIVER_drivername, new Object[] { aDriverName });
        }
    }
    
    public void disconnect(Object resource) {
        // Derives the same pool key that createSqlSession uses and passes it to the pool's
        // destroyKey.
        LOGGER.debug(RelationalUtil.getThread() + "Entered disconnect");
        ServiceInfo info = checkInfo(resource);
        JdbcConnectionKey key = JdbcConnectionKey.create(info);
        getConnectionPool().destroyKey(key);
        LOGGER.debug(RelationalUtil.getThread() + "Exiting disconnect");
    }

    /**
     * Returns null for an unknown type and for HSQLDB. A null argument throws a
     * NullPointerException from toUpperCase.
     */
    public static final TypeSystem getTypeSystem(String aDataStoreType) {
        return DATASTORE2TYPESYSTEM.get(aDataStoreType.toUpperCase());
    }

    public static final DataType getDataType(String aDataStoreType, String aTypeName) {
        // The type system may be null here, and it is handed to TypeSystemUtils unchecked.
        TypeSystem typeSystem = getTypeSystem(aDataStoreType);
        return TypeSystemUtils.INSTANCE.getDataType(typeSystem, aTypeName);
    }

    /**
     * Accepts only non-null SqlUtil instances, which are the handles created by createSqlSession.
     */
    protected SqlUtil checkHandle(Object handle) {
        String arg = "handle";
        if (handle == null) {
            throw IllegalArgumentException.createNullArgumentException(arg);
        }
        if (!(handle instanceof SqlUtil)) {
            throw IllegalArgumentException.createUnexpectedArgumentValueException(
                    arg, SqlUtil.class, handle.getClass());
        }
        return (SqlUtil) handle;
    }

    /**
     * The check requires the concrete ServiceInfoImpl, so another ServiceInfo implementation is
     * rejected even though the error message names the ServiceInfo interface.
     */
    protected ServiceInfo checkInfo(Object info) {
        if (info == null) {
            throw IllegalArgumentException.createNullArgumentException("info");
        }
        if (!(info instanceof ServiceInfoImpl)) {
            throw IllegalArgumentException.createUnexpectedArgumentValueException(
                    "info", ServiceInfo.class, info.getClass());
        }
        ServiceInfo myServiceInfo = (ServiceInfo) info;
        ConnectInfo connectInfo = myServiceInfo.getConnectInfo();
        if (connectInfo == null) {
            throw IllegalArgumentException.createNullArgumentException("info.connectInfo");
        }
        return myServiceInfo;
    }

    /**
     * Checks that options is null, a RelationalFilterImpl, or an implementation
     * of CommonOptions.
     *
     * @param options
     * @return CommonOptions (null if options is null or a RelationalFilterImpl)
     */
    public static CommonOptions checkOptions(Options options) {
        // A null or a RelationalFilterImpl yields null, letting callers tell a filter apart from
        // general options. Anything else must implement CommonOptions.
        if (options == null || options instanceof RelationalFilterImpl) {
            return null;
        }
        if (!(CommonOptions.class.isAssignableFrom(options.getClass()))) {
            throw IllegalArgumentException.createUnexpectedArgumentValueException(
                    "options", CommonOptions.class.getName() + " or " + RelationalFilter.class.getName(), options.getClass().getName());
        }
        return (CommonOptions) options;
    }

    public static RelationalFilter extractFilter(Options options, CommonOptions defaultOptions) {
        // A RelationalFilter is returned unchanged. Null options fall back to defaultOptions
        // before a new filter is built.
        if (options instanceof RelationalFilter) {
            return (RelationalFilter) options;
        }
        if (options == null) {
            options = defaultOptions;
        }
        RelationalFilter filter = (RelationalFilter) RelationalFilter.ICLASS.create();
        XPathSearchQuery query = CommonOptionsUtil.getXPathFilter(options);
        // Without an XPath filter, the new filter keeps whatever flags ICLASS.create gives it.
        // With one, tables are included if the query matches the relational record, table, view or
        // synonym class name.
        if (query != null) {
            filter.setIncludeSchemas(XPathSearchQueryMatcher.matchesType(query, CLASSNAME_SCHEMA));
            filter.setIncludeTables(XPathSearchQueryMatcher.matchesType(query, CLASSNAME_RELATIONALRECORD)
                    || XPathSearchQueryMatcher.matchesType(query, CLASSNAME_TABLE) ||
                    XPathSearchQueryMatcher.matchesType(query, CLASSNAME_VIEW) ||
                    XPathSearchQueryMatcher.matchesType(query, CLASSNAME_SYNONYM));
            filter.setIncludeColumns(XPathSearchQueryMatcher.matchesType(query, CLASSNAME_COLUMN));
            filter.setIncludePrimaryKeys(XPathSearchQueryMatcher.matchesType(query, CLASSNAME_PRIMARYKEY));
            filter.setIncludeForeignKeys(XPathSearchQueryMatcher.matchesType(query, CLASSNAME_FOREIGNKEY));
        }
        return filter;
    }
    
    private Object findTable(SqlUtil sqlUtil, String tableName, String schemaName,
            List<Object> tables) {
        // Returns the first Table whose name, and owner when the connection supports catalogs or
        // schemas, equals the given names. Case is ignored unless sqlUtil is case sensitive, so
        // for example owner "hr" and name "EMP" match "HR" and "emp". Any element that is not a
        // Table throws.
        if (tableName != null) {
            for (Object tab : tables) {
                if (tab instanceof Table) {
                    Table table = (Table)tab;

                    if (sqlUtil.isCaseSensitive()) {
                        if ((sqlUtil.getRelationalConnection().isCatalogSupported() ||
                                sqlUtil.getRelationalConnection().isSchemaSupported()) &&
                                table.getOwnerName().compareTo(schemaName) != 0) {
                                continue;
                            }
                        if (table.getName().compareTo(tableName) == 0) {
                            return table;
                        }
                    } else {
                        if ((sqlUtil.getRelationalConnection().isCatalogSupported() ||
                                sqlUtil.getRelationalConnection().isSchemaSupported()) &&
                                table.getOwnerName().compareToIgnoreCase(schemaName) != 0) {
                                continue;
                            }
                        if (table.getName().compareToIgnoreCase(tableName) == 0) {
                            return table;
                        }
                    }
                } else {
                    throw new RuntimeException(RelMsg.getText(
                            RelMsg.DOES_NOT_SUPPORT_feature, "Creating/ Dropping of objects other than table"));
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first table other than tab in tables that one of tab's foreign keys references,
     * or null when every referenced table is tab itself or outside the list.
     */
    private Object getReferencedTable(SqlUtil sqlUtil, Table tab, List<Object> tables) {
        // Foreign keys are checked in list order. A key whose referenced table is tab itself, or
        // not in tables, is passed over, so self-references never count as dependencies.
        Object refTab = null;
        for (ForeignKey fk : tab.getForeignKeys()) {
            refTab = findTable(sqlUtil, fk.getRefTableName(), fk.getRefSchemaName(), tables);
            if (refTab != null && refTab != tab) {
                return refTab;
            }
        }
        
        return null;
    }
    
    /**
     * Removes every element from the given list and returns the tables ordered so that each table
     * follows the tables it references. dependent acts as a stack of tables waiting on a
     * referenced table.
     */
    public List<Object> getCreateOrder(SqlUtil sqlUtil, List<Object> tables) {
        List<Object> orderList = new ArrayList<Object>();
        List<Object> dependent = new ArrayList<Object>();
        Object tab;
        Table table;
        // For example, with [A, B] where A references B, A is pushed and B is visited. B has no
        // references left, so B is emitted, then A is popped, and A's reference to B now finds
        // nothing, giving [B, A].
        while (!tables.isEmpty()) {

            tab = tables.get(0);
            if (!(tab instanceof Table)) {
                throw new RuntimeException(RelMsg.getText(
                        RelMsg.DOES_NOT_SUPPORT_feature, "Creating/ Dropping of objects other than table"));
            }

            table = (Table)tab;
            // A table with no foreign keys is emitted at once and removed from the input.
            if (table.getForeignKeys() == null || table.getForeignKeys().isEmpty()) {
                orderList.add(tab);
                tables.remove(tab);
                continue;
            }
            // something could be dependent
            while (true) {
                Object refTable = getReferencedTable(sqlUtil, table, tables);
                // With no referenced table left in the input, the current table is emitted and the
                // walk goes back to the table most recently pushed, ending when the stack is
                // empty.
                if (refTable == null) {
                    orderList.add(table);
                    tables.remove(table);
                    if (dependent.isEmpty()) {
                        break;
                    }
                    table = (Table)dependent.get(dependent.size()-1);
                    dependent.remove(table);
                } else {
                    // If the referenced table is already waiting on the stack, the references form
                    // a cycle, for example A to B and B to A, and the order cannot be built.
                    if (!dependent.isEmpty()) {
                        if (findTable(sqlUtil, ((Table)refTable).getName(), ((Table)refTable).getOwnerName(),
                        		dependent) != null) {
                        	throw new RuntimeException(RelMsg.getText(
                                    RelMsg.DOES_NOT_SUPPORT_feature, "Cyclic fk-pk relationship"));
                        }
                    }
                    // The current table waits while the walk descends into the table it
                    // references.
                    dependent.add(table);
                    table = (Table)refTable;
                }
            }
        }

        return orderList;
    }
    

    /**
     * Picks the same key createConnection uses, the data store type for JDBC connect info and the
     * connection type otherwise. It only feeds the connection error message.
     */
    private String getDataStore(ServiceInfo info){
    	ConnectInfo connectInfo = info.getConnectInfo();
    	String dataStore = null;
    	
        if (connectInfo instanceof JDBCConnectInfo) {
            JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo) connectInfo;
            dataStore = jdbcConnectInfo.getDataStoreType();
        }else{
        	dataStore = connectInfo.getConnectionType();
        }
        return dataStore;
    }
    
    @Override
	public List<String> generateDDLs(ServiceInfo info, List<Object> tables,
			boolean withDrop) {
    	
    	RelationalConnection rc = null;
		try {
			// A new connection is created for each call and closed when the call ends.
			rc = createConnection(info);
			// The SqlUtil gives getCreateOrder the connection's case sensitivity and catalog and
			// schema support used to match referenced tables.
			SqlUtil sqlUtil = SqlUtil.createInstance(info, rc);
	    	ConnectInfo conn = info.getConnectInfo();
	        MetadataAdapter adapter = null;
	    	List<String> ddls = new ArrayList<String>();
	       
	        if (conn instanceof JDBCConnectInfo) {
	            JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo) conn;
	            adapter = DATASTORE2METADATADAPTER.get(jdbcConnectInfo.getDataStoreType().toUpperCase());
	        } else {
	            adapter = DATASTORE2METADATADAPTER.get(conn.getConnectionType().toUpperCase());
	        }
	        
	        // Only SDK types have metadata adapters, so a built-in type returns null here, and the
	        // finally block still closes the connection.
	        if (adapter == null)
	        	return null;
	        
	        // getCreateOrder empties the caller's tables list and throws on a cyclic reference or
	        // a non-table element, and its RuntimeException is not caught here.
	        List<Object> orderedList = getCreateOrder(sqlUtil, tables);
	       
	        // drop statements in reverse creation order
	        if (withDrop) {
	        // For example, with creation order [B, A] the drops are A then B, followed by create B
	        // then create A. A null DDL from the adapter is skipped.
	        for (int i = orderedList.size(); i > 0; i--) {
	        	String ddl = adapter.getDropDDL((Table) orderedList.get(i-1));
	        	if (ddl != null)
	        		ddls.add(ddl);
	        }
	        }
	        for (Object object : orderedList) { 
        	String ddl = adapter.getCreateDDL((Table) object);
        	if (ddl != null)
        		ddls.add(ddl);
	        }
			return ddls;
	        

		} catch (SQLException s) {
			// Only connection failures are caught here. They are wrapped with the SQL message,
			// state, error code, resource name and data store type.
			throw new InfrastructureException(s,
	                RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype,
	                new Object[] { s.getMessage(), s.getSQLState(), Integer.valueOf(s.getErrorCode()),
	                info.getResourceName(), getDataStore(info) });
		} finally {
			if (rc != null)
				rc.close();
		}
		
	}
}
