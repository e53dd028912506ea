/*
 * Teaches a ksoap2 envelope to write Double values. register maps the XML Schema double type to
 * Double, and writeInstance writes the value's toString text.
 */
package www.weplat.linjie.android.util;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * 让ksoap2能发送Double类型的参数（经纬度），以xsd:double写出
 */
public class MarshalDouble implements Marshal {

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(instance.toString());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// Must be called on each envelope before it serializes Double parameters.
		envelope.addMapping(envelope.xsd, "double", Double.class, this);
	}
}
