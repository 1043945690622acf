// Stand-in for the SOAP 1.1 side of the app's two web services (ASP.NET .asmx, namespace http://tempuri.org/):
// reads <Metodo><param>text</param>...</Metodo> from the request body and writes <MetodoResponse><MetodoResult>, or a
// soap:Fault (HTTP 500) with the error's message. CONSULTAR_INFO answers one <Fila> per row with <campo0>..<campoN>.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

final class Soap {

	private static final String INICIO = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
	private static final String FIN = "</soap:Body></soap:Envelope>";

	/** esLR: the LR web service (all methods); otherwise the store web service (CONSULTAR_INFO only). */
	static void atender(HttpExchange x, boolean esLR) throws IOException {
		String metodo;
		Map<String, String> p = new HashMap<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// The SOAPAction header is never read, so the method comes only from the first element
			// inside the Body; an ASP.NET .asmx service by default picks the method from that
			// header and answers a fault when the header names no method it knows.
			Element cuerpo = hijo(f.newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement(), "Body");
			Element m = hijo(cuerpo, null);
			metodo = m.getLocalName();
			for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
		} catch (Exception e) {
			falla(x, "Solicitud SOAP no válida: " + e.getMessage());
			return;
		}
		String resultado;
		try {
			synchronized (Servidor.CANDADO) {
				resultado = ejecutar(esLR, metodo, p);
			}
		} catch (Exception e) {
			falla(x, e.getMessage() == null ? e.toString() : e.getMessage());
			return;
		}
		Servidor.responder(x, 200, "text/xml; charset=utf-8", INICIO + "<" + metodo + "Response xmlns=\"http://tempuri.org/\"><"
				+ metodo + "Result>" + resultado + "</" + metodo + "Result></" + metodo + "Response>" + FIN);
	}

	/** The MetodoResult content, already XML. */
	private static String ejecutar(boolean esLR, String metodo, Map<String, String> p) throws Exception {
		if (metodo.equals("CONSULTAR_INFO")) {
			String sql = param(p, "sql");
			return consultarInfo(esLR ? Servidor.lr : Servidor.tienda, esLR ? ServicioLR.adaptar(sql) : sql, param(p, "tipo"));
		}
		if (esLR) switch (metodo) {
			case "CONSULTAR_SQL": return esc(ServicioLR.consultarSql(param(p, "json")));
			case "EnviarCorreo": return esc(ServicioLR.enviarCorreo(param(p, "email"), param(p, "dato"), param(p, "tipo")));
			case "GuardarPedidoDetalle": return esc(ServicioLR.guardarPedidoDetalle(param(p, "idPedido"), param(p, "detalle")));
			case "BUSCAR_CONSECUTIVO": return esc(ServicioLR.buscarConsecutivo());
		}
		throw new Exception("Metodo no soportado: " + metodo);
	}

	/** tipo "1": the query's rows; tipo "2": runs the command and answers nothing. */
	private static String consultarInfo(Connection c, String sql, String tipo) throws Exception {
		try (Statement st = c.createStatement()) {
			if (tipo.trim().equals("2")) {
				st.execute(sql);
				return "";
			}
			if (!tipo.trim().equals("1")) throw new Exception("tipo no válido: " + tipo);
			StringBuilder sb = new StringBuilder();
			try (ResultSet rs = st.executeQuery(sql)) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					sb.append("<Fila>");
					for (int i = 0; i < n; i++) {
						String v = rs.getString(i + 1);
						sb.append(v == null || v.isEmpty() ? "<campo" + i + " />" : "<campo" + i + ">" + esc(v) + "</campo" + i + ">");
					}
					sb.append("</Fila>");
				}
			}
			return sb.toString();
		}
	}

	private static String param(Map<String, String> p, String nombre) throws Exception {
		String v = p.get(nombre);
		if (v == null) throw new Exception("Falta el parámetro " + nombre);
		return v;
	}

	/** First child element, with that local name when nombre is not null. */
	private static Element hijo(Element padre, String nombre) throws Exception {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) return (Element) n;
		throw new Exception("falta el elemento " + (nombre == null ? "del método" : nombre));
	}

	private static void falla(HttpExchange x, String mensaje) throws IOException {
		Servidor.responder(x, 500, "text/xml; charset=utf-8", INICIO + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
				+ esc(mensaje) + "</faultstring></soap:Fault>" + FIN);
	}

	/** XML text: escapes the markup characters and drops the characters XML 1.0 cannot hold. */
	static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\r': sb.append("&#13;"); break;
				default: if (ch >= 0x20 || ch == '\n' || ch == '\t') sb.append(ch);
			}
		}
		return sb.toString();
	}
}
