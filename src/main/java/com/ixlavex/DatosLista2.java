package com.ixlavex;

/**
 * Una fila de lista de dos textos.
 */
public class DatosLista2 {
	private String titulo;
	private String subtitulo;

	public DatosLista2(String titulo, String subtitulo) {
		this.titulo = titulo;
		this.subtitulo = subtitulo;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}
}
