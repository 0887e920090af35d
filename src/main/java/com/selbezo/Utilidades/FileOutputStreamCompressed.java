/*
 * Collects text in memory and writes it to a file as one compressed block when closed. Each write
 * call adds a string to cadenas; close joins them in order, compresses the result with
 * comprimeCadena and writes it with the current charset, then closes the FileOutputStream. Nothing
 * reaches the file before close, and the charset set at that moment decides both compression and
 * encoding.
 */
package com.selbezo.Utilidades;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileOutputStreamCompressed {
	private java.io.FileOutputStream fo=null;
	private java.nio.charset.Charset codificacion= java.nio.charset.Charset.forName("ISO-8859-1");
	/**
	 * Pieces in write order; close empties the list after writing them.
	 */
	private java.util.List<String> cadenas=new java.util.ArrayList<String>();
	public FileOutputStreamCompressed(String name) throws java.io.FileNotFoundException {
		super();
		fo =new java.io.FileOutputStream(name);
	}
	public FileOutputStreamCompressed(String name, boolean append) throws java.io.FileNotFoundException {
		super();
		fo=new java.io.FileOutputStream(name,append);
	}
	// constructores a medida, importa el nombre del fichero....:
	public FileOutputStreamCompressed(java.io.File ficherofijo)  throws java.io.FileNotFoundException  {
		fo=new java.io.FileOutputStream(ficherofijo);
	}
	//	constructores a medida, importa el nombre del fichero y si es append o no:
	public FileOutputStreamCompressed(java.io.File ficherofijo, boolean elAppendono)  throws java.io.FileNotFoundException  {
		fo=new java.io.FileOutputStream(ficherofijo,elAppendono);
	}
	public FileOutputStreamCompressed(java.io.FileDescriptor fdObj) {
		super();
		fo=new java.io.FileOutputStream(fdObj);
	}

	public void close() throws java.io.IOException {
		String texto="";
		for (int x=0;x<cadenas.size();x++) {
			texto+=cadenas.get(x);
		}
		// An empty list still passes an empty string through comprimeCadena and writes whatever it
		// returns.
		texto=com.selbezo.Utilidades.FuncionesUtiles.getFuncionesUtiles().comprimeCadena(texto,this.getCodificacion());
		fo.write(texto.getBytes(this.getCodificacion()));
		texto=null;
		cadenas.clear();
		fo.close();
	}
	public final java.io.FileDescriptor getFD() throws java.io.IOException {
		return fo.getFD();
	}
	public java.nio.channels.FileChannel getChannel() {
		return fo.getChannel();
	}
	public void write(String cadena) throws java.io.IOException {
		// A null argument is stored as the text "null", because it is concatenated with an empty
		// string.
		cadenas.add(""+cadena);
	}
	public void write(byte[] b) throws java.io.IOException {
		// Bytes are decoded with the charset in force now, so a later setCodificacion does not
		// reinterpret them.
		this.write(new String(b,0,b.length,this.getCodificacion()));		
	}
	public void setCodificacion(java.nio.charset.Charset codificacion) {
		this.codificacion = codificacion;
	}
	public java.nio.charset.Charset getCodificacion() {
		return codificacion;
	}
}
