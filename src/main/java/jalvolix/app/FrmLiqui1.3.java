package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * Builds the body of the liquidation printout. Report lines go through gestorIMP.GrabaTmp under a
 * rising piInd index, and per-type document totals are kept in fields so that a later summary can
 * read them.
 */
public class FrmLiqui1 extends Fragment {

    private String     pcShLicencia;
    private boolean    plSoloLee;             // Modo Solo Lectura
    private int        piInd;
    private Agente     oAgente;
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;

    // Checkboxes
    private CheckBox    chkDesgloDoc;
    private CheckBox    chkDesgloCob;
    private CheckBox    chkDesgloGas;
    private CheckBox    chkDesgloBas;
    private CheckBox    chkDesgloRela;
    private CheckBox    chkResumen;

    private CheckBox    chknovista;
    private CheckBox    chkNE;
    private CheckBox    chkNombre;

    private RadioButton rbDesglo;
    private RadioButton rbArtVen;

    // Numeradores
    private int         piFNum;
    private int         piANum;
    private int         piPNum;
    private int         piNNum;

    /**
     * Payment, cash and document count summed over every document row that CargaDOC includes,
     * annulled ones among them. pdSUMDOC is a count held in a float.
     */
    private float       pdSUMPAG = 0;
    private float       pdSUMEFE = 0;
    private float       pdSUMDOC = 0;

    private float       pdFImp;
    private float       pdFCob;
    private float       pdFEfec;
    private float       pdFBas;
    private float       pdFIva;
    private float       pdFReq;
    private float       pdFBas0;
    private float       pdFBasI1;
    private float       pdPorI1;
    private float       pdFBasI2;
    private float       pdPorI2;
    private float       pdFBasI3;
    private float       pdPorI3;
    private float       pdFIva1;
    private float       pdFIva2;
    private float       pdFIva3;
    private float       pdFBasR1;
    private float       pdPorR1;
    private float       pdFBasR2;
    private float       pdPorR2;
    private float       pdFBasR3;
    private float       pdPorR3;
    private float       pdFReq1;
    private float       pdFReq2;
    private float       pdFReq3;
    private float       pdFDev;

    private float       pdAImp;
    private float       pdACob;
    private float       pdAEfec;
    private float       pdABas;
    private float       pdAIva;
    private float       pdAReq;
    private float       pdABas0;
    private float       pdABas1;
    private float       pdABas2;
    private float       pdABas3;
    private float       pdAIva1;
    private float       pdAIva2;
    private float       pdAIva3;
    private float       pdAReq1;
    private float       pdAReq2;
    private float       pdAReq3;
    private float       pdADev;

    private float       pdPImp;
    private float       pdPCob;
    private float       pdPBas;
    private float       pdPIva;
    private float       pdPReq;
    private float       pdPBas0;
    private float       pdPBas1;
    private float       pdPBas2;
    private float       pdPBas3;
    private float       pdPIva1;
    private float       pdPIva2;
    private float       pdPIva3;
    private float       pdPReq1;
    private float       pdPReq2;
    private float       pdPReq3;
    private float       pdPDev;

    private float       pdNImp;
    private float       pdNBas;

    /**
     * Set to true once a document of that type is seen. CargaDOC never resets them.
     */
    private boolean     plFac;
    private boolean     plAlb;
    private boolean     plPed;
    private boolean     plNE;
    private boolean     plFDev;
    private boolean     plADev;
    private boolean     plPDev;

    /**
     * Tells whether the document totals are already loaded, so the summary does not load them a
     * second time.
     */
    private boolean     plYaCargaDoc;

    private int         piZplAlt = 0;

    /**
     * Returns false if any step throws, so a failure partway leaves earlier sections written and
     * reports only the overall result.
     */
    private boolean CargaCUERPOEpson() {
        boolean lRes = true;
        try {
            // Nothing is loaded unless the breakdown option is selected, and the method still
            // returns true in that case.
            if ( rbDesglo.isChecked() ) {
                if ( chkDesgloDoc.isChecked() ) {
                    CargaDOCEpson();
                    // Recorded so the summary step below knows the document totals already exist.
                    plYaCargaDoc = true;
                }
                if ( chkDesgloCob.isChecked() ) {
                    CargaCOBEpson();
                }
                if ( chkDesgloGas.isChecked() ) {
                    CargaGASEpson();
                }
                if ( chkDesgloRela.isChecked() ) {
                    if ( rbArtVen.isChecked() ) {
                        CargaARTEpson();
                    } else {
                        CaducadoEpson();
                    }
                }
                if ( chknovista.isChecked() ) {
                    NoVisitadosEpson();
                }
                // Incidencias del agente si su configuracion (posicion 37) lo indica
                if ( oAgente.getVAR().substring(36, 37).trim().equals("1") ) {
                    IncidenciasAgenteEpson();
                }
                if ( chkResumen.isChecked() ) {
                    // El resumen necesita los totales de documentos: se cargan sin imprimir
                    if ( !plYaCargaDoc ) {
                        // Turns on read-only mode so CargaDOCEpson fills the totals without
                        // writing document lines. Nothing here turns it back off.
                        plSoloLee = true;
                        CargaDOCEpson();
                        plYaCargaDoc = true;
                    }
                    CargaRESUMENEpson();
                }
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Rebuilds the document section from PedidosCab in movement date/time order. It resets the
     * per-type totals first, so repeated calls do not add up.
     */
    private void CargaDOC() {
        String cQuery;
        try {
            float dT1=0, dT2=0, dT3=0;
            int iNumDoc = 0;
            String cDOS;
            String cDato = "D";
            boolean lNE;

            // INICIALIZA CONTADORES
            piFNum  = 0; pdFImp = 0F; pdFCob = 0F; pdFEfec = 0F; pdFBas = 0F; pdFIva = 0F; pdFReq = 0F; pdFBas0 = 0F;
            pdFBasI1 = 0F;  pdFBasI2 = 0F;  pdFBasI3 = 0F;
            pdFIva1 = 0F;  pdFIva2 = 0F;  pdFIva3 = 0F;
            pdFBasR1 = 0F;  pdFBasR2 = 0F;  pdFBasR3 = 0F;
            pdFReq1 = 0F;  pdFReq2 = 0F;  pdFReq3 = 0F;
            pdFDev = 0F;

            piANum = 0; pdAImp = 0F; pdACob = 0F; pdAEfec = 0F; pdABas = 0F; pdAIva = 0F; pdAReq = 0F; pdABas0 = 0F;
            pdABas1 = 0F;  pdABas2 = 0F;  pdABas3 = 0F;
            pdAIva1 = 0F;  pdAIva2 = 0F;  pdAIva3 = 0F;
            pdAReq1 = 0F;  pdAReq2 = 0F;  pdAReq3 = 0F;
            pdADev = 0F;

            piPNum = 0; pdPImp = 0F; pdPCob = 0F; pdPBas = 0F; pdPIva = 0F; pdPReq = 0F; pdPBas0 = 0F;
            pdPBas1 = 0F;  pdPBas2 = 0F;  pdPBas3 = 0F;
            pdPIva1 = 0F;  pdPIva2 = 0F;  pdPIva3 = 0F;
            pdPReq1 = 0F;  pdPReq2 = 0F;  pdPReq3 = 0F;
            pdPDev = 0F;

            // Only the amounts for Nota Entrega are reset here; piNNum keeps its value.
            pdNImp = 0F; pdNBas = 0F;

            // INICIALIZA SUMAS DE PAGOS Y EFECTIVOS
            pdSUMPAG = 0F;
            pdSUMEFE = 0F;
            pdSUMDOC = 0F;

            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha," +
                    " fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec " +
                    "FROM PedidosCab " +
                    "ORDER BY fcFechaMov, fcHoraMov";
            Cursor rdr0 = db.rawQuery(cQuery, null);
            if (rdr0.moveToFirst()) {
                do {
                    cDOS = " ";
                    lNE = false;
                    boolean lOk = true;

                    // Left-padded to 40 so that substring(15, 40) further down always takes the
                    // last 25 characters of the document text.
                    String cDocu = MdShared.LPAD(rdr0.getString(0), 40);

                    String cTipoDocu = rdr0.getString(8);
                    String cDocDoc = rdr0.getString(7).trim();
                    if ( rdr0.getString(6).trim().equals("1") ) {
                        // Rows whose fcDos is "1" get a leading "*" on their printed document
                        // text.
                        cDOS = "*";
                    }
                    if ( cDocDoc.trim().equals("Nota Entrega") ) {
                        lNE = true;
                    }
                    // From here on lNE means "include this row". Nota Entrega rows are left out
                    // when chkNE is unchecked, and every other row is kept.
                    if ( !chkNE.isChecked() && lNE ) {
                        lOk = false;
                        lNE = lOk;
                    } else {
                        lNE = lOk;
                    }
                    if ( lNE ) {
                        String cNombre;
                        // An agent NomCli of "1" selects the commercial name (fcNomCom), otherwise
                        // the fiscal name. An empty commercial name falls back to the fiscal one.
                        if ( oAgente.getNomCli().trim().equals("1") ) {
                            cNombre = rdr0.getString(13);
                        } else {
                            cNombre = rdr0.getString(12);
                        }
                        if ( cNombre.trim().equals("") ) {
                            cNombre = rdr0.getString(12);
                        }
                        cNombre = MdShared.RPAD(cNombre, 50);
                        cNombre = Filtro(cNombre);
                        String cPagado = MdShared.Repite(" ", 11);
                        String cEfectivo;
                        float dEfectivo;
                        String cTotal;
                        float dPagado;
                        float dTOTALDOC;
                        // An annulled document prints "Anulado" in the paid column and counts as
                        // zero. It adds to no per-type total, yet still counts in iNumDoc and
                        // pdSUMDOC.
                        if ( cDocDoc.trim().equals("Anulado") ) {
                            dPagado = 0F;
                            cPagado = "Anulado";
                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = 0F;
                            dTOTALDOC = 0F;
                            cTotal = MdShared.Repite(" ", 11);
                        } else {
                            // Pagado
                            dPagado = rdr0.getFloat(18);
                            // Documents of type "D" are carried as negative amounts in paid, cash
                            // and totals.
                            if ( cTipoDocu.trim().equals(cDato) ) { dPagado = 0 - dPagado; }
                            if ( dPagado != 0 ) {
                                cPagado = fFormataImp(dPagado, 7, 2);
                            }
                            // Efectivo
                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = rdr0.getFloat(19);
                            if ( cTipoDocu.trim().equals(cDato) ) { dEfectivo = 0 - dEfectivo; }
                            if ( dEfectivo != 0 ) {
                                cEfectivo = fFormataImp(dEfectivo, 7, 2);
                            }
                            // BASE + IMPUESTOS
                            float dTOTAL = 0F;
                            float dBase0 = 0F, dBaseI1 = 0F, dBaseI2 = 0F, dBaseI3 = 0F;
                            float dRecar1 = 0F, dRecar2 = 0F, dRecar3 = 0F;
                            float dBaseR1 = 0F, dBaseR2 = 0F, dBaseR3 = 0F;
                            float dRecri1 = 0F, dRecri2 = 0F, dRecri3 = 0F;
                            // Pedido and series are bound as parameters, and the numeric keys are
                            // formatted into the SQL text.
                            String cQuery1 = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                              "FROM PedidosIVA " +
                                              "WHERE  PedidosIVA.fcIvPed = ?"
                                    + " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",rdr0.getInt(1))
                                    + " AND PedidosIVA.fcIvSer = ?"
                                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",rdr0.getInt(3))
                                    + " AND PedidosIVA.fiIvTer = " +  String.format(Locale.getDefault(),"%02d",rdr0.getInt(4))
                                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",rdr0.getFloat(5)).replace(",",".");
                            Cursor rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(rdr0.getString(0)), String.valueOf(rdr0.getString(2)) });
                            if (rdr.moveToFirst()) {
                                do {
                                    float dBase = rdr.getFloat(0);
                                    float dCiva = rdr.getFloat(1);
                                    float dCreq = rdr.getFloat(2);
                                    // The total is built from the unsigned row values and rounded
                                    // to 2 decimals after each row. The "D" sign is applied once,
                                    // to the whole document total.
                                    dTOTAL = dTOTAL + dBase + dCiva + dCreq;
                                    dTOTAL = MdShared.Redondea(dTOTAL, 2);
                                    if ( cTipoDocu.trim().equals(cDato) ) {
                                        dBase = 0 - dBase;
                                        dCiva = 0 - dCiva;
                                        dCreq = 0 - dCreq;
                                    }
                                    // fiIvTip 0 is the exempt base, and 1 to 3 are the tax
                                    // brackets. Rows of any other type only reach dTOTAL.
                                    if ( rdr.getInt(3) == 0 ) {
                                        dBase0 += dBase;
                                    }

                                    if ( rdr.getInt(3) == 1 ) {
                                        // The rate fields keep the last rate read for each
                                        // bracket, across all documents, and the breakdown prints
                                        // that one.
                                        pdPorI1 = rdr.getFloat(4);
                                        pdPorR1 = rdr.getFloat(5);
                                        dBaseI1 += dBase;
                                        dRecar1 += dCiva;
                                        // A base counts toward the recargo base only on rows that
                                        // carry a recargo amount.
                                        if ( dCreq != 0 ) { dBaseR1 += dBase; }
                                        dRecri1 += dCreq;
                                    }
                                    if ( rdr.getInt(3) == 2 ) {
                                        pdPorI2 = rdr.getFloat(4);
                                        pdPorR2 = rdr.getFloat(5);
                                        dBaseI2 += dBase;
                                        dRecar2 += dCiva;
                                        if ( dCreq != 0 ) { dBaseR2 += dBase; }
                                        dRecri2 += dCreq;
                                    }
                                    if ( rdr.getInt(3) == 3 ) {
                                        pdPorI3 = rdr.getFloat(4);
                                        pdPorR3 = rdr.getFloat(5);
                                        dBaseI3 += dBase;
                                        dRecar3 += dCiva;
                                        if ( dCreq != 0 ) { dBaseR3 += dBase; }
                                        dRecri3 += dCreq;
                                    }
                                } while(rdr.moveToNext());
                            }
                            rdr.close();

                            // Adds fdFinImp, fdFinCiva, fdFinCreq and fdFianza from the header to
                            // the sum of the tax rows.
                            dTOTALDOC = dTOTAL + rdr0.getFloat(14) + rdr0.getFloat(15) + rdr0.getFloat(16) + rdr0.getFloat(17);

                            if ( cTipoDocu.trim().equals(cDato) ) { dTOTALDOC = 0 - dTOTALDOC; }

                            if ( cDocDoc.trim().equals("Factura") ) {
                                plFac = true;
                                piFNum++;
                                // The running total is rounded to 2 decimals before each document
                                // is added, so float drift does not build up over many documents.
                                pdFImp = MdShared.Redondea(pdFImp,2) + dTOTALDOC;
                                pdFCob = MdShared.Redondea(pdFCob,2) + dPagado;
                                pdFEfec = MdShared.Redondea(pdFEfec,2) + dEfectivo;
                                pdFBas = pdFBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdFIva = pdFIva + dRecar1 + dRecar2 + dRecar3;
                                pdFReq = pdFReq + dRecri1 + dRecri2 + dRecri3;
                                pdFBas0 = pdFBas0 + dBase0;
                                pdFBasI1 = pdFBasI1 + dBaseI1;
                                pdFBasI2 = pdFBasI2 + dBaseI2;
                                pdFBasI3 = pdFBasI3 + dBaseI3;
                                pdFIva1 = pdFIva1 + dRecar1;
                                pdFIva2 = pdFIva2 + dRecar2;
                                pdFIva3 = pdFIva3 + dRecar3;
                                pdFBasR1 = pdFBasR1 + dBaseR1;
                                pdFBasR2 = pdFBasR2 + dBaseR2;
                                pdFBasR3 = pdFBasR3 + dBaseR3;
                                pdFReq1 = pdFReq1 + dRecri1;
                                pdFReq2 = pdFReq2 + dRecri2;
                                pdFReq3 = pdFReq3 + dRecri3;
                                // The Dev totals take the already negative total of "D" documents.
                                if ( cTipoDocu.trim().equals(cDato) ) { plFDev = true; pdFDev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Albaran") ) {
                                plAlb = true;
                                piANum++;
                                pdAImp = MdShared.Redondea(pdAImp,2) + dTOTALDOC;
                                pdACob = MdShared.Redondea(pdACob,2) + dPagado;
                                pdAEfec = MdShared.Redondea(pdAEfec,2) + dEfectivo;
                                pdABas = pdABas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdAIva = pdAIva + dRecar1 + dRecar2 + dRecar3;
                                pdAReq = pdAReq + dRecri1 + dRecri2 + dRecri3;
                                pdABas0 = pdABas0 + dBase0;
                                pdABas1 = pdABas1 + dBaseI1;
                                pdABas2 = pdABas2 + dBaseI2;
                                pdABas3 = pdABas3 + dBaseI3;
                                pdAIva1 = pdAIva1 + dRecar1;
                                pdAIva2 = pdAIva2 + dRecar2;
                                pdAIva3 = pdAIva3 + dRecar3;
                                pdAReq1 = pdAReq1 + dRecri1;
                                pdAReq2 = pdAReq2 + dRecri2;
                                pdAReq3 = pdAReq3 + dRecri3;
                                if ( cTipoDocu.trim().equals(cDato) ) { plADev = true; pdADev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Pedido") ) {
                                plPed = true;
                                piPNum++;
                                // Pedido has no cash total, unlike Factura and Albaran.
                                pdPImp = MdShared.Redondea(pdPImp,2) + dTOTALDOC;
                                pdPCob = MdShared.Redondea(pdPCob,2) + dPagado;
                                pdPBas = pdPBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdPIva = pdPIva + dRecar1 + dRecar2 + dRecar3;
                                pdPReq = pdPReq + dRecri1 + dRecri2 + dRecri3;
                                pdPBas0 = pdPBas0 + dBase0;
                                pdPBas1 = pdPBas1 + dBaseI1;
                                pdPBas2 = pdPBas2 + dBaseI2;
                                pdPBas3 = pdPBas3 + dBaseI3;
                                pdPIva1 = pdPIva1 + dRecar1;
                                pdPIva2 = pdPIva2 + dRecar2;
                                pdPIva3 = pdPIva3 + dRecar3;
                                pdPReq1 = pdPReq1 + dRecri1;
                                pdPReq2 = pdPReq2 + dRecri2;
                                pdPReq3 = pdPReq3 + dRecri3;
                                if ( cTipoDocu.trim().equals(cDato) ) { plPDev = true; pdPDev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Nota Entrega") ) {
                                plNE = true;
                                piNNum++;
                                pdNImp = MdShared.Redondea(pdNImp,2) + dTOTALDOC;
                                pdNBas = pdNBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                            }
                            cTotal = MdShared.Repite(" ", 11);
                            // A zero total prints as 11 blanks rather than 0,00.
                            if ( dTOTALDOC != 0 ) {
                                cTotal = fFormataImp(dTOTALDOC, 7, 2);
                            }
                        }

                        // In read-only mode no line is written, but every total above is still
                        // updated.
                        if ( !plSoloLee ) {
                            // The column header is written once, just before the first included
                            // document.
                            if ( iNumDoc == 0 ) {
                                piInd++;
                                if ( pcShLicencia.trim().equals("GLG") ) {
                                    String cDato1 = "CLIENTE                 DOCUMENTO          TOTAL    PAGADO  ";
                                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0F);
                                } else {
                                    String cDato1 = "         DOCUMENTO              TOTAL     PAGADO   EFECTIVO ";
                                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0F);
                                }
                            }
                            // SDM and BRR use a combined document+name line, GLG a four-column
                            // line, and every other licence a document line with an optional name
                            // line above it.
                            if ( !pcShLicencia.trim().equals("SDM") && !pcShLicencia.trim().equals("BRR") ) {
                                if ( pcShLicencia.trim().equals("GLG") ) {
                                    // Columnas: nombre (24), documento (16), total (10), pagado (10)
                                    String cDocuCompleto = cDocu.trim();
                                    String cDocuCol;
                                    // Documents longer than 15 characters are cut to 15. Shorter
                                    // ones are padded to 16.
                                    if ( cDocuCompleto.length() > 15 ) {
                                        cDocuCol = cDocuCompleto.trim().substring(0, 15);
                                    } else {
                                        cDocuCol = MdShared.RPAD(cDocuCompleto, 16);
                                    }
                                    String cNombreCol = cNombre.trim();
                                    String cNombreCompleto = cNombreCol;
                                    // Names are cut to 23 characters and padded to 24, so at least
                                    // one blank separates them from the document column.
                                    if ( cNombreCol.length() > 23 ) {
                                        cNombreCol = cNombreCol.trim().substring(0, 23);
                                        cNombreCol = MdShared.RPAD(cNombreCol, 24);
                                    } else {
                                        cNombreCol = MdShared.RPAD(cNombreCol, 24);
                                    }
                                    cTotal = cTotal.trim();
                                    String cTotalCompleto = cTotal;
                                    if ( cTotal.length() > 10 ) {
                                        cTotal = cTotal.trim().substring(0, 10);
                                        cTotal = MdShared.LPAD(cTotal, 10);
                                    } else {
                                        cTotal = MdShared.LPAD(cTotal, 10);
                                    }
                                    String cPagadoCol = cPagado.trim();
                                    String cPagadoCompleto = cPagadoCol;
                                    if ( cPagadoCol.length() > 10 ) {
                                        cPagadoCol = cPagadoCol.trim().substring(0, 10);
                                        cPagadoCol = MdShared.LPAD(cPagadoCol, 10);
                                    } else {
                                        cPagadoCol = MdShared.LPAD(cPagadoCol, 10);
                                    }

                                    String cDato1 = cNombreCol + cDocuCol + cTotal + cPagadoCol;

                                    // Every printed line is forced to exactly 60 characters. The
                                    // uncut values travel in the later GrabaTmp fields.
                                    if ( cDato1.length() > 60 ) {
                                        cDato1 = cDato1.substring(0, 60);
                                    } else {
                                        cDato1 = MdShared.RPAD(cDato1, 60);
                                    }
                                    // Increment before use keeps line indices consecutive after
                                    // the header.
                                    int i = ++piInd;
                                    gestorIMP.GrabaTmp("L", i, "", cDato1, cDOS + cDocuCompleto.trim() + " " + Filtro(cNombreCompleto.trim()), cTotalCompleto, cPagadoCompleto, cEfectivo, "", "", "", "", "", 0F);
                                } else {
                                    if ( chkNombre.isChecked() ) {
                                        String cDato1 = Filtro(cNombre);
                                        if ( cDato1.length() > 60 ) {
                                            cDato1 = cDato1.substring(0, 60);
                                        } else {
                                            cDato1 = MdShared.RPAD(cDato1, 60);
                                        }
                                        int i = ++piInd;
                                        gestorIMP.GrabaTmp("L",i,"",cDato1 ,  cDato1,"","","","","","","","",0F);
                                    }
                                    piInd++;
                                    // Uses the last 25 characters of the 40-wide padded document
                                    // text.
                                    String cDato1 = cDOS + cDocu.substring(15, 40) + " " + cTotal + cPagado + cEfectivo;
                                    gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  cDOS + cDocu.substring(15, 40),cTotal,cPagado,cEfectivo,"","","","","",0F);
                                }
                            } else {
                                // Relies on the earlier RPAD of cNombre to 50 to keep substring(0,
                                // 13) in range. The paid value is repeated in the cash column on
                                // this layout.
                                String cDato1 = cDocu.trim() + " " + Filtro(cNombre.substring(0, 13)) + cTotal + cPagado + cPagado;
                                if ( cDato1.length() > 60 ) {
                                    cDato1 = cDato1.substring(0, 60);
                                } else {
                                    cDato1 = MdShared.RPAD(cDato1, 60);
                                }
                                piInd++;
                                gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  cDOS + cDocu.trim() + " " + Filtro(cNombre.substring(0, 13)),cTotal,cPagado,cPagado,"","","","","",0F);
                            }
                        }
                        iNumDoc++;
                        // Footer totals for the printed section, rounded to 2 decimals at each
                        // step.
                        dT1 = MdShared.Redondea(dT1 + dTOTALDOC,2);
                        dT2 = MdShared.Redondea(dT2 + dPagado,2);
                        dT3 = MdShared.Redondea(dT3 + dEfectivo,2);

                        pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                        pdSUMDOC++;
                    }
                } while(rdr0.moveToNext());
            }

            rdr0.close();

            // The footer appears only when at least one document was included and read-only mode
            // is off.
            if ( iNumDoc != 0 && !plSoloLee) {
                piInd++;
                // 27 blanks plus 33 dashes make a 60-character rule under the amount columns.
                String cDato1 = MdShared.Repite(" ", 27) + MdShared.Repite("-", 33);
                gestorIMP.GrabaTmp("L",piInd,"", cDato1,"","","","","","","","","",0F);
                String cT1 = MdShared.Repite(" ", 11), cT2 = MdShared.Repite(" ", 11), cT3 = MdShared.Repite(" ", 11);
                if ( dT1 != 0 ) {
                    cT1 = fFormataImp(dT1, 7, 2);
                }
                if ( dT2 != 0 ) {
                    cT2 = fFormataImp(dT2, 7, 2);
                }
                if ( dT3 != 0 ) {
                    cT3 = fFormataImp(dT3, 7, 2);
                }
                String cDato2;
                if ( pcShLicencia.trim().equals("GLG") ) {
                    cDato2 = "Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc);
                    // GLG puts only total and paid, each right-aligned to 10, after a 31-wide
                    // label.
                    cDato2 = MdShared.RPAD(cDato2.trim(), 31) + "TOTALES  " + MdShared.LPAD(cT1, 10) + MdShared.LPAD(cT2, 10);
                } else {
                    cDato2 = "Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc);
                    cDato2 = MdShared.RPAD(cDato2.trim(), 14) + MdShared.Repite(" ", 6) + "TOTALES" + cT1 + cT2 + cT3;
                }
                int i = ++piInd;
                gestorIMP.GrabaTmp("L",i,"",cDato2,"Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc),cT1,cT2,cT3,"","","","","",0F);
            }

            // The base breakdown needs the option checked and at least one invoice seen, and it is
            // never written in read-only mode.
            if ( chkDesgloBas.isChecked() && plFac && !plSoloLee ) {
                piInd++;
                // 17 + 25 + 18 characters give the 60-character line width.
                String cDato1 = MdShared.Repite("=", 17) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 18);
                gestorIMP.GrabaTmp("L",piInd,"",cDato1, "T","DESGLOSE BASES FACTURAS","","","","","","","",0F);
                piInd++;
                // GDT prints IGIC columns with no recargo columns and adds 30 to piZplAlt.
                if ( pcShLicencia.trim().equals("GDT") ) {
                    cDato1 = " TIP   BASE    %IGIC  IMP.IGIC     ";
                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "R","TIP","BASE","%IGIC","IMP.IGIC","","","","",0F);
                    piZplAlt = piZplAlt + 30;
                } else {
                    cDato1 = " TIP   BASE    %IVA   IMP.IVA   BASE    %REQ   IMP.REQ";
                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "R","TIP","BASE","%IVA","IMP.IVA","BASE","%REQ","REQ","",0F);
                }

                // Brackets whose base totals zero are left out of the breakdown.
                if ( pdFBas0 != 0F ) {
                    cDato1 = "Exto." + fFormataImp(pdFBas0, 4, 2);
                    piInd++;
                    gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "","","","","","","","","",0F);
                }

                if ( pdFBasI1 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT")) {
                        cDato1 = " (1) " + fFormataImp(pdFBasI1, 4, 2) + " " + fFormataImp(pdPorI1,2,2) + " " + fFormataImp(pdFIva1, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(1)",fFormataImp(pdFBasI1, 4, 2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (1) " + fFormataImp(pdFBasI1, 4, 2) + " " + fFormataImp(pdPorI1, 2, 2) + " " + fFormataImp(pdFIva1, 4, 2) + " " + fFormataImp(pdFBasR1, 4, 2) + " " + fFormataImp(pdPorR1, 2, 2) + " " + fFormataImp(pdFReq1,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2), fFormataImp(pdFReq1, 4, 2), "", 0F);
                    }
                }
                if ( pdFBasI2 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT") ) {
                        cDato1 = " (2) " + fFormataImp(pdFBasI2, 4, 2) + " " + fFormataImp(pdPorI2,2,2) + " " + fFormataImp(pdFIva2, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(2)",fFormataImp(pdFBasI2, 4, 2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (2) " + fFormataImp(pdFBasI2, 4, 2) + " " + fFormataImp(pdPorI2, 2, 2) + " " + fFormataImp(pdFIva2, 4, 2) + " " + fFormataImp(pdFBasR2, 4, 2) + " " + fFormataImp(pdPorR2, 2, 2) + " " + fFormataImp(pdFReq2,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2), fFormataImp(pdFReq2, 4, 2), "", 0F);
                    }
                }

                if ( pdFBasI3 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT") ) {
                        cDato1 = " (3) " + fFormataImp(pdFBasI3, 4, 2) + " " + fFormataImp(pdPorI3,2,2) + " " + fFormataImp(pdFIva3, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(3)",fFormataImp(pdFBasI3, 4, 2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (3) " + fFormataImp(pdFBasI3, 4, 2) + " " + fFormataImp(pdPorI3, 2, 2) + " " + fFormataImp(pdFIva3, 4, 2) + " " + fFormataImp(pdFBasR3, 4, 2) + " " + fFormataImp(pdPorR3, 2, 2) + " " + fFormataImp(pdFReq3,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2), fFormataImp(pdFReq3, 4, 2), "", 0F);
                    }
                }
            }
        }catch(Exception e) {
            // Errors are only shown to the user, and any lines written before the failure stay in
            // the temporary table.
            Aviso(e.getMessage());
        }
    }
}
