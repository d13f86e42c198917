/*
 * Answers browse requests over a relational source by turning UUIDs and relation names into
 * metadata lookups. The root class list is the schema class name alone, and root instances come
 * from an adapter search whose type is forced to that class. getNeighborsOf borrows a pooled
 * connection and runs doBrowse into an in-memory buffer. It returns the connection in a finally
 * block and only then copies the buffered objects to the reply stream. doBrowse dispatches on the
 * UUID's object type: schemas yield RelationalRecord objects from SqlUtil.getTables, and records,
 * tables and views yield Column objects from getColumns.
 */
package com.valmeto.ics.adapters.relational.browse;

import com.valmeto.ics.adapters.relational.JdbcConnectionKey;
import com.valmeto.ics.adapters.relational.NativeId;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class contains the methods which will be called when
 * GetNeighborsOf, and GetRootClassNames are called
 */
public final class Browse
{
	private static final Logger LOGGER = Logger.getLogger(Browse.class); 
	private Browse()
	{
		// private constructor
	}
	
	
	/**
	 * The adapter and info arguments are not read; the result is always a fixed-size one-element
	 * list.
	 */
	public static List<String> getClassNamesOfRootClasses(RelationalAdapter adapter, ServiceInfo info) {
		LOGGER.debug(RelationalUtil.getThread() + "Entered getClassNamesOfRootClasses");
		return Arrays.asList(new String[]{RelationalAdapter.CLASSNAME_SCHEMA});
	}

	public static void getRootInstances(RelationalAdapter adapter, ServiceInfo info, Options options,  Stream<Object> replyQueue) {
		LOGGER.debug(RelationalUtil.getThread() + "Entered getRootInstances");
		XPathSearchQuery criteria = null;

		if (options != null)
		{
			// Assumes any non-null options object is a CommonOptions; another Options type fails
			// here with a ClassCastException.
			CommonOptions commonOptions = (CommonOptions) options;
			criteria = (XPathSearchQuery) commonOptions.getFilter();
		}

		if (criteria == null)
		{
			// A new query is created when no filter was supplied, so setType below always has an
			// object to act on.
			criteria = (XPathSearchQuery) XPathSearchQuery.ICLASS.create();
		}

		// When the filter came from the caller's options, this overwrites the type on that same
		// object, so the caller's filter is changed.
		criteria.setType(RelationalAdapter.CLASSNAME_SCHEMA);
		adapter.search(info, criteria, options, replyQueue);
	}


	public static void getNeighborsOf(RelationalAdapter adapter, ServiceInfo info, UUID uuid, String relationName, Options options, Stream<Object> replyQueue) {
		LOGGER.debug(RelationalUtil.getThread() + "Entered getNeighborsOf");
		// Results are buffered instead of written straight to replyQueue, so the pooled connection
		// goes back before any reply object is delivered.
		Stream<Object> results = InMemoryStream.createStream(Object.class);
		JdbcConnectionKey key = JdbcConnectionKey.create(info);
		RelationalConnection connection = adapter.getConnectionPool().borrowConnection(key);
		try
		{
			doBrowse(connection, info, uuid, relationName, options, results);
		} 
		finally
		{
			// Runs even if doBrowse throws, so a failed browse still returns its connection; in
			// that case nothing is forwarded to replyQueue.
			adapter.getConnectionPool().returnConnection(key, connection);
		}
		
		// The buffer is marked finished before takeAll drains it into the reply stream.
		results.setStatus(Stream.Status.FILLING_FINISHED);
		for (Object object : results.takeAll())
		{
			replyQueue.put(object);
		}

	}

	/**
	 * The three type checks are separate ifs, so an object type matching none of them adds nothing
	 * to results and raises no error.
	 */
	public static void doBrowse(RelationalConnection aConnection, ServiceInfo info, UUID aUUID, String aRelationName, Options options,Stream<Object> results)
	{
		String className = aUUID.getObjectType();

		XPathSearchQuery criteria = null;
		if (options != null)
		{
			CommonOptions commonOptions = (CommonOptions) options;
			criteria = (XPathSearchQuery) commonOptions.getFilter();
		}
		// If the UUID represents:
		//
		// a)Schema, and relationName is "relationalRecords", return
		// RelationalRecords in this Schema
		
		if (className.equals(RelationalAdapter.CLASSNAME_SCHEMA))
		{
			getNeighborsOfSchema(aConnection, info, aUUID.getObjectExternalName(), aRelationName, criteria, results);
		}

		// b)RelationalRecord/Table/View, and relationName is "columns",
		// return Columns in this RelationalRecord
		
		if (className.equals(RelationalAdapter.CLASSNAME_RELATIONALRECORD) || className.equals(RelationalAdapter.CLASSNAME_TABLE) || className.equals(RelationalAdapter.CLASSNAME_VIEW))
		{
			getNeighborsOfTable(aConnection, info, aUUID.getObjectExternalName(), aRelationName, criteria, results);
		}

		// c)Column: columns have no neighbors, so this rejects the relation name
		if (className.equals(RelationalAdapter.CLASSNAME_COLUMN)) {
			getNeighborsOfColumn(aConnection, info, aUUID.getObjectExternalName(), aRelationName, criteria, results);
		}
	}

	/**
	 * @param aObjectName
	 * @param aRelationName
	 */
	public static void getNeighborsOfSchema(RelationalConnection connection, ServiceInfo info, String aObjectName, String aRelationName, XPathSearchQuery criteria, Stream<Object> results) {
		// Extract the schema name from the UUID
		NativeId nid = new NativeId(aObjectName, RelationalAdapter.CLASSNAME_SCHEMA);
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(nid.getSchemaName());
		// A null relation name throws NullPointerException, and any name other than
		// "relationalRecords" reaches the exception in the else branch.
		if (aRelationName.equals("relationalRecords"))
		{
			RelationalResultSet rs = null;
			boolean isRSOpen=false;
			// Without a usable name filter the qualifier keeps its no-arg state, and "*" sets its
			// name to null; both stand for no table-name restriction.
			SqlUtil.SQLQualifier qTableName = getQualifierName(criteria);
			try {
				// Open a ResultSet for this relationship
				SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);
				rs = sqlUtil.getTables(qSchemaName, qTableName, criteria);
				// isRSOpen tells handleSQLException whether rs was still open when the error
				// arose.
				isRSOpen = true;
				while (rs.next())
				{
					// Create a UUID and put in result stream
					String schemaName = sqlUtil.getSchemaName(rs);
					String tableName = rs.getString("TABLE_NAME");
					RelationalRecord rr =ObjectFactory.createRelationalRecord(info, null, schemaName, tableName, rs.getString("TABLE_TYPE"), sqlUtil);
					RelationalUtil.setRemarks(rr, rs.getString("REMARKS"));
					results.put(rr);
				}
				// The flag is cleared before close, so a failure inside close itself is reported
				// with the result set treated as no longer open.
				isRSOpen=false;
				rs.close();

			} catch (SQLException e) {
				SqlUtil.handleSQLException(info, e, isRSOpen, rs);
			}
		} else {
			throw com.valmeto.core.exception.IllegalArgumentException.createUnexpectedArgumentValueException("relationName", "relationalRecords", aRelationName);
		}
	}

	/**
	 * @param aObjectName
	 * @param aRelationName
	 */
	public static void getNeighborsOfTable(RelationalConnection aConnection, ServiceInfo info, String aObjectName, String aRelationName, XPathSearchQuery criteria, Stream<Object> results)
	{
		// Extract the catalog and schema and table names from the UUID
		NativeId nid = new NativeId(aObjectName, RelationalAdapter.CLASSNAME_RELATIONALRECORD);
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(nid.getSchemaName());
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier(nid.getTableName());

		if (aRelationName.equals("columns"))
		{
			// Open a ResultSet for this relationship
			RelationalResultSet rs = null;
			boolean isRSOpen=false;
			SqlUtil sqlUtil = SqlUtil.createInstance(info, aConnection);
			SqlUtil.SQLQualifier qFilterColumnName=null;

			// Without criteria the column filter stays null; with criteria it always wraps
			// getSearchName's result, which may itself be null or empty.
			if(null!=criteria)
				qFilterColumnName = new SqlUtil.SQLQualifier(getSearchName(criteria));

			try
			{
				rs = sqlUtil.getColumns(qSchemaName, qTableName,qFilterColumnName);
				isRSOpen=true;
				while (rs.next())
				{
					String schemaName = sqlUtil.getSchemaName(rs);
					String tableName = rs.getString("TABLE_NAME");
					String columnName = rs.getString("COLUMN_NAME");

					Column column = ObjectFactory.createColumn(info, schemaName, tableName, columnName);
					RelationalUtil.setRemarks(column, rs.getString("REMARKS"));
					results.put(column);
				}
				isRSOpen=false;
				rs.close();
			} catch (SQLException e)
			{
				SqlUtil.handleSQLException(info, e, isRSOpen, rs);
			}
		} else
		{
			throw com.valmeto.core.exception.IllegalArgumentException.createUnexpectedArgumentValueException("relationName", "columns", aRelationName);
		}
	}

	/**
	 * @param aObjectName
	 */
	public static Stream<Object> getNeighborsOfColumn(RelationalConnection aConnection, ServiceInfo info, String aObjectName, String aRelationName, XPathSearchQuery criteria, Stream<Object> results) {
		// Columns have no neighbors, so any relation name is rejected.
		throw com.valmeto.core.exception.IllegalArgumentException.createUnexpectedArgumentValueException("relationName", "columns", aRelationName);
	}
	
	/**
	 * Example: null or "" is returned unchanged, "*" becomes null so that all columns match, and a
	 * name such as "EMP*" is passed through convertExpressionToSqlExpression.
	 */
	private static String getSearchName(XPathSearchQuery criteria)
	{
		String name = null;
		if(null!=criteria)
		{
			name = criteria.getName();
			if(null != name && name.length() > 0)
			{
				if ("*".equalsIgnoreCase(name))
				{
					name=null;
				}
				else
				{
					name = SqlUtil.convertExpressionToSqlExpression(name);
				}
			}
		}
		return name;
		
	}

	/**
	 * Does the same job as getSearchName, but the conversion is applied to the qualifier in place
	 * rather than to a returned string.
	 */
	private static SqlUtil.SQLQualifier getQualifierName(XPathSearchQuery criteria)
	{
		
		SqlUtil.SQLQualifier qName =new SqlUtil.SQLQualifier();
		
		// A null criteria, a null name and an empty name all leave the qualifier with no name set.
		if(null != criteria && criteria.getName() != null && criteria.getName().length() > 0)	
		{
			qName.setName(criteria.getName());
			if (qName.getName()!=null)
			{
				if ("*".equalsIgnoreCase(qName.getName()))
					qName.setName(null);
				else
					SqlUtil.convertExpressionToSqlExpression(qName);
			}
		}
		return qName;
	}
}
