/*
 * Prepares a string for the engine by upper-casing it, trimming its ends and collapsing each run
 * of spaces to one, so null passes through unchanged and "  a   b " becomes "A B".
 */
package com.selbezo.formateador;

import com.selbezo.Utilidades.FuncionesUtiles;

import java.util.Map;

public final class FormateadorCadena extends Formateador
{

  @Override
  public void constructor(Map<?,?> p_params)
  {
  }

  @Override
  public Object formatearHaciaMotor(String p_valor)
  {
    if (p_valor != null)
    {
      return ajustarNombre(p_valor.toUpperCase());
    }
    else
    {
      return p_valor;
    }
  }

  private String ajustarNombre(String p_nombre)
  {
    try
    {
      char[] caracteres = p_nombre.trim().toCharArray();
      String cadenaFinal = "";

      for (int i = 0; i < caracteres.length; i++)
      {
        char caracterActual = caracteres[i];
        // Within a run of spaces only the last one is copied, because a space is kept only when
        // the next character is not a space; trim has already removed trailing spaces, so the last
        // character is never one. Only the ' ' character counts here, so a tab between words
        // stays.
        if (caracterActual != ' ')
        {
          cadenaFinal = cadenaFinal + caracterActual;
        }
        else if (i < caracteres.length - 1)
        {
          if (caracteres[i + 1] != ' ')
          {
            cadenaFinal = cadenaFinal + caracterActual;
          }
        }
      }
      return (cadenaFinal);
    }
    catch (Exception p_exc)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraError(p_exc);
      return null;
    }
  }
}
