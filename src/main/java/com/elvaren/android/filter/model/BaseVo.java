/*
 * Base for value objects whose subclasses supply a type tag and their JSON text.
 */
package com.elvaren.android.filter.model;

public abstract class BaseVo {
    public abstract String getType();

    public abstract String toJson();

    private String label = null;
}
