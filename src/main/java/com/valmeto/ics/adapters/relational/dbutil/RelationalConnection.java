package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.extensions.sdkconnectinfo.utils.SDKConnectInfoUtil;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base wrapper for a metadata connection. Subclasses supply the live JDBC or ODBC handle, and the
 * base versions of getODBCConnection, validate and close throw.
 */
public class RelationalConnection
{
	protected static final Logger LOGGER = Logger.getLogger(RelationalConnection.class);

	private ServiceInfo     m_ServiceInfo = null;
	private String          m_DBMSName = null;
	private String          m_DriverName = null;
	/**
	 * These defaults (empty quote string, zero name lengths) stay in place whenever a subclass
	 * does not read them from the database, and the zero lengths make catalog and schema support
	 * report false.
	 */
	private String          m_IdentifierQuoteString = "";
	private int             m_CatalogNameLen = 0;
	private String          m_CatalogName = "";
	private int             m_SchemaNameLen = 0;
	private MetadataAdapter sdkAdapter = null;
	
	// Property names for metadata and data connections
	public static final String METADATA_CONN_USERNAME_PROP = "metadataConnUserName";
	public static final String METADATA_CONN_PASSWORD_PROP = "metadataConnPassword";
	public static final String METADATA_CONN_CONNSTRING_PROP = "metadataConnString";
	public static final String METADATA_CONN_DATASTORETYPE_PROP = "metadataConnDataStoreType";
	public static final String DATA_CONN_USERNAME_PROP = "userName";
	public static final String DATA_CONN_PASSWORD_PROP = "password";
	public static final String DATA_CONN_CONNSTRING_PROP = "connectString";
	public static final String PROPERTY_STRING_VALUE = "value";
	/**
	 * Default constructor
	 * 
	 * @param serviceInfo
	 */
	protected RelationalConnection(ServiceInfo serviceInfo) throws SQLException
	{
		m_ServiceInfo = serviceInfo;
	}

	/**
	 * Method : createInstance
	 * Purpose : Static method to create instance of RelationalConnection class, which could be either of RelationalConnectionJDBC
	 * or RelationalConnectionODBC type.
	 * 
	 * @param serviceInfo
	 * @return RelationalConnection
	 * @throws SQLException
	 */
	public static RelationalConnection createInstance(ServiceInfo serviceInfo, MetadataAdapter sdkAdapter) throws SQLException
	{
		// A JDBC connect info with an ODBC data store type gets an ODBC connection
		ConnectInfo connectInfo = serviceInfo.getConnectInfo();
		// The ODBC data store type is checked before the SDK adapter setting, so it takes priority
		// over any adapter connection method.
		if (connectInfo instanceof JDBCConnectInfo){
			JDBCConnectInfo jdbcconnectInfo = (JDBCConnectInfo) serviceInfo.getConnectInfo();
			String dataStoreType = jdbcconnectInfo.getDataStoreType();
			// A JDBC connect info with a null data store type throws a NullPointerException here.
			if(dataStoreType.equalsIgnoreCase("ODBC")){
				return new RelationalConnectionODBC(serviceInfo);
			}
		}
		
		if (sdkAdapter!=null && sdkAdapter.getMetadataConnectionInfo()!=null)
		{
			switch (sdkAdapter.getMetadataConnectionInfo().getMetadataConnMethod()){
				case JDBC:
					return new RelationalConnectionJDBC(serviceInfo);
				case ODBC:
					return new RelationalConnectionODBC(serviceInfo);
				// INFASQL builds an ODBC connection from the flattened connect-info properties and
				// needs a driver name; a null or empty name is an error, not a fallback.
				case INFASQL:{
					
					Object[] attrlist = buildAttrList(connectInfo);
	                
	                String metaDataDriverName=sdkAdapter.getMetadataConnectionInfo().getMetadataDriverName();
	                if(metaDataDriverName!=null &&  !metaDataDriverName.isEmpty())
	                {
	                	String adapterName = serviceInfo.getConnectInfo().getConnectionType();
	            		return new RelationalConnectionODBC(serviceInfo, adapterName, metaDataDriverName,attrlist);               
	                }else {
						throw new InfrastructureException(RelMsg.DRIVERNAME_NULL_UNSPECIFIED);
	                }
				}
				// An unknown method falls through to the JDBC default at the end of the method.
				default:
					break;
			}
		}
		
		return new RelationalConnectionJDBC(serviceInfo);
	}
	
	/**
	 * Method : buildAttrList
	 * Purpose : Build a list of attributes from ConnectInfo object and return it.
	 * 
	 * @param connectInfo
	 * @return Object[]
	 * 
	 */
	private static Object[] buildAttrList(ConnectInfo connectInfo){
		
		Map<String, Object> valMap = SDKConnectInfoUtil.getPropertiesList(connectInfo);
		// Flattens the map into alternating key, value entries: a map {user=a, port=1} gives
		// ["user", "a", "port", "1"]. The array's runtime type is String[], so only String values
		// may be stored in it.
		Object[] mergeArray = new String[valMap.size() * 2];
        Object[] keys = valMap.keySet().toArray();
        // keys and values come from the same map with no change between the two calls, so their
        // positions line up.
        Object[] values = valMap.values().toArray();
        int i = 0;
        for (int row =0; row < keys.length; row++) {
          mergeArray[i] = keys[row];
          // A null property value throws a NullPointerException here.
          mergeArray[i + 1] = values[row].toString();
          i += 2;
        }
        return mergeArray;
	}

	/**
	 * @return the ServiceInfo for this connection
	 */

	protected ServiceInfo getServiceInfo()
	{
		return m_ServiceInfo;
	}

	/**
	 * Setter for the SDK metadata adapter of the RelationalConnection.
	 */	
	public void setMetadataAdapter(MetadataAdapter sdkAdp)
	{
		this.sdkAdapter=sdkAdp;
	}
	
	/**
	 * Getter for JDBC connectinfo property of the RelationalConnection.
	 * @return the JDBC connect info
	 */		
	public JDBCConnectInfo getJDBCConnectInfo()
	{
		return SDKConnectInfoUtil.getJDBCConnectInfo(
				m_ServiceInfo.getConnectInfo());
	}		
	/**
	 * @return the JDBC connection for this connection
	 */
	public Connection getJDBCConnection()
	{
		// The base class has no JDBC handle, so callers must be ready for null.
		return null;
	}
	
	/**
	 * @return the ODBC connection for this connection
	 */
	public long getODBCConnection()
	{
		throw new IllegalArgumentException("getODBCConnection");
	}

	/**
	 * @param catalogNameLen
	 *            the catalogNameLen to set
	 */
	protected void setCatalogNameLen(int catalogNameLen)
	{
		m_CatalogNameLen = catalogNameLen;
	}

	/**
	 * @return the catalogNameLen
	 */
	public int getCatalogNameLen()
	{
		return m_CatalogNameLen;
	}

	/**
	 * @return the SDK adapter's setting if present, otherwise true if the
	 *         CatalogNameLen > 0 and the DBMS is MySQL
	 */
	public boolean isCatalogSupported()
	{
		// The SDK adapter's setting overrides the length check below.
		if (sdkAdapter!=null && sdkAdapter.getMetadataConnectionInfo()!=null)
			return sdkAdapter.getMetadataConnectionInfo().isCatalogSupported();
			
		// Catalogs count as supported only for MySQL, even when other databases report a non-zero
		// catalog name length.
		if ((m_CatalogNameLen > 0) && (getDBMSName() != null)
				&& (getDBMSName().compareToIgnoreCase("MYSQL") == 0))
		{
			return true;
		}
		return false;
	}

	/**
	 * @param catalogName
	 *            the catalogName to set
	 */
	protected void setCatalogName(String catalogName)
	{
		m_CatalogName = catalogName;
	}

	/**
	 * @return the catalogName
	 */
	public String getCatalogName()
	{
		return m_CatalogName;
	}

	/**
	 * @param DBMSName
	 *            the dBMSName to set
	 */
	protected void setDBMSName(String DBMSName)
	{
		this.m_DBMSName = DBMSName;
	}

	/**
	 * @return the dBMSName
	 */
	public String getDBMSName()
	{
		return m_DBMSName;
	}

	/**
	 * @param DriverName
	 *            the m_DriverName to set
	 */
	protected void setDriverName(String DriverName)
	{
		this.m_DriverName = DriverName;
	}

	/**
	 * @return the driversName
	 */
	public String getDriverName()
	{
		return m_DriverName;
	}

	/**
	 * @param identifierQuoteString
	 *            the identifierQuoteString to set
	 */
	protected void setIdentifierQuoteString(String identifierQuoteString)
	{
		m_IdentifierQuoteString = identifierQuoteString;
	}

	/**
	 * @return the identifierQuoteString
	 */
	public String getIdentifierQuoteString()
	{
		return m_IdentifierQuoteString;
	}

	/**
	 * @param schemaNameLen
	 *            the schemaNameLen to set
	 */
	protected void setSchemaNameLen(int schemaNameLen)
	{
		m_SchemaNameLen = schemaNameLen;
	}

	/**
	 * @return the schemaNameLen
	 */
	public int getSchemaNameLen()
	{
		return m_SchemaNameLen;
	}

	/**
	 * @return the SDK adapter's setting if present, otherwise true if the
	 *         SchemaNameLen > 0
	 */
	public boolean isSchemaSupported()
	{
		// The SDK adapter's setting overrides the length check below.
		if (sdkAdapter!=null && sdkAdapter.getMetadataConnectionInfo()!=null)
			return sdkAdapter.getMetadataConnectionInfo().isSchemaSupported();
		if (m_SchemaNameLen > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests the connection; this base implementation always returns false.
	 * 
	 * @throws SQLException
	 */
	public boolean testConnection() throws SQLException
	{

		return false;
	}

	/**
	 * Validate the connection; not supported by this base class.
	 */
	public boolean validate() throws SQLException
	{
		throw new IllegalArgumentException("validate");
	}

	/**
	 * Disconnect from database; not supported by this base class.
	 */
	public void close()
	{
		throw new IllegalArgumentException("close");
	}
}
