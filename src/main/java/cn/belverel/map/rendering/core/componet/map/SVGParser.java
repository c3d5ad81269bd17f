package cn.belverel.map.rendering.core.componet.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a floor map (plain SVG whose attributes carry the Feature and FloorsFeature values),
 * records its drawing into a Picture and collects its features.
 */
public class SVGParser
{
	/**
	 * One command letter or one number of a path's d attribute.
	 */
	private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvCcQqZz]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

	/**
	 * Parses a floor map held in a string.
	 * @param svgString the SVG text
	 * @return the parsed map
	 * @throws SAXException when the text is not a floor map
	 */
	public static SVG getSVGFromString(String svgString) throws IOException, SAXException
	{
		return getSVGFromInputStream(new ByteArrayInputStream(svgString.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Parses a floor map read from a stream; the stream is not closed here.
	 * @param in the SVG document
	 * @return the parsed map
	 * @throws SAXException when the document is not a floor map
	 */
	public static SVG getSVGFromInputStream(InputStream in) throws IOException, SAXException
	{
		Picture picture = new Picture();
		SVGHandler handler = new SVGHandler(picture);
		try
		{
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// Do not resolve external entities; ignore parsers that don't support these features
			try
			{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			}
			catch (SAXException ignored)
			{
			}
			try
			{
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException ignored)
			{
			}
			xmlReader.setContentHandler(handler);
			// The handler's fatalError throws, so malformed text is not also printed to stderr.
			xmlReader.setErrorHandler(handler);
			xmlReader.parse(new InputSource(in));
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		catch (RuntimeException e)
		{
			// A malformed number or path reaches here as NumberFormatException or IndexOutOfBounds.
			throw new SAXException("bad floor map: " + e, e);
		}
		if (handler.bounds == null)
		{
			throw new SAXException("not a floor map: no <svg> root");
		}
		return new SVG(picture, handler);
	}

	/**
	 * Parses a path's d attribute: M L H V C Q Z, absolute (upper case) and relative (lower case),
	 * with repeated coordinate groups after one letter.
	 */
	static Path parsePath(String d)
	{
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = PATH_TOKEN.matcher(d);
		while (matcher.find())
		{
			tokens.add(matcher.group());
		}
		Path path = new Path();
		char cmd = 'M';
		float x = 0, y = 0, startX = 0, startY = 0;
		int i = 0;
		while (i < tokens.size())
		{
			String token = tokens.get(i);
			if (Character.isLetter(token.charAt(0)))
			{
				cmd = token.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z')
				{
					path.close();
					x = startX;
					y = startY;
				}
				continue;
			}
			boolean relative = Character.isLowerCase(cmd);
			float ox = relative ? x : 0, oy = relative ? y : 0;
			switch (Character.toUpperCase(cmd))
			{
				case 'M':
					x = ox + num(tokens, i);
					y = oy + num(tokens, i + 1);
					i += 2;
					path.moveTo(x, y);
					startX = x;
					startY = y;
					// Further pairs after a moveto are linetos.
					cmd = relative ? 'l' : 'L';
					break;
				case 'L':
					x = ox + num(tokens, i);
					y = oy + num(tokens, i + 1);
					i += 2;
					path.lineTo(x, y);
					break;
				case 'H':
					x = ox + num(tokens, i++);
					path.lineTo(x, y);
					break;
				case 'V':
					y = oy + num(tokens, i++);
					path.lineTo(x, y);
					break;
				case 'C':
					path.cubicTo(ox + num(tokens, i), oy + num(tokens, i + 1), ox + num(tokens, i + 2), oy + num(tokens, i + 3),
							x = ox + num(tokens, i + 4), y = oy + num(tokens, i + 5));
					i += 6;
					break;
				case 'Q':
					path.quadTo(ox + num(tokens, i), oy + num(tokens, i + 1), x = ox + num(tokens, i + 2), y = oy + num(tokens, i + 3));
					i += 4;
					break;
				default:
					// Numbers after Z belong to no command.
					i++;
			}
		}
		return path;
	}

	private static float num(List<String> tokens, int i)
	{
		return Float.parseFloat(tokens.get(i));
	}

	/**
	 * Reads a length such as "400" or "400px"; null when absent.
	 */
	private static Float length(String value)
	{
		if (value == null)
		{
			return null;
		}
		Matcher matcher = PATH_TOKEN.matcher(value.trim());
		return matcher.lookingAt() ? Float.valueOf(matcher.group()) : null;
	}

	/**
	 * Parses "#rgb", "#rrggbb" or "none" (null).
	 */
	private static Integer parseColour(String value)
	{
		value = value.trim();
		if (value.equals("none"))
		{
			return null;
		}
		if (value.length() == 4)
		{
			value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
		}
		return Color.parseColor(value);
	}

	/**
	 * The SAX handler: draws each shape into the Picture's canvas and keeps the features.
	 */
	public static class SVGHandler extends DefaultHandler
	{
		/**
		 * The map's bounds, from the root's width and height or its viewBox.
		 */
		RectF bounds;

		private final Picture picture;
		private Canvas canvas;
		private final FloorsFeature floorsFeature = new FloorsFeature();
		/**
		 * Features of the shapes outside any group.
		 */
		private final Map<Long, Feature> outside = new LinkedHashMap<Long, Feature>();
		/**
		 * The map of the top-level group being read, or null outside groups.
		 */
		private Map<Long, Feature> group;
		private int groupDepth;
		/**
		 * Fill, stroke and stroke-width in force for each open svg or g element, inherited inward.
		 */
		private final Deque<String[]> styles = new ArrayDeque<String[]>();

		SVGHandler(Picture picture)
		{
			this.picture = picture;
		}

		public FloorsFeature getFloorsFeature()
		{
			return floorsFeature;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
		{
			String name = localName.isEmpty() ? qName : localName;
			if (canvas == null)
			{
				if (!name.equals("svg"))
				{
					throw new SAXException("not a floor map: root is <" + name + ">");
				}
				startSvg(atts);
				styles.push(style(new String[]{"#000", "none", "1"}, atts));
				return;
			}
			if (name.equals("g"))
			{
				if (groupDepth++ == 0)
				{
					group = new LinkedHashMap<Long, Feature>();
					floorsFeature.getFeatures().add(group);
				}
				styles.push(style(styles.peek(), atts));
				return;
			}
			Path path = shape(name, atts);
			if (path == null)
			{
				return;
			}
			String[] style = style(styles.peek(), atts);
			Integer fill = parseColour(style[0]);
			if (fill != null)
			{
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill);
				canvas.drawPath(path, paint);
			}
			Integer stroke = parseColour(style[1]);
			if (stroke != null)
			{
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(stroke);
				paint.setStrokeWidth(length(style[2]));
				canvas.drawPath(path, paint);
			}
			if (atts.getValue("feature_id") != null)
			{
				Feature feature = feature(atts, path);
				(groupDepth > 0 ? group : outside).put(feature.getFeature_id(), feature);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			String name = localName.isEmpty() ? qName : localName;
			if (name.equals("g"))
			{
				groupDepth--;
				styles.pop();
			}
		}

		@Override
		public void endDocument()
		{
			if (canvas != null)
			{
				floorsFeature.getFeatures().add(outside);
				picture.endRecording();
			}
		}

		private void startSvg(Attributes atts)
		{
			Float width = length(atts.getValue("width"));
			Float height = length(atts.getValue("height"));
			String viewBox = atts.getValue("viewBox");
			if (width != null && height != null)
			{
				bounds = new RectF(0, 0, width, height);
			}
			else if (viewBox != null)
			{
				String[] v = viewBox.trim().split("[\\s,]+");
				float left = Float.parseFloat(v[0]), top = Float.parseFloat(v[1]);
				bounds = new RectF(left, top, left + Float.parseFloat(v[2]), top + Float.parseFloat(v[3]));
			}
			else
			{
				bounds = new RectF();
			}
			floorsFeature.setFloor_id(Long.parseLong(value(atts, "floor_id", "0")));
			floorsFeature.setFloor(atts.getValue("floor"));
			floorsFeature.setLocation(atts.getValue("location"));
			floorsFeature.setNorth(Float.parseFloat(value(atts, "north", "0")));
			floorsFeature.setOffset_x(Float.parseFloat(value(atts, "offset_x", "0")));
			floorsFeature.setOffset_y(Float.parseFloat(value(atts, "offset_y", "0")));
			floorsFeature.setFeatures(new ArrayList<Map<Long, Feature>>());
			canvas = picture.beginRecording((int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
		}

		/**
		 * The outline of a shape element, or null for an element that draws nothing.
		 */
		private Path shape(String name, Attributes atts)
		{
			Path path = new Path();
			switch (name)
			{
				case "path":
					return parsePath(value(atts, "d", ""));
				case "rect":
					path.addRect(f(atts, "x"), f(atts, "y"), f(atts, "x") + f(atts, "width"), f(atts, "y") + f(atts, "height"), Path.Direction.CW);
					return path;
				case "circle":
					path.addCircle(f(atts, "cx"), f(atts, "cy"), f(atts, "r"), Path.Direction.CW);
					return path;
				case "line":
					path.moveTo(f(atts, "x1"), f(atts, "y1"));
					path.lineTo(f(atts, "x2"), f(atts, "y2"));
					return path;
				case "polygon":
				case "polyline":
					String[] p = value(atts, "points", "").trim().split("[\\s,]+");
					for (int i = 0; i + 1 < p.length; i += 2)
					{
						if (i == 0)
						{
							path.moveTo(Float.parseFloat(p[i]), Float.parseFloat(p[i + 1]));
						}
						else
						{
							path.lineTo(Float.parseFloat(p[i]), Float.parseFloat(p[i + 1]));
						}
					}
					if (name.equals("polygon"))
					{
						path.close();
					}
					return path;
				default:
					return null;
			}
		}

		private Feature feature(Attributes atts, Path path)
		{
			Feature feature = new Feature();
			feature.setFeature_id(Long.parseLong(atts.getValue("feature_id").trim()));
			feature.setShape_id(atts.getValue("shape_id"));
			feature.setType_id(atts.getValue("type_id"));
			// MapTextView labels every feature whose name is not "", so a missing name is "".
			feature.setName(value(atts, "name", ""));
			feature.setUrl(atts.getValue("url"));
			String spaceType = atts.getValue("space_type");
			feature.setSpaceTypeString(spaceType);
			feature.setSpaceType(spaceType == null || spaceType.trim().isEmpty() ? 0 : Integer.parseInt(spaceType.trim()));
			RectF rect = new RectF();
			path.computeBounds(rect, true);
			feature.setMinX(rect.left);
			feature.setMinY(rect.top);
			feature.setMaxX(rect.right);
			feature.setMaxY(rect.bottom);
			feature.setCenter_x(rect.centerX());
			feature.setCenter_y(rect.centerY());
			feature.setPath(path);
			return feature;
		}

		/**
		 * The parent's fill, stroke and stroke-width overridden by this element's attributes, then
		 * by its style attribute.
		 */
		private static String[] style(String[] parent, Attributes atts)
		{
			String[] keys = {"fill", "stroke", "stroke-width"};
			String[] style = parent.clone();
			for (int k = 0; k < keys.length; k++)
			{
				if (atts.getValue(keys[k]) != null)
				{
					style[k] = atts.getValue(keys[k]);
				}
			}
			String css = atts.getValue("style");
			if (css != null)
			{
				for (String declaration : css.split(";"))
				{
					int colon = declaration.indexOf(':');
					for (int k = 0; colon > 0 && k < keys.length; k++)
					{
						if (declaration.substring(0, colon).trim().equals(keys[k]))
						{
							style[k] = declaration.substring(colon + 1).trim();
						}
					}
				}
			}
			return style;
		}

		private static String value(Attributes atts, String name, String absent)
		{
			String value = atts.getValue(name);
			return value == null ? absent : value;
		}

		private static float f(Attributes atts, String name)
		{
			Float value = length(atts.getValue(name));
			return value == null ? 0 : value;
		}
	}
}
