/*
 * Abstract list entry carrying an id, a name, display flags, a thumbnail load request and a
 * position. Items sort by their order value in ascending order: compareTo casts the other object
 * and defers to compareOrder.
 */
package com.elvaren.android.filter.model;

import com.elvaren.android.filter.loader.PhotoLoader;

public abstract class FilterItem extends BaseVo implements Comparable {
    /**
     * A non-FilterItem argument fails the cast with a ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareOrder((FilterItem) another);
    }

    private String id;
    private String name;
    private boolean markedNew = false;
    private boolean enabled = true;
    private boolean locked = false;
    private boolean hidden = false;
    private PhotoLoader.LoadRequest thumbnail;
    private int position;
    private int order = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMarkedNew() {
        return markedNew;
    }

    public void setMarkedNew(boolean markedNew) {
        this.markedNew = markedNew;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public PhotoLoader.LoadRequest getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(PhotoLoader.LoadRequest req) {
        thumbnail = req;
    }

    public int getPosition() {
        return position;
    }

    /**
     * FilterVo overrides this to also pick its resource-name prefix.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Compares with branches rather than subtraction, so extreme values cannot overflow; order 3
     * against 7 gives -1, and equal orders give 0.
     */
    public int compareOrder(FilterItem o) {
        return getOrder() > o.getOrder() ? 1 : getOrder() < o.getOrder() ? -1 : 0;
    }
}
