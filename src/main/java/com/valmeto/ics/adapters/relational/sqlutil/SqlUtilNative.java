package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.sdoadapter.relational.RelationalDSOAdapter;
import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetODBC;
import com.valmeto.ics.services.util.ConnectInfoUtil;
import com.valmeto.imf.utils.ObjectCloner;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.directmaps.util.DirectMapUtils;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.seed.odbc.ODBC;
import com.valmeto.metadata.seed.relational.RelationalConnectivity;
import com.valmeto.metadata.services.ics.exceptions.AdapterMsg;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class provides native methods to retrieve meta data for various relational resources
 */
public class SqlUtilNative extends SqlUtil {

    /**
     * SqlUtil that reads metadata and runs SQL through native ODBC calls instead of JDBC.
     */
    protected static final Logger LOGGER = Logger.getLogger (SqlUtilNative.class);
    // Handle to the environment
    private static long m_hEnv = 0;
    private static final Object envlock = new Object();
    // Handle to the connection
    private long m_hCon = 0;
    // ODBC Return code - success
    public static final int RC_SUCCESS = 0;
    // ODBC Return code - success with info/warning
    public static final int RC_SUCCESS_WITH_INFO = 1;
    // ODBC Return code - no data found
    public static final int RC_NO_DATA_FOUND = 100;

    // Native ODBC functions
    private static native long gethandleenv(); // Allocate a handle to the environment
    private static native int createenv(long hEnv); // Allocate environment resources and set an environment-level attribute
    public static native long gethandlecon(long hEnv); // Allocate a handle to the connection
    public static native int createcon(long hEnv, String dsn, String userName, String password, String certFile, String certAuthorityFile, Object[] out, byte[] certVerification); // Establish connection to data source
    public static native long gethandlestmt(long hCon); // Allocate a handle to the statement
    public static native short getcatalognamelen(long hCon); // Get the length of the database/catalog name
    public static native String getdatabasename(long hCon); // Get the name of the database/catalog
    public static native String getdbmsname(long hCon); // Get the name of the DBMS
    public static native String getdrivername(long hCon); // Get the name of the driver
    public static native String getidentifierquotestring(long hCon); // Get quote character in SQL statements
    public static native short getschemanamelen(long hCon);
    private native int getcatalogs(long hStmt); // Return list of catalog names in the resultset
    private native int getschemas(long hStmt); // Return list of schema names in the resultset
    private native int gettables(long hStmt, String catalogName, String schemaName,
                                 String tableName, String tableTypes); // Return list of table names in the resultset
    private native int getcolumns(long hStmt, String catalogName, String schemaName,
                                  String tableName, String columnName); // Return list of columns for a table in the resultset
    private native int getprimarykeys(long hStmt, String catalogName, String schemaName,
                                      String tableName); // Returns the list of primary key columns for a table
    private native int getforeignkeys(long hStmt, String catalogName, String schemaName,
                                      String tableName); // Returns the list of foreign key columns for a table
    public static native int fetch(long hStmt); // Fetch next row of resultset
    public static native String getstringcolno(long hStmt, int colno); // Extract string data from a column, given column number
    public static native String getstringcolname(long hStmt, String colName); // Extract string data from a column, given column name
    public static native int getlongcolno(long hStmt, int colno); // Extract long data from a column, given column number
    public static native int getlongcolname(long hStmt, String colName); // Extract long data from a column, given column name
    public static native int getintcolno(long hStmt, int colno); // Extract integer data from a column, given column number
    public static native int getintcolname(long hStmt, String colName); // Extract integer data from a column, given column name
    public static native short getshortcolno(long hStmt, int colno); // Extract short data from a column, given column number
    public static native short getshortcolname(long hStmt, String colName); // Extract short data from a column, given column name
    public static native int bindstringcolno(long hStmt, int colno); // Bind a string column, given column number
    public static native int bindlongcolno(long hStmt, int colno); // Bind a long column, given column number
    public static native int bindintcolno(long hStmt, int colno); // Bind an integer column, given column number
    public static native int prepare(long hStmt, String sqlString); // Prepare an SQL string
    public static native int describecols(long hStmt); // Describe prepared columns in the SQL string
    public static native String describestring(long hStmt, int colno, String attribute); // Describe a prepared string column, given column number
    public static native int describeshort(long hStmt, int colno, String attribute); // Describe a prepared short column, given column number
    public static native String colattributestring(long hStmt, int colno, String attribute); // Get column string attribute, given column number
    public static native int execupdate(long hStmt, String sqlString); // Execute update
    public static native int execquery(long hStmt, String sqlString); // Execute query
    public static native long getrowcount(long hStmt); // Get row count
    public static native short getnumresultcols(long hStmt); // Get number of result columns
    public static native short getcolumntype(long hStmt, int colno); // Get column type
    public static native String geterrorstmt(long hStmt); // Return an error as a string
    public static native String geterrorcon(long hCon); // Return an error as a string
    private static native String geterrorenv(long hEnv); // Return an error as a string
    public static native int freestmt(long hStmt); // Free statement
    public static native int freecon(long hCon); // Free connection
    private static native int freeenv(long hEnv); // Free environment

    public SqlUtilNative(ServiceInfo serviceInfo, RelationalConnection relCon) {
        // The third argument false is passed to the base constructor; the connection handle is
        // then copied from relCon and not allocated here.
        super(serviceInfo, relCon, false);
        // Get the connection handle from the relational connection object
        if (relCon != null)
            m_hCon = relCon.getODBCConnection();
    }

    /**
     * Loads ODBC library
     * @param libraryName
     */
    public static void loadLibrary(String libraryName) {
        LOGGER.debug("Loading library=" + libraryName);
        try {
            // A failure to load is wrapped as an InfrastructureException, so callers see one
            // exception type whether the library is missing or cannot be linked. Throwable is
            // caught because a missing library raises an Error, not an Exception.
            System.loadLibrary(libraryName);
        } catch(Throwable e) {
            LOGGER.debug("Error in loadLibrary: " + e.getMessage());
            throw new InfrastructureException(e, AdapterMsg.CANNOT_ACCESS_RESOURCE_resourcename_ERROR_error, libraryName, e.getMessage());
        }
    }

    /**
     * Creates environment handle
     */
    public static void createEnv() {
        LOGGER.debug("Entered createEnv");
        // The lock makes the check and the allocation one step, so threads that race here allocate
        // the environment only once.
        synchronized(envlock) {
            LOGGER.debug("Entered createEnv envlock: m_hEnv=" + m_hEnv);

            // Create the environment handle for the first time
            if (m_hEnv == 0) {
                m_hEnv = SqlUtilNative.gethandleenv(); // Allocate a handle to the environment
                if (m_hEnv == 0) {
                    throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_ENVIRONMENT_HANDLE);
                }

                int rc = SqlUtilNative.createenv(m_hEnv); // Allocate environment resources
                if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
                    // The error text has to be read before freeEnv, because freeing the handle
                    // leaves nothing to query.
                    String errMsg = SqlUtilNative.geterrorenv(m_hEnv);
                    // freeEnv resets m_hEnv to 0, so a later createEnv starts over instead of
                    // reusing a half-set-up handle.
                    SqlUtilNative.freeEnv();
                    throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
                }
            }
        }
        LOGGER.debug("Exit createEnv: m_hEnv=" + m_hEnv);
    }

    /**
     * Frees the environment handle
     */
    public static void freeEnv() {
        LOGGER.debug("Entered freeEnv");
        synchronized(envlock) {
            LOGGER.debug("Entered freeEnv envlock: m_hEnv=" + m_hEnv);
            // Calling this twice is harmless, because the handle is freed only while it is
            // non-zero and is then set to 0.
            if (m_hEnv != 0) {
                freeenv(m_hEnv);
                m_hEnv = 0;
            }
        }
        LOGGER.debug("Exit freeEnv: m_hEnv=" + m_hEnv);
    }

    /**
     * Returns the environment handle
     * @return
     */
    public static long getEnvHandle() {
        // Read without envlock, so a caller can see 0 or a handle that another thread is freeing
        // at the same moment.
        return m_hEnv;
    }

    /**
     * Extracts all schema names for a database.
     *
     * @return Resultset with the following columns:
     *      TABLE_CATALOG
     *      TABLE_SCHEMA
     */
    public RelationalResultSet getSchemas() throws SQLException {

        int rc = 0;
        long hStmt = 0;

        // Allocate a handle to the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Extract the list of catalogs or schemas, depending on what is supported by this relational connection
        if (getRelationalConnection().isSchemaSupported()) {
            rc = getschemas(hStmt);
        }
        else {
            if (getRelationalConnection().isCatalogSupported()) {
                rc = getcatalogs(hStmt);
            }
            else {
                // Database supports neither catalogs nor schemas
                freestmt(hStmt);
                return null;
            }
        }

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("getschemas error, rc=" + rc);
            // The error is read before freestmt, while the statement handle is still valid.
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Extracts a list of table names for a schema name and a table name.
     *
     * @param  qSchemaName Fully qualified schema name.
     * @param  qTableName Fully qualified table name.
     * @param  types Array of table types
     * @return Resultset with the following columns:
     *      TABLE_CAT           - Table catalog
     *      TABLE_SCHEM         - Table schema
     *      TABLE_NAME          - Table name
     *      TABLE_TYPE          - Table type
     *      REMARKS             - Table remarks
     *      TYPE_CAT            - Type catalog
     *      TYPE_SCHEM          - Type schema
     *      TYPE_NAME           - Type name
     *      SELF_REFERENCING_COL_NAME - Name of the designated "identifier" column of a typed table
     *      REF_GENERATION      - Specifies how values in the SELF_REFERENCING_COL_NAME are created
     */
    public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, String[] types) throws SQLException {

        long hStmt = 0;
        String catalogName = null;
        String schemaName = null;
        String tableName = null;

        // Get the catalog or schema name from the qualifier name
        if (qSchemaName != null) {
            if (getRelationalConnection().isSchemaSupported()) {
                schemaName = qSchemaName.getName();
            }
            else {
                if (getRelationalConnection().isCatalogSupported()) {
                    catalogName = qSchemaName.getName();
                }
            }
        }

        // Get the table name from the qualifier name
        if (qTableName != null)
            tableName = qTableName.getName();

        // Construct the comma-separated list of table types
        StringBuilder tableTypes = new StringBuilder("");
        boolean bFirstTime = true;
        for(String type : types) {
            if (!bFirstTime)
                tableTypes.append(",");
            tableTypes.append(type);
            bFirstTime = false;
        }

        // Allocate a handle to the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Extract the list of tables for catalog/schema and table name
        int rc = gettables(hStmt, catalogName, schemaName, tableName, tableTypes.toString());

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("gettables error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Returns a list of columns in a table.
     *
     * @param  qSchemaName Fully qualified schema name.
     * @param  qTableName Fully qualified table name.
     * @param  qColumnName Fully qualified column name.
     * @return Resultset with the following columns:
     *      TABLE_CAT            - table catalog
     *      TABLE_SCHEM          - table schema
     *      TABLE_NAME           - table name
     *      COLUMN_NAME          - column name
     *      DATA_TYPE            - SQL data type
     *      TYPE_NAME            - Data source-dependent type name, for a UDT the type name is fully qualified
     *      COLUMN_SIZE          - column size. For char/date/time types, this is the maximum number of characters, for numerics it is the precision
     *      BUFFER_LENGTH        - length in bytes of data
     *      DECIMAL_DIGITS       - total number of significant digits to the right of the decimal point
     *      NUM_PREC_RADIX       - radix (base) e.g. 10 - decimal, 2 - binary or null (NULL is returned for data types where radix is not applicable)
     *      NULLABLE             - is NULL allowed (Allows or does not allow NULL values, ODBC return values are SQL_NO_NULLS or SQL_NULLABLE)
     *      REMARKS              - comments describing column
     *      COLUMN_DEF           - default value for the column
     *      SQL_DATA_TYPE        - SQL data type, as it appears in the SQL_DESC_TYPE record field in the APD (see ODBC)
     *      SQL_DATETIME_SUB     - subtype code for datetime and interval data types, as it appears in the SQL_DESC_DATETIME_INTERVAL_CODE field in the APD (see ODBC)
     *      CHAR_OCTET_LENGTH    - maximum length in bytes of a character or binary data type column
     *      ORDINAL_POSITION     - ordinal position, starting from 1, of the column in the table
     *      IS_NULLABLE          - ISO rules are followed to determine on null: YES or NO
     *      SCOPE_CATALOG        - If the data type is a reference, the SCOPE_CATALOG is a catalog name for single-table referenced scope
     *      SCOPE_SCHEMA         - If the data type is a reference, the SCOPE_SCHEMA is a schema name for single-table referenced scope
     *      SCOPE_TABLE          - If the data type is a reference, the SCOPE_TABLE is a table name for single-table referenced scope
     *      SOURCE_DATA_TYPE     - The data type of the source type of the user-defined type
     */
    public RelationalResultSet getColumns(SQLQualifier qSchemaName, SQLQualifier qTableName, SQLQualifier qColumnName) throws SQLException {

        long hStmt = 0;
        String catalogName = null;
        String schemaName = null;
        String tableName = null;
        String columnName = null;

        // Get the catalog or schema name from the qualifier name
        if (qSchemaName != null) {
            if (getRelationalConnection().isSchemaSupported()) {
                schemaName = qSchemaName.getName();
            }
            else {
                if (getRelationalConnection().isCatalogSupported()) {
                    catalogName = qSchemaName.getName();
                }
            }
        }

        // Get the table name from the qualifier name
        if (qTableName != null)
            tableName = qTableName.getName();

        // Get the column name from the qualifier name
        if (qColumnName != null)
            columnName = qColumnName.getName();

        // Get the handle for the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Extract the list of columns for catalog/schema/table and column name
        int rc = getcolumns(hStmt, catalogName, schemaName, tableName, columnName);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("getcolumns error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Returns a list of primary key columns for a table.
     *
     * @param  qSchemaName Fully qualified schema name.
     * @param  qTableName Fully qualified table name.
     * @return Resultset with the following columns:
     *      TABLE_CAT            - table catalog
     *      TABLE_SCHEM          - table schema
     *      TABLE_NAME           - table name
     *      COLUMN_NAME          - column name
     *      KEY_SEQ              - column sequence number (starting at 1) in key
     *      PK_NAME              - primary key name
     */
    public RelationalResultSet getPrimaryKeys(SQLQualifier qSchemaName, SQLQualifier qTableName) throws SQLException {

        long hStmt = 0;
        String catalogName = null;
        String schemaName = null;
        String tableName = null;

        // Extract catalog or schema name
        if (qSchemaName != null) {
            if (getRelationalConnection().isSchemaSupported()) {
                schemaName = qSchemaName.getName();
            }
            else {
                if (getRelationalConnection().isCatalogSupported()) {
                    catalogName = qSchemaName.getName();
                }
            }
        }

        // Extract table name
        if (qTableName != null)
            tableName = qTableName.getName();

        // Allocate handle for the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Extract the primary key columns
        int rc = getprimarykeys(hStmt, catalogName, schemaName, tableName);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("getprimarykeys error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Returns a list of foreign keys.
     *
     * @param  qSchemaName Fully qualified schema name.
     * @param  qTableName Fully qualified table name.
     * @return Resultset with the following columns:
     *      PKTABLE_CAT          - catalog of the table containing the referenced primary key
     *      PKTABLE_SCHEM        - schema of the table containing the referenced primary key
     *      PKTABLE_NAME         - name of the table containing the referenced primary key
     *      PKCOLUMN_NAME        - referenced primary key column name
     *      FKTABLE_CAT          - catalog of the table containing the foreign key
     *      FKTABLE_SCHEM        - schema of the table containing the foreign key
     *      FKTABLE_NAME         - name of the table containing the foreign key
     *      FKCOLUMN_NAME        - foreign key column name
     *      KEY_SEQ              - column sequence number (starting at 1) in key
     *      UPDATE_RULE          - SQL action to be applied to the foreign key when the SQL operation is UPDATE
     *      DELETE_RULE          - SQL action to be applied to the foreign key when the SQL operation is DELETE
     *      FK_NAME              - foreign key name
     *      PK_NAME              - primary key name
     *      DEFERRABILITY        - are the constraints deferrable? SQL_INITIALLY_DEFERRED, SQL_INITIALLY_IMMEDIATE, SQL_NOT_DEFERRABLE
     */
    public RelationalResultSet getForeignKeys(SQLQualifier qSchemaName, SQLQualifier qTableName) throws SQLException {

        long hStmt = 0;
        String catalogName = null;
        String schemaName = null;
        String tableName = null;

        // Extract catalog or schema name
        if (qSchemaName != null) {
            if (getRelationalConnection().isSchemaSupported()) {
                schemaName = qSchemaName.getName();
            }
            else {
                if (getRelationalConnection().isCatalogSupported()) {
                    catalogName = qSchemaName.getName();
                }
            }
        }

        // Extract table name
        if (qTableName != null)
            tableName = qTableName.getName();

        // Allocate handle for the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Extract the foreign key columns
        int rc = getforeignkeys(hStmt, catalogName, schemaName, tableName);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("getforeignkeys error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Prepares a SQL string for next statement to be executed
     *
     * @param  hStmt Statement handle
     * @param  aSQLString  SQL String
     */
    public void prepareSQL(long hStmt, String aSQLString) throws SQLException {

        // Execute the prepare statement
        int rc = prepare(hStmt, aSQLString);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("prepare error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt); // Return an error as a string
            // Freed before handleODBCException, because that call may throw and would then skip
            // any cleanup after it.
            freestmt(hStmt); // Free statement
            handleODBCException(getServiceInfo(), errMsg, rc);
        }
    }

    /**
     * Describes prepared columns in the SQL string
     *
     * @param  hStmt Statement handle
     */
    public void describeCols(long hStmt) throws SQLException {

        // Execute the describe column statement
        int rc = describecols(hStmt);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("describecols error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt); // Return an error as a string
            freestmt(hStmt); // Free statement
            handleODBCException(getServiceInfo(), errMsg, rc);
        }
    }

    /**
     * Returns a string attribute of a column
     *
     * @param  hStmt Statement handle
     * @param  colno Column number
     * @param  attribute Column attribute
     */
    public String colAttributeString(long hStmt, int colno, String attribute) throws SQLException {

        // Execute the column attribute string method
        String colAttribute = colattributestring(hStmt, colno, attribute);

        // Check for errors
        if (colAttribute == null) {
            LOGGER.debug("colattributestring is null");
            String errMsg = geterrorstmt(hStmt); // Return an error as a string
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(0), errMsg);
        }
        return colAttribute;
    }

    /**
     * Execute the SQL string no resultset
     *
     * @param  aSQLString  SQL String
     */
    public int executeUpdate(String aSQLString) throws SQLException {

        long hStmt = 0;
        long rowcount = 0;

        // Allocate a handle to the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Execute the SQL string
        int rc =  execupdate(hStmt, aSQLString);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("execupdate error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Free the statement
        freestmt(hStmt);
        return (int)rowcount;
    }

    /**
     * Execute the SQL string with resultset
     *
     * @param  aSQLString  SQL String
     * @return Resultset.
     */
    public RelationalResultSet executeQuery(String aSQLString) throws SQLException {

        long hStmt = 0;

        // Allocate a handle to the statement
        hStmt = gethandlestmt(m_hCon);
        if (hStmt == 0)
            throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE);

        // Execute the SQL string
        int rc =  execquery(hStmt, aSQLString);

        // Check for errors
        if(rc != RC_SUCCESS && rc != RC_SUCCESS_WITH_INFO) {
            LOGGER.debug("execquery error, rc=" + rc);
            String errMsg = geterrorstmt(hStmt);
            freestmt(hStmt);
            throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, Integer.valueOf(rc), errMsg);
        }

        // Return the resultset
        return new RelationalResultSetODBC(hStmt);
    }

    /**
     * Return the string syntax for deleting a column
     * @return
     */
    public String getDeleteColumnSyntax() {
        // Sybase and Teradata take " DROP " and every other DBMS takes " DROP COLUMN ". The DBMS
        // name is compared without regard to case.
        if (m_RelationalConnection.getDBMSName().compareToIgnoreCase("SYBASE") == 0 || m_RelationalConnection.getDBMSName().compareToIgnoreCase("TERADATA") == 0) {
            return " DROP ";
        }
        return " DROP COLUMN ";
    }

    /**
     * Return the string syntax for specifying column nullable while creation
     * @return
     */
    public String getCreateColumnNullSyntax() {
        return " NULL ";
    }

    /**
     * Return true/false corresponding if source resource is case sensitive
     * @return
     */
    public boolean isCaseSensitive() {
        // Teradata and MySQL are treated as case-insensitive, and every other DBMS as
        // case-sensitive.
        if (m_RelationalConnection.getDBMSName().compareToIgnoreCase("TERADATA") == 0 || m_RelationalConnection.getDBMSName().compareToIgnoreCase("MYSQL") == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns scale for scale column
     * @param rs
     * @return
     * @throws SQLException
     */
    public int getScale(RelationalResultSet rs) throws SQLException {
        // Reads the scale from the DECIMAL_DIGITS column of a getColumns result set.
        return rs.getShort("DECIMAL_DIGITS");
    }

    /**
     * Returns true if data type is equal
     * @param type1
     * @param type2
     * @return
     */
    public boolean isTypeEqual(DataType type1, DataType type2) {

        // If the names are different, check for special conditions
        if (!type1.getName().equalsIgnoreCase(type2.getName())) {
            if ((type1.getName().equalsIgnoreCase(ODBC.ncharDT.getName())
                                && type2.getName().equalsIgnoreCase(ODBC.charDT.getName()))
                        || (type2.getName().equalsIgnoreCase(ODBC.ncharDT.getName())
                                && type1.getName().equalsIgnoreCase(ODBC.charDT.getName()))
                    )
                return true;
            else
                return false;
        } else
            return true;
    }

    /**
     * Return the data type creation syntax for the specified column
     *
     * @param  column Column to be created.
     * @return Data type creation syntax for the column
     */
    public String getDataTypeCreationSyntax(Column column) {

        // Upper-cased so that the type system lookup and the MYSQL check below match however the
        // driver spells the name.
        String resourceType = m_RelationalConnection.getDBMSName().toUpperCase();

        // Get the native typesystem from resource type
        TypeSystem nativeTS = RelationalConnectivity.getConnectivityTypeUtils().getTypeSystemByResourceType(resourceType);
        if("MYSQL".equals(resourceType))
        {
            // MySQL always uses MySQLTypeSystem, whatever the lookup returned.
            nativeTS = MySQLTypeSystem.typesystem;
        }
        // Every failed step below, from a missing type system to a failed clone or no matching
        // type, falls back to the generic syntax from the base class.
        if(nativeTS == null)
            return super.getDataTypeCreationSyntax(column);

        // Create a SqlUtil for the native resource type
        ServiceInfo serviceInfo = (ServiceInfo)ServiceInfo.ICLASS.create();
        JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo) JDBCConnectInfo.ICLASS.create();
        ConnectInfoUtil.setResourceType(jdbcConnectInfo, resourceType);
        serviceInfo.setConnectInfo(jdbcConnectInfo);
        SqlUtil sqlUtil = SqlUtil.createInstance(serviceInfo, null);
        if(sqlUtil == null)
            return super.getDataTypeCreationSyntax(column);

        // Clone the column object for native checks
        ObjectCloner objectClonerInstance = new ObjectCloner();
        // The column is cloned so that the type, precision and scale changes below never touch the
        // caller's column.
        Column nativeColumn = (Column)objectClonerInstance.clone(column);
        if(nativeColumn == null)
            return super.getDataTypeCreationSyntax(column);

        // Find the best match type from odbc type system
        DataType nativeType = DirectMapUtils.INSTANCE.findBestDataType(ODBC.typesystem, (DataType)column.getType(), nativeTS);
        if(nativeType == null)
            return super.getDataTypeCreationSyntax(column);

        // Set the relevant properties of the new column object
        nativeColumn.setType(nativeType);
        // Precision and scale are checked against the new native type, because the original values
        // were set for the ODBC type.
        RelationalDSOAdapter.PrecisionScale precisionScale = RelationalDSOAdapter.getValidPrecisionScale(nativeType, column.getPrecision(), column.getScale());
        nativeColumn.setPrecision(precisionScale.getPrecision());
        nativeColumn.setScale(precisionScale.getScale());

        // Return the column type creation syntax for this new column
        return sqlUtil.getDataTypeCreationSyntax(nativeColumn);
    }

    /**
     * Return the actual data type within given precision
     *
     * @param  dataType Data type
     * @param  precision Precision of the data type
     * @param  scale  Scale of the data type
     * @return Actual data type
     */
    public DataType getActualDataType(DataType dataType, long precision, long scale) {
        return super.getActualDataType(dataType, precision, scale);
    }
}
