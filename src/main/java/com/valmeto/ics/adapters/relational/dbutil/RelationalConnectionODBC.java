/*
 * Opens and owns one native ODBC connection for the relational adapter, keeping its handle in
 * m_hCon. Both constructors lead into createCon, which allocates the environment and connection
 * handles through SqlUtilNative and connects with the connection string and credentials from the
 * JDBC connect info. It then stores a normalized DBMS name, the driver name and catalog metadata
 * on the base class. A nonzero m_hCon is the only sign of a live connection: testConnection and
 * validate check it, getODBCConnection hands it out, and close frees it and resets it to zero.
 */
package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.core.exception.CheckedException;
import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative;
import com.valmeto.imf.io.IMFBinaryOutputStream;
import com.valmeto.imf.io.IMFSerializationFactory;
import com.valmeto.imf.io.IOException;
import com.valmeto.imf.utils.ObjectCloner;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.infasdk.connectinfo.runtime.sdkserializedmodelextension.SdkserializedmodelextensionIPackage;
import com.valmeto.metadata.infasdk.dynconnectinfo.relational.RelationalBaseSDKDynConnectInfo;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.platform.utils.metadata.genericextension.GenericextensionIPackage;
import com.valmeto.platform.utils.translator.serializer.ModelExtensionTranslator;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

public final class RelationalConnectionODBC extends RelationalConnection {
	/**
	 * Native connection handle. Zero means not connected, and it stays zero until every step of
	 * createCon has returned.
	 */
	private long m_hCon = 0;	

	/**
	 * Constructor - create a connection.  Call testConnection() to check the connection handle.
	 * 
	 * @param serviceInfo
	 *                                      connection information.
	 * @throws SQLException
	 */
	protected RelationalConnectionODBC(ServiceInfo serviceInfo) throws SQLException {
		super(serviceInfo);

		// With no adapter, library, attributes or serialized connect info, the native layer
		// connects from the connection string and credentials alone.
		createCon(null, null, null,null);
	}

	protected RelationalConnectionODBC(ServiceInfo serviceInfo,String adapterName,
			String libraryName,
			Object[] attrList) throws SQLException {
		super(serviceInfo);
		ConnectInfo connectInfo = serviceInfo.getConnectInfo();
		GenericextensionIPackage gip = (GenericextensionIPackage) GenericextensionIPackage.I_INSTANCE;
		SdkserializedmodelextensionIPackage sip = (SdkserializedmodelextensionIPackage) SdkserializedmodelextensionIPackage.I_INSTANCE;
		
		ObjectCloner cloner = new ObjectCloner();
		// The clone is made before the branch is chosen, so the translator below works on the copy
		// rather than on the object held by serviceInfo.
		Object clonedConnectInfo = cloner.clone(connectInfo);
		// SDK dynamic connect info reaches the native layer as serialized bytes, and attrList is
		// dropped on that path. Any other connect info sends attrList and no bytes.
		if (connectInfo instanceof RelationalBaseSDKDynConnectInfo)
		{
			ModelExtensionTranslator modelTranslator = new ModelExtensionTranslator(clonedConnectInfo);
			try {
				// If translation throws, the stack trace is printed and connectInfo keeps the
				// untranslated original, which is what gets serialized next.
				connectInfo = (ConnectInfo) modelTranslator.translate();
			} catch (CheckedException e) {
				e.printStackTrace();
			}
			ByteArrayOutputStream byteStream= new ByteArrayOutputStream();
		    IMFBinaryOutputStream binaryOutStream;
			try {
				binaryOutStream = (IMFBinaryOutputStream) (Object) IMFSerializationFactory.newInstance().createIMFOutputStream(byteStream);
				binaryOutStream.writeObject(connectInfo);
			byte[] connectInfoBytes= byteStream.toByteArray();
			createCon(adapterName, libraryName, null, connectInfoBytes);
			} catch (IOException e) {
				// A connect info that cannot be serialized fails the connection.
				throw new SQLException(e);
			}
		}else {
		createCon(adapterName, libraryName, attrList, null);
		}
	}
	private void createCon(String adapterName,
						   String libraryName,
						   Object[] attrList,
						   byte[] connectInfoBytes) {
		long hDbc = 0;
		
		LOGGER.debug("Entered createCon: m_hCon="+m_hCon);
		
		// A handle that is already stored is kept, and no second connection is opened over it.
		if (m_hCon > 0) return;
		
		// allocate ODBC handles
		LOGGER.debug("Calling SqlUtilNative.createEnv()");
		SqlUtilNative.createEnv();
		
		// allocate connection handle
		LOGGER.debug("Calling SqlUtilNative.gethandlecon()");
		// The connection handle comes from the environment handle that createEnv sets up, so
		// createEnv must run first. A zero result means allocation failed.
		hDbc = SqlUtilNative.gethandlecon(SqlUtilNative.getEnvHandle());
		if (hDbc == 0) {
			throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_CONNECTION_HANDLE, new Object[] {});
		}

		// connect to ODBC data source
		LOGGER.debug("Calling SqlUtilNative.createcon()");
		int rc = SqlUtilNative.createcon(
				hDbc, 
				this.getJDBCConnectInfo().getConnectionString(), 
				this.getJDBCConnectInfo().getUserName(), 
				this.getJDBCConnectInfo().getPassword(),adapterName,libraryName,attrList,connectInfoBytes);
		LOGGER.debug("SqlUtilNative.createcon() rc="+rc);
		// The error text is read before freeCon because it comes from the handle being released.
		// The caller gets both the return code and that text.
		if (rc != 0) {
				LOGGER.debug("Calling SqlUtilNative.geterrorcon()");
				String errMsg = SqlUtilNative.geterrorcon(hDbc);
				freeCon(hDbc);
				throw new InfrastructureException(RelMsg.ERROR_IN_ODBC_errorcode_reason, new Object[]{rc, errMsg});
		}
        
		// get data store and driver names
		this.setDBMSName(SqlUtilNative.getdbmsname(hDbc));
		this.setDriverName(SqlUtilNative.getdrivername(hDbc));
		// Names are normalized in priority order. A driver name containing dwase or ivase gives
		// SYBASE. Otherwise a reported name containing sql server in any case becomes exactly SQL
		// Server, so Example SQL Server becomes SQL Server. Otherwise a driver name containing
		// dwmsss or starting with ivmsss also gives SQL Server.
		if(this.getDriverName().toLowerCase().contains("dwase") || this.getDriverName().toLowerCase().contains("ivase"))
		{
			this.setDBMSName("SYBASE");
		}
		else
		if(this.getDBMSName().toLowerCase().contains(("SQL Server").toLowerCase()))
			this.setDBMSName("SQL Server");		
		else
			if(this.getDriverName().toLowerCase().contains("dwmsss") || this.getDriverName().toLowerCase().startsWith("ivmsss"))
		{
				this.setDBMSName("SQL Server");				
		} 
		// This test runs after the chain above. A driver name containing mysql in any case
		// therefore sets MYSQL even if an earlier branch has already chosen a name.
		if(this.getDriverName().toLowerCase().contains(("MYSQL").toLowerCase())) {
			this.setDBMSName("MYSQL");		
		}
			
		
		LOGGER.debug("DBMS Name="+this.getDBMSName()+", Driver Name="+this.getDriverName());
		
		// get metadata information
		this.setCatalogName(this.getCatalogName(hDbc));
		this.setSchemaNameLen(this.getSchemaNameLength(hDbc));
		this.setCatalogNameLen(this.getCatalogNameLength(hDbc));
		this.setIdentifierQuoteString(this.getIdentifierQuoteString(hDbc));

		// The handle is stored only after the connect and all metadata reads have returned, which
		// the early return at the top relies on.
		m_hCon = hDbc;
		
		LOGGER.debug("Exit createCon: m_hCon="+m_hCon);		
	}
	
	/**
	 * Get the default catalog/database name for the server
	 * @param hDbc
	 * @return
	 */
	private String getCatalogName(long hDbc) {
		// Zero is the unallocated handle value, so it is rejected before it reaches native code.
		if (hDbc == 0) { throw new IllegalArgumentException("hDbc == null"); }
		return SqlUtilNative.getdatabasename(hDbc);
	}
	
	/**
	 * Get the maximum length of a catalog/database name supported by the DBMS
	 * @param hDbc
	 * @return
	 */
	private int getCatalogNameLength(long hDbc) {
		if (hDbc == 0) { throw new IllegalArgumentException("hDbc == null"); }
		return SqlUtilNative.getcatalognamelen(hDbc);
	}
	
	/**
	 * Get the maximum length of a schema name supported by the DBMS
	 * @param hDbc
	 * @return
	 */
	private int getSchemaNameLength(long hDbc) {
		if (hDbc == 0) { throw new IllegalArgumentException("hDbc == null"); }
		return SqlUtilNative.getschemanamelen(hDbc);
	}
	
	/**
	 * Get the identifier quote character for the DBMS
	 * @param hDbc
	 * @return
	 */
	private String getIdentifierQuoteString(long hDbc) {
		if (hDbc == 0) { throw new IllegalArgumentException("hDbc == null"); }
		return SqlUtilNative.getidentifierquotestring(hDbc);
	}
		
	/**
	 * Free the native connection handle.
	 * @param hDbc
	 */
	private void freeCon(long hDbc) {	      
		if (hDbc != 0) {
			LOGGER.debug("Calling SqlUtilODBC.freecon(hDbc)");
			SqlUtilNative.freecon(hDbc);
		}
	}
	
	/**
	 * Raw native handle, used when statement handles are allocated. It is zero if the connection
	 * never opened or has been closed.
	 */
	public long getODBCConnection() {
		return m_hCon;
	}

	/**
	 * Only checks that a handle is held. No call reaches the data source, so a broken server link
	 * still reports true.
	 */
	public boolean testConnection() throws SQLException {
	    if (m_hCon == 0) {
	    	return false;
	    }
	    return true;
	}
	
	public  boolean validate() throws SQLException {
		if (m_hCon == 0) {
			return false;
		} 
		return true;
	}
	
	public void close() {	
		// Resetting to zero after freeing makes repeated close calls do nothing, and
		// getODBCConnection then returns zero instead of the freed handle.
		if (m_hCon != 0) {   
			freeCon(m_hCon);
			m_hCon = 0;
		}
	}
}
