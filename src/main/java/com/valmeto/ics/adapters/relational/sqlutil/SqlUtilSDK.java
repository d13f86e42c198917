/*
 * Column handling for adapters built on a MetadataAdapter. setDataType copies the column's type
 * name, precision and scale into an SDKDataTypeInfo, lets the adapter rewrite it, and copies the
 * result and supported flag back before the base class resolves the type. Wildcard escaping and
 * case sensitivity come from the adapter's connection info, defaulting to false and true when the
 * adapter or that info is null.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;
import com.valmeto.sdk.adapter.relational.metadata.SDKDataTypeInfo;

import java.sql.SQLException;

public class SqlUtilSDK extends SqlUtil {
	/**
	 * May be null; every method here checks it before use.
	 */
	MetadataAdapter sdkAdapter;

	public boolean escapeWildCards()
	{
	   if(sdkAdapter != null && sdkAdapter.getMetadataConnectionInfo() != null)
	   {
		   return sdkAdapter.getMetadataConnectionInfo().isEscapeWildCards();
	   }else{
		   return false;
	   }
	}

	public boolean isCaseSensitive()
	{
		if(sdkAdapter != null && sdkAdapter.getMetadataConnectionInfo() != null)
		{
			return sdkAdapter.getMetadataConnectionInfo().isCaseSensitive();
		}else{
			return true;
		}
	}

	public SqlUtilSDK(ServiceInfo serviceInfo, RelationalConnection relConn, MetadataAdapter sdkAdp){
		super(serviceInfo, relConn);
		sdkAdapter = sdkAdp;
	}

	@Override
	public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException {
		SDKDataTypeInfo dataTypeInfo = new SDKDataTypeInfo();
		dataTypeInfo.setTypeName(sqlColumn.getTypeName());
		dataTypeInfo.setScale(sqlColumn.getScale());
		dataTypeInfo.setPrecision(sqlColumn.getPrecision());
		dataTypeInfo.setSupported(dataTypeInfo.isSupported());
		// Without an adapter the column's own values are copied back unchanged.
		if(sdkAdapter != null){
			sdkAdapter.updateDataTypeInfo(dataTypeInfo);
		}
		sqlColumn.setTypeName(dataTypeInfo.getTypeName());
		sqlColumn.setPrecision(dataTypeInfo.getPrecision());
		sqlColumn.setScale(dataTypeInfo.getScale());
		sqlColumn.setSupported(dataTypeInfo.isSupported());
		super.setDataType(sqlColumn, fillMode);
	}

}
