/*
 * Replacement for the app's back end (Service.asmx, Activity.asmx, RongYun.asmx): SOAP I/O.
 * Reads the request envelope ksoap2 sends (a small hand-written XML reader, java.* only) and writes
 * the answer as compact XML: a leaf (text), a struct (one element per field) or a .NET DataSet
 * (xs:schema + diffgr:diffgram/NewDataSet/Table rows). An empty text or an empty DataSet is written
 * as an empty element, which ksoap2 reads as "anyType{}".
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Soap {

	/** One struct or one DataSet row: field name → value (String, or null/"" for an empty element). */
	static final class Row extends LinkedHashMap<String, Object> {
		Row p(String k, Object v) { put(k, v); return this; }
	}

	/** The rows of a DataSet answer (one table). */
	static final class Table extends ArrayList<Row> {
	}

	/** The parameters of one call, read by local name. */
	static final class Req {
		final String method;
		final Map<String, String> p;
		Req(String method, Map<String, String> p) { this.method = method; this.p = p; }

		/** The text sent for k ("" when absent or nil); case is ignored when the exact name is missing. */
		String s(String k) {
			String v = p.get(k);
			if (v == null && !p.containsKey(k))
				for (Map.Entry<String, String> e : p.entrySet())
					if (e.getKey().equalsIgnoreCase(k)) { v = e.getValue(); break; }
			return v == null ? "" : v;
		}
		String t(String k) { return s(k).trim(); }
		boolean has(String k) { return !s(k).isEmpty(); }
		int i(String k, int def) {
			try { return Integer.parseInt(t(k)); } catch (NumberFormatException e) { return def; }
		}
		long l(String k, long def) {
			try { return Long.parseLong(t(k)); } catch (NumberFormatException e) { return def; }
		}
		double d(String k, double def) {
			try { return Double.parseDouble(t(k)); } catch (NumberFormatException e) { return def; }
		}
	}

	// ---- reading ----

	static final class El {
		String name;
		final Map<String, String> attrs = new HashMap<String, String>();
		final List<El> kids = new ArrayList<El>();
		final StringBuilder text = new StringBuilder();
	}

	/** Reads the body's first element as the call: its local name and its children's texts. */
	static Req request(String xml) {
		El root = parse(xml);
		El body = find(root, "Body");
		El call = body == null || body.kids.isEmpty() ? null : body.kids.get(0);
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (call == null) return new Req("", p);
		for (El k : call.kids) {
			boolean nil = "true".equals(k.attrs.get("null")) || "true".equals(k.attrs.get("nil"));
			p.put(k.name, nil ? null : k.text.toString());
		}
		return new Req(call.name, p);
	}

	private static El find(El e, String name) {
		if (name.equals(e.name)) return e;
		for (El k : e.kids) {
			El f = find(k, name);
			if (f != null) return f;
		}
		return null;
	}

	private static String local(String n) {
		n = n.trim();
		int c = n.indexOf(':');
		return c < 0 ? n : n.substring(c + 1);
	}

	/** A plain XML reader: elements, attributes, text, entities, CDATA; skips declarations and comments. */
	static El parse(String x) {
		El doc = new El();
		doc.name = "";
		List<El> stack = new ArrayList<El>();
		stack.add(doc);
		int i = 0, n = x.length();
		while (i < n) {
			El top = stack.get(stack.size() - 1);
			char c = x.charAt(i);
			if (c != '<') {
				int j = x.indexOf('<', i);
				if (j < 0) j = n;
				top.text.append(unescape(x.substring(i, j)));
				i = j;
			} else if (x.startsWith("<!--", i)) {
				int j = x.indexOf("-->", i);
				i = j < 0 ? n : j + 3;
			} else if (x.startsWith("<![CDATA[", i)) {
				int j = x.indexOf("]]>", i);
				if (j < 0) j = n;
				top.text.append(x, i + 9, j);
				i = Math.min(n, j + 3);
			} else if (x.startsWith("<?", i) || x.startsWith("<!", i)) {
				int j = x.indexOf('>', i);
				i = j < 0 ? n : j + 1;
			} else if (x.startsWith("</", i)) {
				int j = x.indexOf('>', i);
				if (stack.size() > 1) stack.remove(stack.size() - 1);
				i = j < 0 ? n : j + 1;
			} else {
				int j = i + 1;
				while (j < n && " \t\r\n/>".indexOf(x.charAt(j)) < 0) j++;
				El e = new El();
				e.name = local(x.substring(i + 1, j));
				// attributes
				while (j < n) {
					char a = x.charAt(j);
					if (a == '>' || a == '/') break;
					if (Character.isWhitespace(a)) { j++; continue; }
					int eq = x.indexOf('=', j);
					if (eq < 0) { j = n; break; }
					String an = local(x.substring(j, eq));
					int q = eq + 1;
					while (q < n && Character.isWhitespace(x.charAt(q))) q++;
					char quote = q < n ? x.charAt(q) : '"';
					int end = x.indexOf(quote, q + 1);
					if (end < 0) end = n;
					e.attrs.put(an, unescape(x.substring(Math.min(n, q + 1), end)));
					j = end + 1;
				}
				top.kids.add(e);
				boolean selfClosing = j < n && x.charAt(j) == '/';
				int gt = x.indexOf('>', j);
				i = gt < 0 ? n : gt + 1;
				if (!selfClosing) stack.add(e);
			}
		}
		return doc;
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) { b.append(c); continue; }
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt")) b.append('<');
			else if (ent.equals("gt")) b.append('>');
			else if (ent.equals("amp")) b.append('&');
			else if (ent.equals("quot")) b.append('"');
			else if (ent.equals("apos")) b.append('\'');
			else if (ent.startsWith("#x") || ent.startsWith("#X")) b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#")) b.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else { b.append(c); continue; }
			i = semi;
		}
		return b.toString();
	}

	// ---- writing ----

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else b.append(c);
		}
		return b.toString();
	}

	/** The whole answer envelope for method m in namespace ns. */
	static String response(String m, String ns, Object result) {
		StringBuilder b = new StringBuilder(256);
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
				.append('<').append(m).append("Response xmlns=\"").append(ns).append("\">");
		value(b, m + "Result", result);
		b.append("</").append(m).append("Response></soap:Body></soap:Envelope>");
		return b.toString();
	}

	static void value(StringBuilder b, String tag, Object v) {
		if (v instanceof Table) {
			Table t = (Table) v;
			b.append('<').append(tag).append('>')
					.append("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>")
					.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
					.append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
			if (t.isEmpty()) b.append("/>");
			else {
				b.append("><NewDataSet xmlns=\"\">");
				for (int i = 0; i < t.size(); i++) {
					b.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
					fields(b, t.get(i));
					b.append("</Table>");
				}
				b.append("</NewDataSet></diffgr:diffgram>");
			}
			b.append("</").append(tag).append('>');
		} else if (v instanceof Row && !((Row) v).isEmpty()) {
			b.append('<').append(tag).append('>');
			fields(b, (Row) v);
			b.append("</").append(tag).append('>');
		} else {
			String s = v == null || v instanceof Row ? "" : String.valueOf(v);
			if (s.isEmpty()) b.append('<').append(tag).append("/>");
			else b.append('<').append(tag).append('>').append(escape(s)).append("</").append(tag).append('>');
		}
	}

	private static void fields(StringBuilder b, Row r) {
		for (Map.Entry<String, Object> e : r.entrySet()) value(b, e.getKey(), e.getValue());
	}
}
