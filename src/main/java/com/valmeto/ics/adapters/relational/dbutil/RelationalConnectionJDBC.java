package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilHive;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * RelationalConnectionJDBC is a wrapper around a java.sql.Connection object
 * which contains some additional data that is commonly fetched from the database on a
 * per connection basis. For JDBC, we connect to a database using a JDBC url, 
 * while an ODBC connection is made using a specific dsn. 
 * 
 *
 */
public final class RelationalConnectionJDBC extends RelationalConnection
{
	private static final Logger LOGGER = Logger.getLogger(RelationalConnectionJDBC.class);

	private Connection			m_Connection = null;
	public boolean m_DefaultCatalogOptions=true;
	
	/**
	 * Open a connection to the database
	 * 
	 * @param serviceInfo
	 * @throws SQLException
	 */
	protected RelationalConnectionJDBC(ServiceInfo serviceInfo) throws SQLException
	{
		super(serviceInfo);

		// The URL is built from the connect info, then driver options are appended below only when
		// the URL does not already name them, so user-supplied values always win.
		String jdbcUrl = this.getJDBCConnectInfo().getConnectionString();

		// If we are using informatica oracle standard jdbc driver, we need
		// to add the CatalogOptions to jdbcURl.
		if (jdbcUrl.toLowerCase().contains("jdbc:informatica:oracle"))
		{
			if (! jdbcUrl.toLowerCase().contains("catalogoptions"))
			{
				// Options are appended with ";" separators, which assumes the URL already uses
				// that form.
				jdbcUrl = jdbcUrl + ";CatalogOptions=6";
			}
			else
			{
				// Spaces are removed first so "CatalogOptions = 6" still counts as the default;
				// any other value clears m_DefaultCatalogOptions.
				if (! jdbcUrl.replaceAll(" ", "").toLowerCase().contains("catalogoptions=6"))
					m_DefaultCatalogOptions = false;
			}

			if (! jdbcUrl.toLowerCase().contains("reportrecyclebin"))
			{
				jdbcUrl = jdbcUrl + ";reportRecycleBin=false";
			}
			
		}
		
		// For the informatica sqlserver jdbc driver, set allowPortWithNamedInstance=true
		// unless the connection URL already includes allowPortWithNamedInstance.
		if (jdbcUrl.toLowerCase().contains("jdbc:informatica:sqlserver")
			&& ! jdbcUrl.toLowerCase().contains("allowportwithnamedinstance"))
		{
			jdbcUrl = jdbcUrl + ";allowPortWithNamedInstance=true";
		} 
		
		// Add ResultSetMetaDataOptions=1 for informatica drivers unless already set
		if (jdbcUrl.toLowerCase().contains("jdbc:informatica") && !jdbcUrl.toLowerCase().contains("resultsetmetadataoptions"))
		{
			jdbcUrl = jdbcUrl + ";ResultSetMetaDataOptions=1";
		}
		
		// Use client authentication for the oracle driver when the user is pmnulluser
		if (jdbcUrl.toLowerCase().contains("jdbc:informatica:oracle")
				&& ! jdbcUrl.toLowerCase().contains("authenticationmethod")
				&& getJDBCConnectInfo().getUserName().equalsIgnoreCase("pmnulluser")) 
		{
			jdbcUrl = jdbcUrl + ";AuthenticationMethod=client";
		}

		Properties jdbcProperties = SqlUtil.convertConnectInfoToProperties(this.getJDBCConnectInfo());
		// If the log level is set to debug, then write out the jdbcUrl
		// and the connection properties
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			String safeConnectString = null;
			StringBuilder logBuilder  = new StringBuilder();
			
			logBuilder.append("JDBC URL=" + jdbcUrl);
			logBuilder.append(" ");
			logBuilder.append("JDBC Properties=" + jdbcProperties);
			
			// Strip out the password for debug messages ... 
			int posPWDStart = logBuilder.indexOf("password");
			if (posPWDStart > -1)
			{
				safeConnectString = logBuilder.substring(0,posPWDStart-2);
				String temp = logBuilder.substring(posPWDStart);
				int posPWDEnd = temp.indexOf("}");
				if (posPWDEnd > -1)
					safeConnectString = safeConnectString + temp.substring(posPWDEnd+1,temp.length());
				safeConnectString = safeConnectString + "}";
			}
			else
			{
				safeConnectString = logBuilder.toString();
			}
			LOGGER.debug(RelationalUtil.getThread() + RelMsg.CONNECTINFO_connectinfo.getInfaMessage(safeConnectString));
		}
	
		LOGGER.debug(RelationalUtil.getThread() + RelMsg.CONNECTING_TO_jdbcurl.getInfaMessage(jdbcUrl));
		
		// Get JDBC Connetion
		m_Connection = DriverManager.getConnection(jdbcUrl, jdbcProperties);
		
		LOGGER.debug(RelationalUtil.getThread()+ RelMsg.CONNECTED_TO_jdbcurl.getInfaMessage(jdbcUrl));

		// No caller holds this connection yet, so it is closed here if reading its metadata fails.
		try {
			// Default CatalogName from the connection for use when CatalogName
			// is not specified in the search expr.
			setCatalogName(m_Connection.getCatalog());

			// Get the DatabaseMetaData
			DatabaseMetaData dbmeta = m_Connection.getMetaData();
			String dataStore = getJDBCConnectInfo().getDataStoreType();
			
			// Get the length of a catalog and schema name
			// Hive connections skip this and keep the default values.
			if(!dataStore.equalsIgnoreCase("com.valmeto.adapter.Hive.HiveConnectInfo")){
				setCatalogNameLen(dbmeta.getMaxCatalogNameLength());
				setSchemaNameLen(dbmeta.getMaxSchemaNameLength());
				setIdentifierQuoteString(dbmeta.getIdentifierQuoteString());
			}	
		} catch (SQLException e) {
			m_Connection.close();
			throw e;
		}
	}

	/**
	 * @return this JDBC Connection
	 */
	public Connection getJDBCConnection()
	{
		return m_Connection;
	}


	public boolean testConnection() throws SQLException
	{
		// Hive gets its own connection test; for other stores, a non-null metadata object counts
		// as success.
		if (this.getJDBCConnectInfo().getDataStoreType().equals("com.valmeto.adapter.Hive.HiveConnectInfo")){
			return SqlUtilHive.testHiveConnection(m_Connection, this.getJDBCConnectInfo().getConnectionString());
		}
		else{ 
			DatabaseMetaData data = m_Connection.getMetaData();
			if (data == null)
			{
				return false;
			}
		}
		return true;
	}

	public boolean validate() throws SQLException
	{
		// Used only for its side effect: getCatalog throws SQLException if the connection is
		// unusable.
		m_Connection.getCatalog();
		return true;
	}

	/**
	 * Disconnect from database. Single point of disconnect, where a check can
	 * be performed to release the connection later.
	 */
	public void close()
	{
		if (m_Connection != null)
		{
			try
			{
				m_Connection.close();
				LOGGER.debug(RelationalUtil.getThread() + 
					"Closed connection: "+
					"Resource Name=" + this.getServiceInfo().getResourceName() +
					", DB Type=" + this.getJDBCConnectInfo().getDataStoreType() +
					", Username=" + this.getJDBCConnectInfo().getUserName());

			}
			catch (SQLException e)
			{
				// The SQLException is rethrown unchecked, so m_Connection is not set to null when
				// close fails.
				throw new RuntimeException(RelMsg.getText(RelMsg.DISCONNECT_FAILED_reason_sqlstate_errorcode_connection_dbtype, 
						                                  e.getMessage(), 
						                                  e.getSQLState(), 
						                                  e.getErrorCode(),
						                                  this.getServiceInfo().getResourceName(),
						                                  this.getJDBCConnectInfo().getDataStoreType()));
			}
			// Cleared after a successful close so that a second call does nothing.
			m_Connection = null;
		}
	}
}
