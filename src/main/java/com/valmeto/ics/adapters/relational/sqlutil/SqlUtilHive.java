/*
 * Handles Hive metadata access over JDBC. The database name is parsed from the connection URL once
 * at construction and then used as the catalog argument of the DatabaseMetaData table and column
 * lookups. Primary and foreign key requests return empty results, and table-type filters are
 * derived from XPath search queries. When the URL yields no usable database, a marker name is
 * stored instead, and getSchemaName and testHiveConnection then throw.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.dbutil.EmptyResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetJDBC;
import com.valmeto.ics.services.util.XPathSearchQueryMatcher;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public final class SqlUtilHive extends SqlUtilSDK
{
    private String m_databaseName;
    /**
     * The prefix length is removed from the URL without checking that the URL actually starts with
     * it.
     */
    private static final String CONNECTION_PREFIX = "jdbc:hive://";
    private static final String DEFAULT_DATABASE = "DEFAULT";
    private static final String INFA_INVALID_DATABASE = "INFA_INVALID_DATABASE_SPECIFIED_FOR_HIVE";
    private static final String TABLETYPE_EXTERNAL_TABLE = "EXTERNAL TABLE";
    private static final String[] HIVETABLETYPES = {"TABLE", "VIEW", "SYSTEM TABLE", "ALIAS", "SYNONYM", TABLETYPE_EXTERNAL_TABLE};

    /** The only constructor for SqlUtilHive
     @param info
     @param connection
     @param sdkAdp
     */
    public SqlUtilHive(ServiceInfo info, RelationalConnection connection, MetadataAdapter sdkAdp)
    {
        super(info, connection, sdkAdp);
        String jdbcUrl = connection.getJDBCConnectInfo().getConnectionString();
        m_databaseName = getHiveDataBaseNameFromJDBCURL(jdbcUrl);
    }
    
    private static String getHiveDataBaseNameFromJDBCURL(String jdbcUrl)
    {

        String hostnamePortDatabase = jdbcUrl.substring(CONNECTION_PREFIX.length());
        String databaseName = null;
        StringTokenizer jdbcURLtokenizer = new StringTokenizer(hostnamePortDatabase, "/");

        int numberOfTokens = jdbcURLtokenizer.countTokens();

        if (numberOfTokens == 2)
        {
            jdbcURLtokenizer.nextToken(); //Throw away the hostname:port

            databaseName = jdbcURLtokenizer.nextToken().toUpperCase();

            if (databaseName == null || databaseName.trim().equals(""))
                databaseName = DEFAULT_DATABASE.toUpperCase();

        }
        else if (numberOfTokens == 1)
        {
            if (hostnamePortDatabase.indexOf(":") > 0)
            {
                //Implicitly assume DEFAULT database
                databaseName = DEFAULT_DATABASE.toUpperCase();
            }
        }
        // Any case that found no name, such as a single token without a colon, ends with the
        // marker value.
        if (databaseName == null || databaseName.trim().equals(""))
            databaseName = INFA_INVALID_DATABASE.toUpperCase();

        return databaseName;

    }

    /**
     * Returns true only when "show databases" lists the URL's database, compared
     * case-insensitively. Every other outcome throws SQLException with the same message, including
     * the not-found case and any exception from the query, and the original exception is not
     * attached. Closing the statement through try-with-resources also closes its result set.
     */
    public static boolean testHiveConnection(Connection hiveConnection, String jdbcUrl) throws SQLException
    {
        String databaseName = getHiveDataBaseNameFromJDBCURL(jdbcUrl);
        
        // A URL without a usable database fails here, before any query is sent.
        if(databaseName.equals(INFA_INVALID_DATABASE))
            throw new SQLException(RelMsg.getText(RelMsg.INVALID_DATABASE_OR_URL));
            
            try (Statement stmt = hiveConnection.createStatement())
            {
                ResultSet rs = stmt.executeQuery("show databases");
                
                while (rs.next()) {
                    if(rs.getString(1).toUpperCase().equals(databaseName))
                        return true;
                }
                
                throw new SQLException(RelMsg.getText(RelMsg.INVALID_DATABASE_OR_URL));

            }
            catch (Exception e)
            {
                throw  new SQLException(RelMsg.getText(RelMsg.INVALID_DATABASE_OR_URL));
            }  
            
    }
    

    
    /**
     * Hive metadata always reports no primary keys, as an empty result set rather than null.
     */
    @Override
    public RelationalResultSet getPrimaryKeys(SQLQualifier qSchemaName, SQLQualifier qTableName)
            throws SQLException
    {
        ResultSet rs = new EmptyResultSet();
        return new RelationalResultSetJDBC(rs);
    }
    
    /**
     * Likewise, no foreign keys are reported.
     */
    @Override
    public RelationalResultSet getForeignKeys(SQLQualifier qSchemaName, SQLQualifier qTableName)
            throws SQLException
    {
        ResultSet rs = new EmptyResultSet();
        return new RelationalResultSetJDBC(rs);
    }
    
    @Override
    public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, String[] types)
            throws SQLException
    {
        String schemaName = null;
        String tableName = null;
        
        // The schema filter is used only when the connection supports schemas; a null schema or
        // table name places no restriction on the JDBC lookup. The catalog is always the database
        // name taken from the URL.
        if ((qSchemaName != null) && (getRelationalConnection().isSchemaSupported()))
        {
            schemaName = qSchemaName.getName();
        }
        if (qTableName != null)
        {
            tableName = qTableName.getName();
        }
        
        DatabaseMetaData dbMetadata = m_Connection.getMetaData();
        ResultSet rs = dbMetadata.getTables(m_databaseName, schemaName, tableName, types);
        return new RelationalResultSetJDBC(rs);
    }
    
    @Override
    public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, Options options)
            throws SQLException
    {
        // A null options object yields all table types.
        String[] types = getHiveTableTypes(options);
        return getTables(qSchemaName, qTableName, types);
    }

   @Override
   public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, XPathSearchQuery query)
            throws SQLException
    {
        String[] types = getHiveTableTypes(query);
        return getTables(qSchemaName, qTableName, types);
    }   

   /**
    * The result set argument is not read. The URL's database name is returned only after "show
    * databases" confirms it exists. Unlike testHiveConnection, a SQLException from the query
    * propagates unchanged.
    */
   @Override
   public String getSchemaName(RelationalResultSet rs) throws SQLException 
   {
	      if (m_databaseName.equals(INFA_INVALID_DATABASE))
	            throw new SQLException(RelMsg.getText(RelMsg.INVALID_DATABASE_OR_URL));

	            try (Statement stmt = m_Connection.createStatement())
	            {
	                ResultSet databases = stmt.executeQuery("show databases");
	                
	                while (databases.next()) {
	                    if(databases.getString(1).toUpperCase().equals(m_databaseName))
	                        return m_databaseName;
	                }
	                
	                throw new SQLException(RelMsg.getText(RelMsg.INVALID_DATABASE_OR_URL));

	            }
   }
   
   /**
    * Returns the parsed name, or the invalid marker, without querying the server.
    */
   public String getSchemaName() 
   {
	      return m_databaseName;
   }
   
	@Override
	public RelationalResultSet getColumns(SQLQualifier qSchemaName,
			SQLQualifier qTableName, SQLQualifier qColumnName)
			throws SQLException {
		String schemaName = null;
		String tableName = null;
		String columnName = null;
		if ((qSchemaName != null)
				&& (getRelationalConnection().isSchemaSupported())) {
			schemaName = qSchemaName.getName();
		}
		if (qTableName != null) {
			tableName = qTableName.getName();
		}
		if (qColumnName != null) {
			columnName = qColumnName.getName();
		}
        DatabaseMetaData dbMetadata = m_Connection.getMetaData();
        ResultSet rs = dbMetadata.getColumns(m_databaseName, schemaName, tableName,
                columnName);
        return new RelationalResultSetJDBC(rs);
        
	}

    private String[] getHiveTableTypes(Options options) 
    {
        XPathSearchQuery query = null;
        if (options != null) 
        {
            // The options must be CommonOptions and their filter an XPathSearchQuery, otherwise
            // the casts throw ClassCastException.
            CommonOptions commonOptions = (CommonOptions) options;
            query = (XPathSearchQuery) commonOptions.getFilter();
        }
        return getHiveTableTypes(query);
    } 
        
    /**
     * The array is built in two passes: the first counts entries (3 for tables, 1 for views, 2 for
     * synonyms) and the second fills them in the same order, so both passes must stay in step. A
     * query matching Table and View gives TABLE, SYSTEM TABLE, EXTERNAL TABLE, VIEW. A query
     * matching none of the three gives an empty array, and a null query or one matching relational
     * records gives all six types.
     */
    private String[] getHiveTableTypes(XPathSearchQuery query) 
    {
        if ((query == null) || XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_RELATIONALRECORD)) 
        {
            return HIVETABLETYPES;
        }
        else
        {            
            int arraySize = 0;

            if(XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_TABLE))
                arraySize += 3;

            if(XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_VIEW))
                arraySize ++;

            if(XPathSearchQueryMatcher.matchesType(query, "Synonym"))
                arraySize += 2;

            String[] tableTypes = new String[arraySize];

            int pos = 0;
            if(XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_TABLE))
            {
                tableTypes[pos] = "TABLE";
                pos++;
                tableTypes[pos] = "SYSTEM TABLE";
                pos++;
                tableTypes[pos] = TABLETYPE_EXTERNAL_TABLE;
                pos++;        
            }
            if(XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_VIEW))
            {
                tableTypes[pos] = "VIEW";
                pos++;
            }   
            if(XPathSearchQueryMatcher.matchesType(query, "Synonym"))
            {
                tableTypes[pos] = "SYNONYM";
                pos++;
                tableTypes[pos] = "ALIAS";
                pos++;
            }
            return tableTypes;
        }
    }

}
