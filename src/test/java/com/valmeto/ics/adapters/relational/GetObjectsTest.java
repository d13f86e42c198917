/*
 * Tests read relational metadata from its UUID through getObject for one UUID and getObjects for a
 * stream of them. Options decide whether children, parents, columns and keys come along. Before
 * all tests a MariaDB schema is built: a parent table with a two-column primary key, a child with
 * one named and one unnamed foreign key, a table with two foreign keys to the same parent, and a
 * view. After all tests these objects are dropped. UUIDs are built from a class name and a path of
 * schema, record and member joined by slashes, and small helpers collect replies and pick records
 * or columns by name. The HSQLDB test creates and drops its own tables.
 */
package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.imf.icore.IMFRuntime;
import com.valmeto.metadata.common.description.Description;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.datarecord.View;
import com.valmeto.metadata.relational.service.RelationalFilter;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reading objects by UUID (getObject, getObjects) on MariaDB as MYSQL and on HSQLDB. */
class GetObjectsTest {

    /**
     * Built once and used by every test except the HSQLDB one.
     */
    static final ServiceInfo MY = mysql();
    /**
     * The schema name under which MYSQL lists these tables; it is the first segment of every path
     * below.
     */
    static final String S = "DEFAULT";
    static RelationalAdapter adapter;

    @BeforeAll
    static void setUp() throws Exception {
        adapter = startAdapter();
        // Clears objects left by an earlier run before creating them again.
        dropAll();
        // RD_PARENT's composite key (A, B) is referenced three times: by RD_FK_P and by both keys
        // of RD_TWIN. The key on R has no name, so the server names it, and the tests expect
        // RD_CHILD_ibfk_1.
        sql(MY, "CREATE TABLE RD_PARENT (A INT NOT NULL, B VARCHAR(10) NOT NULL, PRIMARY KEY (A, B))",
                "CREATE TABLE RD_OTHER (ID INT PRIMARY KEY)",
                "CREATE TABLE RD_CHILD (ID INT NOT NULL PRIMARY KEY, PA INT, PB VARCHAR(10),"
                        + " D DOUBLE COMMENT 'a double', F FLOAT, M MEDIUMINT NOT NULL, N DECIMAL(9,3),"
                        + " E ENUM('x','y'), R INT,"
                        + " CONSTRAINT RD_FK_P FOREIGN KEY (PA, PB) REFERENCES RD_PARENT (A, B),"
                        + " FOREIGN KEY (R) REFERENCES RD_OTHER (ID))",
                "CREATE TABLE RD_TWIN (X INT, Y VARCHAR(10), U INT, V VARCHAR(10),"
                        + " CONSTRAINT RD_TW1 FOREIGN KEY (X, Y) REFERENCES RD_PARENT (A, B),"
                        + " CONSTRAINT RD_TW2 FOREIGN KEY (U, V) REFERENCES RD_PARENT (A, B))",
                "CREATE VIEW RD_V AS SELECT ID, N FROM RD_CHILD");
    }

    @AfterAll
    static void dropAll() throws Exception {
        // Drops the view and the referencing tables before the tables they reference.
        sql(MY, "DROP VIEW RD_V", "DROP TABLE RD_TWIN", "DROP TABLE RD_CHILD", "DROP TABLE RD_OTHER", "DROP TABLE RD_PARENT");
    }

    /**
     * Feeds the UUIDs as an in-memory stream to getObjects and returns every reply in the order
     * written.
     */
    static List<Object> get(ServiceInfo info, Options options, UUID... uuids) {
        return collect(reply -> adapter.getObjects(info, InMemoryStream.createFilledStream(List.of(uuids)), options,
                reply, null, null));
    }

    /**
     * Fails unless getObject writes exactly one reply; the message listing the replies is built
     * only on failure.
     */
    static Object one(ServiceInfo info, Options options, String className, String name) {
        List<Object> got = collect(reply -> adapter.getObject(info, uuid(info, className, name), options, reply));
        assertEquals(1, got.size(), () -> "replies for " + name + ": " + got);
        return got.get(0);
    }

    /**
     * Throws NoSuchElementException when no column has that name.
     */
    static Column column(RelationalRecord rr, String name) {
        return rr.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Fails with the names of the records present when none matches; the cast fails when a view is
     * asked for as a table or the other way round.
     */
    static <T> T record(LogicalSchema schema, String name, Class<T> type) {
        return type.cast(schema.getRelationalRecords().stream().filter(r -> r.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in " + names(schema.getRelationalRecords()))));
    }

    static CommonOptions options(boolean children, boolean parents) {
        CommonOptions o = (CommonOptions) CommonOptions.ICLASS.create();
        o.setIncludeChildren(children);
        o.setIncludeParents(parents);
        return o;
    }

    /** Options with an XPath filter on the given class name. */
    static CommonOptions xpath(String type) {
        // Children on and parents off; the XPath type then narrows what is read, as the filter
        // test below shows.
        CommonOptions o = options(true, false);
        XPathSearchQuery query = (XPathSearchQuery) XPathSearchQuery.ICLASS.create();
        query.setType(type);
        o.setFilter(query);
        return o;
    }

    @Test
    void schemaWithDefaultOptionsHoldsTablesWithColumnsAndKeys() {
        // With null options the schema comes with its tables and views, each with columns and
        // keys.
        LogicalSchema schema = (LogicalSchema) one(MY, null, RelationalAdapter.CLASSNAME_SCHEMA, S);
        assertEquals(S, schema.getName());
        Table child = record(schema, "RD_CHILD", Table.class);
        assertEquals(List.of("ID", "PA", "PB", "D", "F", "M", "N", "E", "R"), names(child.getColumns()));
        assertEquals(List.of("ID"), names(child.getPrimaryKey().getColumns()));
        assertEquals(2, child.getForeignKeys().size());
        assertEquals(List.of("A", "B"), names(record(schema, "RD_PARENT", Table.class).getPrimaryKey().getColumns()));
        assertEquals(List.of("ID", "N"), names(record(schema, "RD_V", View.class).getColumns()));

        // With children off the schema arrives with no records at all.
        LogicalSchema bare = (LogicalSchema) one(MY, options(false, false), RelationalAdapter.CLASSNAME_SCHEMA, S);
        assertTrue(bare.getRelationalRecords().isEmpty());
    }

    @Test
    void recordTableAndViewByUuidWithOptionsParentsAndFilters() {
        Table rr = (Table) one(MY, null, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_CHILD");
        assertEquals(9, rr.getColumns().size());
        // the columns of a record read carry the UUIDs that search gives them
        List<Object> searched = collect(r -> adapter.search(MY, query(RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/*"), null, r));
        assertEquals(searched.stream().map(c -> UUIDUtil.getUUID(c).getObjectExternalName()).collect(Collectors.toList()),
                rr.getColumns().stream().map(c -> UUIDUtil.getUUID(c).getObjectExternalName()).collect(Collectors.toList()));
        // The foreign keys come back in this order, so index 1 below is the named key RD_FK_P.
        assertEquals(List.of("RD_CHILD_ibfk_1", "RD_FK_P"), names(rr.getForeignKeys()));
        ForeignKey named = rr.getForeignKeys().get(1);
        assertEquals(List.of("PA", "PB"), names(named.getColumns()));
        assertEquals(List.of("A", "B"), named.getRefColumnNames());
        assertEquals("RD_PARENT", named.getRefTableName());
        // Asking with the table class gives the same columns; the primary key carries the name
        // PRIMARY that MySQL gives every primary key.
        Table table = (Table) one(MY, null, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_CHILD");
        assertEquals(names(rr.getColumns()), names(table.getColumns()));
        assertEquals("PRIMARY", table.getPrimaryKey().getName());
        View view = (View) one(MY, null, RelationalAdapter.CLASSNAME_VIEW, S + "/RD_V");
        assertEquals(List.of("ID", "N"), names(view.getColumns()));
        // getObjects answers in stream order, the view first and then the table, and keeps the
        // view a View.
        List<Object> streamed = get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_VIEW, S + "/RD_V"),
                uuid(MY, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_PARENT"));
        assertEquals(List.of("RD_V", "RD_PARENT"), names(streamed));
        assertInstanceOf(View.class, streamed.get(0));

        // With parents the record comes wrapped in its schema, and the record points back to that
        // same schema object.
        LogicalSchema parent = (LogicalSchema) one(MY, options(true, true), RelationalAdapter.CLASSNAME_RELATIONALRECORD,
                S + "/RD_CHILD");
        assertEquals(List.of("RD_CHILD"), names(parent.getRelationalRecords()));
        assertSame(parent, parent.getRelationalRecords().get(0).getLogicalSchema());
        assertEquals(9, parent.getRelationalRecords().get(0).getColumns().size());

        // Columns and foreign keys are switched off, while the primary key is still read.
        RelationalFilter noColumns = (RelationalFilter) RelationalFilter.ICLASS.create();
        noColumns.setIncludeColumns(false);
        noColumns.setIncludeForeignKeys(false);
        Table filtered = (Table) one(MY, noColumns, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_CHILD");
        assertTrue(filtered.getColumns().isEmpty());
        assertTrue(filtered.getForeignKeys().isEmpty());
        assertNotNull(filtered.getPrimaryKey());

        // An XPath filter on the table type gives the table alone, with no columns, no primary key
        // and no foreign keys.
        Table bare = (Table) one(MY, xpath(RelationalAdapter.CLASSNAME_TABLE), RelationalAdapter.CLASSNAME_TABLE,
                S + "/RD_CHILD");
        assertTrue(bare.getColumns().isEmpty());
        assertNull(bare.getPrimaryKey());
        assertTrue(bare.getForeignKeys().isEmpty());

        // A missing record read with the record class throws with the import-failed message naming
        // its path, whereas the table class at the end of the file gives an empty table.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_NONE")));
        assertEquals(RelMsg.getText(RelMsg.IMPORT_FAILED_TABLE_name_NOT_FOUND, S + "/RD_NONE"), e.getMessage());
    }

    @Test
    void columnPrimaryKeyForeignKeyAndUnqualifiedUuids() {
        Column column = (Column) one(MY, null, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB");
        assertEquals("PB", column.getName());
        // The column read carries the same external name as the UUID that asked for it.
        assertEquals(uuid(MY, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB").getObjectExternalName(),
                UUIDUtil.getUUID(column).getObjectExternalName());
        // With children off, a column UUID gives no reply.
        assertTrue(get(MY, options(false, false), uuid(MY, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB")).isEmpty());

        // With parents, a column UUID gives the whole table with all nine columns and both foreign
        // keys, not the one column alone.
        LogicalSchema schema = (LogicalSchema) one(MY, options(true, true), RelationalAdapter.CLASSNAME_COLUMN,
                S + "/RD_CHILD/PB");
        Table table = record(schema, "RD_CHILD", Table.class);
        assertEquals(List.of("ID", "PA", "PB", "D", "F", "M", "N", "E", "R"), names(table.getColumns()));
        assertEquals(2, table.getForeignKeys().size());

        PrimaryKey pk = (PrimaryKey) one(MY, null, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/RD_PARENT/PRIMARY");
        assertEquals(List.of("A", "B"), names(pk.getColumns()));
        // Key columns are proxies in the runtime, not fully read columns.
        assertTrue(pk.getColumns().stream().allMatch(c -> IMFRuntime.getInstance().getIObjectInfo(c).isProxy()));

        // the foreign key's name is matched ignoring case
        ForeignKey fk = (ForeignKey) one(MY, null, RelationalAdapter.CLASSNAME_FOREIGNKEY, S + "/RD_CHILD/rd_fk_p");
        // The key comes back under its stored name, whatever the case of the path.
        assertEquals("RD_FK_P", fk.getName());
        assertEquals(List.of("PA", "PB"), names(fk.getColumns()));
        assertEquals(List.of("A", "B"), fk.getRefColumnNames());

        // None of these UUIDs names an object: a table path with no table, a primary key with an
        // empty name, and an unknown class; getObjects gives no reply for them and throws nothing.
        assertTrue(get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_TABLE, S),
                uuid(MY, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/"),
                uuid(MY, "com.example.Other", S + "/RD_CHILD")).isEmpty());
    }
    /**
     * Formats a column as type(precision,scale), adding ? when nullable; N DECIMAL(9,3) gives
     * "decimal(9,3)?".
     */
    static String type(Column c) {
        return c.getType().getName() + "(" + c.getPrecision() + "," + c.getScale() + ")" + (c.isNullable() ? "?" : "");
    }

    @Test
    void columnTypesResolveThroughTheMySqlTypeSystemWithOverrides() {
        // Fresh relational options with their default settings.
        RelationalOptions leaveOutUnsupported = (RelationalOptions) RelationalOptions.ICLASS.create();
        Table t = (Table) one(MY, leaveOutUnsupported, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_CHILD");
        // D DOUBLE and F FLOAT both map to float(15,0); M MEDIUMINT NOT NULL maps to int(10,0)
        // without ?; E ENUM becomes varchar(0,0)?.
        assertEquals(List.of("int(10,0)", "int(10,0)?", "varchar(10,0)?", "float(15,0)?", "float(15,0)?", "int(10,0)",
                "decimal(9,3)?", "varchar(0,0)?", "int(10,0)?"),
                t.getColumns().stream().map(GetObjectsTest::type).collect(Collectors.toList()));
        // The column comment becomes the first annotation, a Description with that text; F has no
        // comment and so no annotation.
        assertEquals("a double", ((Description) column(t, "D").getAnnotations().get(0)).getBody());
        assertTrue(column(t, "F").getAnnotations().isEmpty());
    }

    @Test
    void hsqldbReadsWithoutColumnsAndFailsOnColumnTypes() throws Exception {
        // A separate in-memory HSQLDB database for this test only.
        ServiceInfo hs = hsqldb("rd_get");
        sql(hs, "CREATE TABLE RD_P (A INT, B INT, PRIMARY KEY (A, B))",
                "CREATE TABLE RD_C (ID INT PRIMARY KEY, A INT, B INT, FOREIGN KEY (A, B) REFERENCES RD_P (A, B))");
        RelationalFilter noColumns = (RelationalFilter) RelationalFilter.ICLASS.create();
        noColumns.setIncludeColumns(false);
        // With columns excluded the PUBLIC schema can be read, and the foreign key still holds the
        // referenced column names.
        LogicalSchema schema = (LogicalSchema) one(hs, noColumns, RelationalAdapter.CLASSNAME_SCHEMA, "PUBLIC");
        Table c = record(schema, "RD_C", Table.class);
        assertTrue(c.getColumns().isEmpty());
        assertEquals(List.of("A", "B"), c.getForeignKeys().get(0).getRefColumnNames());
        Table p = (Table) one(hs, noColumns, RelationalAdapter.CLASSNAME_TABLE, "PUBLIC/RD_P");
        assertTrue(p.getColumns().isEmpty());
        assertNotNull(p.getPrimaryKey());

        // Reading the table with its columns fails on column A, whose type "integer" is not
        // accepted.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> get(hs, null, uuid(hs, RelationalAdapter.CLASSNAME_TABLE, "PUBLIC/RD_P")));
        assertEquals(RelMsg.getText(RelMsg.INVALID_COLUMN_DATATYPE_type_name, "integer", "A"), e.getMessage());
        // The child is dropped before the parent it references.
        sql(hs, "DROP TABLE RD_C", "DROP TABLE RD_P");
    }

    @Test
    void keysGroupTheirColumnsAcrossKeySeqRows() {
        // Both foreign keys point at RD_PARENT (A, B); each key's two columns must stay grouped by
        // constraint, X,Y apart from U,V.
        Table twin = (Table) one(MY, null, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_TWIN");
        assertEquals(List.of("RD_TW1", "RD_TW2"), names(twin.getForeignKeys()));
        assertEquals(List.of("X", "Y"), names(twin.getForeignKeys().get(0).getColumns()));
        assertEquals(List.of("U", "V"), names(twin.getForeignKeys().get(1).getColumns()));
        assertEquals(List.of("A", "B"), twin.getForeignKeys().get(1).getRefColumnNames());
        // Key columns are the same objects as the table's columns; index 2 of the table is U.
        assertSame(twin.getColumns().get(2), twin.getForeignKeys().get(1).getColumns().get(0));
        for (String name : List.of("RD_TW1", "RD_TW2")) {
            ForeignKey fk = (ForeignKey) one(MY, null, RelationalAdapter.CLASSNAME_FOREIGNKEY, S + "/RD_TWIN/" + name);
            assertEquals(name, fk.getName());
            assertEquals(List.of("A", "B"), fk.getRefColumnNames());
            assertEquals(2, fk.getColumns().size());
        }
        Table parent = (Table) one(MY, null, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_PARENT");
        // RD_PARENT's only unique key is its primary key, and the key's second column is the
        // table's own column B.
        assertEquals(List.of(parent.getPrimaryKey()), parent.getUniqueKeys());
        assertSame(parent.getColumns().get(1), parent.getPrimaryKey().getColumns().get(1));
    }

    @Test
    void parentsWrapKeysViewsAndMissingColumns() {
        // Children and parents both on, so each key, view or column is wrapped in its schema and
        // table.
        CommonOptions parents = options(true, true);
        LogicalSchema s1 = (LogicalSchema) one(MY, parents, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/RD_PARENT/PRIMARY");
        Table t1 = record(s1, "RD_PARENT", Table.class);
        assertEquals(List.of("A", "B"), names(t1.getPrimaryKey().getColumns()));
        // The wrapping table holds just the requested key, with no columns.
        assertTrue(t1.getColumns().isEmpty());
        LogicalSchema s2 = (LogicalSchema) one(MY, parents, RelationalAdapter.CLASSNAME_FOREIGNKEY, S + "/RD_CHILD/RD_FK_P");
        assertEquals(List.of("RD_FK_P"), names(record(s2, "RD_CHILD", Table.class).getForeignKeys()));
        LogicalSchema s3 = (LogicalSchema) one(MY, parents, RelationalAdapter.CLASSNAME_VIEW, S + "/RD_V");
        assertEquals(S, s3.getName());
        assertEquals(2, record(s3, "RD_V", View.class).getColumns().size());
        // A column that does not exist still gives its schema, with no records; without parents it
        // gives no reply at all.
        LogicalSchema s4 = (LogicalSchema) one(MY, parents, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/NONE");
        assertTrue(s4.getRelationalRecords().isEmpty());
        assertTrue(get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/NONE")).isEmpty());
    }

    @Test
    void filtersComeFromOptionsOrXPathTypes() {
        // An XPath filter on the schema type gives the schema without records.
        LogicalSchema schema = (LogicalSchema) one(MY, xpath(RelationalAdapter.CLASSNAME_SCHEMA), RelationalAdapter.CLASSNAME_SCHEMA, S);
        assertTrue(schema.getRelationalRecords().isEmpty());
        // Under a column XPath filter, table and primary key UUIDs give nothing, while a column
        // UUID still gives its column.
        CommonOptions columns = xpath(RelationalAdapter.CLASSNAME_COLUMN);
        assertTrue(get(MY, columns, uuid(MY, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_CHILD"),
                uuid(MY, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/RD_PARENT/PRIMARY")).isEmpty());
        assertEquals("N", ((Column) one(MY, columns, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/N")).getName());
        // Under a view XPath filter the view comes back without columns.
        View view = (View) one(MY, xpath(RelationalAdapter.CLASSNAME_VIEW), RelationalAdapter.CLASSNAME_VIEW, S + "/RD_V");
        assertTrue(view.getColumns().isEmpty());

        // With both key kinds excluded, key UUIDs give no reply, and a table keeps its columns but
        // has no primary key.
        RelationalFilter noKeys = (RelationalFilter) RelationalFilter.ICLASS.create();
        noKeys.setIncludePrimaryKeys(false);
        noKeys.setIncludeForeignKeys(false);
        assertTrue(get(MY, noKeys, uuid(MY, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/RD_PARENT/PRIMARY"),
                uuid(MY, RelationalAdapter.CLASSNAME_FOREIGNKEY, S + "/RD_CHILD/RD_FK_P")).isEmpty());
        Table noKeyTable = (Table) one(MY, noKeys, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_PARENT");
        assertEquals(2, noKeyTable.getColumns().size());
        assertNull(noKeyTable.getPrimaryKey());

        // The table class for a missing table gives an empty table and throws nothing.
        Table unknown = (Table) one(MY, null, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_NONE");
        assertTrue(unknown.getColumns().isEmpty());
        // An options object that is none of the kinds above is rejected with the library's
        // IllegalArgumentException.
        assertThrows(com.valmeto.core.exception.IllegalArgumentException.class,
                () -> get(MY, new Options() { }, uuid(MY, RelationalAdapter.CLASSNAME_SCHEMA, S)));
    }
}
