// Stand-in for ksoap2's SoapEnvelope: a small working SOAP 1.1 envelope. It writes
// <v:Envelope><v:Body>...</v:Body></v:Envelope> and reads the Body of an answer; the body's
// content is written and read by SoapSerializationEnvelope.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public String xsi;
	public String xsd = "http://www.w3.org/2001/XMLSchema";

	public SoapEnvelope(int version) {
		// the versions differ here only in the schema-instance namespace
		xsi = version == VER10 ? "http://www.w3.org/1999/XMLSchema-instance"
				: "http://www.w3.org/2001/XMLSchema-instance";
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/** Moves the parser to the Body's first element (or the Body's end) and lets parseBody read it. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the answer");
			}
		}
		parser.nextTag();
		parseBody(parser);
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}
}
