/*
 * Reads an input stream to its end into memory and returns a new in-memory stream over the same
 * bytes, either plain (getClonedInputStream) or wrapped as a ZipInputStream that is also kept in
 * zipIS (getZipInputStream). Both methods clear zipIS first, so it only ever refers to the stream
 * built by the latest getZipInputStream call. Any exception is reported through FuncionesUtiles
 * and the method returns null.
 */
package com.selbezo.Utilidades;

public final class ZipInputStreamCache
{
  private java.util.zip.ZipInputStream zipIS = null;

  public java.io.InputStream getClonedInputStream(java.io.InputStream is)
  {
    try
    {
      zipIS = null;
      int MAX = 9999999;
      byte[] datosIn = new byte[MAX];
      int i = 0;
      int ch = 0;
      // The -1 end marker is stored as well, so i ends one past the data: a 3-byte stream gives
      // four reads, i = 4, and a buffer of i-1 = 3 bytes.
      do
      {
        ch = is.read();
        datosIn[i] = (byte)ch;
        i++;
      }
      while (ch != -1);

      byte[] datosBuffer = new byte[i-1];
      System.arraycopy(datosIn,0,datosBuffer,0,i-1);
      return new java.io.ByteArrayInputStream(datosBuffer);
    }
    catch (Exception e)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return null;
    }
  }

  public java.util.zip.ZipInputStream getZipInputStream(java.io.InputStream is)
  {
    try
    {
      zipIS = null;
      int MAX = 9999999;
      byte[] datosIn = new byte[MAX];
      int i = 0;
      int ch = 0;
      do
      {
        ch = is.read();
        datosIn[i] = (byte)ch;
        i++;
      }
      while (ch != -1);

      byte[] datosBuffer = new byte[i-1];
      System.arraycopy(datosIn,0,datosBuffer,0,i-1);
      // zipIS keeps this stream until the next call to either method sets it back to null.
      zipIS = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(datosBuffer));
      return zipIS;
    }
    catch (Exception e)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return null;
    }
  }

}
