package com.selbezo.Utilidades;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads from one temporary copy of the real file and writes to another. Every temporary path is
 * listed so that eliminarFicheroVirtual can delete it.
 */
public final class FicherosIntermedios
{
private String rutaFicheroAValidarReal="";
private String rutaFicheroAValidarVirtualLectura="";
private String rutaFicheroAValidarVirtualEscritura="";
private FileWriterAEAT fw=null;
private FileReader fr=null;
private boolean usarVirtual=false;
private List<String> listaDeNombreFicherosTemporales=null;

	public FicherosIntermedios()
	{
		super();
		listaDeNombreFicherosTemporales= new ArrayList<String>();
	}
	/**
	 * Copiamos el fichero real a traves de otro virtual e intercambiaremos los roles para segirmentar adecuadamente y mientras tanto poder ir ascribiendo todo en el virtual
	 */
	public FileReader abrirFichero(String sRutaFicheroReal)
	{
		try
		{
			fr=null;
			fw=null;
			File tmpFile=null;
			FileInputStream fis=null;
			boolean bResultado=false;

			// The file is copied only when the path differs, ignoring case, from the last one
			// copied. Reopening the same path reads the current read copy, which may hold an
			// earlier pass's output.
			if (!this.rutaFicheroAValidarReal.equalsIgnoreCase(sRutaFicheroReal))
			{
				tmpFile= FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal();
				listaDeNombreFicherosTemporales.add(tmpFile.getAbsolutePath());
				fis=new FileInputStream(sRutaFicheroReal);
				bResultado=false;// lo copiamos de momento desde el real al auxiliar
				bResultado=FuncionesUtiles.getFuncionesUtiles().copyFile(fis,tmpFile);
				if (!bResultado)
				{
					return null;
				}
				fis=null;

				// ponemos el temporal que realmente usaremos para caragr el contenido exacto del fichero real
				this.rutaFicheroAValidarReal=sRutaFicheroReal;
				rutaFicheroAValidarVirtualLectura=tmpFile.getAbsolutePath();
			}
			tmpFile=null;
			// copiamos el temporal de lectura a otro temporal para escritura
			tmpFile= FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal();
			// The path is listed before the copy, the writer and the reader, so the file is deleted
			// even if one of them fails.
			listaDeNombreFicherosTemporales.add(tmpFile.getAbsolutePath());
			fis=new FileInputStream(rutaFicheroAValidarVirtualLectura);
			bResultado=false;
			bResultado=FuncionesUtiles.getFuncionesUtiles().copyFile(fis,tmpFile);
			if (!bResultado)
			{
				return null;
			}
			fis=null;

			// ponemos el temporal sobre el que se escribira
			rutaFicheroAValidarVirtualEscritura=tmpFile.getAbsolutePath();
			fw=new FileWriterAEAT(this.rutaFicheroAValidarVirtualEscritura);
			fr=new FileReader(rutaFicheroAValidarVirtualLectura, java.nio.charset.StandardCharsets.ISO_8859_1);
			return fr;
		}
		catch (Exception ex)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return null;
		}
	}
	/**
	 * usarvirtual can set the flag but never clear it. A null cadena writes nothing and still
	 * returns true.
	 */
	public boolean nuevaLinea(String cadena,boolean usarvirtual)
	{
		try
		{
			if (usarvirtual)
			{
				usarVirtual=true;
			}
			if (cadena!=null)
			{
				fw.write(cadena);
			}
			return true;
		}
		catch (Exception ex)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}
	public boolean saltoDeLinea(boolean usarvirtual)
	{
		try
		{
			if (usarvirtual)
			{
				usarVirtual=true;
			}
			fw.writeln();

			return true;
		}
		catch (Exception ex)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}
	public void forzarAUsarElVirtual()
	{
		usarVirtual=true;
	}
	public boolean cerrarFichero()
	{
		try
		{
			if (fw!=null)
			{
				fw.close();
			}
			fw=null;
			if (fr!=null)
			{
				fr.close();
			}
			fr=null;
			// Once usarVirtual is set it is never reset, so this close and every later one make
			// the written copy the next read source.
			if (usarVirtual)
			{
				rutaFicheroAValidarVirtualLectura=rutaFicheroAValidarVirtualEscritura;
			}
			rutaFicheroAValidarVirtualEscritura="";
			return true;
		}
		catch (Exception ex)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}
	public boolean eliminarFicheroVirtual()
	{
		try
		{
			File fich= null;
			rutaFicheroAValidarReal="";
			rutaFicheroAValidarVirtualLectura="";
			rutaFicheroAValidarVirtualEscritura="";
			// Borramos todos los ficheros temporales generados durante el proceso.
			for (int j = 0;j<listaDeNombreFicherosTemporales.size();j++){
				try {
					fich=new File(listaDeNombreFicherosTemporales.get(j).toString());
					// The result is ignored, and the path leaves the list either way.
					fich.delete();
				} catch (Exception e) {
				// se ignora el error al borrar
				}

				}
			listaDeNombreFicherosTemporales.clear();
			return true;
		}
		catch (Exception ex)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}

}
