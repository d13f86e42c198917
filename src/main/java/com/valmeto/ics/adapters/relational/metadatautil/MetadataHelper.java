/*
 * Loads JDBC driver classes that are not on the normal class path, using one of two lazily created
 * MetadataClassLoader instances: a default one and a Hive one, each paired with its own singleton.
 * getInstance() or getInstance(true) must run before the matching load method, because the loaders
 * are only created there and the load methods read these static fields. If Class.forName finds the
 * driver on the normal path, nothing else is done. Otherwise the driver is loaded through the
 * custom loader, instantiated and registered with DriverManager inside a DriverWrapper.
 */
package com.valmeto.ics.adapters.relational.metadatautil;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

//Utility to load metadata driver jars through a dedicated class loader

public class MetadataHelper {
	
	private static MetadataHelper metadataHelperInstance=null;
	/**
	 * Default loader used by loadMetadataDriver; it stays null until getInstance() first runs.
	 */
	private static MetadataClassLoader metadataClassLoader;
	private static MetadataHelper metadataHiveHelperInstance=null;
	/**
	 * Loader built with the Hive flag and read by loadHiveMetadataDriver; it stays null until
	 * getInstance(true) first runs.
	 */
	private static MetadataClassLoader metadataHiveClassLoader;
	
	private MetadataHelper(){
	}
	
	public static MetadataHelper getInstance(){
		if(metadataHelperInstance==null){
			metadataHelperInstance=new MetadataHelper();
			metadataClassLoader=new MetadataClassLoader(MetadataHelper.class.getClassLoader());
		}
		
		return metadataHelperInstance;
	}
	
	public static MetadataHelper getInstance(boolean isHive){
		if(isHive){
			if(metadataHiveHelperInstance==null){
				metadataHiveHelperInstance=new MetadataHelper();
				metadataHiveClassLoader=new MetadataClassLoader(MetadataHelper.class.getClassLoader(), isHive);
			}
			return metadataHiveHelperInstance;
		}
		else {
			// A false flag returns the same default singleton and loader as getInstance().
			return getInstance();
		}
	}
	
	public void loadMetadataDriver(String metadataDriverName){
		
		 try { 
			 // If the normal class path can see the driver, the class is initialized there and the
			 // custom loader is never consulted.
			 Class.forName(metadataDriverName); 
		 } 
		 
		 catch (ClassNotFoundException e){
		 
			 //Load custom driver
			 Driver d;
			 try {
				 	// The class is initialized through the custom loader, and every reflective or
				 	// registration failure is rethrown as an unchecked RuntimeException that keeps
				 	// the cause.
				 	d = (Driver) Class.forName(metadataDriverName, true, metadataClassLoader).newInstance();
				 	DriverManager.registerDriver(new DriverWrapper(d));
						 
				 } catch (InstantiationException e1) {
						throw new RuntimeException(e1);
					} catch (IllegalAccessException e1) {
						throw new RuntimeException(e1);
					} catch (ClassNotFoundException e1) {
						throw new RuntimeException(e1);
					} catch (SQLException e1) {
						throw new RuntimeException(e1);
					}
	
		 }
	}
	
	public void loadHiveMetadataDriver(String metadataDriverName){
		
		 try { 
			 Class.forName(metadataDriverName); 
		 } 
		 
		 catch (ClassNotFoundException e){
		 
			 //Load custom driver
			 Driver d;
			 try {
				 	d = (Driver) Class.forName(metadataDriverName, true, metadataHiveClassLoader).newInstance();
				 	DriverManager.registerDriver(new DriverWrapper(d));
		 	
					 
			 	} catch (InstantiationException e1) {
					throw new RuntimeException(e1);
				} catch (IllegalAccessException e1) {
					throw new RuntimeException(e1);
				} catch (ClassNotFoundException e1) {
					throw new RuntimeException(e1);
				} catch (SQLException e1) {
					throw new RuntimeException(e1);
				}
			 
		}
  }

}
