/*
 * Wraps a JSON payload string that toJson returns unchanged, tagged with its own type string.
 */
package com.elvaren.android.filter.model;

public class SimpleFilterVo extends BaseVo {
    @Override
    public String getType() {
        return "simple_syncable_vo";
    }

    public static boolean isSimpleType(String type) {
        return "simple_syncable_vo".equals(type);
    }

    public SimpleFilterVo() {
    }

    public SimpleFilterVo(String payload) {
        setPayload(payload);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toJson() {
        return payload;
    }

    /**
     * Returns a new instance and leaves this one's payload as it was.
     */
    public BaseVo withPayload(String payload) {
        return new SimpleFilterVo(payload);
    }

    private String payload;
}
