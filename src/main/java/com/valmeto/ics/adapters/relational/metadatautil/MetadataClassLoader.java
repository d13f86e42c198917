package com.valmeto.ics.adapters.relational.metadatautil;

/**
 * Class loader for metadata drivers; MetadataHelper makes one for ordinary drivers and one for
 * Hive drivers. Both find driver classes through the parent, the loader of MetadataHelper.
 */
public class MetadataClassLoader extends ClassLoader {

	public MetadataClassLoader(ClassLoader parent) {
		super(parent);
	}

	public MetadataClassLoader(ClassLoader parent, boolean isHive) {
		super(parent);
	}
}
