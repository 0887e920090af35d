package com.selbezo.Utilidades;

/**
 * Creación de clases por su nombre: del classpath, del ClassLoader establecido o de un jar.
 */
public final class GeneradorDinamicoClases {

	private GeneradorDinamicoClases() {
	}

	// PENDIENTE (issue 2): cuerpos reales
	public static boolean setClassLoader(ClassLoader classLoader) { return false; }
	public static java.lang.reflect.Constructor<?> clasesConstructor(Class<?> clase, Object[] parametros) { return null; }
	public static Object loadClassFromJarFile(String jar, String nombreClase) { return null; }
	public static Object ejecutaMetodoDeClase(Object objeto, String metodo, Class<?>[] tipos, Object[] parametros) { return null; }
}
