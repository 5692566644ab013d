package org.ralnorex.adapbig.base.parameters;

/**
 * One setting of a module: a tag and its value.
 */
public class Parameter<T> {

    private final String tag;

    private final T value;

    public Parameter(String tag, T value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public T getValue() {
        return value;
    }
}
