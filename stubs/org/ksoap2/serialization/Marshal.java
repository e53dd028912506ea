// Stand-in for ksoap2's Marshal: writes request values of a class mapped with
// SoapSerializationEnvelope.addMapping (answers are read untyped, so there is no reading side).
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
