package com.valmeto.ics.adapters.relational.metadatautil;

/**
 * Class loader for metadata drivers, with its own loader for Hive drivers. Driver classes are
 * found through the parent, the loader of MetadataHelper.
 */
public class MetadataClassLoader extends ClassLoader {

	public MetadataClassLoader(ClassLoader parent) {
		super(parent);
	}

	public MetadataClassLoader(ClassLoader parent, boolean isHive) {
		super(parent);
	}
}
