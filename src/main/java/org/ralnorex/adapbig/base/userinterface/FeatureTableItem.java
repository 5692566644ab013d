package org.ralnorex.adapbig.base.userinterface;

import java.util.Map;

import org.ralnorex.adapbig.base.PValue;

/**
 * A row of a feature table. A column with no meaning for the item returns null.
 */
public interface FeatureTableItem {

	Integer getPosition();

	String getName();

	Double getMz();

	Double getRetTime();

	Double getHeight();

	Double getArea();

	Map<String, PValue> getPValues();

	String getSampleName();

	Double getPrecursorMz();
}
