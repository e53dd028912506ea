// Stand-in for ksoap2's SoapSerializationEnvelope. Request: bodyOut (a SoapObject) becomes
// <Method xmlns="ns"><Param>text</Param>...</Method> (.NET style, the only style the app uses:
// dotNet is always set); a value is written by the Marshal mapped to its class, else as its
// toString(); null gives <Param i:null="true"/>. Answer: the Body's first element becomes bodyIn,
// a SoapObject named after it; below it an element with child elements is a SoapObject named
// "anyType", a text element a SoapPrimitive, an empty element an empty SoapObject ("anyType{}"),
// and an element with i:nil="true" or i:null="true" is null.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();
	private final Map<Class<?>, String[]> types = new HashMap<Class<?>, String[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Values of the class are written by the marshal, typed namespace:name (i:type). */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		marshals.put(clazz, marshal);
		types.put(clazz, new String[] { namespace, name });
	}

	/** The answer's first value, or null when it has none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject method = (SoapObject) bodyOut;
		writer.setPrefix("", method.namespace);
		writer.startTag(method.namespace, method.name);
		for (int i = 0; i < method.getPropertyCount(); i++) {
			Object value = method.getProperty(i);
			writer.startTag(method.namespace, method.names.get(i));
			if (value == null) {
				writer.attribute(xsi, "null", "true");
			} else if (marshals.containsKey(value.getClass())) {
				String[] type = types.get(value.getClass());
				writer.attribute(xsi, "type", writer.getPrefix(type[0], true) + ":" + type[1]);
				marshals.get(value.getClass()).writeInstance(writer, value);
			} else {
				writer.text(value.toString());
			}
			writer.endTag(method.namespace, method.names.get(i));
		}
		writer.endTag(method.namespace, method.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = parser.getEventType() == XmlPullParser.START_TAG ? read(parser, true) : null;
	}

	/** Reads the element the parser is on, up to its end tag. */
	private Object read(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
		boolean nil = false;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr = parser.getAttributeName(i);
			nil |= ("nil".equals(attr) || "null".equals(attr)) && "true".equals(parser.getAttributeValue(i));
		}
		SoapObject object = new SoapObject(parser.getNamespace(), top ? parser.getName() : "anyType");
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String child = parser.getName();
				object.addProperty(child, read(parser, false));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (nil) {
			return null;
		}
		return object.getPropertyCount() == 0 && text.length() > 0 && !top
				? new SoapPrimitive(text.toString()) : object;
	}
}
