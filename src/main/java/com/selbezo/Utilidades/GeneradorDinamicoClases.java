package com.selbezo.Utilidades;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * Creación de clases por su nombre: del classpath, del ClassLoader establecido o de un jar.
 */
public final class GeneradorDinamicoClases {

	/** ClassLoader con el que se buscan las clases; si es null, el del propio motor */
	private static ClassLoader classLoader = null;

	/** Un ClassLoader por jar, para que las clases de un mismo jar se vean entre sí */
	private static Map<String, ClassLoader> cargadoresJar = new HashMap<String, ClassLoader>();

	private GeneradorDinamicoClases() {
	}

	/**
	 * Establece el ClassLoader con el que se buscan las clases por su nombre.
	 * @return true si queda establecido
	 */
	public static synchronized boolean setClassLoader(ClassLoader nuevoClassLoader) {
		classLoader = nuevoClassLoader;
		cargadoresJar.clear();
		return true;
	}

	private static ClassLoader getClassLoader() {
		return classLoader != null ? classLoader : GeneradorDinamicoClases.class.getClassLoader();
	}

	/**
	 * Busca el constructor público cuyos parámetros admiten los valores dados (un null vale para
	 * cualquier tipo no primitivo).
	 * @return el constructor o null si la clase no tiene ninguno así
	 */
	public static Constructor<?> clasesConstructor(Class<?> clase, Object[] parametros) {
		try {
			for (Constructor<?> constructor : clase.getConstructors()) {
				Class<?>[] tipos = constructor.getParameterTypes();
				if (tipos.length != parametros.length) {
					continue;
				}
				boolean admite = true;
				for (int i = 0; i < tipos.length && admite; i++) {
					if (parametros[i] == null) {
						admite = !tipos[i].isPrimitive();
					} else {
						admite = envoltorio(tipos[i]).isInstance(parametros[i]);
					}
				}
				if (admite) {
					return constructor;
				}
			}
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return null;
	}

	private static Class<?> envoltorio(Class<?> tipo) {
		if (!tipo.isPrimitive()) return tipo;
		if (tipo == int.class) return Integer.class;
		if (tipo == long.class) return Long.class;
		if (tipo == double.class) return Double.class;
		if (tipo == float.class) return Float.class;
		if (tipo == boolean.class) return Boolean.class;
		if (tipo == char.class) return Character.class;
		if (tipo == short.class) return Short.class;
		return Byte.class;
	}

	/**
	 * Crea, con su constructor sin argumentos, una instancia de la clase. La clase se busca con el
	 * ClassLoader establecido (o en el classpath) y, si no está, en el jar (o carpeta) indicado.
	 * @return la instancia o null si no se pudo crear
	 */
	public static Object loadClassFromJarFile(String jar, String nombreClase) {
		try {
			Class<?> clase;
			try {
				clase = Class.forName(nombreClase, true, getClassLoader());
			} catch (ClassNotFoundException e) {
				clase = Class.forName(nombreClase, true, getClassLoaderJar(jar));
			}
			return clase.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return null;
		}
	}

	private static synchronized ClassLoader getClassLoaderJar(String jar) throws Exception {
		ClassLoader cargador = cargadoresJar.get(jar);
		if (cargador == null) {
			cargador = new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, getClassLoader());
			cargadoresJar.put(jar, cargador);
		}
		return cargador;
	}

	/**
	 * Invoca por reflexión el método público del objeto con esos tipos de parámetros.
	 * @return lo que devuelve el método, o null si no se pudo invocar
	 */
	public static Object ejecutaMetodoDeClase(Object objeto, String metodo, Class<?>[] tipos, Object[] parametros) {
		try {
			return objeto.getClass().getMethod(metodo, tipos).invoke(objeto, parametros);
		} catch (InvocationTargetException ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex);
			return null;
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return null;
		}
	}
}
