/*
 * Stores the app's session values and lists in one private SharedPreferences file named by
 * PREFS_NAME, with a static getter and saver for each key. Each saver opens an editor, queues its
 * changes and calls commit, which writes before returning. A getter then reads the same file and
 * key. Most lists use a count key plus one key per item, where the count key also serves as the
 * item prefix: "productos_size" holds n, and the items are under "productos_size0" to
 * "productos_size(n-1)". The map parameter list is instead one Gson JSON string. The search
 * history and the cart add rules on top of this: duplicate checks, a five-entry cap and quantity
 * merging.
 */
package com.ixlavex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

	/**
	 * All members are static and the class keeps no state of its own; every call reaches the file
	 * again through the Context it is given.
	 */
	public class SettingsHelper {
		/**
		 * Every method opens the file by this name, so changing it would leave all values saved
		 * earlier unreachable.
		 */
		private static final String PREFS_NAME = "OurSavedAddress"; 
		/**
		 * Each constant is a preference key. Changing a key's string value hides the data already
		 * saved under the old string, even if the constant's name stays the same.
		 */
		private static final String URL = "URL";
		private static final String USUARIO = "USUARIO";
		private static final String CodMenu = "CodMenu";
		private static final String IP = "IP";
		private static final String Glo_Categoria = "Categoria";
		private static final String LISTA_PRODUCTOS = "LISTAPRODUCTOS";
		private static final String Glo_CadenaBuscar = "GloCadenaBuscar";
		private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
		private static final String Glo_CodUsuario = "CODUSUARIO";
		private static final String Glo_NomUsuario = "NOMUSUARIO";
		private static final String Glo_NomImagen = "NomImagen";
		private static final String Glo_CodCliente = "CodCliente";
		private static final String Glo_ERROR = "ERROR";
		private static final String Glo_VideoInicio = "VideoInicio";
		private static final String Glo_VideoOferta = "VideoOferta";
		private static final String Glo_TipoLogin = "TipoLogin";
		private static final String Glo_IMEI = "IMEI";
		private static final String Glo_Telefono = "TELEFONO";
		private static final String Glo_Tienda = "TIENDA";
		private static final String Glo_UrlCompartir = "UrlCompartir";
		private static final String Glo_EmailContactanos = "EmailContactanos";
		private static final String Glo_URL_ImagenBienvenida = "URL_ImagenBienvenida";
		private static final String Glo_CompraTienda = "COMPRATIENDA";
		private static final String Glo_NOTIFICACIONES = "Glo_NOTIFICACIONES";
		private static final String Glo_BienvenidaNotificacion = "Glo_BienvenidaNotificacion";
		private static final String Glo_VisaNet = "Glo_VisaNet";
		private static final String Glo_PRUEBA = "Glo_PRUEBA";
		
		/**
		 * Like every single-string getter here, this passes "" as the default. A key that was
		 * never saved therefore reads back as an empty string, not null.
		 */
		public static String getCodUsuario(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_CodUsuario, "");
	    }
		public static String getBluetoothAddress(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			return settings.getString(bluetoothAddressKey, "");
		}
		public static String getGloNomUsuario(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_NomUsuario, "");
	    }
		public static String getGloNomImagen(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_NomImagen, "");
	    }
		public static String getGloCodCliente(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_CodCliente, "");
	    }
		public static String getGloERROR(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_ERROR, "");
	    }
		public static String getCodMenu(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(CodMenu, "");
	    }
		public static String getUSUARIO(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(USUARIO, "");
	    }
		public static String getIP(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			 return settings.getString(IP, "");
		}
		public static String getURL(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			return settings.getString(URL, "");
		}
		public static String getGloCadenaBuscar(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			 return settings.getString(Glo_CadenaBuscar, "");
		}
		/**
		 * Reads the count first and then each indexed item. A missing count gives an empty list. A
		 * missing item key gives a null element, not a shorter list.
		 */
		public static ArrayList<String> getListaProductos(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			int size = settings.getInt("productos_size", 0);

	        ArrayList<String> data = new ArrayList<String>();
	        for(int i=0; i<size; i++){
	        	data.add(settings.getString("productos_size"+i, null));
	        }
	        return data;
		}
		/**
		 * Uses the same count-plus-index layout under "productos_buscados".
		 * saveListaProductosBuscados keeps these items in insertion order, with the oldest at
		 * index 0.
		 */
		public static ArrayList<String> getListaProductosBuscados(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			int size = settings.getInt("productos_buscados", 0);

	        ArrayList<String> data = new ArrayList<String>();
	        for(int i=0; i<size; i++){
	        	data.add(settings.getString("productos_buscados"+i, null));
	        }
	        return data;
		}
		/**
		 * Reverses saveParametroListMapa: the whole list was stored as a single JSON string and is
		 * parsed back in one step.
		 */
		public static ArrayList<DatosLista> getParametroListMapa(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			Gson gson = new Gson(); 
			String json = settings.getString("parametro_mapa", "");
			// The anonymous TypeToken subclass keeps the generic element type at runtime, which
			// erasure would otherwise lose. Gson can then build DatosLista objects rather than
			// generic maps.
			return gson.fromJson(json, new TypeToken<ArrayList<DatosLista>>(){}.getType());
		}
		/**
		 * Uses the same count-plus-index layout as the product list, with "videos_size" as both
		 * the count key and the item prefix.
		 */
		public static ArrayList<String> getListaVideos(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			int size = settings.getInt("videos_size", 0);

	        ArrayList<String> data = new ArrayList<String>();
	        for(int i=0; i<size; i++){
	        	data.add(settings.getString("videos_size"+i, null));
	        }
	        return data;
		}
		public static String getGloVideoInicio(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_VideoInicio, "");
	    }
		public static String getGloVideoOferta(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_VideoOferta, "");
	    }
		/**
		 * Items are the "codigo·cantidad·categoria" strings written by saveListaCarrito and
		 * compacted by deleteListaCarrito.
		 */
		public static ArrayList<String> getListaProductosCarrito(Context context) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			int size = settings.getInt("productos_carrito", 0);

	        ArrayList<String> data = new ArrayList<String>();
	        for(int i=0; i<size; i++){
	        	data.add(settings.getString("productos_carrito"+i, null));
	        }
	        return data;
		}
		public static String getGloTipoLogin(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_TipoLogin, "");
	    }
		public static String getGloIMEI(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_IMEI, "");
	    }
		public static String getGloTelefono(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_Telefono, "");
	    }
		public static String getGloTienda(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_Tienda, "");
	    }
		public static String getGloUrlCompartir(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_UrlCompartir, "");
	    }
		public static String getGloCategoria(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_Categoria, "");
	    }
		public static String getGloEmailContactanos(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_EmailContactanos, "");
	    }
		public static String getGloURL_Imagenes(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_URL_ImagenBienvenida, "");
	    }
		public static String getGloCompraTienda(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_CompraTienda, "");
	    }
		public static String getGloNotificaciones(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_NOTIFICACIONES, "");
	    }
		public static String getGloBienvenidaNotificacion(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_BienvenidaNotificacion, "");
	    }
		public static String getGloVisaNet(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_VisaNet, "");
	    }
		public static String getGloPRUEBA(Context context){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	         return settings.getString(Glo_PRUEBA, "");
	    }
		/**
		 * Like each saver below, this commits synchronously, so the write has finished before the
		 * method returns, and it blocks the calling thread until then.
		 */
		public static void saveGloCodUsuario(Context context, String CodUsuario){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_CodUsuario,CodUsuario);
		     editor.commit();
		}
		public static void saveBluetoothAddress(Context context, String address) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(bluetoothAddressKey, address);
			editor.commit();
		}
		public static void saveGloNomUsuario(Context context, String nomusuario){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_NomUsuario,nomusuario);
		     editor.commit();
		}
		public static void saveGloNomImagen(Context context, String nomimagen){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_NomImagen,nomimagen);
		     editor.commit();
		}
		public static void saveGloCodCliente(Context context, String codcliente){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_CodCliente,codcliente);
		     editor.commit();
		}
		public static void saveGloERROR(Context context, String error){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_ERROR,error);
		     editor.commit();
		}
		public static void saveCodMenu(Context context, String wnCodMenu){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(CodMenu,wnCodMenu);
		     editor.commit();
		}
		public static void saveUSUARIO(Context context, String wnUSUARIO){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(USUARIO,wnUSUARIO);
		     editor.commit();
		}
		public static void saveIP(Context context, String wnIP){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(IP,wnIP);
		     editor.commit();
		}
		public static void saveURL(Context context, String dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(URL, dato);
			editor.commit();
		} 
		public static void saveGloCadenaBuscar(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_CadenaBuscar,dato);
		     editor.commit();
		}
		/**
		 * Replaces the whole stored list in one commit. It first removes every indexed key up to
		 * the old count, then puts the new items and the new count. For example, with 4 old items
		 * and a new list of 2, keys 0 to 3 are queued for removal and keys 0 and 1 are put again.
		 * Keys 2 and 3 stay removed, so no stale tail is left past the new count.
		 */
		public static void saveListaProductos(Context context, ArrayList<String> dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// The old count must be read before it is overwritten below; it is the only record of
			// how many indexed keys exist.
			int size = settings.getInt("productos_size", 0);
	        int i;
	        for(i=0; i<size; i++){
	        	editor.remove("productos_size"+i);
	        }
	        for(i=0; i<dato.size(); i++){
	        	editor.putString("productos_size"+i, dato.get(i));
	        }
	        editor.putInt("productos_size", dato.size());
	        editor.commit();
		}
		/**
		 * Adds one search string to a history of at most five. A string equal to any stored entry
		 * leaves the history untouched, and nothing is committed in that case.
		 */
		public static void saveListaProductosBuscados(Context context, String dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			Boolean existe = false;
			int size = settings.getInt("productos_buscados", 0);
	        int i;
	        for(i=0; i<size; i++){
	        	// The comparison is exact and case-sensitive, so "Pan" and "pan" are kept as two
	        	// separate entries.
	        	if (settings.getString("productos_buscados"+i, null).equals(dato)) {
					existe = true;
				}
	        }
	        if (!existe) {
	        	// keep at most five searches: drop the oldest and shift the rest down
	        	if (size==5) {
	        		ArrayList<String> dataArray = new ArrayList<String>();
	        		for(i=0; i<=size; i++){
	        			if (i>0) {
	        				dataArray.add(settings.getString("productos_buscados"+i, null));
						}
	    	        }
	        		for(i=0; i<size; i++){
	    	        	// The old keys are cleared before the shifted copies are written at
	    	        	// indices 0 to 4.
	    	        	editor.remove("productos_buscados"+i);
	    	        }
	    	        for(i=0; i<dataArray.size(); i++){
	    	        	editor.putString("productos_buscados"+i, dataArray.get(i));
	    	        }
	    	        // Moves the insertion point back to index 4, so the count written below stays
	    	        // at 5. For example, [a,b,c,d,e] plus f becomes [b,c,d,e,f].
	    	        size--;
				}
	        	// Below the cap, the new search is simply appended at index size and the count
	        	// grows by one. For example, with 2 entries it goes to key 2 and the count becomes
	        	// 3.
	        	editor.putString("productos_buscados"+size, dato);
			    editor.putInt("productos_buscados", size+1);
			    editor.commit();
			}
		}
		/**
		 * Follows the same remove-then-rewrite pattern as saveListaProductos, under the
		 * "videos_size" prefix.
		 */
		public static void saveListaVideos(Context context, ArrayList<String> dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			int size = settings.getInt("videos_size", 0);
	        int i;
	        for(i=0; i<size; i++){
	        	editor.remove("videos_size"+i);
	        }
	        for(i=0; i<dato.size(); i++){
	        	editor.putString("videos_size"+i, dato.get(i));
	        }
	        editor.putInt("videos_size", dato.size());
	        editor.commit();
        }
		/**
		 * The whole list becomes one JSON string under "parametro_mapa". Each call replaces the
		 * previous list outright; there is no merging.
		 */
		public static void saveParametroListMapa(Context context, ArrayList<DatosLista> dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			Gson gson = new Gson();
			String json = gson.toJson(dato);
			editor.putString("parametro_mapa", json);
			editor.commit();
        }
		public static void saveGloVideoInicio(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_VideoInicio,dato);
		     editor.commit();
		}
		public static void saveGloVideoOferta(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_VideoOferta,dato);
		     editor.commit();
		}
		// Cart entries are "codigo·cantidad·categoria"; an existing code gets its quantity increased
		public static void saveListaCarrito(Context context, String dato) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			Boolean existe = false;
			int size = settings.getInt("productos_carrito", 0);
			// The entry is split on "·". For example, "A12·3·Bebidas" gives codigo "A12", cantidad
			// 3 and categoria "Bebidas". The input needs two separators, or CodigoCombo throws.
			String codigo = CodigoCombo(dato);
			// A middle part that is not an integer throws NumberFormatException here, before
			// anything has been queued or committed.
			int cantidad = Integer.parseInt(CodigoCombo(DescripcionCombo(dato)));
			String categoria = DescripcionCombo(DescripcionCombo(dato));
			// The loop does not stop at the first match, so every stored entry with this code gets
			// merged.
			for(int i=0; i<size; i++){
	        	// Entries are matched by code alone, so the same code with a different category
	        	// still merges into the existing entry.
	        	if (CodigoCombo(settings.getString("productos_carrito"+i, null)).equals(codigo)) {
	        		// Adds the stored quantity to the new one. For example, stored "A12·2·Snacks"
	        		// plus new "A12·3·Bebidas" gives 5. The rewritten entry takes the category
	        		// from the new entry, giving "A12·5·Bebidas".
	        		int wnCant = cantidad + Integer.parseInt(CodigoCombo(DescripcionCombo(settings.getString("productos_carrito"+i, null))));
	        		dato = codigo + "·" + String.valueOf(wnCant) + "·" + categoria;
					editor.putString("productos_carrito"+i, dato);
					existe = true;
				}
	        }
	        // Only a code not already in the cart is appended at index size, and only then does
	        // the count grow.
	        if (!existe) {		        	
			    editor.putString("productos_carrito"+size, dato);			
			    editor.putInt("productos_carrito", size+1);
	        }
	        // The commit runs on both paths, so both a merge and an append are saved.
	        editor.commit();
		}
		/**
		 * Here dato is a product code, not a full entry. Every entry with that code is dropped,
		 * and the remaining entries are renumbered from 0 with their order kept.
		 */
		public static void deleteListaCarrito(Context context, String dato) {
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			int size = settings.getInt("productos_carrito", 0);
	        int i;
	        ArrayList<String> dataArray = new ArrayList<String>();
    		// Collects the entries to keep. For example, [A·1·x, B·2·y, C·1·z] with code B becomes
    		// [A·1·x, C·1·z]. If no code matches, the same entries are rewritten unchanged.
    		for(i=0; i<size; i++){
    			if (!CodigoCombo(settings.getString("productos_carrito"+i, null)).equals(dato)) {
    				dataArray.add(settings.getString("productos_carrito"+i, null));
				}
	        }
    		// Removes all old keys first, so the last index (key 2 in the example) does not linger
    		// past the new count.
    		for(i=0; i<size; i++){
	        	editor.remove("productos_carrito"+i);
	        }
	        for(i=0; i<dataArray.size(); i++){
	        	editor.putString("productos_carrito"+i, dataArray.get(i));
	        }
	        // The count written is the number of entries kept, which keeps the getter's loop
	        // bounds in step with the indexed keys.
	        editor.putInt("productos_carrito", dataArray.size());
		    editor.commit();
		}
		public static void saveGloTipoLogin(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_TipoLogin,dato);
		     editor.commit();
		}
		public static void saveGloIMEI(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_IMEI,dato);
		     editor.commit();
		}
		public static void saveGloTelefono(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_Telefono,dato);
		     editor.commit();
		}
		public static void saveGloTienda(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_Tienda,dato);
		     editor.commit();
		}
		public static void saveGloUrlCompartir(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_UrlCompartir,dato);
		     editor.commit();
		}
		public static void saveGloCategoria(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_Categoria,dato);
		     editor.commit();
		}
		public static void saveGloEmailContactanos(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_EmailContactanos,dato);
		     editor.commit();
		}
		public static void saveGloURL_Imagenes(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_URL_ImagenBienvenida,dato);
		     editor.commit();
		}
		public static void saveGloCompraTienda(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_CompraTienda,dato);
		     editor.commit();
		}
		public static void saveGloNotificaciones(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_NOTIFICACIONES,dato);
		     editor.commit();
		}
		public static void saveGloBienvenidaNotificacion(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_BienvenidaNotificacion,dato);
		     editor.commit();
		}
		public static void saveGloVisaNet(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_VisaNet,dato);
		     editor.commit();
		}
		public static void saveGloPRUEBA(Context context, String dato){
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString(Glo_PRUEBA,dato);
		     editor.commit();
		}
		// text before the first "·"
		static String CodigoCombo(String Cadena) {
			StringBuffer msgSerial = new StringBuffer(Cadena);
			// indexOf returns -1 when there is no "·", and substring(0, -1) then throws. Every
			// string passed here must therefore contain the separator.
			int tmpCnum = msgSerial.indexOf("·");
			return msgSerial.substring(0, tmpCnum);
		}
		// text after the first "·"
		static String DescripcionCombo(String Cadena) {
			StringBuffer msgSerial = new StringBuffer(Cadena);
			// Returns everything after the first separator. For example, "A12·3·Bebidas" gives
			// "3·Bebidas", which the cart methods split again to get the quantity and the
			// category.
			int tmpCnum = msgSerial.indexOf("·");
			return msgSerial.substring(tmpCnum + 1, Cadena.length());
		}
	}
