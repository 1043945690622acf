// Stand-in for the LR web service's own work (SQL Server database, here H2 in MSSQLServer mode): what H2 lacks for the
// statements the app sends (CONVERT with a style, DATEPART), the JSON commands of CONSULTAR_SQL, EnviarCorreo (outbox
// files), GuardarPedidoDetalle and BUSCAR_CONSECUTIVO. Its own SQL takes the values as parameters.
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.sql.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServicioLR {

	private static final Pattern CONVERT = Pattern.compile(
			"(?i)\\bCONVERT\\s*\\(\\s*(n?varchar|n?char|datetime2?|smalldatetime)\\s*(?:\\(\\s*(\\d+)\\s*\\))?\\s*,");
	private static final Pattern DATEPART = Pattern.compile("(?i)\\bDATEPART\\s*\\(\\s*(\\w+)\\s*,");
	private static final Pattern FECHA_EN_TEXTO = Pattern.compile("(?i)\\b(?:RIGHT|LEFT)\\s*\\(\\s*(CONV_FECHA\\()");
	private static final Random azar = new Random();

	private ServicioLR() {
	}

	/** CONVERT(varchar[(n)] | char[(n)], v[, estilo]) -> CONV_TEXTO(n, v[, estilo]); CONVERT(datetime, v[, estilo]) ->
	 *  CONV_FECHA(v[, estilo]); DATEPART(part, v) -> EXTRACT(part FROM v). CONVERT(date, v) H2 has. And as SQL Server
	 *  does, a datetime given to RIGHT or LEFT first becomes text in style 0 ("Mon dd yyyy hh:miAM"). */
	static String adaptar(String sql) {
		Matcher m = CONVERT.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			boolean texto = m.group(1).toLowerCase(Locale.ROOT).contains("char");
			m.appendReplacement(sb, texto ? "CONV_TEXTO(" + (m.group(2) == null ? "30" : m.group(2)) + ", " : "CONV_FECHA(");
		}
		m.appendTail(sb);
		String s = DATEPART.matcher(sb).replaceAll("EXTRACT($1 FROM ");
		for (int desde = 0; (m = FECHA_EN_TEXTO.matcher(s)).find(desde); ) {
			int ini = m.start(1), fin = cierre(s, m.end(1) - 1);
			s = s.substring(0, ini) + "CONV_TEXTO(30, " + s.substring(ini, fin + 1) + ")" + s.substring(fin + 1);
			desde = ini + 1;
		}
		return s;
	}

	/** Index of the parenthesis that closes the one at i (quoted text skipped). */
	private static int cierre(String s, int i) {
		boolean comillas = false;
		for (int nivel = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') comillas = !comillas;
			else if (!comillas && c == '(') nivel++;
			else if (!comillas && c == ')' && --nivel == 0) return i;
		}
		throw new IllegalArgumentException("Paréntesis sin cerrar");
	}

	static void crearFunciones(Statement st) throws SQLException {
		st.execute("CREATE ALIAS CONV_TEXTO FOR \"servidor.ServicioLR.convTexto\"");
		st.execute("CREATE ALIAS CONV_FECHA FOR \"servidor.ServicioLR.convFecha\"");
	}

	public static String convTexto(Integer largo, String valor) {
		return convTexto(largo, valor, null);
	}

	/** SQL Server's CONVERT to text: dates with styles 103 dd/mm/yyyy, 107 Mon dd, yyyy, 108 hh:mi:ss, 112 yyyymmdd. */
	public static String convTexto(Integer largo, String valor, Integer estilo) {
		if (valor == null) return null;
		LocalDateTime f = fecha(valor);
		String t = f == null ? valor : f.format(DateTimeFormatter.ofPattern(patron(estilo), Locale.US));
		return t.length() > largo ? t.substring(0, largo) : t;
	}

	public static Timestamp convFecha(String valor) {
		return convFecha(valor, null);
	}

	/** SQL Server's CONVERT to datetime: a date passes; a text is read with the style's pattern. */
	public static Timestamp convFecha(String valor, Integer estilo) {
		if (valor == null) return null;
		LocalDateTime f = fecha(valor);
		if (f == null) {
			String t = valor.trim();
			// With no style, or with style 0 or 120, this stub reads text only as yyyy-mm-dd with
			// an optional hh:mi:ss. SQL Server differs: with no style it also takes other layouts,
			// and with style 0 it expects Mon dd yyyy hh:miAM.
			String patron = estilo == null || estilo == 120 || estilo == 0 ? (t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd") : patron(estilo);
			DateTimeFormatter d = DateTimeFormatter.ofPattern(patron, Locale.US);
			f = patron.contains("yyyy") ? (patron.contains("HH") ? LocalDateTime.parse(t, d) : LocalDate.parse(t, d).atStartOfDay())
					: LocalTime.parse(t, d).atDate(LocalDate.of(1900, 1, 1));
		}
		// This stub cuts off fractions of a second. SQL Server's datetime keeps them, rounded to
		// steps of about a three-hundredth of a second.
		return Timestamp.valueOf(f.truncatedTo(ChronoUnit.SECONDS));
	}

	private static String patron(Integer estilo) {
		if (estilo == null || estilo == 0 || estilo == 100) return "MMM ppd yyyy pph:mma";
		switch (estilo) {
			case 103: return "dd/MM/yyyy";
			case 107: return "MMM dd, yyyy";
			case 108: return "HH:mm:ss";
			case 112: return "yyyyMMdd";
			// Any style not listed here, such as 101, gives yyyy-MM-dd HH:mm:ss in this stub, both
			// when writing and when reading a date. SQL Server instead formats each style its own
			// way; 101, for one, is mm/dd/yyyy.
			default: return "yyyy-MM-dd HH:mm:ss";
		}
	}

	/** H2 hands dates over as text: "yyyy-mm-dd[ hh:mi:ss[.fff]]"; null for any other text. */
	private static LocalDateTime fecha(String v) {
		try {
			return v.length() == 10 ? LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v.trim().replace(' ', 'T'));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** {"login":[..]}, {"registrar":[..]}, {"actualizar_cod_visa":[..]}, {"restablecer_contrasena":[..]}. */
	static String consultarSql(String json) throws Exception {
		JsonObject pedido = new Gson().fromJson(json, JsonObject.class);
		Connection c = Servidor.lr;
		JsonArray salida = new JsonArray();
		if (pedido.has("login")) {
			JsonObject d = primero(pedido, "login");
			for (String[] u : Servidor.consultar(c, "SELECT Nombre, Numero, VisaNet FROM USUARIOS WHERE Email = ? AND Contraseña = ? AND Tipo = 'CONECTION'",
					texto(d, "email"), texto(d, "contrasena"))) {
				JsonObject o = new JsonObject();
				o.addProperty("nombre", u[0] == null ? "" : u[0]);
				o.addProperty("numero", u[1] == null ? "" : u[1]);
				o.addProperty("visanet", u[2] == null ? "" : u[2]);
				salida.add(o);
			}
			return respuesta("login", salida);
		}
		if (pedido.has("registrar")) {
			JsonObject d = primero(pedido, "registrar");
			String email = texto(d, "email"), tipo = texto(d, "tipo");
			if (email != null && !email.isEmpty() && Servidor.actualizar(c, "INSERT INTO USUARIOS (Email, Nombre, Contraseña, Numero, IMEI, Tipo, VisaNet)"
					+ " SELECT ?, ?, ?, ?, ?, ?, ? WHERE NOT EXISTS (SELECT 1 FROM USUARIOS WHERE Email = ? AND Tipo = ?)",
					email, texto(d, "nombre"), texto(d, "contrasena"), texto(d, "numero"), texto(d, "imei"), tipo,
					texto(d, "cod_visa"), email, tipo) > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("email", email);
				o.addProperty("respuesta", "ok");
				salida.add(o);
			}
			return respuesta("registrar", salida);
		}
		int n;
		if (pedido.has("actualizar_cod_visa")) {
			JsonObject d = primero(pedido, "actualizar_cod_visa");
			n = Servidor.actualizar(c, "UPDATE USUARIOS SET VisaNet = ? WHERE Email = ? AND Tipo = ?",
					texto(d, "cod_visa"), texto(d, "email"), texto(d, "tipo"));
		} else if (pedido.has("restablecer_contrasena")) {
			JsonObject d = primero(pedido, "restablecer_contrasena");
			n = Servidor.actualizar(c, "UPDATE USUARIOS SET Contraseña = ? WHERE Email = ? AND Tipo = 'CONECTION'",
					texto(d, "contrasena"), texto(d, "email"));
		} else {
			throw new Exception("Comando JSON no soportado: " + json);
		}
		if (n > 0) {
			JsonObject o = new JsonObject();
			o.addProperty("respuesta", "ok");
			salida.add(o);
		}
		return respuesta("actualizar", salida);
	}

	private static JsonObject primero(JsonObject pedido, String clave) throws Exception {
		JsonArray a = pedido.getAsJsonArray(clave);
		if (a == null || a.size() == 0) throw new Exception("Faltan los datos de " + clave);
		return a.get(0).getAsJsonObject();
	}

	private static String texto(JsonObject o, String clave) {
		JsonElement e = o.get(clave);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String respuesta(String clave, JsonArray a) {
		JsonObject o = new JsonObject();
		o.add(clave, a);
		return o.toString();
	}

	/** tipo: "registro" (welcome), "contrasena" (a new one-time code in USUARIOS.Codigo; dato = name), "promo" (dato =
	 *  code·email), "compra" (dato = order·name); anything else mails dato as it is. */
	static String enviarCorreo(String email, String dato, String tipo) throws Exception {
		String[] d = dato.split("·", -1);
		String asunto, cuerpo;
		switch (tipo) {
			case "registro":
				asunto = "Bienvenido/a a la tienda";
				cuerpo = "Tu cuenta " + email + " quedó registrada. Ya puedes iniciar sesión en la app.";
				break;
			case "contrasena":
				String codigo = String.valueOf(100000 + azar.nextInt(900000));
				if (Servidor.actualizar(Servidor.lr, "UPDATE USUARIOS SET Codigo = ? WHERE Email = ? AND Tipo = 'CONECTION'", codigo, email) == 0)
					return "No existe una cuenta con el correo " + email;
				asunto = "Código para restablecer tu contraseña";
				cuerpo = "Hola " + dato + ",\nTu código para restablecer la contraseña es: " + codigo + "\nIngrésalo en la app junto con tu correo.";
				break;
			case "promo":
				asunto = "Tu código de promoción";
				cuerpo = "Tu código de promoción es " + d[0] + ".\nPuedes canjearlo en tu primera compra en cualquiera de nuestras tiendas.";
				break;
			case "compra":
				asunto = "Pedido " + d[0] + " registrado";
				cuerpo = detallePedido(d[0], d.length > 1 ? d[1] : "");
				break;
			default:
				asunto = tipo;
				cuerpo = dato;
		}
		Servidor.escribirCorreo(tipo, email, asunto, cuerpo);
		return "Correo enviado!";
	}

	private static String detallePedido(String pedido, String nombre) throws SQLException {
		StringBuilder sb = new StringBuilder("Hola " + nombre + ",\nTu pedido " + pedido + " quedó registrado.\n");
		for (String[] f : Servidor.consultar(Servidor.lr, "SELECT Nombre, Cantidad, Precio FROM PEDIDOS_DET WHERE IdPedido = ? ORDER BY id", pedido))
			sb.append(f[1]).append(" x ").append(f[0]).append(": Q").append(f[2]).append('\n');
		for (String[] f : Servidor.consultar(Servidor.lr, "SELECT Monto, Sucursal FROM PEDIDOS WHERE IdPedido = ?", pedido))
			sb.append("Total: Q").append(f[0]).append("\nRecógelo en: ").append(f[1]).append('\n');
		return sb.append("Presenta tu número de pedido al retirar tu producto.").toString();
	}

	/** detalle: cart lines "codigo·cantidad·categoria" joined by "|"; name and price come from the store database. */
	static String guardarPedidoDetalle(String idPedido, String detalle) throws Exception {
		List<Object[]> filas = new ArrayList<>();
		for (String linea : detalle.split("\\|")) {
			if (linea.trim().isEmpty()) continue;
			String[] c = linea.split("·");
			Integer codigo = Integer.valueOf(c[0].trim());
			List<String[]> p = Servidor.consultar(Servidor.tienda, "SELECT p.product_name, COALESCE(pr.product_price, 0)"
					+ " FROM abie3_virtuemart_products_en_gb p LEFT JOIN abie3_virtuemart_product_prices pr"
					+ " ON pr.virtuemart_product_id = p.virtuemart_product_id WHERE p.virtuemart_product_id = ?", codigo);
			if (p.isEmpty()) throw new Exception("No existe el producto " + codigo);
			filas.add(new Object[]{idPedido, codigo, p.get(0)[0], new BigDecimal(p.get(0)[1]), Integer.valueOf(c[1].trim()),
					c.length > 2 && !c[2].trim().isEmpty() ? Integer.valueOf(c[2].trim()) : null});
		}
		for (Object[] f : filas)
			Servidor.actualizar(Servidor.lr, "INSERT INTO PEDIDOS_DET (IdPedido, CodProducto, Nombre, Precio, Cantidad, Categoria) VALUES (?, ?, ?, ?, ?, ?)", f);
		return String.valueOf(filas.size());
	}

	static String buscarConsecutivo() throws SQLException {
		return Servidor.consultar(Servidor.lr, "SELECT NEXT VALUE FOR SEQ_PEDIDOS").get(0)[0];
	}
}
