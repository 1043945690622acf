package com.ixlavex;

/**
 * Una fila de lista de seis textos. SettingsHelper guarda listas de estas con Gson (parametro_mapa).
 * Las tiendas de Fra_Ubicaciones: titulo = palabras, subtitulo = nombre·imagen, fecha = dirección,
 * id = latitud, terminal = longitud, km = distancia.
 */
public class DatosLista {
	private String titulo;
	private String subtitulo;
	private String fecha;
	private String id;
	private String terminal;
	private String km;

	public DatosLista(String titulo, String subtitulo, String fecha, String id, String terminal, String km) {
		this.titulo = titulo;
		this.subtitulo = subtitulo;
		this.fecha = fecha;
		this.id = id;
		this.terminal = terminal;
		this.km = km;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}

	public String getFecha() {
		return fecha;
	}

	public String getId() {
		return id;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getKm() {
		return km;
	}
}
