package jalvolix.uti;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for entering an article's quantity in its several units (Alm, Bas, Log, Com, Und, Can),
 * also receiving the submit callbacks of the TRZ, text, EAN and Previ dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etUnd;
    private EditText etCan;
    private EditText etPrec;
    private EditText etLote;
    private TextView lblNomLote;
    Spinner spmotivo;
    private ArrayAdapter<String> MotivoAdapter;
    private TextView lblCan;
    private Button btnTRZ;
    private float pdTamC;
    private String pcYaAlm;
    private String pcYaBas;
    private String pcYaLog;
    private String pcYaCom;
    private String pcYaUnd;
    private String pcYaCan;
    /**
     * With this set, Com is never read as a source field; units are entered directly instead.
     */
    private boolean plUComFija;
    private boolean plPeso;
    public String pcGenFun;
    public String pcTipoTRZ;
    public String pcTipoDocu;
    public String pcUsuVAR;
    public String pcDocDoc;
    public String pcModi;
    /**
     * Decimals used for the Und and Can texts and for rounding weighed quantities.
     */
    public int piDeciCan;

    public General oGeneral;
    public Articulo oArticulo;


    /**
     * Derives every quantity field from the first visible field holding a non-zero number, in the
     * order Alm, Bas, Log, Com, Und. With lCalcula false no field text is written; only
     * fxCanA/fxCanI, the size label, the motive spinner, the lot controls and the pcYa snapshot
     * are refreshed. Any exception ends the pass in the toast below. This includes a pcGenFun,
     * pcUsuVAR or Varios string too short for its substring, or units text that Integer.parseInt
     * rejects.
     */
    private void fxCan(boolean lCalcula) {
        //RECALCULAR TODOS LOS DATOS DE CANTIDAD EN FUNCION DEL QUE ESTA CON INFO
        //DESDE EL ALM O EL BASE SE PASA AL LOG, DESDE EL LOG AL COM, DESDE EL COM AL UND Y DESDE EL UND AL CAN
        //DESHABILITANDO LOS CAMPOS QUE SE CALCULAN
        float dAlm = 0;
        float dBas = 0;
        float dLog = 0;
        float dCom = 0;
        float dUnd = 0;
        float dCan = 0;
        float dCsm = 0;
        String cTxt = "";
        int iUnd = 0;

        try {
            // Type "2" articles get fxCanA on Can before the general reset below.
            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            // Each pass first calls fxCanA on the possible source fields and fxCanI only on the
            // fields it derives, so the result depends on the current inputs alone.
            fxCanA("Bas");
            fxCanA("Log");
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                // The Com text is zeroed here, but the Alm, Bas and Log paths below still write a
                // derived Com over it.
                if (lCalcula) {
                    etCom.setText("0");
                }
            }

            // A visible Alm field means the entry started from Alm. A zero or non-numeric Alm
            // falls through to Bas, then Log, Com and Und, and the first non-zero value drives the
            // rest.
            if (etAlm.getVisibility() == View.VISIBLE) {
                //FUE DESDE ALM
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm != 0) {
                    // Without Bas, Log is Alm times UndAlm: 2 Alm at UndAlm 12 give Log 24.
                    dLog = (dAlm * oArticulo.getUndAlm());
                    if (etBas.getVisibility() == View.VISIBLE) {
                        // When Bas is shown the chain goes through it and the Log above is
                        // replaced: Alm 2, AlmBase 3 and LogBase 4 give Bas 6 and Log 24.
                        dBas = (dAlm * oArticulo.getAlmBase());
                        fxCanI("Bas");
                        if (lCalcula) {
                            etBas.setText(fFormataVer(dBas, 0));
                        }
                        dLog = (dBas * oArticulo.getLogBase());
                    }
                    if (lCalcula) {
                        etLog.setText(fFormataVer(dLog, 0));
                    }
                    fxCanI("Log");
                    // Each step multiplies by the next factor. Log 2 with UndLog 6 gives Com 12;
                    // UndCom 10 then gives 120 units; Mult 0.5 gives a quantity of 60. Log and Com
                    // are written with no decimals, Und and Can with piDeciCan.
                    dCom = (dLog * oArticulo.getUndLog());
                    if (lCalcula) {
                        etCom.setText(fFormataVer(dCom, 0));
                    }
                    fxCanI("Com");
                    dCsm = (dCom * oArticulo.getUndCom());
                    // Weighed articles counted in units (GEsUnd "1") round the units to a whole
                    // number. The quantity is units times PesAprox at piDeciCan decimals, so 8
                    // units at PesAprox 0.25 give 2. With PesAprox 0, Can is not written. With
                    // GEsUnd other than "1", neither Und nor Can is written and dCan stays 0.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(iUnd, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (lCalcula) {
                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        dCan = (dCsm * oArticulo.getMult());
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            // Reads the fourth character of pcGenFun, so the string needs at least
                            // four characters. When that character is "1" and Mult is not 1, the
                            // derived Can gets fxCanI.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                } else if (etBas.getVisibility() == View.VISIBLE) {
                    fxCanA("Bas");
                    dBas = 0;
                    if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                        dBas = StringTofloat(etBas.getText().toString());
                    }
                    if (dBas != 0) {
                        dLog = (dBas * oArticulo.getLogBase());
                        if (lCalcula) {
                            etLog.setText(fFormataVer(dLog, 0));
                        }
                        fxCanI("Log");
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());

                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    // The dCsm test sends Can back to fxCanA when the factors
                                    // yield zero units, for example when UndCom is 0.
                                    if (dCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        dLog = 0;
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        }
                        if (dLog != 0) {
                            dCom = (dLog * oArticulo.getUndLog());
                            if (lCalcula) {
                                etCom.setText(fFormataVer(dCom, 0));
                            }
                            fxCanI("Com");
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Log is zero too. With a fixed commercial unit Com is skipped as a
                            // source and the units field drives the rest.
                            dCom = 0;
                            if (plUComFija) {
                                fxCanA("Und");
                                fxCanI("Com");
                            } else {
                                fxCanA("Com");
                            }
                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                                dCom = StringTofloat(etCom.getText().toString().trim());
                            }
                            // Com feeds the chain only when it is non-zero and not fixed;
                            // otherwise the units field is read directly.
                            if (dCom != 0 && !plUComFija) {
                                dCsm = (dCom * oArticulo.getUndCom());
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) {
                                            etUnd.setText(fFormataVer(iUnd, 0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    }
                                    fxCanI("Und");
                                    dCan = (dCsm * oArticulo.getMult());
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            iUnd = 0;
                                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                // Integer.parseInt accepts only a whole number; any
                                                // other text throws and ends the pass in the toast.
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            }
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    // Non-weighed articles take typed units times Mult, so 4 units
                                    // at Mult 2.5 give 10. Empty or non-numeric units count as 0.
                                    fxCanA("Und");
                                    dUnd = 0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                        dUnd = StringTofloat(etUnd.getText().toString().trim());
                                    }
                                    dCan = (dUnd * oArticulo.getMult());
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    dLog = 0;
                    fxCanA("Log");
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (dLog != 0) {
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (dCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        dCom = 0;
                        if (plUComFija) {
                            fxCanA("Und");
                            fxCanI("Com");
                        } else {
                            fxCanA("Com");
                        }

                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0 && !plUComFija) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    // Only this read turns a decimal comma into a point before
                                    // StringTofloat.
                                    dUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //FUE DESDE ACCESO DIRECTO QUE PUEDE SER CUALQUIERA
                if (etLog.getVisibility() == View.VISIBLE) {
                    // Without an Alm field the start can be any field, so Log is tried first, then
                    // Com, then Und.
                    dLog = 0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (dLog != 0) {
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    } else {
                        dCom = 0;
                        if (plUComFija) {
                            fxCanA("Und");
                            fxCanI("Com");
                        } else {
                            fxCanA("Com");
                        }
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0 && !plUComFija) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //DESDE UNIDADES COMERCIALES
                    if (etCom.getVisibility() == View.VISIBLE) {
                        dCom = 0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //SOLO SE LEEN LAS UNIDADES SI SE PIDE CALCULAR
                        fxCanA("Und");
                        // Only Und is left. Because it is read only when lCalcula is set, a pass
                        // without calculating leaves dCan at 0 and clears the size label. Weighed
                        // articles never get Can written here.
                        dUnd = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            if (lCalcula) {
                                dUnd = StringTofloat(etUnd.getText().toString().trim());
                            }
                        }
                        dCan = (dUnd * oArticulo.getMult());
                        if (lCalcula) {
                            if (!plPeso) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    }
                }
            }
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            // pdTamC is used as fxTamC leaves it. The size label shows only for a factor other
            // than 1 and a non-zero quantity: 12 at factor 0.5 shows 6 followed by the measure
            // label. Otherwise cTxt stays empty and the label is cleared.
            if (pdTamC != 1 && dCan != 0) {
                cTxt = fFormataVer(dCan * pdTamC, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);

            //SACAR EL PRECIO Y PONER LA MOTIVO
            dCan = fxDiCan();
            // dCan has just been replaced by fxDiCan, so the motive and lot checks use that value,
            // not the one derived above. By precedence the test reads (D and quantity >= 0) or (V
            // and quantity < 0), so a D document with quantity 0 shows the motive.
            if (pcTipoDocu.trim().equals("D") && dCan >= 0 || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                // The motive is preset only when the spinner turns visible, so later passes keep a
                // choice already made.
                if (spmotivo.getVisibility() == View.GONE) {
                    spmotivo.setVisibility(View.VISIBLE);

                    // pcUsuVAR needs at least 33 characters. A "1" at the 33rd makes the price
                    // field editable while a motive applies.
                    if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }

                    //CUELGO EL MOTIVO SOBRE EL GENERAL
                    if (oGeneral.getVarios() != null) {
                        // The third character of Varios picks the preset motive. A character other
                        // than R, C, D, O or S leaves the spinner as it was, and a null Varios
                        // presets "Recuperable".
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    } else {
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            } else {
                // Resetting on hide means a hidden spinner always holds "Recuperable".
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                // On orders the lot controls are hidden whenever no motive applies.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            //PREPARAR LA TRAZABILIDAD
            if (pcTipoTRZ.trim().equals("1")) {
                // Lot controls are handled only when the TRZ type and the article's Trz are both
                // "1" and the document is "Pedido". The test here is strict (> 0 for D), so a D
                // order with quantity 0 shows the motive but hides the lot.
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (pcDocDoc.trim().equals("Pedido")) {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            lblNomLote.setVisibility(View.VISIBLE);
                            etLote.setVisibility(View.VISIBLE);
                            btnTRZ.setVisibility(View.VISIBLE);
                            // When pcModi is not "1" the lot field stays visible, but the TRZ
                            // button is disabled and hidden.
                            if (!pcModi.trim().equals("1")) {
                                btnTRZ.setEnabled(false);
                                btnTRZ.setVisibility(View.GONE);
                            }
                        } else {
                            if (pcDocDoc.trim().equals("Pedido")) {
                                lblNomLote.setVisibility(View.GONE);
                                etLote.setVisibility(View.GONE);
                                btnTRZ.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // Records each field text as this pass leaves it. The snapshot is skipped when the
            // pass ends in the exception.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
            pcYaCan = etCan.getText().toString();
        } catch (Exception e) {
            // Fields written before the failure keep their new values, while the later steps
            // (label, motive, lot, snapshot) do not run.
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public interface onSubmitListener {
        void setOnSubmitListener(String pcCodigo, PedidosLin oPedidosLin, boolean lAlbara, boolean lProSer);
    }
}
