/*
 * Keeps the rule engine's tables in an embedded Apache Derby database reached over JDBC. Each
 * configured table becomes a SQL table with ID, IDINF (the parent's ID) and one column per field.
 * Field states sit apart in REGISTROSDEESTADOS, keyed by table, ID and field. init must hand over
 * the GestorPrincipal first, since every table name, column name and type comes from its
 * configuration class; abrirAlmacenamiento then connects and creates the missing tables. Reads and
 * writes address rows by the TablaMotor's active or parent key, and nested beginTrans calls map
 * onto savepoints.
 */
package com.selbezo.OrigenDatos.CloudScape;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegRelacionada;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Puente.TablaMotor;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.GestorPrincipal;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Origen de datos por defecto (ClaseOrigenDatos) sobre Apache Derby embebido. Cada tabla del
 * modelo es una tabla de la base de datos con las columnas ID (única en la tabla), IDINF (el ID
 * del registro del padre, 0 bajo la raíz) y una columna por partida. Los estados de las partidas
 * se guardan por registro y partida en la tabla REGISTROSDEESTADOS. Las tablas que faltan se crean
 * al abrir el almacenamiento.
 */
public class CloudScape implements IOrigenDatos {

	/**
	 * Holds one row per table, record ID and field with the field's state. It is written unquoted
	 * in SQL and is already upper case, so it matches the quoted names that id produces.
	 */
	private static final String TABLA_ESTADOS = "REGISTROSDEESTADOS";

	/**
	 * Set by init. Every method that needs the table layout reaches the configuration through it,
	 * so calls before init throw and report the error.
	 */
	private GestorPrincipal gp = null;
	private Connection conexion = null;
	/**
	 * The last argument that yielded a connection, reused by the no-argument abrirAlmacenamiento.
	 * While it is null, that call fails and returns false.
	 */
	private Object datosConexion = null;
	/**
	 * Depth of open beginTrans calls; 0 means the connection is in autocommit.
	 */
	private int nivelTransaccion = 0;
	/**
	 * Used as a stack with one savepoint per nesting level above the first, so its size stays one
	 * below nivelTransaccion while a transaction is open.
	 */
	private List<Savepoint> puntosDeSalvado = new ArrayList<Savepoint>();

	public CloudScape() {
	}

	/**
	 * @param parametros [0] el GestorPrincipal
	 */
	public boolean init(Object[] parametros) {
		try {
			// A wrong type or a missing element in parametros is caught here and gives false.
			this.gp = (GestorPrincipal) parametros[0];
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	private IGestorConfiguracion getConfiguracion() {
		return (IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion");
	}

	/**
	 * Vuelve a abrir la conexión con los datos de la última apertura.
	 */
	public boolean abrirAlmacenamiento() {
		// Reconnects with whatever was last passed to abrirAlmacenamiento.
		return abrirAlmacenamiento(datosConexion);
	}

	/**
	 * @param datos una URL JDBC de Derby (jdbc:derby:memory:nombre;create=true o una carpeta) o
	 *            una java.sql.Connection ya abierta
	 */
	public boolean abrirAlmacenamiento(Object datos) {
		try {
			if (datos == null) {
				throw new ExceptionMotor("No se ha indicado la base de datos");
			}
			// An existing Connection is used as it is. Anything else is turned into text and
			// opened through DriverManager, for example "jdbc:derby:memory:x;create=true".
			conexion = datos instanceof Connection ? (Connection) datos : DriverManager.getConnection(datos.toString());
			datosConexion = datos;
			// Resetting autocommit and the counters drops any nesting left from an earlier
			// connection, so the next beginTrans starts a top-level transaction.
			conexion.setAutoCommit(true);
			nivelTransaccion = 0;
			puntosDeSalvado.clear();
			// Runs under autocommit, so each CREATE TABLE stands on its own. If it fails, the
			// connection stays assigned but the method returns false.
			crearTablas();
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Crea las tablas del modelo y la de estados que no existan.
	 */
	private void crearTablas() throws Exception {
		IGestorConfiguracion configuracion = getConfiguracion();
		Statement sentencia = conexion.createStatement();
		try {
			for (String tabla : nombresTablas()) {
				if (!existeTabla(tabla)) {
					// Columns come in a fixed order: ID, IDINF, then the fields in
					// getCamposDeTabla order. clona and restauraDocumento copy rows by position,
					// so they depend on this order being the same at copy and restore.
					StringBuilder sql = new StringBuilder("CREATE TABLE ").append(id(tabla)).append(" (ID BIGINT NOT NULL PRIMARY KEY, IDINF BIGINT NOT NULL");
					for (String campo : configuracion.getCamposDeTabla(tabla)) {
						sql.append(", ").append(id(campo)).append(' ').append(tipoColumna(configuracion.getEntrada(campo)));
					}
					sentencia.executeUpdate(sql.append(')').toString());
				}
			}
			if (!existeTabla(TABLA_ESTADOS)) {
				// The composite key allows at most one state per field of a record. That is why
				// establecerEstado tries an update first and inserts only when no row matched.
				sentencia.executeUpdate("CREATE TABLE " + TABLA_ESTADOS + " (TABLA VARCHAR(128) NOT NULL, ID BIGINT NOT NULL, "
						+ "PARTIDA VARCHAR(128) NOT NULL, ESTADO INTEGER NOT NULL, PRIMARY KEY (TABLA, ID, PARTIDA))");
			}
		} finally {
			sentencia.close();
		}
	}

	private List<String> nombresTablas() {
		List<String> nombres = new ArrayList<String>();
		IGestorConfiguracion configuracion = getConfiguracion();
		// Walks the configuration's TABLAS list with its first/next calls. Names are upper-cased
		// to match the quoted identifiers built by id.
		for (RegTabla tabla = (RegTabla) configuracion.getPrimerElemento("TABLAS"); tabla != null; tabla = (RegTabla) configuracion.getSiguienteElemento()) {
			nombres.add(tabla.getIdTabla().toUpperCase());
		}
		return nombres;
	}

	private boolean existeTabla(String tabla) throws Exception {
		// The name is passed as a metadata pattern, so it must already be in the upper case used
		// when the table was created.
		ResultSet rs = conexion.getMetaData().getTables(null, null, tabla, null);
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	private static String id(String nombre) {
		// Quoting keeps the upper-cased name exactly, so "importe" becomes "IMPORTE" in quotes and
		// every lookup in upper case finds the same column.
		return "\"" + nombre.toUpperCase() + "\"";
	}

	private static String tipoColumna(RegEntrada entrada) {
		// Type names are compared ignoring case. BIGDECIMAL with 2 decimals gives DECIMAL(31,2),
		// and any other type name becomes VARCHAR(4000).
		String tipo = entrada.getTipoDato();
		if (tipo.equalsIgnoreCase("ENTERO")) {
			return "INTEGER";
		} else if (tipo.equalsIgnoreCase("DOBLE")) {
			return "DOUBLE";
		} else if (tipo.equalsIgnoreCase("BIGDECIMAL")) {
			return "DECIMAL(31," + entrada.getNumDecimales() + ")";
		} else if (tipo.equalsIgnoreCase("LOGICO")) {
			return "BOOLEAN";
		}
		return "VARCHAR(4000)";
	}

	/**
	 * Convierte el valor al tipo de la columna de la partida.
	 */
	private Object convertir(String campo, Object valor) {
		// ID and IDINF have no configuration entry and are BIGINT columns, so they are parsed as
		// long.
		if (campo.equalsIgnoreCase("ID") || campo.equalsIgnoreCase("IDINF")) {
			return Long.valueOf(valor.toString());
		}
		String tipo = getConfiguracion().getEntrada(campo).getTipoDato();
		// Null or empty text becomes zero of the column's type. For ENTERO the text is parsed as a
		// double and truncated, so "12.7" stores 12 and "-3.9" stores -3. For LOGICO, anything
		// other than "true" in any case is false. Non-numeric text throws, and the callers report
		// it and give false.
		String texto = valor == null ? "" : valor.toString().trim();
		if (tipo.equalsIgnoreCase("ENTERO")) {
			return Integer.valueOf(texto.length() == 0 ? 0 : Double.valueOf(texto).intValue());
		} else if (tipo.equalsIgnoreCase("DOBLE")) {
			return Double.valueOf(texto.length() == 0 ? "0" : texto);
		} else if (tipo.equalsIgnoreCase("BIGDECIMAL")) {
			return new BigDecimal(texto.length() == 0 ? "0" : texto);
		} else if (tipo.equalsIgnoreCase("LOGICO")) {
			return Boolean.valueOf(texto);
		}
		// Text columns keep the untrimmed value, and null is stored as an empty string.
		return valor == null ? "" : valor.toString();
	}

	public boolean cerrarAlmacenamiento() {
		try {
			if (conexion != null) {
				// A transaction still open at close time is rolled back, not committed.
				if (!conexion.getAutoCommit()) {
					conexion.rollback();
				}
				conexion.close();
			}
			conexion = null;
			nivelTransaccion = 0;
			puntosDeSalvado.clear();
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	public List<Long> listaIdsTabla(TablaMotor tabla) {
		List<Long> ids = new ArrayList<Long>();
		try {
			// Only rows whose IDINF equals the parent's key are returned, in ID order; records
			// directly under the root use parent key 0.
			PreparedStatement ps = conexion.prepareStatement("SELECT ID FROM " + id(tabla.getNombre()) + " WHERE IDINF = ? ORDER BY ID");
			try {
				ps.setLong(1, tabla.getClaveSuperior());
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ids.add(Long.valueOf(rs.getLong(1)));
				}
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return ids;
	}

	public long recordCount(TablaMotor tabla) {
		// Counts by fetching every ID under the parent. A query error gives an empty list and so a
		// count of 0.
		return listaIdsTabla(tabla).size();
	}

	public long anniadirRegistro(TablaMotor tabla) {
		try {
			IGestorConfiguracion configuracion = getConfiguracion();
			List<String> campos = configuracion.getCamposDeTabla(tabla.getNombre());
			long nuevoId;
			Statement sentencia = conexion.createStatement();
			try {
				// The new ID is the table-wide maximum plus one. An empty table gives 1, because
				// MAX is SQL null and getLong reads it as 0; IDs 1, 2 and 5 give 6. If the highest
				// row is deleted, its ID can be handed out again.
				ResultSet rs = sentencia.executeQuery("SELECT MAX(ID) FROM " + id(tabla.getNombre()));
				rs.next();
				nuevoId = rs.getLong(1) + 1;
			} finally {
				sentencia.close();
			}
			StringBuilder columnas = new StringBuilder("ID, IDINF");
			StringBuilder valores = new StringBuilder("?, ?");
			for (String campo : campos) {
				columnas.append(", ").append(id(campo));
				valores.append(", ?");
			}
			PreparedStatement ps = conexion.prepareStatement("INSERT INTO " + id(tabla.getNombre()) + " (" + columnas + ") VALUES (" + valores + ")");
			try {
				ps.setLong(1, nuevoId);
				ps.setLong(2, tabla.getClaveSuperior());
				for (int i = 0; i < campos.size(); i++) {
					// Each field starts from its configured initial value, converted to the column
					// type, so an empty initial value stores 0 in numeric columns.
					ps.setObject(i + 3, convertir(campos.get(i), configuracion.getEntrada(campos.get(i)).getValorInicial()));
				}
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			// Returns the new ID without making it the active key; 0 signals failure.
			return nuevoId;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return 0;
		}
	}

	public boolean borrarRegistro(TablaMotor tabla) {
		try {
			// Removes the active record of the table.
			return borrar(tabla.getNombre(), tabla.getClaveActiva());
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Borra el registro, sus estados y los registros que cuelgan de él.
	 */
	private boolean borrar(String tabla, long idRegistro) throws Exception {
		// Goes depth first: child IDs of each related table are collected and deleted recursively
		// before the parent row. Each removed record also loses its state rows.
		RegRelacionada relacionada = getConfiguracion().getRelacionada(tabla);
		if (relacionada != null) {
			for (String hija : relacionada.getTablaRelacionada()) {
				PreparedStatement ps = conexion.prepareStatement("SELECT ID FROM " + id(hija) + " WHERE IDINF = ?");
				List<Long> hijos = new ArrayList<Long>();
				try {
					ps.setLong(1, idRegistro);
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						hijos.add(Long.valueOf(rs.getLong(1)));
					}
				} finally {
					ps.close();
				}
				for (Long hijo : hijos) {
					borrar(hija, hijo.longValue());
				}
			}
		}
		PreparedStatement ps = conexion.prepareStatement("DELETE FROM " + TABLA_ESTADOS + " WHERE TABLA = ? AND ID = ?");
		try {
			ps.setString(1, tabla.toUpperCase());
			ps.setLong(2, idRegistro);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Reached even if the children removed nothing. The result reflects only whether this
		// record's own row existed.
		ps = conexion.prepareStatement("DELETE FROM " + id(tabla) + " WHERE ID = ?");
		try {
			ps.setLong(1, idRegistro);
			return ps.executeUpdate() > 0;
		} finally {
			ps.close();
		}
	}

	public Map<String, TablaMotorEntrada> obtenerRegistroFiltroEnPosicion(TablaMotor tabla) {
		try {
			PreparedStatement ps = conexion.prepareStatement("SELECT * FROM " + id(tabla.getNombre()) + " WHERE ID = ?");
			try {
				ps.setLong(1, tabla.getClaveActiva());
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) {
					return null;
				}
				// Primero las partidas de la tabla, en su orden, y después ID e IDINF
				Map<String, TablaMotorEntrada> registro = new LinkedHashMap<String, TablaMotorEntrada>();
				// A field with no stored state, where obtenerEstado gives -1, takes the configured
				// initial state.
				IGestorConfiguracion configuracion = getConfiguracion();
				for (String campo : configuracion.getCamposDeTabla(tabla.getNombre())) {
					int estado = obtenerEstado(tabla, campo);
					if (estado == -1) {
						estado = configuracion.getEntrada(campo).getEstadoInicial();
					}
					registro.put(campo, new TablaMotorEntrada(campo, rs.getObject(campo), estado));
				}
				registro.put("ID", new TablaMotorEntrada("ID", Long.valueOf(rs.getLong("ID"))));
				registro.put("IDINF", new TablaMotorEntrada("IDINF", Long.valueOf(rs.getLong("IDINF"))));
				return registro;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return null;
		}
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, Object valor) {
		try {
			// Changes only the active row. When no row has that key, no row is updated and the
			// result is false.
			PreparedStatement ps = conexion.prepareStatement("UPDATE " + id(tabla.getNombre()) + " SET " + id(nombre) + " = ? WHERE ID = ?");
			try {
				// Conversion or SQL errors are reported with the field name and give false.
				ps.setObject(1, convertir(nombre, valor));
				ps.setLong(2, tabla.getClaveActiva());
				return ps.executeUpdate() > 0;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombre);
			return false;
		}
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, String valor) {
		return establecerPartida(tabla, nombre, (Object) valor);
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, int valor) {
		return establecerPartida(tabla, nombre, (Object) Integer.valueOf(valor));
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, double valor) {
		// Plain notation avoids exponent text: 1.0E7 becomes "10000000" before convertir parses it
		// for the column.
		return establecerPartida(tabla, nombre, (Object) BigDecimal.valueOf(valor).toPlainString());
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, boolean valor) {
		return establecerPartida(tabla, nombre, (Object) Boolean.valueOf(valor));
	}

	public boolean establecerPartida(TablaMotor tabla, String nombre, BigDecimal valor) {
		return establecerPartida(tabla, nombre, (Object) valor.toPlainString());
	}

	public boolean establecerEstado(TablaMotor tabla, String nombre, int estado) {
		try {
			// A key of 0 or less means there is no active record to attach a state to.
			if (tabla.getClaveActiva() <= 0) {
				return false;
			}
			PreparedStatement ps = conexion.prepareStatement("UPDATE " + TABLA_ESTADOS + " SET ESTADO = ? WHERE TABLA = ? AND ID = ? AND PARTIDA = ?");
			try {
				ps.setInt(1, estado);
				ps.setString(2, tabla.getNombre());
				ps.setLong(3, tabla.getClaveActiva());
				ps.setString(4, nombre.toUpperCase());
				if (ps.executeUpdate() > 0) {
					return true;
				}
			} finally {
				ps.close();
			}
			// Reached only when the update matched no row, that is, the first state ever set for
			// this field of the record.
			ps = conexion.prepareStatement("INSERT INTO " + TABLA_ESTADOS + " (TABLA, ID, PARTIDA, ESTADO) VALUES (?, ?, ?, ?)");
			try {
				ps.setString(1, tabla.getNombre());
				ps.setLong(2, tabla.getClaveActiva());
				ps.setString(3, nombre.toUpperCase());
				ps.setInt(4, estado);
				return ps.executeUpdate() > 0;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombre);
			return false;
		}
	}

	public int obtenerEstado(TablaMotor tabla, String nombre) {
		try {
			PreparedStatement ps = conexion.prepareStatement("SELECT ESTADO FROM " + TABLA_ESTADOS + " WHERE TABLA = ? AND ID = ? AND PARTIDA = ?");
			try {
				ps.setString(1, tabla.getNombre());
				ps.setLong(2, tabla.getClaveActiva());
				ps.setString(3, nombre.toUpperCase());
				ResultSet rs = ps.executeQuery();
				// -1 means no state row exists, and is also returned when the query fails.
				return rs.next() ? rs.getInt(1) : -1;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombre);
			return -1;
		}
	}

	/**
	 * @return el valor de la partida en el registro activo, o null si no hay registro
	 */
	public Object obtenerPartida(TablaMotor tabla, String nombre) {
		try {
			PreparedStatement ps = conexion.prepareStatement("SELECT " + id(nombre) + " FROM " + id(tabla.getNombre()) + " WHERE ID = ?");
			try {
				ps.setLong(1, tabla.getClaveActiva());
				ResultSet rs = ps.executeQuery();
				return rs.next() ? rs.getObject(1) : null;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombre);
			return null;
		}
	}

	public String obtenerPartidaString(TablaMotor tabla, String nombre) {
		Object valor = obtenerPartida(tabla, nombre);
		// DOUBLE columns come back as Double. Going through BigDecimal turns 1.0E7 into
		// "10000000", so string comparisons see plain digits.
		if (valor instanceof Double) {
			return BigDecimal.valueOf(((Double) valor).doubleValue()).toPlainString();
		}
		return valor == null ? null : valor.toString();
	}

	public Integer obtenerPartidaInteger(TablaMotor tabla, String nombre) {
		String valor = obtenerPartidaString(tabla, nombre);
		// The text goes back through convertir, so it is parsed by the field's configured type.
		return valor == null ? null : (Integer) convertir(nombre, valor);
	}

	public Double obtenerPartidaDouble(TablaMotor tabla, String nombre) {
		String valor = obtenerPartidaString(tabla, nombre);
		// An empty stored text reads as zero.
		return valor == null ? null : Double.valueOf(valor.length() == 0 ? "0" : valor);
	}

	public BigDecimal obtenerPartidaBigDecimal(TablaMotor tabla, String nombre) {
		String valor = obtenerPartidaString(tabla, nombre);
		return valor == null ? null : new BigDecimal(valor.length() == 0 ? "0" : valor);
	}

	public Boolean obtenerPartidaBoolean(TablaMotor tabla, String nombre) {
		String valor = obtenerPartidaString(tabla, nombre);
		// Only "true", in any case, gives TRUE.
		return valor == null ? null : Boolean.valueOf(valor);
	}

	/**
	 * Abre una transacción; dentro de otra abre un punto de salvado.
	 */
	public boolean beginTrans() {
		try {
			// The first level switches autocommit off, and deeper levels set a savepoint. So after
			// beginTrans twice, rollBack undoes only the work since the second call.
			if (nivelTransaccion == 0) {
				conexion.setAutoCommit(false);
			} else {
				puntosDeSalvado.add(conexion.setSavepoint());
			}
			nivelTransaccion++;
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	public boolean commitTrans() {
		return terminaTransaccion(true);
	}

	public boolean rollBack() {
		return terminaTransaccion(false);
	}

	/**
	 * Confirma o deshace la transacción más interna: la de la conexión o su punto de salvado.
	 */
	private boolean terminaTransaccion(boolean confirmar) {
		try {
			if (nivelTransaccion == 0) {
				// With no transaction open there is nothing to end.
				return false;
			}
			nivelTransaccion--;
			// Returning to level 0 ends the real transaction and restores autocommit. At deeper
			// levels, outer work stays pending until the outermost commit or rollback.
			if (nivelTransaccion == 0) {
				if (confirmar) {
					conexion.commit();
				} else {
					conexion.rollback();
				}
				conexion.setAutoCommit(true);
			} else {
				// The last savepoint belongs to the innermost level, because beginTrans appends
				// them in nesting order.
				Savepoint punto = puntosDeSalvado.remove(puntosDeSalvado.size() - 1);
				if (confirmar) {
					conexion.releaseSavepoint(punto);
				} else {
					conexion.rollback(punto);
				}
			}
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	public boolean inTrans() {
		return nivelTransaccion > 0;
	}

	/**
	 * @return una copia de todas las tablas: nombre de tabla y sus filas
	 */
	public Object clona() {
		try {
			Map<String, List<Object[]>> copia = new LinkedHashMap<String, List<Object[]>>();
			List<String> tablas = nombresTablas();
			// Includes the state table so that restored records keep their states.
			tablas.add(TABLA_ESTADOS);
			Statement sentencia = conexion.createStatement();
			try {
				for (String tabla : tablas) {
					List<Object[]> filas = new ArrayList<Object[]>();
					ResultSet rs = sentencia.executeQuery("SELECT * FROM " + id(tabla));
					int columnas = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						Object[] fila = new Object[columnas];
						for (int i = 0; i < columnas; i++) {
							// Values are copied by column position, in the table's own column
							// order.
							fila[i] = rs.getObject(i + 1);
						}
						filas.add(fila);
					}
					copia.put(tabla, filas);
				}
			} finally {
				sentencia.close();
			}
			return copia;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return null;
		}
	}

	/**
	 * Vuelve a poner en las tablas las filas de una copia hecha con clona.
	 */
	@SuppressWarnings("unchecked")
	public boolean restauraDocumento(Object documento) {
		try {
			Map<String, List<Object[]>> copia = (Map<String, List<Object[]>>) documento;
			Statement sentencia = conexion.createStatement();
			try {
				for (Map.Entry<String, List<Object[]>> tabla : copia.entrySet()) {
					// Each table in the copy is emptied and refilled, and tables missing from the
					// copy are left untouched. Under autocommit, a failure part way leaves the
					// earlier tables already replaced.
					sentencia.executeUpdate("DELETE FROM " + id(tabla.getKey()));
					for (Object[] fila : tabla.getValue()) {
						StringBuilder valores = new StringBuilder("?");
						for (int i = 1; i < fila.length; i++) {
							valores.append(", ?");
						}
						// Inserts without a column list, matching the positions read by clona.
						PreparedStatement ps = conexion.prepareStatement("INSERT INTO " + id(tabla.getKey()) + " VALUES (" + valores + ")");
						try {
							for (int i = 0; i < fila.length; i++) {
								ps.setObject(i + 1, fila[i]);
							}
							ps.executeUpdate();
						} finally {
							ps.close();
						}
					}
				}
			} finally {
				sentencia.close();
			}
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * @return la java.sql.Connection abierta
	 */
	public Object getPunteroADatos() {
		return conexion;
	}

	/**
	 * @param modoTransacciones nivel de aislamiento de java.sql.Connection
	 */
	public void setModoTransacciones(int modoTransacciones) {
		try {
			// Takes the JDBC isolation constants, for example
			// Connection.TRANSACTION_READ_COMMITTED.
			conexion.setTransactionIsolation(modoTransacciones);
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
	}

	public int getModoTransacciones() {
		try {
			return conexion.getTransactionIsolation();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			// Gives -1 when there is no connection or the call fails.
			return -1;
		}
	}
}
