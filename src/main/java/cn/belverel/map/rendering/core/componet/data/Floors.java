/*
 * Holds one building's id, name, floor count and a map from floor id to floor name. floorCount is
 * set apart from the map, so nothing here keeps it equal to the map's size.
 */
package cn.belverel.map.rendering.core.componet.data;

import java.util.Map;

/**
 * A building and its floors, floor id to floor name.
 */
public class Floors {

    private long id;
    private String name;
    private int floorCount;
    /**
     * getFloors and setFloors pass this map by reference, so edits made through either show here.
     */
    private Map<Long, String> floors;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFloorCount() {
        return floorCount;
    }

    public void setFloorCount(int floorCount) {
        this.floorCount = floorCount;
    }

    public Map<Long, String> getFloors() {
        return floors;
    }

    public void setFloors(Map<Long, String> floors) {
        this.floors = floors;
    }
}
