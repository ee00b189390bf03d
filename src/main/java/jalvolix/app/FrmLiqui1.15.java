package jalvolix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/*
 * FrmLiqui1 fragment: special incidence lines for the printed report, the
 * line-per-page layout calculation, number formatting, parameter loading,
 * database and manager setup, and a simple alert dialog.
 */
public class FrmLiqui1 extends Fragment
{

    private SQLiteDatabase db=null;

    private String pcShDelegacion,pcShEmpresa,pcShEmisor,pcShLicencia,pcUsu,pcShHttp,pcShHttpEX;
    private General oGeneral;
    private Agente oAgente;

    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;
    private GestorTmpW gestorTMPW;
    public GestorAuditoria gestorAUDI;
    private GestorCliente gestorCliente;
    private GestorArt gestorART;

    private int x, piInd, piXXPapel, piXXCab, piXXCorte, piXXPieTinta, piXXPie, piXXLin;
    private int piZplAlt = 0;
    /**
     * Detail lines per page, first page at index 0. There are only 50 entries, which is the page
     * limit.
     */
    private int[] piLinporPag = new int[50];
    private int piHueco = 0;

    private void IncidenciasAgente ()
    {
        // The header is written only if there is at least one incidence: an audit row with code
        // 963 or 962, or a REGULIN row with sign E or S. The REGULIN query runs only when no audit
        // row matched.
        boolean lOk = false;
        try
        {
            String cQ2 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ3 = db.rawQuery(cQ2, null);
            if (CurQ3.moveToFirst()) lOk = true;
            CurQ3.close();

            if (!lOk)
            {
                String cQa = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ4 = db.rawQuery(cQa, null);
                if (CurQ4.moveToFirst()) lOk = true;
                CurQ4.close();
            }

            if (lOk)
            {
                piInd++;
                // 17 + 26 + 17 = 60 characters, matching the 60-column lines below.
                String cDato = MdShared.Repite("=", 17) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 17);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst())
                {
                    do
                    {
                        // Columns 57, 23, 3 and 4 are read by position from SELECT *, so they
                        // depend on the REGULIN column order. Rows with no matching CONCEPTOSMOV
                        // concept are skipped.
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0);
                            float dCan = CurQ.getFloat(23);
                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();

                            // The full-width text is built before the description is cut to 20, so
                            // it keeps the whole description.
                            String cDato2 = MdShared.RPAD(cConcepto, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            if (cDescrip.length()>20)
                                cDescrip = cDescrip.trim().substring(0, 20);

                            // 30 + 1 + 20 + 1 + 8 = 60 columns.
                            String cDato1 = MdShared.RPAD(cConcepto, 30)+" "+MdShared.RPAD(cDescrip, 20)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 8);

                            // piInd is incremented before every GrabaTmp, so all lines written by
                            // these methods get consecutive indices in print order.
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                        }
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                String cQ21 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
                Cursor CurQ2 = db.rawQuery(cQ21, null);
                if (CurQ2.moveToFirst())
                {
                    do
                    {
                        // Code 963 prints the document. Code 962 prints column 2 of the audit row
                        // instead.
                        if (CurQ2.getInt(1) == 963)
                        {
                            String cDato1 = MdShared.RPAD("IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), 60);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                        }
                        if (CurQ2.getInt(1) == 962)
                        {
                            String cDato1 = MdShared.RPAD("DOCUMENTO DESCARTADO " + CurQ2.getString(2), 60);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, "DOCUMENTO DESCARTADO - " + CurQ2.getString(2), "", "", "", "", "", "", "", "", 0);
                        }
                    }
                    while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void IncidenciasAgente2 ()
    {
        int iCort = 0;
        boolean lOk = false;
        try
        {
            String cQ4 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ4 = db.rawQuery(cQ4, null);
            if (CurQ4.moveToFirst()) lOk = true;
            CurQ4.close();

            if (!lOk)
            {
                String cQ3 = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ3 = db.rawQuery(cQ3, null);
                if (CurQ3.moveToFirst()) lOk = true;
                CurQ3.close();
            }

            if (lOk)
            {
                piInd++;
                // Narrow layout: 7 + 26 + 7 = 40 characters.
                String cDato = MdShared.Repite("=", 7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 7);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                // piZplAlt grows by 30 for every line written here, header included.
                piZplAlt = piZplAlt + 30;

                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S') ";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst())
                {
                    do
                    {
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0).trim();

                            String cConcepto2 = cConcepto;
                            int iTam = cConcepto2.length();
                            // cConcepto2 keeps the untruncated concept for the full-width text.
                            // The short line uses the first 17 characters.
                            if (iTam>17) cConcepto = cConcepto.substring(0, 17);

                            float dCan = CurQ.getFloat(23);
                            String cCan = String.valueOf(dCan).replace(",", ".").trim();
                            iTam = cCan.length();
                            // Cuts the quantity text without rounding. For example, 12.3456
                            // becomes "12.345".
                            if (iTam>6) cCan = cCan.substring(0, 6);

                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();
                            String cDato2 = MdShared.RPAD(cConcepto2, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            iTam = cDescrip.length();
                            if (iTam>17) cDescrip = cDescrip.trim().substring(0, 17);

                            // 17 + 1 + 17 + 1 + 6 = 42 columns.
                            String cDato1 = MdShared.RPAD(cConcepto, 17)+" "+MdShared.RPAD(cDescrip, 17)+" "+MdShared.RPAD(cCan, 6);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                // This layout lists only code 963 audit rows. Code 962 rows only decide whether
                // the section appears.
                String cQ2 = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                Cursor CurQ2 = db.rawQuery(cQ2, null);
                if (CurQ2.moveToFirst())
                {
                    do
                    {
                        String cFac = CurQ2.getString(0).trim();
                        int iTam = cFac.length();
                        if (iTam>18)
                        {
                            // Se quedan los ultimos 18 caracteres del documento
                            iCort = -18;
                            // Keeps the last 18 characters. For a 25-character document the start
                            // is -18 + 25 = 7, so substring(7, 25) is taken. "IMP.PAGADO ALTERADO
                            // - " has 22 characters, and 22 + 18 = 40 fills the padded width.
                            iCort = iCort+iTam;
                            cFac = cFac.substring(iCort, iTam);
                        }
                        String cDato1 = MdShared.RPAD("IMP.PAGADO ALTERADO - " + cFac, 40);
                        piInd++;
                        gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                        piZplAlt = piZplAlt + 30;
                    }
                    while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same output as IncidenciasAgente2, but without adding to piZplAlt.
     */
    private void IncidenciasAgenteEpson() {
        boolean lOk = false;
        try {
            String cQ4 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ4 = db.rawQuery(cQ4, null);
            if (CurQ4.moveToFirst()) lOk = true;
            CurQ4.close();

            if (!lOk)
            {
                String cQ3 = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ3 = db.rawQuery(cQ3, null);
                if (CurQ3.moveToFirst()) lOk = true;
                CurQ3.close();
            }

            if (lOk) {
                piInd++;
                String cDato = MdShared.Repite("=", 7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 7);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S') ";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst()) {
                    do {
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0).trim();

                            String cConcepto2 = cConcepto;
                            int iTam = cConcepto2.length();
                            if (iTam>17) cConcepto = cConcepto.substring(0, 17);

                            float dCan = CurQ.getFloat(23);
                            String cCan = String.valueOf(dCan).replace(",", ".").trim();
                            iTam = cCan.length();
                            if (iTam>6) cCan = cCan.substring(0, 6);

                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();
                            String cDato2 = MdShared.RPAD(cConcepto2, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            iTam = cDescrip.length();
                            if (iTam>17) cDescrip = cDescrip.trim().substring(0, 17);

                            String cDato1 = MdShared.RPAD(cConcepto, 17)+" "+MdShared.RPAD(cDescrip, 17)+" "+MdShared.RPAD(cCan, 6);

                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                        }
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                String cQ2 = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                int iCort = 0;
                Cursor CurQ2 = db.rawQuery(cQ2, null);
                if (CurQ2.moveToFirst()) {
                    do {
                        String cFac = CurQ2.getString(0).trim();
                        int iTam = cFac.length();
                        if (iTam>18) {
                            // Se quedan los ultimos 18 caracteres del documento
                            iCort = -18;
                            iCort = iCort+iTam;
                            cFac = cFac.substring(iCort, iTam);
                        }
                        String cDato1 = MdShared.RPAD("IMP.PAGADO ALTERADO - "+ cFac, 40);
                        piInd++;
                        gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - "+CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                    } while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Drops the fraction toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public float TruncaENT(float decimal)
    {
        int x = (int) decimal;
        float dRes = x;
        return dRes;
    }


    // Trunca un numero hasta decimal.
    public float Trunca(int numeroDecimales, float numero)
    {
        // Obtengo los decimales en entero y el 'numero' sin decimales.
        int iDec = numeroDecimales;
        float dRes;
        if (iDec == 0)
        {
            dRes = (int) numero;
        }
        else
        {
            int iMulti = 0;
            int iPor = 1;
            for (iMulti = 0; iMulti < iDec; iMulti++)
            {
                iPor = iPor * 10;
            }
            // entero = iPor * numero
            int entero = (int) ((float) iPor * numero);

            dRes =((float) entero / (float) iPor);
        }
        return dRes;
    }

    private boolean CargaPIE1()
    {
        try
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    // Calcula cuantas lineas de detalle caben en cada pagina
    private void TestOcupa()
    {
        String cQuery;
        String cTinta;
        int iPagG;
        int ill = 0;
        try {
          piXXPapel = oAgente.getLinImp();
          piXXCorte = 6;

            // Only the "CML" licence reserves 3 extra footer lines.
            if (pcShLicencia.trim().equals("CML"))
            {
              piXXPieTinta = 3;
            }
            else
            {
              piXXPieTinta = 0;
            }

            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst())
            {
                do
                {
                    cTinta = rdr1.getString(0);
                   if (cTinta.trim().equals("C") || cTinta.trim().equals("D"))
                   {
                      piXXCab++;
                   }
                   if (cTinta.trim().equals("L") ||
                       cTinta.trim().equals("M") ||
                       cTinta.trim().equals("N") ||
                       cTinta.trim().equals("Q") ||
                       cTinta.trim().equals("R"))
                   {
                      piXXLin++;
                   }
                   if (cTinta.trim().equals("V"))
                   {
                      piXXPie++;
                   }
                }while (rdr1.moveToNext());
            }
            rdr1.close();

            // Free detail lines per page are the paper lines minus header, footer, licence footer
            // and the 6-line cut margin. For example, 60 - 10 - 5 - 3 - 6 = 36.
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;

            if (piXXLin <= piHueco)
            {
               piLinporPag[0] = piXXLin;
            }
            else
            {
                iPagG = piXXLin / piHueco;
               if (iPagG < 1)
               {
                  piLinporPag[0] = piHueco;
                  piLinporPag[1] = piXXLin - piHueco;
               }
               else
               {
                  // With 36 free lines and 80 detail lines there are 80 / 36 = 2 full pages of 36,
                  // and the remainder 80 % 36 = 8 goes on the next entry.
                  for (int x = 0; x< iPagG; x++)
                  {
                      piLinporPag[x] = piHueco;
                      ill++;
                  }
                   int iUltimaPag = piXXLin % piHueco;
                   if (iUltimaPag>piHueco)
                   {
                       piLinporPag[ill] = piHueco;
                       piLinporPag[ill+1] = iUltimaPag - piHueco;
                   }
                  else
                  {
                    piLinporPag[ill] = iUltimaPag;
                  }
               }
            }
        }
        catch (Exception e)
        {
        }
    }

    // Sustituye la Ñ y la ñ por N y n
    private String ISOESP(String cVar) throws UnsupportedEncodingException
    {
        String cRes;
        // ISO-8859-1 gives one byte per character, so Ñ and ñ are single bytes (209, 241) that can
        // be replaced in place by ASCII N (78) and n (110).
        byte[] bPasar = cVar.getBytes("ISO-8859-1");
        byte eHe = 78;
        byte ehe = 110;
        for (int x = 0; x < bPasar.length; x++)
        {
            if (bPasar[x] == (byte) 209) bPasar[x] = eHe;
            if (bPasar[x] == (byte) 241) bPasar[x] = ehe;
        }
        cRes = new String(bPasar);
        return cRes;
    }

    public void leeParametros()
    {
        // Missing keys read as empty strings.
        SharedPreferences prefe =   getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
        pcShLicencia  = prefe.getString("licencia", "");
        pcShEmisor      = prefe.getString("emisor", "");
        pcShEmpresa   = prefe.getString("empresa", "");
        pcShDelegacion= prefe.getString("delegacion", "");
        pcShHttp      = prefe.getString("conexion", "");
        pcShHttpEX    = prefe.getString("externa", "");
    }

    private void Salida()
    {
        // The database is closed before its helper and before the activity finishes.
        if (db!=null)
        {
            db.close();
            myBDAdapter.close();
        }
        getActivity().finish();
    } //cerrarAplicacion

    /**
     * On failure db stays as it was, null if it was never opened.
     */
    public boolean AbrirBD()
    {
        try
        {
            myBDAdapter=new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * All managers share the same db, so AbrirBD must succeed first.
     */
    private boolean CargaGestores() {
        try {
            gestorGEN     = new GestorGeneral(db);
            gestorAGE     = new GestorAgente(db);
            gestorIMP     = new GestorTmpImp(db);
            gestorTMPW    = new GestorTmpW(db);
            gestorAUDI    = new GestorAuditoria(db);
            gestorCliente = new GestorCliente(db);
            gestorART     = new GestorArt(db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaGenerales()
    {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
        }
        catch (Exception e)
        {
            return false;
        }
        // Also returns false if leeGeneral returns null.
        return (oGeneral!=null);
    }

    private boolean CargaAgente()
    {
        try
        {
            // Needs oGeneral from CargaGenerales. Returns false if the read throws or finds no
            // agent.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch (Exception e)
        {
            return false;
        }
        return (oAgente!=null);
    }

    private void CargaUsuario()
    {
        // Needs CargaGenerales first for oGeneral. If several users share the agent, the last row
        // read wins. If there are none, pcUsu is left unchanged.
        String cQuery ="SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + oGeneral.getAge();
        Cursor rdr = db.rawQuery(cQuery, null);
        try
        {
            if (rdr.moveToFirst())
            {
                do {
                    pcUsu = rdr.getString(0);
                    } while (rdr.moveToNext());
            }
            rdr.close();
        }
        catch (Exception e)
        {
            // The cursor is closed on both paths, because the query runs outside the try.
            rdr.close();
            Toast.makeText(getActivity(),"CargaUsuario() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats a number for the printed report. The integer part is right-aligned in iDigEntero
     * columns, then a comma, then iDigDecimal decimals, then a trailing sign: "-" for negatives, a
     * space otherwise. iDigDecimal must be 0 to 5, because only five decimals are produced. When
     * it is 0, the result is the integer part alone and the sign is dropped.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal)
    {
        int iEntero;
        float dDecimal;
        boolean lNeg = false;
        if (dValor<0)
        {
            lNeg = true;
            dValor = 0-dValor;
        }
        iEntero = dValor.intValue();
        String cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
        cEntero = MdShared.LPAD(MdShared.RPAD(cEntero, iDigEntero).substring(0, iDigEntero).trim(), iDigEntero);
        dDecimal = MdShared.Redondea(dValor - iEntero, iDigDecimal);
        // "%.5f" uses the default locale, so the separator may be "." or ",". It is always one
        // character, so substring(2) drops the leading "0" plus separator either way. The output
        // always uses ",".
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        if (lNeg)
        {
            cDecimal = cDecimal.trim()+"-";
        }
        else
        {
            cDecimal = cDecimal.trim()+" ";
        }
        String cResul;
        if (iDigDecimal == 0)
        {
            cResul = cEntero;
        }
        else
        {
            cResul = cEntero+","+cDecimal;
        }
            return cResul;
    }

    public void Aviso (String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog,int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try
        {
            // Looper.loop() runs a nested message loop, so this method blocks while the dialog is
            // shown. A RuntimeException that leaves the loop is caught so the method can return.
            Looper.loop();
        }
        catch (RuntimeException e)
        {
        }
    }

}
