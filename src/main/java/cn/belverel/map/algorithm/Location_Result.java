/*
 * Plain holder for a located floor id and its x and y coordinates, all kept as strings.
 */
package cn.belverel.map.algorithm;

class Location_Result {
    public String floor_id;
    public String x;
    public String y;

    public Location_Result(String floor_id,
              String x,
              String y) {
        this.floor_id = floor_id;
        this.x = x;
        this.y = y;
    }

    /**
     * Lets LocationCore replace the empty floor id that LocationAlgorithm leaves.
     */
    public void setfloor_id(String floor_id) {
        this.floor_id = floor_id;
    }
}
