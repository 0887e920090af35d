package com.selbezo.Utilidades;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Reads back, decompressed, a file written by FileOutputStreamCompressed.
 */
public class FileInputStreamCompressed extends java.io.InputStream {
	private java.io.FileInputStream fi=null;
	private java.nio.charset.Charset codificacion= java.nio.charset.Charset.forName("ISO-8859-1");
	private byte[] buffer=null;
	private int punteroActual=0;
	public FileInputStreamCompressed(String path) throws FileNotFoundException {
		super();
		fi=new FileInputStream(path);
	}
	// constructores a medida, importa el nombre del fichero....:
	public FileInputStreamCompressed(java.io.File ficherofijo)  throws java.io.FileNotFoundException  {
		super();
		fi=new FileInputStream(ficherofijo);
	}
	public FileInputStreamCompressed(java.io.FileDescriptor fdObj) {
		super();
		fi=new FileInputStream(fdObj);
	}
	public void close() throws java.io.IOException {
		fi.close();
	}
	
	/**
	 * The whole file is read and decompressed on the first buffered read, so setCodificacion only
	 * takes effect if it is called before that.
	 */
	private byte[] getBuffer() throws java.io.IOException  {
		if (buffer==null) {
			buffer=this.readFile(fi);
			if (buffer==null) throw new java.io.IOException("No se puede leer el fichero comprimido");
			buffer=com.selbezo.Utilidades.FuncionesUtiles.getFuncionesUtiles().desComprimeCadena(new String(buffer,0,buffer.length,this.getCodificacion()),this.getCodificacion()).getBytes(this.getCodificacion());
		}
		return buffer;
	}
	public final java.io.FileDescriptor getFD() throws java.io.IOException {
		return fi.getFD();
	}
	public java.nio.channels.FileChannel getChannel() {
		return fi.getChannel();
	}
	public int read(byte[] b) throws java.io.IOException {
		return this.read(b, 0, b.length);
	}
	/**
	 * Copies into b from off. Example: with 10 bytes, punteroActual 8 and len 4, it copies 2 and
	 * moves to 10. The next call copies 0 and returns -1.
	 */
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		// dado el buffer realmente ya leido en la primera llamada al primer read, toma trozos del mismo, si es posible, para este cometido puiede ser que tenga un tamaño mayor a lo leido, luego hay que compartar con el resto del buffer leido....
		int nLecturaMaxima=len;
		if ( nLecturaMaxima + punteroActual >= this.getBuffer().length) {
			nLecturaMaxima=this.getBuffer().length-punteroActual;
		}
		if (nLecturaMaxima>0) {
			System.arraycopy(this.getBuffer(), punteroActual,b,off,nLecturaMaxima );
		}
		if (punteroActual==this.getBuffer().length) {
			return -1;
		} else {
			punteroActual+=nLecturaMaxima;
		}
		return nLecturaMaxima;
	}
	public int read() throws java.io.IOException {
		byte[] b=new byte[1];
		return (this.read(b,0,1)==-1) ? -1 : (b[0] & 0xff);
	}

	public void setCodificacion(java.nio.charset.Charset codificacion) {
		this.codificacion = codificacion;
	}
	public java.nio.charset.Charset getCodificacion() {
		return codificacion;
	}
	/**
	 * Holds at most 33554432 bytes. It stops at the first read shorter than 1024 bytes and returns
	 * null if anything throws; getBuffer then throws an IOException.
	 */
	private byte[] readFile(java.io.InputStream is){
		try {
			boolean bTerminado=false;
			int desplazamiento=0;
			byte[] trozo=new byte[1024];
			byte[] archivo=new byte[33554432];

			// ahora lo leemos
			while (!bTerminado) {
				int val = is.read(trozo);
				if (val==1024) {
					bTerminado=false;
				} else {
					bTerminado=true;
				}
				if (val == -1 || bTerminado==true) {
					if (val!=-1) {
						System.arraycopy(trozo,0,archivo,desplazamiento,val);
						desplazamiento=desplazamiento+val;
					}
					break;
				} else if ( val==1024) {
					System.arraycopy(trozo,0,archivo,desplazamiento,val);

					desplazamiento=desplazamiento+val;
				}
			}
			byte[] archivo2=new byte[desplazamiento];
			System.arraycopy(archivo, 0, archivo2, 0,desplazamiento);
			return archivo2;
		}  catch (Exception ex) {
			com.selbezo.Utilidades.FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}

		return null;
	}
}
