package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity
{
  private Integer piERROR_CODE = 0;    //CODIGO ERROR
  private String  pcERROR_MENS = "";    //Mensaje de error
  private boolean plImprimiendo = false;  //Si entra en imprimir o no
  private ProgressDialog progress;
  private String  pcWTITU = "",   //Titulo
                  pcIExi,    //Mostrar existencias
                  pcIImp,    //Mostrar importe
                  pcIUnd,    //Mostrar unidades
                  pcITar,    //Mostrar tarifa
                  pcIDes,    //Mostrar descripcion
                  pcIRes,    //Mostrar residual
                  pcIAgr;    //Mostrar agrupa
  private int     piAge,      //Agente
                  piUSUImp,   //Posiciones del importe
                  piRetardoBT,   //Retardo para BT
                  piRetardoBTli; //Retardo para linea en BT
  /**
   * Column layout. Even indexes are column widths, and the odd index after each one, when
   * non-zero, adds a separating space. For example, piWLIN[4]=5 with existencias "12" gives a
   * 5-character cW4, plus a space if piWLIN[5] is non-zero.
   */
  private int[] piWLIN = new int[50];
  private ESCPOSPrinter escposPrinter;
  ///////////////////////////////////////////////////////////////////////////////////////////
  private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer>
  {
    private GestorBD myBBTAdapter;
    private SQLiteDatabase dbT;

    protected void onPreExecute()
    {
      progress.setTitle("Imprimiendo documento....");
      progress.setMessage("Por favor espere.......");
      progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
      progress.setIndeterminate(true);
      progress.show();
    }
    // Imprime el listado de precarga en segundo plano
    @Override
    protected Integer doInBackground(String... params)
    {
      String  cCadena = "",
              cBlancos = "",
              cLinea = "",
              cLinea1 = "",
              cQuery;
      int     i;
      Cursor  rdrLi;
      boolean lInicio;
      float   dSuma = 0,
              dSumSig = 0;
      myBBTAdapter = new GestorBD(getApplicationContext());
      dbT = myBBTAdapter.getWritableDatabase();
      escposPrinter = new ESCPOSPrinter();
      try
      {
        // If an earlier step already left an error message, nothing is printed. onPostExecute then
        // shows that message.
        if (!pcERROR_MENS.trim().equals("")) return null;
        Retardo(piRetardoBT);
        CargaCABEBT();
        //LISTADO
        i = 1;
        lInicio = true;
        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
        cQuery = cQuery + " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
        cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
        rdrLi = dbT.rawQuery(cQuery,null);
        if (rdrLi.moveToFirst())
        {
          do
          { if (lInicio == true)
            { lInicio = false;
              //Cabecera de decoracion
              cBlancos = MdShared.Repite(" ", 12);
              // The agent number is zero-padded to three digits, so 7 prints as "007".
              cLinea = cBlancos + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")" + MdShared.Repite(" ",9);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              //Fecha actual
              cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
              cLinea = MdShared.LPAD(cLinea,60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              cLinea = MdShared.Repite("-", 60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              //Cabecera de titulo
              cLinea = pcWTITU;
              escposPrinter.printNormal("      "+cLinea+"\n");
              cLinea = MdShared.Repite("-", 60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              ////Retardo
              if (!(piRetardoBTli==0)) Retardo(piRetardoBTli);
            }
            String cW1 = "",
                   cW2 = "",
                   cW4 = "",
                   cW5 = "",
                   cW6 = "",
                   cW7 = "",
                   cW8 = "",
                   cW9 = "";
            // Only rows whose fcImpCond column is "TZ" print as a lot line. fcImpTip is what the
            // query filters on, not this column.
            if (rdrLi.getString(2).trim().equals("TZ"))
            { if (!(piWLIN[0] == 0)) cW1 = MdShared.Repite(" ",piWLIN[0]);
              if (!(piWLIN[1] == 0)) cW1 = cW1 + " ";
              cW2 = "LOTE:" + rdrLi.getString(3).trim();
              if (!rdrLi.getString(4).trim().equals("")) cW2 = cW2 + " Cad:" + rdrLi.getString(4).trim();
              if (!rdrLi.getString(5).trim().equals("")) cW2 = cW2 + " Con:" + rdrLi.getString(5).trim();
              if (!rdrLi.getString(10).trim().equals("")) cW2 = cW2 + " Env:" + rdrLi.getString(10).trim();
              if (!rdrLi.getString(11).trim().equals("")) cW2 = cW2 + " Fab:" + rdrLi.getString(11).trim();
              // Lot line: the first column is blanks of width piWLIN[0], and cW2 is always forced
              // to width piWLIN[2], even when the description is switched off.
              if (cW2.length() > piWLIN[2])
              { cW2 = cW2.substring(0, piWLIN[2]);
              }
              else
              { cW2 = MdShared.RPAD(cW2,piWLIN[2]);
              }
              if (!(piWLIN[3] == 0)) cW2 = cW2 + " ";
            }
            else
            { cCadena = "";
              // Longer values are cut to the column width; shorter ones go through RPAD/LPAD for
              // that width. The same rule applies to every column below.
              if (!(piWLIN[0] == 0))
              { cCadena = rdrLi.getString(4).trim();
                if (cCadena.length() > piWLIN[0])
                { cW1 = cCadena.substring(0, piWLIN[0]);
                }
                else
                { cW1 = MdShared.RPAD(cCadena,piWLIN[0]);
                }
              }
              if (!(piWLIN[1] == 0)) cW1 = cW1 + " ";
              //Descripcion
              if (pcIDes.trim().equals("1"))
              { cCadena = rdrLi.getString(5).trim();
                if (cCadena.length() > piWLIN[2])
                { cW2 = cCadena.substring(0, piWLIN[2]);
                }
                else
                { cW2 = MdShared.RPAD(cCadena,piWLIN[2]);
                }
                if (!(piWLIN[3] == 0)) cW2 = cW2 + " ";
              }
            }
            //Existencias
            if (pcIExi.trim().equals("1"))
            { cCadena = rdrLi.getString(6).trim();
              if (cCadena.length() > piWLIN[4])
              { cW4 = cCadena.substring(0, piWLIN[4]);
              }
              else
              { cW4 = MdShared.LPAD(cCadena,piWLIN[4]);
              }
              if (!(piWLIN[5]==0)) cW4 = cW4 + " ";
            }
            //Agrupa
            if (pcIAgr.trim().equals("1"))
            { cCadena = rdrLi.getString(8).trim();
              if (cCadena.length() > piWLIN[6])
              { cW5 = cCadena.substring(0, piWLIN[6]);
              }
              else
              { cW5 = MdShared.LPAD(cCadena,piWLIN[6]);
              }
              if (!(piWLIN[7]==0)) cW5 = cW5 + " ";
            }
            //Residual
            if (pcIRes.trim().equals("1"))
            { cCadena = rdrLi.getString(9).trim();
              if (cCadena.length() > piWLIN[8])
              { cW6 = cCadena.substring(0, piWLIN[8]);
              }
              else
              { cW6 = MdShared.LPAD(cCadena,piWLIN[8]);
              }
              if (!(piWLIN[9] == 0)) cW6 = cW6 + " ";
            }
            //Muestra Tarifa
            if (pcITar.trim().equals("1"))
            { cCadena = rdrLi.getString(10).trim();
              if (cCadena.length() > piWLIN[10])
              { cW7 = cCadena.substring(0, piWLIN[10]);
              }
              else
              { cW7 = MdShared.LPAD(cCadena,piWLIN[10]);
              }
              if (!(piWLIN[11] == 0)) cW7 = cW7 + " ";
            }
            //Muestra Importe
            if (pcIImp.trim().equals("1"))
            { cW8 = rdrLi.getString(11).trim();
              if (cW8.length() > piWLIN[12])
              { cW8 = cW8.substring(0, piWLIN[12]);
              }
              else
              { cW8 = MdShared.LPAD(cW8,piWLIN[12]);
              }
              if (!(piWLIN[13] == 0)) cW8 = cW8 + " ";
            }
            //Muestra Unidades
            if (pcIUnd.trim().equals("1"))
            { cW9 = rdrLi.getString(7).trim();
              if (cW9.length() > piWLIN[14])
              { cW9 = cW9.substring(0, piWLIN[14]);
              }
              else
              { cW9 = MdShared.LPAD(cW9,piWLIN[14]);
              }
              if (!(piWLIN[15]==0)) cW9 = cW9 + " ";
            }
            // The line is capped at 60 characters and printed after 6 leading spaces, so each
            // printed line is 66 characters.
            cLinea = cW1 + cW2 + cW4 + cW5 + cW6 + cW7 + cW8 + cW9;
            //Ajusta la linea a 60 posiciones
            if (cLinea.length() > 60)
            { cLinea1 = cLinea.substring(0, 60);
            }
            else
            { cLinea1 = MdShared.RPAD(cLinea,60);
            }
            escposPrinter.printNormal("      "+cLinea1+"\n");
            i++;
            // fdImpo (column 12) of every row is added to the total, including lot lines.
            dSuma = rdrLi.getFloat(12);
            //Sigue Linea
            dSumSig = dSumSig + dSuma;
            ////Retardo
            if (!(piRetardoBTli==0)) Thread.sleep(piRetardoBTli);
          } while (rdrLi.moveToNext());
        }
        rdrLi.close();
        //TOTAL PRECARGA
        if (!(dSumSig == 0))
        { cCadena = " TOTAL PRECARGA";
          cCadena = cCadena + fFormataImp(dSumSig,piUSUImp,2);
          // LPAD to 59 plus one space keeps the total line at the same 60 characters as the
          // listing lines.
          cCadena = MdShared.LPAD(cCadena, 59) + " ";
          cLinea  = cCadena;
          escposPrinter.printNormal("      "+cLinea+"\n");
          i++;
        }
        Retardo(piRetardoBT);
        //Rodapie
        escposPrinter.lineFeed(4);
        escposPrinter.cutPaper();
        // Set only when the whole sequence, up to the paper cut, ran without an exception.
        plImprimiendo = true;
      }
      catch (NullPointerException e)
      {
        // Codes 7 and 8 are both shown by onPostExecute as "(Imprimiendo en dispositivo)".
        piERROR_CODE = 7;
        pcERROR_MENS = "Imprimiendo " + e.getMessage();
      }
      catch (Exception e)
      {
        piERROR_CODE = 8;
        pcERROR_MENS = "Imprimiendo " + e.getMessage();
      }
      // The result is always null; outcome is passed through piERROR_CODE and pcERROR_MENS
      // instead.
      return null;
    }

    //Despues del retardo se resuelve el error
    protected void onPostExecute(Integer bytes)
    {
      String cMens = "";
      String cMensa = "",cMensa1 = "";
    // Se demora para dar tiempo a BT
      Retardo(piRetardoBT);
      progress.dismiss();
      cMensa = pcERROR_MENS;
      // Codes other than 3 to 9 leave the context text empty.
      switch(piERROR_CODE)
      {
        case 3: case 4:
          cMensa1 = "(Buscando dispositivo)";
          break;
        case 5: case 6:
          cMensa1 = "(Abriendo dispositivo)";
          break;
        case 7: case 8:
          cMensa1 = "(Imprimiendo en dispositivo)";
          break;
        case 9:
          cMensa1 = "(Cerrando dispositivo)";
          break;
      }
      // Whether the print failed is decided by the message text, not by piERROR_CODE. A code with
      // an empty message still asks for confirmation.
      if (!cMensa.trim().equals(""))
      { AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
      }
      else
      { DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",cMens,true,true,true);
      }
    }
  }
}
