// Stand-in for the app's servers, which are not rebuilt: on 127.0.0.1:80 the LR web service (/WS_IxlaVex/Service.asmx,
// SQL Server dialect on H2), the store web service (/WS_App/Service.asmx, VirtueMart on MariaDB), the site's files
// (archivos/) and the public-IP service (jsonip.com, GET /); on 127.0.0.1:1491 the VisaNet billing service (VisaNet.java).
// Start: Servidor.iniciar(), from the tests and the start command (Arranque); -Dstubs names this folder (default
// stubs/servidor, from the repository root) and -Dbuzon the outbox (default target/buzon), one file a mail.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

public class Servidor {

	/** Answer of VisaNet's PagoProducto; unpaid unless a test puts its own handler here (reiniciarDatos restores it). */
	public static volatile Function<String, String> manejadorPago = VisaNet.SIN_PAGO;

	static final String RAIZ = System.getProperty("stubs", "stubs/servidor");
	static final String BD_TIENDA = "conecti1_conection13";
	private static final String URL_LR = "jdbc:h2:mem:lr;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
	private static final String URL_TIENDA = "jdbc:mariadb://localhost:3306/";

	/** Every use of the two connections holds this lock. */
	static final Object CANDADO = new Object();
	static Connection lr, tienda;
	private static final AtomicInteger correos = new AtomicInteger();

	public static synchronized void iniciar() {
		Map<String, Object> registro = registro();
		registro.put("pago", (Supplier<Function<String, String>>) () -> manejadorPago);
		if (registro.containsKey("reiniciar")) return;
		try {
			cargarDatos();
			ExecutorService hilos = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "servidor");
				t.setDaemon(true);
				return t;
			});
			HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			web.createContext("/", Servidor::atenderWeb);
			web.setExecutor(hilos);
			web.start();
			HttpServer visa = HttpServer.create(new InetSocketAddress("127.0.0.1", 1491), 0);
			visa.createContext("/", VisaNet::atender);
			visa.setExecutor(hilos);
			visa.start();
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo iniciar el servidor de reemplazo: " + e.getMessage(), e);
		}
		registro.put("reiniciar", (Runnable) Servidor::cargarDatos);
		registro.put("lr", (Supplier<Connection>) () -> lr);
	}

	/** Reloads both databases' seed data, empties the VisaNet store and the outbox, and restores the unpaid answer. */
	public static void reiniciarDatos() {
		manejadorPago = VisaNet.SIN_PAGO;
		iniciar();
		((Runnable) registro().get("reiniciar")).run();
	}

	/** The LR database, for tests that read rows (hold no lock; keep statements short). */
	@SuppressWarnings("unchecked")
	public static Connection conexionLR() {
		iniciar();
		return ((Supplier<Connection>) registro().get("lr")).get();
	}

	// One server per JVM: a test runner may load these classes again in another class loader (Robolectric's sandboxes),
	// so the running copy leaves its entry points in the system properties, whose types every loader shares.
	@SuppressWarnings("unchecked")
	private static Map<String, Object> registro() {
		Properties p = System.getProperties();
		synchronized (p) {
			Object r = p.get("servidor.registro");
			if (r == null) p.put("servidor.registro", r = new ConcurrentHashMap<String, Object>());
			return (Map<String, Object>) r;
		}
	}

	@SuppressWarnings("unchecked")
	static String pagar(String cuerpo) {
		return ((Supplier<Function<String, String>>) registro().get("pago")).get().apply(cuerpo);
	}

	static void cargarDatos() {
		synchronized (CANDADO) {
			try {
				if (lr == null) lr = new org.h2.Driver().connect(URL_LR, new Properties());
				try (Statement st = lr.createStatement()) {
					st.execute("DROP ALL OBJECTS");
					ServicioLR.crearFunciones(st);
				}
				script(lr, "lr_esquema.sql");
				script(lr, "lr_datos.sql");
				if (tienda == null || !tienda.isValid(2)) {
					Properties p = new Properties();
					p.setProperty("user", "ixlavex");
					p.setProperty("password", "ixlavex");
					tienda = new org.mariadb.jdbc.Driver().connect(URL_TIENDA, p);
				}
				try (Statement st = tienda.createStatement()) {
					st.execute("DROP DATABASE IF EXISTS " + BD_TIENDA);
					st.execute("CREATE DATABASE " + BD_TIENDA + " CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
				}
				tienda.setCatalog(BD_TIENDA);
				script(tienda, "tienda_esquema.sql");
				script(tienda, "tienda_datos.sql");
			} catch (Exception e) {
				throw new IllegalStateException("No se pudieron cargar los datos: " + e.getMessage(), e);
			}
			VisaNet.reiniciar();
			File[] viejos = buzon().listFiles();
			if (viejos != null) for (File f : viejos) f.delete();
			correos.set(0);
		}
	}

	/** Runs a file of sql/: statements end with ";" at the end of a line; lines starting with "--" are comments. */
	private static void script(Connection c, String archivo) throws IOException, SQLException {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(RAIZ, "sql/" + archivo)), StandardCharsets.UTF_8));
			 Statement st = c.createStatement()) {
			for (String linea; (linea = r.readLine()) != null; ) {
				if (linea.trim().startsWith("--")) continue;
				sb.append(linea).append('\n');
				if (linea.trim().endsWith(";")) {
					String sql = sb.toString().trim();
					st.execute(sql.substring(0, sql.length() - 1));
					sb.setLength(0);
				}
			}
		}
	}

	static List<String[]> consultar(Connection c, String sql, Object... valores) throws SQLException {
		try (PreparedStatement ps = preparar(c, sql, valores); ResultSet rs = ps.executeQuery()) {
			List<String[]> filas = new ArrayList<>();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] fila = new String[n];
				for (int i = 0; i < n; i++) fila[i] = rs.getString(i + 1);
				filas.add(fila);
			}
			return filas;
		}
	}

	static int actualizar(Connection c, String sql, Object... valores) throws SQLException {
		try (PreparedStatement ps = preparar(c, sql, valores)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement preparar(Connection c, String sql, Object... valores) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
		return ps;
	}

	static File buzon() {
		File f = new File(System.getProperty("buzon", "target/buzon"));
		f.mkdirs();
		return f;
	}

	/** Puts a mail in the outbox: file NNNN-tipo.txt with "Para:", "Asunto:", a blank line and the body. */
	static void escribirCorreo(String tipo, String para, String asunto, String cuerpo) throws IOException {
		File f = new File(buzon(), String.format("%04d-%s.txt", correos.incrementAndGet(), tipo.replaceAll("\\W", "_")));
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write("Para: " + para + "\nAsunto: " + asunto + "\n\n" + cuerpo + "\n");
		}
	}

	private static void atenderWeb(HttpExchange x) throws IOException {
		try {
			String ruta = x.getRequestURI().getPath();
			boolean post = "POST".equals(x.getRequestMethod());
			if (post && ruta.equalsIgnoreCase("/WS_IxlaVex/Service.asmx")) Soap.atender(x, true);
			else if (post && ruta.equalsIgnoreCase("/WS_App/Service.asmx")) Soap.atender(x, false);
			else if (ruta.equals("/")) // jsonip.com
				responder(x, 200, "application/json; charset=utf-8",
						"{\"ip\":\"" + x.getRemoteAddress().getAddress().getHostAddress() + "\"}");
			else archivo(x, ruta);
		} catch (Exception e) {
			e.printStackTrace();
			responder(x, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			x.close();
		}
	}

	private static void archivo(HttpExchange x, String ruta) throws IOException {
		File base = new File(RAIZ, "archivos").getCanonicalFile();
		File f = new File(base, ruta).getCanonicalFile();
		if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
			responder(x, 404, "text/plain; charset=utf-8", "No encontrado: " + ruta);
			return;
		}
		String n = f.getName().toLowerCase(Locale.ROOT);
		// Images go as octet-stream: the app reads them with URL.getContent(), which on Android gives a stream,
		// while the desktop JVM under Robolectric turns an image/* answer into an image object.
		String tipo = n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		responder(x, 200, tipo, java.nio.file.Files.readAllBytes(f.toPath()));
	}

	static void responder(HttpExchange x, int codigo, String tipo, String cuerpo) throws IOException {
		responder(x, codigo, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
	}

	static void responder(HttpExchange x, int codigo, String tipo, byte[] cuerpo) throws IOException {
		x.getResponseHeaders().set("Content-Type", tipo);
		x.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		if (cuerpo.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(cuerpo); }
	}

	static String leer(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int k; (k = in.read(buf)) > 0; ) b.write(buf, 0, k);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
