package com.selbezo.motorreglas.Motor;

import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.LectorFicheroJar;
import com.selbezo.Utilidades.StringUtility;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Objeto : GestorPrincipal Objetivo : Encapsular las funciones relacionadas con
 * la apertura y cierre del motor, así como el mantenimiento del listado de
 * ficheros y acceso a ellos
 * 
 */
public class GestorPrincipal{
	/**
	 * Keys are stored upper-cased. Each value is a two-slot list: slot 0 holds the class name and
	 * slot 1 holds the instance, which stays null until createClass succeeds.
	 */
	private Map<String, List<Object>> listadoDeClases = null;
	private static String nombreClasePropiedades = "Clases.properties";
	private String nombreCompletoJar = "";
	private boolean isDirty = true; // si se ha metido un valor en el gestor
	// principal (true), o leido del puente (false)

	private boolean origenDeDatosOrdenadoPorCriterio = false;

	// Variable para almacenar la ruta del último fichero al que se accedió,
	// para detectar cambios en las peticiones de carga de recursos
	private String rutaUltimoFicheroJar = "";
	/**
	 * The jar reader is kept between getRecurso calls and rebuilt only when the data path changes.
	 */
	private LectorFicheroJar lfj = null;

	/**
	 * Drops the cached jar reader, so the next getRecurso on a jar path opens a new one.
	 */
	public void releaseLectorFicheroJar() {
		lfj = null;
	}

	public GestorPrincipal() {
	}

	/**
	 * Loads Clases.properties from the data path and registers every entry with an empty instance
	 * slot. nombreCompletoJar is set first because getRecurso reads it.
	 */
	public boolean creaGestorPrincipal(String path, ClassLoader padre) {
		Enumeration<?> en = null;
		String nombre = null;
		List<Object> aux = null;
		InputStream is = null;
		Properties properties = null;

		this.nombreCompletoJar = path;
		try {
			// Each call starts a new map, so instances created earlier are dropped. Returns false
			// if the file cannot be found or read.
			this.listadoDeClases = new HashMap<String, List<Object>>();
			if (padre != null) {
				GeneradorDinamicoClases.setClassLoader(padre);
			}
			is = this.getRecurso(GestorPrincipal.nombreClasePropiedades);

			if (is == null) {
				return false;
			}
			properties = new Properties();
			properties.load(is);
			is.close();
			en = properties.propertyNames();

			// Cada entrada guarda el nombre de la clase y un hueco para su
			// instancia
			while (en.hasMoreElements()) {
				nombre = (String) en.nextElement();
				aux = new ArrayList<Object>();
				aux.add(properties.getProperty(nombre));
				aux.add(null);
				// Keys that differ only in case collapse into one entry. Which value survives
				// depends on the Properties enumeration order.
				listadoDeClases.put(nombre.toUpperCase(), aux);
			}

			return true;
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}

	/**
	 * Obtiene el fichero especificado. Si la ruta de datos es un jar se lee de
	 * su interior; en otro caso se abre como FileInputStream dentro de la ruta
	 * de datos. Si el nombre del fichero ya se encuentra en la ruta, no se
	 * anade de nuevo
	 * 
	 * @param ruta
	 *            : nombre del fichero a obtener
	 * @return El InputStream apuntando al fichero. Null si no lo encuentra
	 */

	public InputStream getRecurso(String ruta) {
		InputStream is = null;
		String path = "";

		try {
			// A null or blank data path is reported as an error, and the method returns null.
			if (nombreCompletoJar == null || nombreCompletoJar.trim().compareTo("") == 0) {
				throw new ExceptionMotor("Ruta de datos no especificada");
			}

			path = nombreCompletoJar;

			// The test ignores case, so both "Datos.JAR" and "datos.jar" are read through the jar
			// reader.
			if (path.toUpperCase().endsWith(".JAR")) {

				if (lfj == null || rutaUltimoFicheroJar.compareTo(path) != 0) {
					lfj = new LectorFicheroJar(path);
					rutaUltimoFicheroJar = path;
				}

				is = lfj.getInputStream(ruta);
			} else {
				// The name is appended only if it does not already occur anywhere in the path. For
				// example, path "/datos" with ruta "datos" is used unchanged as "/datos".
				if (path.indexOf(ruta) == -1) {
					if (!path.endsWith("/")) {
						path += "/";
					}
					path += ruta;
				}
				// A missing file is reported through muestraError, and the caller gets null rather
				// than an exception.
				if (!FuncionesUtiles.getFuncionesUtiles().fileExists(path)) {
					throw new ExceptionMotor(ruta + " imposible de encontrar");
				}

				if (path.indexOf(ruta) != -1) {
					is = new FileInputStream(path);
				}
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return null;
		}
		return is;
	}

	/**
	 * Accede al listado de claves - valor para extraer la propiedad solicitada
	 * 
	 * @param clave:
	 *            cadena que identifica la propiedad solicitada
	 * @return: String: el valor de la propiedad solicitada, en caso de
	 *          encontrarla ; en otro caso turn null si el parametro clave es
	 *          null : null si no existe el objeto en la properties
	 */

	public String getPropiedad(String clave) {
		String propiedad;
		List<Object> obj;
		try {
			// A null clave throws inside the try, so the result is null.
			obj = listadoDeClases.get(clave.toUpperCase());
			if (obj == null) {
				throw new ExceptionMotor("Propiedad " + clave + " no encontrada");
			} else {
				propiedad = obj.get(0).toString();
			}
		} catch (Exception e) {
			propiedad = null;
		}
		return propiedad;
	}

	/**
	 * Accede al listado de claves - objeto para extraer el objeto solicitado
	 * 
	 * @param clave:
	 *            cadena que identifica el objeto solicitado
	 * @return: Object el valor de la propiedad solicitada, en caso de
	 *          encontrarla ; en otro caso null
	 */

	public Object getClass(String clave) {
		return this.getClass(clave, false);
	}

	/**
	 * Accede al listado de claves - objeto para extraer el objeto solicitado
	 * 
	 * @param clave:
	 *            cadena que identifica el objeto solicitado
	 * @param noImprimirExc:
	 *            para evitar saltos de excepcion al buscar un objetp no creado.
	 * @return: Object el valor de la propiedad solicitada, en caso de
	 *          encontrarla ; en otro caso null
	 */

	public Object getClass(String clave, boolean noImprimirExc) {
		// Returns slot 1. The result is null both for an unknown key and for a key whose instance
		// has not been created yet. noImprimirExc only suppresses the error display.
		List<Object> obj;
		Object obj2;
		try {
			obj = listadoDeClases.get(clave.toUpperCase());
			if (obj == null) {
				throw new ExceptionMotor("Clase " + clave + " no encontrada");
			} else {
				if (obj.get(1) == null) {
					throw new ExceptionMotor("Clase " + clave + " aun no generada");
				} else {
					obj2 = obj.get(1);
				}
			}
		} catch (Exception e) {
			if (!noImprimirExc) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			}
			obj2 = null;
		}

		return obj2;
	}

	/**
	 * Accede al listado de claves - objeto para saber si el objeto solicitado
	 * existe en el mismo
	 * 
	 * @param clave:
	 *            cadena que identifica el objeto solicitado
	 * @return: boolean true si existe, false en otro caso
	 */

	public boolean existsClass(String clave) {
		// Checks only that the key is registered, not that an instance exists. A null clave throws
		// NullPointerException here.
		return listadoDeClases.containsKey(clave.toUpperCase());
	}

	/**
	 * Acepta una nueva clave y su class. Util para tipos dependientes en runtime
	 * 
	 * @param clave
	 *            : cadena que identifica el objeto solicitado
	 * @param nombreClase
	 *            : String que representa el nombre de la clase
	 * @return True si consigue anadirla con exito, false en caso contrario
	 */

	public boolean addClass(String clave, String nombreClase) {
		boolean correcto = false;
		List<Object> aux = null;
		try {
			aux = new ArrayList<Object>();
			aux.add(nombreClase);
			aux.add(null);
			// An existing entry with the same upper-cased key is replaced, and its instance is
			// discarded.
			listadoDeClases.put(clave.toUpperCase(), aux);

			correcto = true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			correcto = false;

		}
		return correcto;
	}

	/**
	 * Crea la instancia de la clase para la clave introducida. Si la clase no
	 * se encuentra en el classpath se intenta cargar desde el fichero jar
	 * 
	 * @param clave
	 *            : cadena que identifica el objeto solicitado
	 * @param parametros
	 *            : argumentos para la creacion de la instancia
	 * @return True si consigue crearla con exito, false en caso contrario
	 */

	public boolean createClass(String clave, Object[] parametros) {
		// Class.forName is tried first. Only if it fails is the class loaded from the data jar,
		// and that result is stored directly, without the constructor checks below.
		Class ejecutarClass = null;
		Object objClass = null;
		List<Object> objClaseInfo = null;
		Object ret = null;
		try {
			objClaseInfo = listadoDeClases.get(clave.toUpperCase());
			if (objClaseInfo == null) {
				throw new ExceptionMotor("Compruebe el fichero de propiedades, porque esa clase no la encuentro");
			} else {
				try {
					ejecutarClass = Class.forName(objClaseInfo.get(0).toString());

				} catch (Exception e) {
					ejecutarClass = null;
					objClass = GeneradorDinamicoClases.loadClassFromJarFile(nombreCompletoJar,
							objClaseInfo.get(0).toString());
					if (objClass != null)
					{
						// The list is trimmed back to the name slot before inserting, so it stays
						// exactly [name, instance] after repeated creations.
						while (objClaseInfo.size() > 1) {
							objClaseInfo.remove(objClaseInfo.size() - 1);
						}
						objClaseInfo.add(1, objClass);
						return true;
					}
				}

				if (ejecutarClass == null) {
					throw new ExceptionMotor("Imposible localizar clase " + objClaseInfo.get(0).toString());
				}
				// This check needs a no-argument constructor even when parametros is not empty.
				if (GeneradorDinamicoClases.clasesConstructor(ejecutarClass, new Object[0]) == null) {
					throw new ExceptionMotor("No se encontro dicho constructor para la clase " + clave);
				}

				ret = FactoriaMotor.getInstancia(ejecutarClass, parametros);

				if (ret == null) {
					throw new ExceptionMotor("El constructor de la clase " + clave + " retorno nulo");
				}
				while (objClaseInfo.size() > 1) {
					objClaseInfo.remove(objClaseInfo.size() - 1);
				}
				objClaseInfo.add(1, ret);

				return true;
			}

		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);

			return false;
		}
	}

	/**
	 * Adapta la/s ruta/s de acceso al entorno jar en caso de ser necesario y
	 * convierte los parametros de entrada definidos por ";"
	 * 
	 * @param parmInputStream : arg1;arg2... indica una ruta o varias estas han de
	 *                        ser ficheros mediante inputstream
	 * @param paramSobrantes  : parametros adicionales separados por ";"
	 * @param parmFichero     : nombre ruta del fichero incluido path, separado por
	 *                        ";" para varios ficheros
	 * @return List Object con los parametros formados
	 */

	@SuppressWarnings("unchecked")
	public List<Object> gestionaParametros(String parmInputStream, String paramSobrantes, String parmFichero) {
		InputStream is = null;
		String[] parametros = null;
		List<Object> aux = null;
		try {
			// The result lists the opened streams first, then the checked file paths. A stream
			// that cannot be opened is skipped with a message, but a missing file closes the opened
			// streams and makes the whole call return null.
			aux = new ArrayList<Object>();

			if (parmInputStream != null) {
				parametros = StringUtility.getStringUtility().split(parmInputStream, ";");
				for(int i=0;i<parametros.length;i++){
					is=this.getRecurso(parametros[i]);
					if(is==null){
						FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Entrada ParametrosInputStream = "
							+parametros[i]+" se ignora."));
					}
					else{
						aux.add(is);
						is=null;
					}
				}
			}
			if (parmFichero != null) {
				parametros = StringUtility.getStringUtility().split(parmFichero, ";");
				for(int i=0;i<parametros.length;i++){
					if(FuncionesUtiles.getFuncionesUtiles().fileExists(parametros[i])){
					}
					// si existe bien, en caso contrario se supone error de path
					else{
						// se prueba la ruta relativa a la ruta de datos
						if(!FuncionesUtiles.getFuncionesUtiles().fileExists(this.nombreCompletoJar+parametros[i])){
							// realmente no existe
							FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Entrada ParametrosRuta = " +
								parametros[i]+" no se puede abrir."));
							// se cierran los flujos ya abiertos
							for (Object abierto : aux)
								if (abierto instanceof InputStream) ((InputStream) abierto).close();
							return null;
						}
						else{
							// Plain concatenation with no separator: "/datos/" + "f.txt" gives
							// "/datos/f.txt", while "/datos" + "f.txt" gives "/datosf.txt".
							parametros[i]=this.nombreCompletoJar+parametros[i];
						}
						
					}
					aux.add(parametros[i]);
				}
			}
			if (paramSobrantes != null) {
				parametros = StringUtility.getStringUtility().split(paramSobrantes, ";");
				aux.addAll(java.util.Arrays.asList(parametros));
			}
		} catch (Exception ex) {
			aux = null;
		}
		return aux;
	}

	/**
	 * Elimina todos los objetos registrados en el GestorPrincipal
	 * 
	 * @return true si se cumplio correctamente el metodo, false en cualquier otro
	 *         caso
	 */

	public boolean eliminarObjetos() {
		boolean retorno = true;
		Iterator<?> iterador = null;
		List<Object> aux = null;
		String clave = "";

		try {
			// Only the ClaseOrigenDatos entry is closed. Every other instance is simply dropped
			// when the map is cleared.
			iterador = listadoDeClases.keySet().iterator();
			while (iterador.hasNext()) {
				clave = iterador.next().toString();
				if (clave.equalsIgnoreCase("ClaseOrigenDatos"))
				{
					aux = listadoDeClases.get(clave);
					if (aux != null && aux.size() > 1 && aux.get(1) != null) {

						// Once a close has failed, retorno stays false, but the map is still
						// cleared.
						retorno = retorno && ((IOrigenDatos) aux.get(1)).cerrarAlmacenamiento();
					}
				}
			}

			// The map is cleared after the loop, not inside it, to avoid a
			// ConcurrentModificationException on the key iterator. It is left empty rather than
			// null, so later lookups find nothing.
			listadoDeClases.clear();

		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			retorno = false;
		}

		return retorno;
	}// Fin eliminarObjetos

	public String getRutaCompletaFicheroJar() {
		return this.nombreCompletoJar;
	}

	public void setDirty(boolean dirty) {
		isDirty = dirty;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setOrigenDeDatosOrdenadoPorCriterio(boolean origenDeDatosOrdenadoPorCriterio) {
		this.origenDeDatosOrdenadoPorCriterio = origenDeDatosOrdenadoPorCriterio;
	}

	public boolean isOrigenDeDatosOrdenadoPorCriterio() {
		return origenDeDatosOrdenadoPorCriterio;
	}

}
