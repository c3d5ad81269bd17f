/*
 * Holds a parsed map as a recorded Picture together with the SVGParser.SVGHandler that built it.
 * The document bounds are read from the handler once, at construction, while the floor features
 * are fetched from the handler on each request. Callers draw either the Picture directly or a
 * PictureDrawable wrapping it. An optional limit rectangle can be attached through setLimits and
 * stays null until then.
 */
package cn.belverel.map.rendering.core.componet.map;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

import java.util.List;
import java.util.Map;

/**
 * 处理矢量地图数据
 *
 */
public class SVG
{
	/**
	 * 保存svg文档边界
	 */
	private final RectF bounds;
	/**
	 * 包含绘图操作列表
	 */
	private final Picture picture;
	/**
	 * 标签对应的处理器
	 */
	private SVGParser.SVGHandler handler;
	/**
	 * 标识图形的限制区域
	 */
	private RectF limits = null;

	/**
	 * PictureDrawable对象，包含Picture对象
	 */
	private PictureDrawable drawable = null;

	SVG(Picture picture, SVGParser.SVGHandler handler)
	{
		this.picture = picture;
		this.handler = handler;
		// Captures the handler's bounds reference once; if the handler later assigns a new RectF
		// to that field, getBounds still returns this one.
		bounds = handler.bounds;
	}

	/**
	 * 设置绘图的限制区域
	 * @param limits 标识绘图的矩形边界
	 */
	void setLimits(RectF limits)
	{
		this.limits = limits;
	}

	/**
	 * 通过PictureDrawable传递Picture
	 * @return
	 */
	public PictureDrawable getDrawable()
	{
		// Built lazily on the first call and reused afterwards, so every caller gets the same
		// PictureDrawable over the same Picture.
		if (drawable == null)
		{
			drawable = new PictureDrawable(picture);
		}
		return drawable;
	}

	/**
	 * 输出楼层要素的日志并返回Picture对象
	 * @return
	 */
	public Picture getPicture()
	{
		FloorsFeature floorsFeature = handler.getFloorsFeature();
		Log.d("floorfeature", "location: " + floorsFeature.getLocation() + " floor: " + floorsFeature.getFloor() + " north: " + floorsFeature.getNorth());
		List<Map<Long, Feature>> featureList = floorsFeature.getFeatures();

		// Every feature of every feature map is logged each time the picture is requested, and the
		// same Picture is then returned unchanged.
		for (int i = 0; i < featureList.size(); i++)
		{
			Map<Long, Feature> featureMap = featureList.get(i);
			for (Map.Entry<Long, Feature> entry : featureMap.entrySet())
			{
				Log.d("floorfeature"
						, "\nid :" + entry.getKey()
								+ " " + entry.getValue().getFeature_id()
								+ " " + "\nshape: " + entry.getValue().getShape_id()
								+ " " + "\ntype: " + entry.getValue().getType_id()
								+ " " + "\nname: " + entry.getValue().getName() + "\nurl: " + entry.getValue().getUrl()
								+ "\ncenter-x: " + entry.getValue().getCenter_x()
								+ "\ncenter-y: " + entry.getValue().getCenter_y()
								+ " " + "\npath: " + entry.getValue().getPath().toString()
				);
			}
		}
		return picture;
	}

	/**
	 * 返回文档的边界
	 * @return
	 */
	public RectF getBounds()
	{
		return bounds;
	}

	/**
	 * 返回绘图的限制图形
	 * @return
	 */
	public RectF getLimits()
	{
		return limits;
	}

	/**
	 * 获取到标签解析后的FloorFeatures
	 * @return
	 */
	public FloorsFeature getFloorsFeature()
	{
		// Asks the handler on each call rather than caching, so the result reflects whatever the
		// handler currently holds.
		return handler.getFloorsFeature();
	}
}
