package jalvolix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener{
    public SQLiteDatabase db;

    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etUnd;
    private EditText etLote;

    private String pcYaAlm;
    private String pcYaBas;
    private String pcYaLog;
    private String pcYaCom;
    private String pcYaUnd;

    private int piFoco;
    private boolean plModCan;
    private boolean plEntryCan;
    private boolean plYaLEAVEUnd;

    public TmpONE oTmpONE;
    public GestorTmpONE gestorONE;
    public boolean plYabtnTrz = false;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo;
    public  String pcModi;

    private  String pcTarSegunCaja = "0";
    private boolean plModDto;

    public  interface onSubmitListener {
        void setOnSubmitListener(String pcArt, PedidosLin oPedidosLin,  boolean plCalculaTot, boolean plRefrescaSalida );
    }
    /**
     * Returns "0" when the collected trace lines are valid, else an error code; a later failing
     * check overwrites an earlier one, so the last failure found wins. Any exception, including a
     * cObliTRZ shorter than five characters, gives "21".
     */
    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ){
        String cRes = "0";
        float   dCAN=0;
        float   dCanSUM=0;
        int     iUND=0;
        int     iUndSUM=0;
        Cursor rdr;
        Locale dfLocal = Locale.getDefault();
        int iLinRecogidas=0;

        Reabre();
        try{
            // With no trace lines yet, a lot typed and no modification in progress, one line
            // carrying the whole quantity is created so the totals below match.
            if (gestorONE.Vacio()) {
                if (etLote.getText().toString().trim().equals("")) {
                } else if (pcModi.trim().equals("1")) {
                } else {
                    int iUltimoID = gestorONE.siguienteID();
                    // The amount is formatted in the default locale and any comma becomes a dot so
                    // the SQL literal parses, e.g. 2,500000 becomes 2.500000. The presentation is
                    // padded to three digits, 7 becoming 007.
                    String InserLinea = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) " +
                            "VALUES (" + String.format(dfLocal, "%d", iUltimoID) + ",?," +
                            String.format(dfLocal, "%03d", oArticulo.getPrese()) + "," +
                            "'',?,'','','','','','',"+
                            String.format(dfLocal, "%f", dCanTOT).replace(",", ".") + "," +
                            String.format(dfLocal, "%d", iUndTOT) + "," +
                            String.format(dfLocal, "%d", 0) + ",'U'" +
                            ")";
                    db.execSQL(InserLinea, new Object[]{
                            oArticulo.getCodigo(),
                            MdShared.LoteBD(etLote.getText().toString(),20)});
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                }
            }
           rdr = db.rawQuery("SELECT * FROM TmpONE",null );
            if ( rdr.moveToFirst() ) {
                do {
                    iLinRecogidas++;
                    dCAN = rdr.getFloat(11);
                    iUND = rdr.getInt(12);
                    dCanSUM = dCanSUM+ dCAN;
                    iUndSUM = iUndSUM+ iUND;
                    // Each of the first five flags of cObliTRZ makes one of columns 4 to 8
                    // mandatory, giving codes 25 to 29 in that order. The column positions assume
                    // the table's column order.
                    if (cObliTRZ.substring(0,1).trim().equals("1") && rdr.getString(4).trim().equals("")) {
                        cRes="25";
                    }
                    if (cObliTRZ.substring(1,2).trim().equals("1") && rdr.getString(5).trim().equals("")) {
                        cRes="26";
                    }
                    if (cObliTRZ.substring(2,3).trim().equals("1") && rdr.getString(6).trim().equals("")) {
                        cRes="27";
                    }
                    if (cObliTRZ.substring(3,4).trim().equals("1") && rdr.getString(7).trim().equals("")) {
                        cRes="28";
                    }
                    if (cObliTRZ.substring(4,5).trim().equals("1") && rdr.getString(8).trim().equals("")) {
                        cRes="29";
                    }
                    // The lock check applies only to documents of type "V" with a positive total
                    // quantity.
                    if (oPedidosCab.getTipoDoc().trim().equals("V") && dCanTOT > 0) {
                        if ( Bloqueado(rdr.getString(1), rdr.getInt(2), rdr.getString(4))) {
                            cRes="22";
                        }
                   }

                } while(rdr.moveToNext());
            }
            rdr.close();

            if (cRes.trim().equals("0")) {
                // A single collected line that disagrees with the total is rewritten with the
                // total quantity and units, so it does not raise "21".
                if ( iLinRecogidas == 1 && dCanTOT != dCanSUM){
                    // regrabo el ONE para que coincida con el total
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE!= null) {
                        gestorONE.RegrabaCAN(1,dCanTOT);
                        gestorONE.RegrabaUND(1,iUndTOT);
                        oTmpONE = gestorONE.leeInd(1);
                        dCanSUM = dCanTOT;
                    }
                }
                // The float sums are compared exactly, and "21" is set only when no other error
                // was found.
                if (dCanTOT != dCanSUM) {
                    cRes="21";
                }
            }
            return cRes;
        } catch (Exception ex) {
            // Clears the trace flag so the trace step runs again next time.
            plYabtnTrz = false;
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return "21";
        }
    }

    private void EmulaENTER(){

        // Focus 3 to 6 recompute quantity, rate and line amount only when the field text differs
        // from its stored value. The rate is recalculated only when pcTarSegunCaja is not "0".
        if (piFoco==3){
            plModCan = true;
            if (etAlm.getText().toString().equals(pcYaAlm)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        if (piFoco==4){
            plModCan = true;
            if (etBas.getText().toString().equals(pcYaBas)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }


        if (piFoco==5){
            plModCan = true;
            if (etLog.getText().toString().equals(pcYaLog)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        if (piFoco==6){
            plModCan = true;
            if (etCom.getText().toString().equals(pcYaCom)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        // Units go through the same path as a real ENTER, flagged as already left so the leave
        // handler does not repeat it.
        if (piFoco==7){
            // hago como si fuera un ENTER
            plModCan = true;
            plEntryCan = false;
            plYaLEAVEUnd = true;
            if (etUnd.getText().toString().equals(pcYaUnd)) {
                plModCan = false;
            }
            if (plModCan) {
                PulsaENTERUnd();
            }
        }

        if (piFoco==10){
            PulsaENTERPre();
        }

        if (piFoco==11){
            plModDto = true;
            TestDto();
        }

    }

}
