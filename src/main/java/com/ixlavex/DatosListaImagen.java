package com.ixlavex;

/**
 * Una fila de lista con imagen: código, descripción, dirección de la imagen y precio.
 */
public class DatosListaImagen {
	private String codigo;
	private String descripcion;
	private String urlImage;
	private String precio;

	public DatosListaImagen(String codigo, String descripcion, String urlImage, String precio) {
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.urlImage = urlImage;
		this.precio = precio;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public String getPrecio() {
		return precio;
	}
}
