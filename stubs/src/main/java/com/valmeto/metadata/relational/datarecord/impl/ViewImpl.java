// Stand-in for the platform's relational model: plain view record implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.relational.datarecord.View;

public class ViewImpl extends RelationalRecordImpl implements View {
}
