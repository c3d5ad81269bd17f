/*
 * Holds one map shape: its ids, name, link, space type, outline Path, and that outline's bounding
 * box and centre. SVGParser makes one for each shape element with a feature_id attribute and keys
 * it by that id in a layer map. The bounds and centre are stored apart from the path, so setPath
 * alone leaves them stale.
 */
package cn.belverel.map.rendering.core.componet.data;

import android.graphics.Path;

/**
 * One shape of a floor map that stands for a room or place, with its outline and bounds.
 */
public class Feature {

    /**
     * Parsed from the trimmed feature_id attribute; a later shape with the same id in the same
     * layer replaces this one.
     */
    private long feature_id;
    private String shape_id;
    private String type_id;
    /**
     * SVGParser stores an empty string, not null, when the name attribute is missing.
     */
    private String name;
    private String url;
    /**
     * Integer form of spaceTypeString; SVGParser sets 0 when space_type is absent or blank, and a
     * non-integer value fails the whole parse.
     */
    private int spaceType;
    private String spaceTypeString;
    /**
     * Middle of the bounding box: minX 10 and maxX 30 give center_x 20.
     */
    private float center_x;
    private float center_y;
    /**
     * Exact bounds of path, from Path.computeBounds with exact set to true.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private Path path;

    public long getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(long feature_id) {
        this.feature_id = feature_id;
    }

    public String getShape_id() {
        return shape_id;
    }

    public void setShape_id(String shape_id) {
        this.shape_id = shape_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
    }

    public String getSpaceTypeString() {
        return spaceTypeString;
    }

    public void setSpaceTypeString(String spaceTypeString) {
        this.spaceTypeString = spaceTypeString;
    }

    public float getCenter_x() {
        return center_x;
    }

    public void setCenter_x(float center_x) {
        this.center_x = center_x;
    }

    public float getCenter_y() {
        return center_y;
    }

    public void setCenter_y(float center_y) {
        this.center_y = center_y;
    }

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
