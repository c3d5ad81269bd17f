/*
 * Mutable holder for one map point: its floor and building ids, branch name, a PointF position, a
 * distance and an integer point type. Each field has a plain getter and setter with no validation,
 * so values stay at Java defaults (zero or null) until set.
 */
package cn.belverel.map.rendering;

import android.graphics.PointF;

public class PointData {
	private long floorId; // 楼层ID
	private PointF pointF; // 点
	private float distance; // 距离点的距离
	private int poiType; // 点的类型
	private String branch; // 所属分店名
	private long buildingId; // 所属建筑

	public long getFloorId() {
		return floorId;
	}

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public PointF getPointF() {
		return pointF;
	}

	public void setPointF(PointF pointF) {
		this.pointF = pointF;
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public long getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(long buildingId) {
		this.buildingId = buildingId;
	}

}
