/*
 * Holds the feature table rows of one sample, or of a whole batch, as a WritableObject that
 * carries its feature type and sample name, so it can be saved to a project and read back.
 */
package org.ralnorex.adapbig.base;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.ralnorex.adapbig.base.commons.WritableObject;
import org.ralnorex.adapbig.base.userinterface.FeatureTableItem;

/**
 * The features of one sample, or of the whole batch
 */
public class FeatureList extends WritableObject {

	private List<FeatureTableItem> features;

	/**
	 * Zero-args constructor
	 */
	public FeatureList() {
	}

	public FeatureList(
			@NotNull final FeatureType featureType,
			@NotNull final String sampleName,
			@NotNull final List<FeatureTableItem> features) {
		super(featureType, sampleName);
		this.features = features;
	}

	@NotNull
	public List<FeatureTableItem> getFeatures() {
		return features;
	}
}
