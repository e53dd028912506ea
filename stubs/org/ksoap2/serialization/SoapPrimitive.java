// Stand-in for ksoap2's SoapPrimitive: the text of an answer element without child elements.
// It is not a String, so "1".equals(leaf) is false, as with the real library; toString() gives the text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
