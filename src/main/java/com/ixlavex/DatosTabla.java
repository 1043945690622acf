/*
 * Holds one four-column table row as strings. They are set only in the constructor and read
 * through one getter per column.
 */
package com.ixlavex;

/**
 * Una fila de tabla de cuatro columnas.
 */
public class DatosTabla {
	private String columna1;
	private String columna2;
	private String columna3;
	private String columna4;

	public DatosTabla(String columna1, String columna2, String columna3, String columna4) {
		this.columna1 = columna1;
		this.columna2 = columna2;
		this.columna3 = columna3;
		this.columna4 = columna4;
	}

	public String getColumna1() {
		return columna1;
	}

	public String getColumna2() {
		return columna2;
	}

	public String getColumna3() {
		return columna3;
	}

	public String getColumna4() {
		return columna4;
	}
}
