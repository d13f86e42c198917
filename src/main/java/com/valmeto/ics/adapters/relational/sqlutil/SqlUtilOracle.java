/*
 * Oracle-specific SqlUtil that adjusts column types in both directions. When reading catalog
 * columns, setDataType rewrites the driver's type name, precision and scale through fixed rules
 * and the static overrideDT table, then lets the base class resolve the DataType, falling back to
 * varchar2 when none resolves. When generating DDL, getDataTypeCreationSyntax and
 * getActualDataType turn oversized raw and nvarchar2 columns into blob and nclob using the same
 * thresholds. The schema methods add the PUBLIC schema to listings and lookups and turn it into an
 * empty owner name.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.typesystem.relational.OracleTypeSystem;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnectionJDBC;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.util.XPathSearchQueryMatcher;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.StorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class SqlUtilOracle extends SqlUtil {

   /**
    * Static table keyed by lower-case Oracle type name, shared by all instances and filled once in
    * the static block; each DTMap gives a replacement type name, a precision and a scale, where -1
    * keeps the column's current value, plus the supported flag that setDataType copies onto the
    * column.
    */
   private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();
   private static final String       PUBLIC     = "PUBLIC";

   @Override
   public boolean escapeWildCards() {
      return true;
   }

   /*
    * (non-Javadoc)
    * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getDataTypeCreationSyntax (com.valmeto.metadata.relational.datarecord.Column)
    */
   @Override
   public String getDataTypeCreationSyntax(Column column) {
      StringBuilder retVal = new StringBuilder();
      DataType dt = (DataType) column.getType();
      long precision = column.getPrecision();
      int scale = column.getScale();
      // For number(p,s) only the precision is capped at the type system's maximum and the scale
      // passes through, e.g. precision 10 and scale 2 give "number(10,2)" followed by the column's
      // null clause.
      if (dt.getName().equals(OracleTypeSystem.numberpsDT.getName())) {
         ScientificDecimalStorageSemantic semantic = (ScientificDecimalStorageSemantic) OracleTypeSystem.numberpsDT
            .getSemantic();
         if (precision > semantic.getMaxPrecision()) {
            precision = semantic.getMaxPrecision();
         }
         retVal.append("number(" + precision + "," + scale + ")");
         retVal.append(getNullSyntax(column));
         return retVal.toString();
      }
      else if (dt.getName().equals(OracleTypeSystem.rawDT.getName())) {
         LengthStorageSemantic semantic = (LengthStorageSemantic) OracleTypeSystem.rawDT.getSemantic();
         if (precision > semantic.getMaxLength()) {
            retVal.append("blob");
            retVal.append(getNullSyntax(column));
            return retVal.toString();
         }
      }
      else if (dt.getName().equals(OracleTypeSystem.nvarchar2DT.getName())) {
         if (precision > 2000) {
            retVal.append("nclob");
            retVal.append(getNullSyntax(column));
            return retVal.toString();
         }
      }
      return super.getDataTypeCreationSyntax(column);
   }

   /*
    * (non-Javadoc)
    * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getActualDataType (com.valmeto.metadata.common.typesystem.DataType, long)
    */
   @Override
   public DataType getActualDataType(DataType dt, long precision, long scale) {
      // Applies the same raw and nvarchar2 thresholds as getDataTypeCreationSyntax, so the
      // DataType returned is the one the DDL will create.
      if (dt.getName().equals(OracleTypeSystem.rawDT.getName())) {
         LengthStorageSemantic semantic = (LengthStorageSemantic) OracleTypeSystem.rawDT.getSemantic();
         if (precision > semantic.getMaxLength()) {
            return OracleTypeSystem.blobDT;
         }
      }
      else if (dt.getName().equals(OracleTypeSystem.nvarchar2DT.getName())) {
         if (precision > 2000) {
            return OracleTypeSystem.nclobDT;
         }
      }
      return super.getActualDataType(dt, precision, scale);
   }

   /*
    * (non-Javadoc)
    * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getAlterColumnTypeSyntax()
    */
   @Override
   public String getAlterColumnTypeSyntax() {
      return " MODIFY ";
   }

   @Override
   public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException {
      setDataType(sqlColumn, fillMode, true);
   }

   /**
    * Normalises the driver-reported type in a fixed order: take the supported flag from the
    * original name, handle number, interval and date, apply connection-specific fixes, then apply
    * overrideDT by the final name and let the base class resolve the DataType.
    */
   public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode, boolean checkUDT)
      throws SQLException {

      LOGGER.debug("Entry setDataType: Columns name=" + sqlColumn.getColumnName() + ", type="
         + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
      // This first lookup only copies the supported flag, done before any renaming so that
      // interval types renamed below still keep their unsupported marking.
      DTMap dtMap = overrideDT.get(sqlColumn.getTypeName().toLowerCase());
      if (dtMap != null) {
         sqlColumn.setSupported(dtMap.isSupported());
      }
      // A number with precision 0 keeps its name and is later mapped by overrideDT to number with
      // precision 15 and scale 0; a number with a precision becomes number(p,s), which has no
      // overrideDT entry, so its own precision survives.
      if (sqlColumn.getTypeName().toLowerCase().equals("number") && sqlColumn.getPrecision() > 0) {
         sqlColumn.setTypeName("number(p,s)");
         // A scale below the storage semantic's minimum is raised to that minimum,
         // but not above the negated precision
         StorageSemantic dtsc = OracleTypeSystem.numberpsDT.getSemantic();
         if (dtsc instanceof ScientificDecimalStorageSemantic) {
            ScientificDecimalStorageSemantic sc = (ScientificDecimalStorageSemantic) dtsc;
            if (sqlColumn.getScale() < sc.getMinScale()) {
               // For example, with precision 5, a scale below the minimum becomes -5 whenever -5
               // is at or above that minimum.
               sqlColumn.setScale(Math.max(sc.getMinScale(), -((int)sqlColumn.getPrecision())));
            }
         }
      }

      // Because the name is now varchar2, the later overrideDT lookup no longer matches the
      // interval entries.
      if (sqlColumn.getTypeName().toLowerCase().contains("interval day")
         || sqlColumn.getTypeName().toLowerCase().contains("interval year")) {
         sqlColumn.setTypeName("varchar2");
         sqlColumn.setPrecision(0);
         sqlColumn.setScale(0);
      }

      // A date reported as precision 7, scale 0 is widened to 19.
      if (sqlColumn.getTypeName().toLowerCase().equals("date") && (sqlColumn.getPrecision() == 7)
         && (sqlColumn.getScale() == 0)) {
         sqlColumn.setPrecision(19);
      }

      // The cast requires the connection to be a RelationalConnectionJDBC; the fixes in this block
      // run only when its m_DefaultCatalogOptions flag is false.
      if (!((RelationalConnectionJDBC) this.m_RelationalConnection).m_DefaultCatalogOptions) {
         if (sqlColumn.getTypeName().toLowerCase().equals("nvarchar2")
            || sqlColumn.getTypeName().toLowerCase().equals("nchar")) {
            if (sqlColumn.getPrecision() < 2) {
               sqlColumn.setPrecision(1);
            }
            else {
               // nvarchar2 and nchar precision is halved, e.g. 200 becomes 100; a value below 2
               // becomes 1 so the length never drops to zero.
               sqlColumn.setPrecision(sqlColumn.getPrecision() / 2);
            }
         }
         // For timestamp with scale 0, precision 7 becomes 19, and precision 11 becomes 29 with
         // scale 9.
         if (sqlColumn.getTypeName().toLowerCase().equals("timestamp") && (sqlColumn.getPrecision() == 7)
            && (sqlColumn.getScale() == 0)) {
            sqlColumn.setPrecision(19);
         }
         if (sqlColumn.getTypeName().toLowerCase().equals("timestamp") && (sqlColumn.getPrecision() == 11)
            && (sqlColumn.getScale() == 0)) {
            sqlColumn.setPrecision(29);
            sqlColumn.setScale(9);
         }
         if (sqlColumn.getTypeName().toLowerCase().equals("xmltype")) {
            sqlColumn.setPrecision(Integer.MAX_VALUE);
         }
      }

      // The second lookup uses the rewritten name, e.g. integer becomes number(p,s) with precision
      // 38 and scale 0; the supported flag is not touched again.
      dtMap = overrideDT.get(sqlColumn.getTypeName().toLowerCase());
      if (dtMap != null) {
         sqlColumn.setTypeName(dtMap.getTypeName());
         if (dtMap.getPrecision() != -1) {
            sqlColumn.setPrecision(dtMap.getPrecision());
         }
         if (dtMap.getScale() != -1) {
            sqlColumn.setScale(dtMap.getScale());
         }
      }

      super.setDataType(sqlColumn, fillMode);

      if (sqlColumn.getDataType() == null) {
         // if custom datatype, assign varchar2 as default
         sqlColumn.setTypeName("varchar2");
         sqlColumn.setPrecision(0);
         sqlColumn.setScale(0);
         super.setDataType(sqlColumn, fillMode);
      }

      LOGGER.debug("Exit setDataType: Columns name=" + sqlColumn.getColumnName() + ", type="
         + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());

   }

   @Override
   public boolean addSchemaNamesForSearch(ServiceInfo serviceInfo, XPathSearchQuery searchQuery,
      Stream<Object> resultList, Options operationOptions,
      String prevSchemaName, String nextSchemaName) {
      String publicSchema = PUBLIC;
      // For case insensitive comparison, compare in lower case so that the ordering is correct and the result
      // has matching names in the expected order.
      if (operationOptions != null && (operationOptions instanceof RelationalOptions)
         && ((RelationalOptions) operationOptions).isCompareToIgnoreCase()) {
         // Only the comparison value is lower-cased; the schema created below is still named
         // PUBLIC.
         publicSchema = publicSchema.toLowerCase();
      }
      if ((((prevSchemaName.compareTo(publicSchema) < 0) && (nextSchemaName.compareTo(publicSchema) > 0) ||
         (prevSchemaName.compareTo(nextSchemaName) == 0) && (nextSchemaName.compareTo(publicSchema) < 0)))
         && XPathSearchQueryMatcher.matchesName(searchQuery, "@name", publicSchema)) {
         LogicalSchema schemaObj = ObjectFactory.createSchema(serviceInfo, this, PUBLIC);
         resultList.put(schemaObj);
         return true;
      }else{
         return false;
      }
   }

  @Override
  public LogicalSchema addSchemaNameForGet(ServiceInfo serviceInfo, String schemaName) {
    // The match is exact and case-sensitive; any other name gives null.
    if (schemaName.compareTo(PUBLIC) == 0) {
        return ObjectFactory.createSchema(serviceInfo, this, PUBLIC);
    } else {
        return null;
    }
  }

  @Override
  public String getRROwnerName(String ownerName){
    // Unlike addSchemaNameForGet this is case-insensitive, so "public" also gives an empty owner
    // name.
    if(ownerName.compareToIgnoreCase(PUBLIC) == 0){
      return "";
    }else{
      return ownerName;
    }
  }

   public SqlUtilOracle(ServiceInfo serviceInfo, RelationalConnection relConn){
      super(serviceInfo, relConn);
   }

   static {
      // Entries built with false mark the type unsupported and map it to varchar2 with precision
      // and scale 0; float-like types become number with precision 15, and integer and smallint
      // become number(p,s) with precision 38.
      overrideDT.put("bfile", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("binary_double", new DTMap("number", 15, 0));
      overrideDT.put("binary_float", new DTMap("number", 15, 0));
      overrideDT.put("double precision", new DTMap("number", 15, 0));
      overrideDT.put("float", new DTMap("number", 15, 0));
      overrideDT.put("integer", new DTMap("number(p,s)", 38, 0));
      overrideDT.put("interval day to second", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("interval year to month", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("number", new DTMap("number", 15, 0));
      overrideDT.put("real", new DTMap("number", 15, 0));
      overrideDT.put("rowid", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("smallint", new DTMap("number(p,s)", 38, 0));
      overrideDT.put("timestamp with local time zone", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("timestamp with time zone", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("unknown", new DTMap("varchar2", 0, 0, false));
      overrideDT.put("urowid", new DTMap("varchar2", 0, 0, false));
   }

}
