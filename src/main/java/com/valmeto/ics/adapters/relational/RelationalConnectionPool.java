/*
 * Pools relational connections per key with a commons-pool GenericKeyedObjectPool that uses this
 * object as its factory. borrowConnection asks the pool for a connection; when none is idle the
 * pool calls makeObject, then createConnection, then the adapter's createConnection with the key's
 * ServiceInfo, and it checks each borrowed connection through validateObject. returnConnection
 * hands it back, while destroyKey and close tear connections down through destroyObject and
 * destroyConnection. Every key must be a JdbcConnectionKey, because the factory callbacks cast to
 * it. Pool failures surface as InfrastructureException carrying RelMsg codes.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.core.exception.ConfigurationException;
import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.core.exception.ValidationException;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.services.ics.adapter.util.connectionpool.KeyedConnectionPool;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.log4j.Logger;

/**
 * Keyed pool of connections created by the {@link RelationalAdapter}, keyed by
 * {@link JdbcConnectionKey}.
 */
public class RelationalConnectionPool extends KeyedConnectionPool implements
		KeyedPoolableObjectFactory {

	/**
	 * Source of new connections and target of every createConnection call.
	 */
	private RelationalAdapter adapter;
	private GenericKeyedObjectPool pool;

	private static final Logger LOGGER = Logger
			.getLogger(RelationalConnectionPool.class);
	
	/**
	 * Wait between connection attempts, used only when a retry is allowed.
	 */
	private static final long RETRY_TIMEOUT = 5000; //milliseconds
	/**
	 * With zero retries, the first SQLException in createConnection is thrown at once, because
	 * currentRetry 0 >= 0, so the sleep is never reached.
	 */
	private static final int MAX_CONNECTION_RETRIES = 0;

	public RelationalConnectionPool(RelationalAdapter aAdapter) {
		this.adapter = aAdapter;
		// Passing this as the factory makes makeObject, validateObject and destroyObject callbacks
		// of the pool.
		pool = new GenericKeyedObjectPool(this);

		// A negative value lifts the limit on idle connections kept per key.
		pool.setMaxIdle(-1);
		pool.setTimeBetweenEvictionRunsMillis(216000L);
		// Each borrow runs validateObject, so a connection whose validate() fails or throws is
		// discarded instead of handed out.
		pool.setTestOnBorrow(true);
		pool.setTestOnReturn(false);

	}
	/**
	 * Yields the data store type for JDBC connect info and the connection type otherwise, used
	 * only in error messages.
	 */
	private String getDataStore(ServiceInfo info){
		ConnectInfo connectInfo = info.getConnectInfo();
		String dataStore = null;
		if(connectInfo instanceof JDBCConnectInfo){
			dataStore = ((JDBCConnectInfo)connectInfo).getDataStoreType();
		}else{
			dataStore = connectInfo.getConnectionType();
		}
		return dataStore;
	}

	protected Object createConnection(Object key) throws ValidationException,
			ConfigurationException {
		LOGGER.debug(RelationalUtil.getThread()+"Entered createConnection");
		RelationalConnection result = null;
		ServiceInfo serviceInfo = ((JdbcConnectionKey) key).getSubKey();
		int currentRetry = 0;
		// Repeats until the adapter returns a connection; leaving the loop otherwise needs an
		// exception.
		while(result==null){
			try {
				result = this.adapter.createConnection(serviceInfo);
			} catch (SQLException e) {
				if(currentRetry >= MAX_CONNECTION_RETRIES){
					throw this.createAdapterExceptionFromSQLException(e, key);
				}
				currentRetry++;
				try {
					// An interrupted sleep is ignored and the loop simply tries again.
					Thread.sleep(RETRY_TIMEOUT);
				} catch (InterruptedException e1) {
					// ignore
				}
			}
		}
		LOGGER.debug(RelationalUtil.getThread()+"Exiting createConnection");
		return result;
	}
	

	protected void destroyConnection(Object key, Object aConnection) {
		LOGGER.debug(RelationalUtil.getThread()+"Entered destroyConnection");
		RelationalConnection connection = (RelationalConnection) aConnection;
		connection.close();
		LOGGER.debug(RelationalUtil.getThread()+"Exiting destroyConnection");
	}

	/**
	 * Invalidates all idle connections for the given key.
	 * 
	 * @param key
	 *            the pool key.
	 */
	public void destroyKey(Object key) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Entered destroyKey: " 
					+ "getNumIdle(key)=" + pool.getNumIdle(key)
					+ ", getNumActive(key)=" + pool.getNumActive(key));
		}
		
		// Drains only idle connections; borrowed ones stay active and are untouched. Each pass
		// borrows an idle connection and invalidates it, lowering the idle count by one, so the
		// loop ends.
		while (pool.getNumIdle(key) > 0) {
			RelationalConnection connection = borrowConnection(key);
			try {
				if(LOGGER.isDebugEnabled()){
					LOGGER.debug(RelationalUtil.getThread()
						+ "Calling invalidateObject: key=" 
						+ (pool.getNumIdle(key) + 1));
				}
				
				pool.invalidateObject(key, connection);
			} catch (Exception e) {
				throw new InfrastructureException(e,
						RelMsg.CLOSING_CONNECTION_FAILED_reason_key,
						e.getMessage(), key.toString());
			}
		}

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Exiting destroyKey: " + "getNumIdle(key)="
					+ pool.getNumIdle(key) + ", getNumActive(key)="
					+ pool.getNumActive(key));
		}
	}

	@Override
	public RelationalConnection borrowConnection(final Object key) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Entered borrowConnection: " + "getNumIdle(key)="
					+ pool.getNumIdle(key) + ", getNumActive(key)="
					+ pool.getNumActive(key));
		}
		
		RelationalConnection connection = null;

		try {
			connection = (RelationalConnection) pool.borrowObject(key);
		} catch(InfrastructureException ie){
			throw ie;
		} catch (Exception e) {
			throw new InfrastructureException(e,
					RelMsg.CONNECTION_FAILED_reason_key, e.getMessage(),
					key.toString());
		}

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Exiting borrowConnection: " + "getNumIdle(key)="
					+ pool.getNumIdle(key) + ", getNumActive(key)="
					+ pool.getNumActive(key));
		}
		
		return connection;
	}

	public void returnConnection(final Object key, final Object aConnection) {
		LOGGER.debug(RelationalUtil.getThread()+"Entered returnConnection");
		
		try {
			pool.returnObject(key, aConnection);
		} catch (Exception e) {
			throw new InfrastructureException(e,
					RelMsg.FAILURE_TO_RETURN_CONNECTION_TO_POOL_reason_key,
					e.getMessage(), key.toString());
		}

		LOGGER.debug(RelationalUtil.getThread()+"Exiting returnConnection");
	}

	private InfrastructureException createAdapterExceptionFromSQLException(
			final SQLException aSQLException, final Object key) {
		LOGGER.debug(RelationalUtil.getThread()+aSQLException.getMessage());
		
		ServiceInfo info = ((JdbcConnectionKey) key).getSubKey();
		// Arguments follow the order in the message key: reason, SQL state, error code, resource
		// name and data store type.
		return new InfrastructureException(
				aSQLException,
				RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype,
				aSQLException.getMessage(),
				aSQLException.getSQLState(),
				aSQLException.getErrorCode(),
				info.getResourceName(),
				this.getDataStore(info));
	}

	/**
	 * Pooled connections need no setup when lent out or returned.
	 */
	public void activateObject(Object key, Object object) throws Exception {
		/* Do nothing */
	}

	public void passivateObject(Object key, Object object) throws Exception {
		/* Do nothing */
	}

	public void destroyObject(Object key, Object object) throws Exception {
		LOGGER.debug(RelationalUtil.getThread()+"Entered destroyObject");
		
		// Delegates to destroyConnection, which closes the connection.
		destroyConnection(key, object);

		LOGGER.debug(RelationalUtil.getThread()+"Exiting destroyObject");
	}

	public Object makeObject(Object key) throws Exception {
		LOGGER.debug(RelationalUtil.getThread()+"Entered makeObject");
		
		Object object = createConnection(key);
		
		LOGGER.debug(RelationalUtil.getThread()+"Exiting makeObject");
		
		return object;
	}

	public boolean validateObject(Object key, Object object) {
		LOGGER.debug(RelationalUtil.getThread()+"Entered validateObject");
		
		ServiceInfo info = ((JdbcConnectionKey) key).getSubKey();
		RelationalConnection connection = (RelationalConnection) object;
		boolean isValid = false;

		try {
			// An SQLException is logged as a warning and leaves isValid false, so the pool throws
			// the connection away.
			isValid = connection.validate();
		} catch (SQLException e) {
			LOGGER.warn(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype.getInfaMessage(
					e.getMessage(),
					e.getSQLState(), 
					e.getErrorCode(),
					info.getResourceName(),
					this.getDataStore(info)));
		}

		LOGGER.debug(RelationalUtil.getThread()+"Exiting validateObject: isValid="+isValid);
		return isValid;
	}
	
	public void close() throws Exception {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Entered close: " 
					+ "getNumIdle()=" + pool.getNumIdle()
					+ ", getNumActive()=" + pool.getNumActive());
		}
		
		// Closing the pool itself ends its use by this object.
		pool.close();
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug(RelationalUtil.getThread()
					+ "Exiting close: " 
					+ "getNumIdle()=" + pool.getNumIdle()
					+ ", getNumActive()=" + pool.getNumActive());
		}
	}

}
