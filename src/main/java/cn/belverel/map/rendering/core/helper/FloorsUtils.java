/*
 * Parses a floor-list XML stream into a Floors object with SAX, through a single shared
 * FloorsUtils instance. The anonymous handler reads the mall element's id, name and floorcount
 * into the Floors object. It collects each floor element's id and string attribute into the
 * instance's map, and hands that map to Floors when the mall element closes. getFloors returns the
 * filled object, or null when parser setup, parsing or reading fails.
 */
package cn.belverel.map.rendering.core.helper;

import android.text.TextUtils;

import cn.belverel.map.rendering.core.componet.data.Floors;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FloorsUtils
{

	private FloorsUtils()
	{
	}

	public static FloorsUtils getFloorsUtils()
	{
		return FloorsUtilsInstance.FLOORS_UTILS;
	}

	/**
	 * Holder class: the JVM creates FLOORS_UTILS when getFloorsUtils first touches this class, so
	 * there is one lazily created instance.
	 */
	private static class FloorsUtilsInstance
	{
		public static final FloorsUtils FLOORS_UTILS = new FloorsUtils();
	}

	/**
	 * Scratch map for the parse in progress; it lives on the shared instance and is replaced at
	 * each startDocument, so floor entries from one parse do not carry into the next.
	 */
	Map<Long, String> map;

	public Floors getFloors(InputStream ins)
	{
		final Floors floors = new Floors();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches elements by localName, which only a namespace-aware parser fills in.
		factory.setNamespaceAware(true);
		try
		{
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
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
			xmlReader.setContentHandler(new DefaultHandler()
			{
				@Override
				public void startDocument()
						throws SAXException
				{
					FloorsUtils.this.map = new HashMap<Long, String>();
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException
				{
					if (TextUtils.equals("mall", localName))
					{
						// Long.parseLong and Integer.parseInt throw NumberFormatException for a
						// missing or non-numeric attribute, and that exception is not among those
						// caught below.
						floors.setId(Long.parseLong(attributes.getValue("id")));
						floors.setName(attributes.getValue("name"));
						floors.setFloorCount(Integer.parseInt(attributes.getValue("floorcount")));
					}
					else if (TextUtils.equals("floor", localName))
					{
						// Keyed by floor id, so a repeated id keeps the string from its last
						// occurrence.
						map.put(Long.parseLong(attributes.getValue("id")), attributes.getValue("string"));
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException
				{
					if (TextUtils.equals("mall", localName))
					{
						// Floors receives its map only when mall closes; a document without a mall
						// element yields a Floors object with none of these fields set.
						floors.setFloors(map);
					}
				}

				@Override
				public void endDocument()
						throws SAXException
				{
				}
			});

			// A parse failure is printed and gives null, not a partly filled Floors object.
			xmlReader.parse(new InputSource(ins));
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return floors;
	}
}
