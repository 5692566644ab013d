package org.ralnorex.adapbig.base.commons;

/**
 * Common base of the objects of a project: samples, scans and saved objects.
 */
public abstract class IdentifiableObject {
}
