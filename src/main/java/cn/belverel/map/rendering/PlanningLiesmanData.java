package cn.belverel.map.rendering;

import java.util.List;

/**
 * A planned route: the floors it starts and ends on and its points in order.
 */
public class PlanningLiesmanData {

    private long startFloorId;
    private long endFloorId;
    private List<PointData> pointDatas;

    public long getStartFloorId() {
        return startFloorId;
    }

    public void setStartFloorId(long startFloorId) {
        this.startFloorId = startFloorId;
    }

    public long getEndFloorId() {
        return endFloorId;
    }

    public void setEndFloorId(long endFloorId) {
        this.endFloorId = endFloorId;
    }

    public List<PointData> getPointDatas() {
        return pointDatas;
    }

    public void setPointDatas(List<PointData> pointDatas) {
        this.pointDatas = pointDatas;
    }
}
