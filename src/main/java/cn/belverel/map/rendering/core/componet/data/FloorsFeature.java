/*
 * Holds one parsed floor: id, name, location, north and x/y offsets, which SVGParser reads from
 * the root svg element (id, north and offsets default to 0), plus the floor's shapes grouped by
 * layer.
 */
package cn.belverel.map.rendering.core.componet.data;

import java.util.List;
import java.util.Map;

/**
 * One floor map: where it lies and the features of each of its layers.
 */
public class FloorsFeature {

    private long floor_id;
    private String floor;
    private String location;
    private float north;
    private float offset_x;
    private float offset_y;
    /**
     * Holds one map per top-level g element in document order, with nested groups sharing their
     * outer group's map, then a last map for shapes outside any group.
     */
    private List<Map<Long, Feature>> features;

    public long getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(long floor_id) {
        this.floor_id = floor_id;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getNorth() {
        return north;
    }

    public void setNorth(float north) {
        this.north = north;
    }

    public float getOffset_x() {
        return offset_x;
    }

    public void setOffset_x(float offset_x) {
        this.offset_x = offset_x;
    }

    public float getOffset_y() {
        return offset_y;
    }

    public void setOffset_y(float offset_y) {
        this.offset_y = offset_y;
    }

    public List<Map<Long, Feature>> getFeatures() {
        return features;
    }

    public void setFeatures(List<Map<Long, Feature>> features) {
        this.features = features;
    }
}
