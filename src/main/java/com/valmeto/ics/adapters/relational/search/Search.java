/*
 * Answers metadata searches against a relational source by borrowing a pooled connection and
 * running schema, table and column searches in turn. Each search collects its results in an
 * in-memory stream, and the results are copied to the caller's queue only after the connection has
 * been returned. Each search parses the query name with NativeId into schema, table and column
 * parts, asks SqlUtil for the matching metadata rows, and builds result objects through
 * ObjectFactory. With the include-parents option, tables and columns are grouped under schema
 * objects. This grouping depends on the rows arriving sorted by schema and then by table.
 */
package com.valmeto.ics.adapters.relational.search;

import com.valmeto.core.exception.InfrastructureException;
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
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.ics.services.util.XPathSearchQueryMatcher;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.exceptions.AdapterMsg;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.SearchQuery;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of search.
 */
public final class Search {

	private static final Logger LOGGER = Logger.getLogger(Search.class);

	/** Private constructor since this class contains only static methods. */
	private Search() {
	}

	/**
	 * Search implementation.
	 *
	 * @param adapter
	 *            adapter
	 * @param info
	 *            context
	 * @param searchQuery
	 *            search query
	 * @param searchOptions
	 *            options
	 * @param replyQueue
	 *            result repository
	 */
	public static void search(final RelationalAdapter adapter,
			final ServiceInfo info, final SearchQuery searchQuery,
			final Options searchOptions,
			final Stream<Object> replyQueue) {

		LOGGER.debug(RelationalUtil.getThread() + "Entered search");
		
		// Results are buffered here so that replyQueue receives nothing from a search that fails
		// partway; a failed search only sets an error on the queue.
		Stream<Object> results = InMemoryStream.createStream(Object.class);
		// The same key must be used both to borrow and to return the connection, so it is computed
		// once and reused on both the success path and the error path.
		JdbcConnectionKey key = JdbcConnectionKey.create(info);
		RelationalConnection connection = adapter
				.getConnectionPool().borrowConnection(key);
		try {
			// Only XPathSearchQuery is supported. Any other SearchQuery type throws
			// ClassCastException, which the Throwable handler below rewraps.
			doSearch(connection, info,
					(XPathSearchQuery) searchQuery, searchOptions, results);

		} catch (Throwable t) {
			if (replyQueue != null) {
				replyQueue.setError(t);
			}
			t.printStackTrace();
			// The connection is returned before the rethrow, so each borrow is matched by exactly
			// one return whether the search fails or succeeds.
			adapter.getConnectionPool().returnConnection(key, connection);
			throw new InfrastructureException(
					AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error,
					new Object[] { "search", "doSearch()", t.getMessage() });
		}
		adapter.getConnectionPool().returnConnection(key, connection);
		// The buffer is marked finished before takeAll is called; the nested table search in
		// doSearchColumn uses the same order.
		results.setStatus(Stream.Status.FILLING_FINISHED);

		for (Object object : results.takeAll()) {
			// On success replyQueue is dereferenced directly, so callers must pass a non-null
			// queue; the null check above covers only the error path.
			replyQueue.put(object);
		}
	}

	/**
	 * Do search.
	 *
	 * @param searchQuery
	 *            search query
	 * @param searchOptions
 	 *            options
	 * @param results
	 *            result repository
	 */
	private static void doSearch(final RelationalConnection connection,
			final ServiceInfo info, final XPathSearchQuery searchQuery,
			final Options searchOptions,
			final Stream<Object> results) {

		LOGGER.debug(RelationalUtil.getThread() + "Entered doSearch");

		// The three type checks are independent, so a query matching several types runs several
		// searches into the same stream, in the order schema, table, column. doSearchSchema leaves
		// the query name as the escaped schema part, and any later search reads that name.
		if (XPathSearchQueryMatcher.matchesType(searchQuery,
				RelationalAdapter.CLASSNAME_SCHEMA)) {
			doSearchSchema(connection, info, searchQuery, results,
					searchOptions);
		}

		if (SqlUtil.isTableType(searchQuery)) {
			doSearchTable(connection, info, searchQuery, results,
					searchOptions);
		}

		if (XPathSearchQueryMatcher.matchesType(searchQuery,
				RelationalAdapter.CLASSNAME_COLUMN)) {
			doSearchColumn(connection, info, searchQuery, results,
					searchOptions);
		}

	}
	
	/**
	 * Escapes the query name in place by putting a backslash before every '[' and '{'; for example
	 * a[b{c becomes a\[b\{c. The name must be non-null.
	 */
	public static void escapeWildCards(XPathSearchQuery searchQuery ) {
		LOGGER.debug("Enter="+searchQuery);
		searchQuery.setName(searchQuery.getName().replaceAll("[\\[]", "\\\\["));
		searchQuery.setName(searchQuery.getName().replaceAll("[{]", "\\\\{"));
	}

	/**
	 * Do search schema.
	 *
	 * @param info
	 *            context
	 * @param searchQuery
	 *            search query
	 * @param resultList
	 *            result repository
	 * @param options
	 *            options
	 */
	private static void doSearchSchema(final RelationalConnection connection, final ServiceInfo info,
			final XPathSearchQuery searchQuery, final Stream<Object> resultList,
			final Options options) {

		LOGGER.debug(RelationalUtil.getThread() + "Entered doSearchSchema");

		RelationalResultSet rs = null;
		boolean isRSOpen = false;
		boolean bOraclePublicSchemaAdded = false;

		SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);

		// Escaping runs before the NativeId parse and changes the caller's query object itself,
		// not a copy.
		escapeWildCards(searchQuery );
		
		NativeId nid = new NativeId(searchQuery.getName(), RelationalAdapter.CLASSNAME_SCHEMA);

		// The saved value is the schema part of the already escaped name, not the raw query name;
		// it is what the query is restored to on both exits.
		String origSearchQueryName = nid.getSchemaName();
		// The query name temporarily holds a regular expression so that matchesName can test each
		// schema row against it.
		searchQuery.setName(SqlUtil
				.convertSchemaExpressionToRegularExpression(nid.getSchemaName()));

		// With the ignore-case option, the pattern is lowercased here and each row name is
		// lowercased below, so both sides compare in lower case.
		if (options!=null && (options instanceof RelationalOptions) && ((RelationalOptions)options).isCompareToIgnoreCase()){
			searchQuery.setName(searchQuery.getName().toLowerCase());
		}
		
		try {
			rs = sqlUtil.getSchemas();

			// When getSchemas yields no result set, exactly one schema, named by
			// getSchemaName(null), is emitted without any name matching.
			if (rs == null ) { 
				Object schema = ObjectFactory.createSchema(info,
						sqlUtil, sqlUtil.getSchemaName(rs));
				resultList.put(schema);
			} else {

			// The flag tells handleSQLException whether rs is still open and needs closing.
			isRSOpen = true;
			String prevSchemaName="", schemaName="";
				while (rs.next()) {
					schemaName = sqlUtil.getSchemaName(rs);

					if (options!=null && (options instanceof RelationalOptions) && ((RelationalOptions)options).isCompareToIgnoreCase()){
						schemaName = schemaName.toLowerCase();
					}
					
					// addSchemaNamesForSearch receives the previous and current row names on each
					// row until it returns true, and is not called again after that.
					if (!bOraclePublicSchemaAdded)
						bOraclePublicSchemaAdded = sqlUtil.addSchemaNamesForSearch( info,searchQuery,resultList,options, prevSchemaName, schemaName);
									
					if (XPathSearchQueryMatcher.matchesName(searchQuery,
							"@name", schemaName)) {

						// The schema is created from the original-case name read again from rs,
						// not from the lowercased name used for matching.
						Object schema = ObjectFactory.createSchema(
								info, sqlUtil, sqlUtil.getSchemaName(rs));
						resultList.put(schema);
					}
					
					prevSchemaName = schemaName;
					
				}
				
			isRSOpen = false;
			rs.close();
			// If no row call returned true, one final call is made with the last name pair. With
			// an empty result set, that call receives two empty strings.
			if (!bOraclePublicSchemaAdded)
			sqlUtil.addSchemaNamesForSearch( info,searchQuery,resultList,options, prevSchemaName, schemaName);
			}
		} catch (SQLException e) {
			// The name is restored before the exception is handled, so the query is reset whether
			// or not handleSQLException returns.
			searchQuery.setName(origSearchQueryName);
			
			SqlUtil.handleSQLException(info, e, isRSOpen, rs);
		}
		
		searchQuery.setName(origSearchQueryName);

	}

	/**
	 * Do search table.
	 *
	 * @param info
	 *            context
	 * @param searchQuery
	 *            search query
	 * @param resultList
	 *            result repository
	 * @param options
	 *            options
	 */
	private static void doSearchTable(final RelationalConnection connection,
			final ServiceInfo info, final XPathSearchQuery searchQuery,
			final Stream<Object> resultList, final Options options) {
		LOGGER.debug(RelationalUtil.getThread() + "Entered doSearchTable");

		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier();
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier();

		boolean includeParent = false, includeChildren = false;
		
		/*
		 * Parse the user query into schema and table qualifiers; a name of
		 * '*' matches all names, other names are converted to SQL
		 * expressions.
		 */
		String matchingQuery = searchQuery.getName();
		// A null or empty query name leaves both qualifiers without a name, and "*" in either part
		// also clears that qualifier; any other part is converted in place to an SQL expression.
		if (matchingQuery != null && matchingQuery.length() > 0) {
			NativeId nid = new NativeId(matchingQuery,
					RelationalAdapter.CLASSNAME_RELATIONALRECORD);
			qSchemaName.setName(nid.getSchemaName());
			if (qSchemaName.getName() != null) {
				if ("*".equalsIgnoreCase(qSchemaName.getName())) {
					qSchemaName.setName(null);
				} else {
					SqlUtil.convertExpressionToSqlExpression(qSchemaName);
				}
			}
			qTableName.setName(nid.getTableName());
			if (qTableName.getName() != null) {
				if ("*".equalsIgnoreCase(qTableName.getName())) {
					qTableName.setName(null);
				} else {
					SqlUtil.convertExpressionToSqlExpression(qTableName);
				}
			}
		}

		// With no options, neither parents nor children are included, and each record is emitted
		// on its own.
		if (options != null) {
			includeParent = CommonOptionsUtil.containsIncludeParents(options);
			includeChildren = CommonOptionsUtil
					.containsIncludeChildren(options);
		}

		RelationalResultSet rs = null;
		RelationalRecord rr = null;
		boolean isRSOpen = false;
		try {

			SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);

			rs = sqlUtil.getTables(qSchemaName, qTableName, searchQuery);

			isRSOpen = true;

			String schemaName = null, tableName = null;
			LogicalSchema schema = null;
			while (rs.next()) {
				schemaName = sqlUtil.getSchemaName(rs);
				tableName = rs.getString("TABLE_NAME");
				rr = ObjectFactory.createRelationalRecord(info, null,
						schemaName, tableName, rs.getString("TABLE_TYPE"),sqlUtil);
				RelationalUtil.setRemarks(rr, rs.getString("REMARKS"));

				if (includeChildren) {
					List<Column> tblColumns = rr.getColumns();
					// Child columns come from a separate getColumns query on the same connection
					// while the table result set is still open, and they are added to the record's
					// own column list.
					doSearchColumn(connection, info, schemaName, tableName,
							tblColumns);
				}

				if (includeParent) {

					// A new schema object starts whenever the row's schema name differs from the
					// current one, and the finished schema is emitted first. For rows (S1,T1),
					// (S1,T2), (S2,T3): S1 with T1 and T2 is emitted when T3 arrives, and S2 is
					// emitted after the loop. If a schema reappears later, a second object is
					// created for it, and a schema with a null name keeps every following row.
					if ((schema == null)
							|| (schema != null
									&& schema.getName() != null && !schema.getName().equals(
									schemaName))) {
						if (schema != null) {
							resultList.put(schema);
						}

						schema = ObjectFactory.createSchema(info, sqlUtil,
								schemaName);
					}

					rr.setLogicalSchema(schema);
					schema.getRelationalRecords().add(rr);

				} else {
					resultList.put(rr);
				}

			}

			isRSOpen = false;
			rs.close();

			// The last schema under construction is emitted only here, after the loop.
			if (includeParent && schema != null) {
				resultList.put(schema);
			}

		} catch (SQLException e) {
			SqlUtil.handleSQLException(info, e, isRSOpen, rs);
		}

	}

	/**
	 * Do search column.
	 *
	 * @param connection
	 *            DB connection
	 * @param info
	 *            context
	 * @param searchQuery
	 *            search query
	 * @param resultList
	 *            result repository
	 * @param options
	 *            options
	 */
	private static void doSearchColumn(final RelationalConnection connection,
			final ServiceInfo info, final XPathSearchQuery searchQuery,
			final Stream<Object> resultList, final Options options) {
		LOGGER.debug(RelationalUtil.getThread() + "Entered doSearchColumn");

		boolean includeParent = false;

		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier();
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier();
		SqlUtil.SQLQualifier qColumnName = new SqlUtil.SQLQualifier();

		/* Parse the user query into schema, table and column qualifiers; a
		 * name of '*' matches all names, other names are converted to SQL
		 * expressions. */
		String matchingQuery = searchQuery.getName();

		NativeId nid = null;

		if (matchingQuery != null && matchingQuery.length() > 0) {
			nid = new NativeId(matchingQuery, RelationalAdapter.CLASSNAME_COLUMN);
			qSchemaName.setName(nid.getSchemaName());
			if (qSchemaName.getName() != null) {
				if ("*".equalsIgnoreCase(qSchemaName.getName())) {
					qSchemaName.setName(null);
				} else {
					SqlUtil.convertExpressionToSqlExpression(qSchemaName);
				}
			}
			qTableName.setName(nid.getTableName());
			if (qTableName.getName() != null) {
				if ("*".equalsIgnoreCase(qTableName.getName())) {
					qTableName.setName(null);
				} else {
					SqlUtil.convertExpressionToSqlExpression(qTableName);
				}
			}
			qColumnName.setName(nid.getObjectName());
			if (qColumnName.getName() != null) {
				if ("*".equalsIgnoreCase(qColumnName.getName())) {
					qColumnName.setName(null);
				} else {
					SqlUtil.convertExpressionToSqlExpression(qColumnName);
				}
			}
		}

		List<Object> schemaList = null;
		if (options != null) {
			includeParent = CommonOptionsUtil.containsIncludeParents(options);
			// A table search with include-parents runs first, so each column's record can get its
			// real table type. If that search returns no schema, the method returns without
			// running the column query or emitting anything.
			if (includeParent) {
				// create a table query and return all tables for the schemas
				XPathSearchQuery tableQuery = (XPathSearchQuery) XPathSearchQuery.ICLASS
						.create();
				if (nid != null) {
					// The table query takes only the schema and table parts of the column query,
					// with no column part; if the column query had no name, the table query is
					// left unnamed.
					tableQuery.setName(NativeId.createUUID(nid.getSchemaName(),
							nid.getTableName(), null));
				}

				CommonOptions dotableoptions = (CommonOptions) CommonOptions.ICLASS
						.create();
				CommonOptionsUtil.setIncludeParents(dotableoptions);
				Stream<Object> tableResults = InMemoryStream.createStream(null);
				doSearchTable(connection, info, tableQuery, tableResults,
						dotableoptions);
				tableResults.setStatus(Stream.Status.FILLING_FINISHED);
				// With include-parents set and children off, doSearchTable emits only
				// LogicalSchema objects, which getTableType relies on when it casts each element.
				schemaList = tableResults.takeAll();
				if (schemaList.size() < 1) {
					return;
				}
			}

		}

		RelationalResultSet rs = null;
		boolean isRSOpen = false;

		try {

			SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);

			rs = sqlUtil.getColumns(qSchemaName, qTableName, qColumnName);

			isRSOpen = true;

			String schemaName = null, tableName = null, columnName = null;
			LogicalSchema schema = null;
			RelationalRecord rr = null;
			Column column = null;
			while (rs.next()) {
				schemaName = sqlUtil.getSchemaName(rs);
				tableName = rs.getString("TABLE_NAME");
				columnName = rs.getString("COLUMN_NAME");

				column = ObjectFactory.createColumn(info, schemaName, tableName,
						columnName);
				RelationalUtil.setRemarks(column, rs.getString("REMARKS"));
				if (includeParent) {

					// Schema and table grouping both rely on rows sorted by schema then table; a
					// table name change starts a new record even within the same schema, and a
					// new schema starts one even for the same table name.
					if (schema == null
							|| (schema != null
									&& schema.getName() != null && !schema.getName().equals(
									schemaName))) {
						if (schema != null) {
							resultList.put(schema);
						}

						schema = ObjectFactory.createSchema(info, sqlUtil,
								schemaName);
						// Clearing the record on a schema change makes the table check below start
						// a new record, even when the table name matches the previous row's table.
						rr = null;
					}

					if ((rr == null)
							|| (rr != null && rr.getName() != null && !rr.getName().equals(
									tableName))) {
						// The type is looked up in the tables found by the earlier table search,
						// and defaults to "TABLE" when no match is found.
						String tableType = getTableType(schemaList, schemaName,
								tableName);

						rr = ObjectFactory.createRelationalRecord(info, schema,
								schemaName, tableName, tableType,sqlUtil);
						schema.getRelationalRecords().add(rr);

					}
					rr.getColumns().add(column);

				} else {
					resultList.put(column);
				}

			}

			isRSOpen = false;
			rs.close();
			// The last schema, with its records and columns, is flushed only after the loop.
			if (includeParent && schema != null) {
				resultList.put(schema);
			}
		} catch (SQLException e) {
			SqlUtil.handleSQLException(info, e, isRSOpen, rs);
		}

	}

	/**
	 * Do search column.
	 *
	 * @param connection
	 *            DB connection
	 * @param info
	 *            context
	 * @param schemaName
	 *            schema name
	 * @param tableName
	 *            table
	 * @param resultList
	 *            result list
	 */
	private static void doSearchColumn(final RelationalConnection connection,
			final ServiceInfo info, final String schemaName,
			final String tableName, final List<Column> resultList) {

		// The schema and table names are used exactly as given, with no wildcard conversion, and
		// the null column qualifier asks for all columns of that table.
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(schemaName);
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier(tableName);

		RelationalResultSet rs = null;
		boolean isRSOpen = false;

		SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);
		
		try {

			rs = sqlUtil.getColumns(qSchemaName, qTableName, null);

			isRSOpen = true;

			String aSchemaName;
			String aTableName;
			String aColumnName;
			Column column = null;

			while (rs.next()) {
				aSchemaName = sqlUtil.getSchemaName(rs);
				aTableName = rs.getString("TABLE_NAME");
				aColumnName = rs.getString("COLUMN_NAME");

				column = ObjectFactory.createColumn(info, aSchemaName,
						aTableName, aColumnName);
				RelationalUtil.setRemarks(column, rs.getString("REMARKS"));
				// Columns go straight into the caller's list, which is the record's own column
				// list, not into a result stream.
				resultList.add(column);

			}

			isRSOpen = false;
			rs.close();

		} catch (SQLException e) {
			SqlUtil.handleSQLException(info, e, isRSOpen, rs);
		}

	}

	/**
	 * Get name.
	 *
	 * @param criteria
	 *            search query
	 * @param className
	 *            object name
	 */
	private static String getName(XPathSearchQuery criteria, String className) {
		// Picks the schema, table or object part of the query name according to className, with a
		// view treated like a table. Any other class name, a null query or an empty name gives
		// null. "*" also gives null, and any other part is returned as its SQL expression form.
		String name = null;
		if (criteria != null) {
			String matchingQuery = criteria.getName();
			if (matchingQuery != null && matchingQuery.length() > 0) {
				NativeId nid = new NativeId(matchingQuery, className);
				if (className.equals(RelationalAdapter.CLASSNAME_SCHEMA)) {
					name = nid.getSchemaName();
				} else if (className.equals(RelationalAdapter.CLASSNAME_TABLE)
						|| className.equals(RelationalAdapter.CLASSNAME_VIEW)) {
					name = nid.getTableName();
				} else if (className.equals(RelationalAdapter.CLASSNAME_COLUMN)) {
					name = nid.getObjectName();
				}

				if (name != null) {
					if ("*".equalsIgnoreCase(name)) {
						name = null;
					} else {
						name = SqlUtil.convertExpressionToSqlExpression(name);
					}
				}
			}
		}
		return name;
	}

	/**
	 * Get table type.
	 *
	 * @param schemaList
	 *            list of schemas
	 * @param schemaName
	 *            schema name
	 * @param tableName
	 *            table
	 * @return table type
	 */
	private static String getTableType(final List<Object> schemaList,
			final String schemaName, final String tableName) {
		// Scans the schemas linearly for exact name matches and returns SqlUtil's type for the
		// first record whose name equals tableName. It falls back to "TABLE" when schemaList is
		// null or nothing matches.
		String tableType = "TABLE";
		int r, s;
		LogicalSchema schema;

		if (schemaList != null) {

			for (s = 0; s < schemaList.size(); s++) {
				schema = (LogicalSchema) schemaList.get(s);
				if (schema.getName().compareTo(schemaName) == 0) {
					for (r = 0; r < schema.getRelationalRecords().size(); r++) {
						if (schema.getRelationalRecords().get(r).getName()
								.compareTo(tableName) == 0) {
							return SqlUtil.getTableType(schema
									.getRelationalRecords().get(r));
						}
					}
				}
			}
		}

		return tableType;
	}

}
