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

    static final ServiceInfo MY = mysql();
    static final String S = "DEFAULT";
    static RelationalAdapter adapter;

    @BeforeAll
    static void setUp() throws Exception {
        adapter = startAdapter();
        dropAll();
        sql(MY, "CREATE TABLE RD_PARENT (A INT NOT NULL, B VARCHAR(10) NOT NULL, PRIMARY KEY (A, B))",
                "CREATE TABLE RD_OTHER (ID INT PRIMARY KEY)",
                "CREATE TABLE RD_CHILD (ID INT NOT NULL PRIMARY KEY, PA INT, PB VARCHAR(10),"
                        + " D DOUBLE COMMENT 'a double', F FLOAT, M MEDIUMINT NOT NULL, N DECIMAL(9,3),"
                        + " E ENUM('x','y'), R INT,"
                        + " CONSTRAINT RD_FK_P FOREIGN KEY (PA, PB) REFERENCES RD_PARENT (A, B),"
                        + " FOREIGN KEY (R) REFERENCES RD_OTHER (ID))",
                "CREATE VIEW RD_V AS SELECT ID, N FROM RD_CHILD");
    }

    @AfterAll
    static void dropAll() throws Exception {
        sql(MY, "DROP VIEW RD_V", "DROP TABLE RD_CHILD", "DROP TABLE RD_OTHER", "DROP TABLE RD_PARENT");
    }

    static List<Object> get(ServiceInfo info, Options options, UUID... uuids) {
        return collect(reply -> adapter.getObjects(info, InMemoryStream.createFilledStream(List.of(uuids)), options,
                reply, null, null));
    }

    static Object one(ServiceInfo info, Options options, String className, String name) {
        List<Object> got = collect(reply -> adapter.getObject(info, uuid(info, className, name), options, reply));
        assertEquals(1, got.size(), () -> "replies for " + name + ": " + got);
        return got.get(0);
    }

    static List<String> names(List<?> elements) {
        return elements.stream().map(e -> e instanceof Column c ? c.getName()
                : e instanceof RelationalRecord r ? r.getName() : ((ForeignKey) e).getName()).collect(Collectors.toList());
    }

    static Column column(RelationalRecord rr, String name) {
        return rr.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
    }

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

    @Test
    void schemaWithDefaultOptionsHoldsTablesWithColumnsAndKeys() {
        LogicalSchema schema = (LogicalSchema) one(MY, null, RelationalAdapter.CLASSNAME_SCHEMA, S);
        assertEquals(S, schema.getName());
        Table child = record(schema, "RD_CHILD", Table.class);
        assertEquals(List.of("ID", "PA", "PB", "D", "F", "M", "N", "E", "R"), names(child.getColumns()));
        assertEquals(List.of("ID"), names(child.getPrimaryKey().getColumns()));
        assertEquals(2, child.getForeignKeys().size());
        assertEquals(List.of("A", "B"), names(record(schema, "RD_PARENT", Table.class).getPrimaryKey().getColumns()));
        assertEquals(List.of("ID", "N"), names(record(schema, "RD_V", View.class).getColumns()));

        LogicalSchema bare = (LogicalSchema) one(MY, options(false, false), RelationalAdapter.CLASSNAME_SCHEMA, S);
        assertTrue(bare.getRelationalRecords().isEmpty());
    }
    @Test
    void recordTableAndViewByUuidWithOptionsParentsAndFilters() {
        Table rr = (Table) one(MY, null, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_CHILD");
        assertEquals(9, rr.getColumns().size());
        assertEquals(List.of("RD_CHILD_ibfk_1", "RD_FK_P"), names(rr.getForeignKeys()));
        ForeignKey named = rr.getForeignKeys().get(1);
        assertEquals(List.of("PA", "PB"), names(named.getColumns()));
        assertEquals(List.of("A", "B"), named.getRefColumnNames());
        assertEquals("RD_PARENT", named.getRefTableName());
        Table table = (Table) one(MY, null, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_CHILD");
        assertEquals(names(rr.getColumns()), names(table.getColumns()));
        assertEquals("PRIMARY", table.getPrimaryKey().getName());
        View view = (View) one(MY, null, RelationalAdapter.CLASSNAME_VIEW, S + "/RD_V");
        assertEquals(List.of("ID", "N"), names(view.getColumns()));

        LogicalSchema parent = (LogicalSchema) one(MY, options(true, true), RelationalAdapter.CLASSNAME_RELATIONALRECORD,
                S + "/RD_CHILD");
        assertEquals(List.of("RD_CHILD"), names(parent.getRelationalRecords()));
        assertSame(parent, parent.getRelationalRecords().get(0).getLogicalSchema());
        assertEquals(9, parent.getRelationalRecords().get(0).getColumns().size());

        RelationalFilter noColumns = (RelationalFilter) RelationalFilter.ICLASS.create();
        noColumns.setIncludeColumns(false);
        noColumns.setIncludeForeignKeys(false);
        Table filtered = (Table) one(MY, noColumns, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_CHILD");
        assertTrue(filtered.getColumns().isEmpty());
        assertTrue(filtered.getForeignKeys().isEmpty());
        assertNotNull(filtered.getPrimaryKey());

        CommonOptions tablesOnly = options(true, false);
        XPathSearchQuery query = (XPathSearchQuery) XPathSearchQuery.ICLASS.create();
        query.setType(RelationalAdapter.CLASSNAME_TABLE);
        tablesOnly.setFilter(query);
        Table bare = (Table) one(MY, tablesOnly, RelationalAdapter.CLASSNAME_TABLE, S + "/RD_CHILD");
        assertTrue(bare.getColumns().isEmpty());
        assertNull(bare.getPrimaryKey());
        assertTrue(bare.getForeignKeys().isEmpty());

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_RELATIONALRECORD, S + "/RD_NONE")));
        assertEquals(RelMsg.getText(RelMsg.IMPORT_FAILED_TABLE_name_NOT_FOUND, S + "/RD_NONE"), e.getMessage());
    }
    @Test
    void columnPrimaryKeyForeignKeyAndUnqualifiedUuids() {
        Column column = (Column) one(MY, null, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB");
        assertEquals("PB", column.getName());
        assertEquals(uuid(MY, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB").getObjectExternalName(),
                UUIDUtil.getUUID(column).getObjectExternalName());
        assertTrue(get(MY, options(false, false), uuid(MY, RelationalAdapter.CLASSNAME_COLUMN, S + "/RD_CHILD/PB")).isEmpty());

        LogicalSchema schema = (LogicalSchema) one(MY, options(true, true), RelationalAdapter.CLASSNAME_COLUMN,
                S + "/RD_CHILD/PB");
        Table table = record(schema, "RD_CHILD", Table.class);
        assertEquals(List.of("ID", "PA", "PB", "D", "F", "M", "N", "E", "R"), names(table.getColumns()));
        assertEquals(2, table.getForeignKeys().size());

        PrimaryKey pk = (PrimaryKey) one(MY, null, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/RD_PARENT/PRIMARY");
        assertEquals(List.of("A", "B"), names(pk.getColumns()));
        assertTrue(pk.getColumns().stream().allMatch(c -> IMFRuntime.getInstance().getIObjectInfo(c).isProxy()));

        ForeignKey fk = (ForeignKey) one(MY, null, RelationalAdapter.CLASSNAME_FOREIGNKEY, S + "/RD_CHILD/rd_fk_p");
        assertEquals("RD_FK_P", fk.getName());
        assertEquals(List.of("PA", "PB"), names(fk.getColumns()));
        assertEquals(List.of("A", "B"), fk.getRefColumnNames());

        assertTrue(get(MY, null, uuid(MY, RelationalAdapter.CLASSNAME_TABLE, S),
                uuid(MY, RelationalAdapter.CLASSNAME_PRIMARYKEY, S + "/"),
                uuid(MY, "com.example.Other", S + "/RD_CHILD")).isEmpty());
    }
}
