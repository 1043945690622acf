// Stand-in for VisaNet, the card-payment (billing) service, which is not rebuilt: JSON over POST at
// http://<IP>:1491/PagoProducto.svc/<Metodo>. It keeps clients and cards in memory and answers every payment unpaid;
// only a test may answer paid, by putting its own handler in Servidor.manejadorPago.
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class VisaNet {

	static final Function<String, String> SIN_PAGO = cuerpo -> "{\"Respuesta\":\"0\",\"Mensaje\":\"Pago no autorizado\"}";

	private static final class Cliente {
		final String email;
		final List<String[]> tarjetas = new ArrayList<>(); // {id, número}
		Cliente(String email) { this.email = email; }
	}

	private static final Map<String, Cliente> clientes = new LinkedHashMap<>();
	private static int siguienteCliente, siguienteTarjeta;

	/** The clients that the LR seed users name: 5001 (with the card 4111 1111 1111 1111, id 1) and 5002. */
	static synchronized void reiniciar() {
		clientes.clear();
		clientes.put("5001", new Cliente("cliente@correo.example"));
		clientes.get("5001").tarjetas.add(new String[]{"1", "4111111111111111"});
		clientes.put("5002", new Cliente("ana@correo.example"));
		siguienteCliente = 5003;
		siguienteTarjeta = 2;
	}

	static void atender(HttpExchange x) throws IOException {
		try {
			String ruta = x.getRequestURI().getPath();
			String metodo = ruta.startsWith("/PagoProducto.svc/") ? ruta.substring(18) : "";
			String cuerpo = Servidor.leer(x.getRequestBody());
			String respuesta;
			if (metodo.equals("PagoProducto")) {
				respuesta = Servidor.pagar(cuerpo);
			} else {
				JsonObject d;
				try {
					d = new Gson().fromJson(cuerpo, JsonObject.class);
				} catch (RuntimeException e) {
					d = null;
				}
				if (d == null) respuesta = codigo("0", "JSON no válido");
				else if (metodo.equals("RegistrarCliente")) respuesta = registrarCliente(d);
				else if (metodo.equals("ObtenerMetodosPago")) respuesta = metodosPago(d);
				else if (metodo.equals("RegistrarMetodoPago")) respuesta = registrarMetodoPago(d);
				else {
					Servidor.responder(x, 404, "application/json; charset=utf-8", codigo("0", "Metodo no soportado"));
					return;
				}
			}
			Servidor.responder(x, 200, "application/json; charset=utf-8", respuesta);
		} catch (Exception e) {
			e.printStackTrace();
			Servidor.responder(x, 500, "application/json; charset=utf-8", codigo("0", String.valueOf(e)));
		} finally {
			x.close();
		}
	}

	/** {"correoEletronico", "nombre", ...} -> the client's id; the same e-mail gets the same client. */
	private static synchronized String registrarCliente(JsonObject d) {
		String email = texto(d, "correoEletronico");
		if (email.isEmpty()) return codigo("0", "El correo electrónico es obligatorio");
		for (Map.Entry<String, Cliente> c : clientes.entrySet())
			if (c.getValue().email.equalsIgnoreCase(email)) return codigo("1", c.getKey());
		String id = String.valueOf(siguienteCliente++);
		clientes.put(id, new Cliente(email));
		return codigo("1", id);
	}

	/** {"idCliente"} -> [{"Tarjeta": masked number, "IdMetodoPago": id}], [] for an unknown client. */
	private static synchronized String metodosPago(JsonObject d) {
		JsonArray a = new JsonArray();
		Cliente c = clientes.get(texto(d, "idCliente"));
		if (c != null) for (String[] t : c.tarjetas) {
			JsonObject o = new JsonObject();
			o.addProperty("Tarjeta", "XXXX-XXXX-XXXX-" + t[1].substring(t[1].length() - 4));
			o.addProperty("IdMetodoPago", Integer.parseInt(t[0]));
			a.add(o);
		}
		return a.toString();
	}

	/** {"idCliente","NumeroTarjeta","Nombre","Apellido","CVV","MesExpiracion","AnoExpiracion"} -> the card's id. */
	private static synchronized String registrarMetodoPago(JsonObject d) {
		Cliente c = clientes.get(texto(d, "idCliente"));
		if (c == null) return codigo("0", "Cliente no registrado");
		String numero = texto(d, "NumeroTarjeta").replaceAll("[ -]", "");
		if (!numero.matches("\\d{13,19}")) return codigo("0", "Número de tarjeta no válido");
		if (!texto(d, "CVV").matches("\\d{3,4}")) return codigo("0", "CVV no válido");
		if (texto(d, "Nombre").isEmpty() || texto(d, "Apellido").isEmpty() || !texto(d, "MesExpiracion").matches("\\d{1,2}")
				|| !texto(d, "AnoExpiracion").matches("\\d{2,4}"))
			return codigo("0", "Datos de la tarjeta incompletos");
		String id = String.valueOf(siguienteTarjeta++);
		c.tarjetas.add(new String[]{id, numero});
		return codigo("1", id);
	}

	private static String texto(JsonObject o, String clave) {
		JsonElement e = o.get(clave);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	private static String codigo(String codigo, String mensaje) {
		JsonObject o = new JsonObject();
		o.addProperty("CodigoRespuesta", codigo);
		o.addProperty("Mensaje", mensaje);
		return o.toString();
	}
}
