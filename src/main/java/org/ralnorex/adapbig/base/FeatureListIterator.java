/*
 * Reads saved feature lists lazily: each call to next takes the next file of the given list and
 * loads it with WritableObject.fromFile, and hasNext only asks the file iterator.
 */
package org.ralnorex.adapbig.base;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.ralnorex.adapbig.base.commons.WritableObject;

/**
 * Reads each feature list only when next() reaches its file.
 */
public class FeatureListIterator implements Iterator<FeatureList> {

	private final Iterator<File> files;

	public FeatureListIterator(final List<File> files) {
		this.files = files.iterator();
	}

	@Override
	public boolean hasNext() {
		return files.hasNext();
	}

	@Override
	public FeatureList next() {
		return WritableObject.fromFile(files.next(), FeatureList.class);
	}
}
