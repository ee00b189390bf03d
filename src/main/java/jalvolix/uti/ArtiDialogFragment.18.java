package jalvolix.uti;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.beans.Articulo;
import jalvolix.beans.PedidosLin;

/**
 * Dialog fragment whose fields etUnd to etDto are checked by ValidaLinea. It also receives submits
 * from DialogoTRZ, DialogoTexto, DialogoEAN and DialogoPrevi through their listeners.
 */
public class ArtiDialogFragment extends DialogFragment
        implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {

    /**
     * Callback through which the line is handed back as a String, a PedidosLin and two flags.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String arg1, PedidosLin arg2, boolean arg3, boolean arg4);
    }

    private EditText etUnd, etAlm, etBas, etLog, etCom, etCan, etPrec, etDto;
    private TextView lblCan;
    private Button btnPrecio;
    /**
     * Field texts as they were at the last ENTER. ValidaLinea compares against them to decide
     * whether to recalculate.
     */
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaUnd, pcYaCan;
    public String pcUsuVAR, pcUsuExiControl;
    public String pcTipoDocu;
    private String pcBloqueado;
    private boolean plResul;
    /**
     * The values 7 and 8 select which ENTER handler ValidaLinea runs before CampoMal.
     */
    private int piFoco;
    private boolean plPeso;
    private boolean plNuevaCan;
    private boolean plForzarTarifa;
    public Articulo oArticulo;
    public SQLiteDatabase db;
    /**
     * Limit shown in the "9B" message.
     */
    public float pdCanMAX;
    /**
     * Starts true so the first qualifying validation can press the price button automatically.
     */
    private boolean plYaPulsado = true;


    // Valida la linea: avisa del error que devuelve CampoMal y, si no lo hay, continua con la linea
    private void ValidaLinea() {
        String cError;

        // All three branches run the same recalculation, error messages and final checks. Only the
        // case with a forced tariff and VariasTarifas true adds the automatic price click first. A
        // change to the checks in one branch has to be repeated in the other two.
        if (plForzarTarifa) {
            if (VariasTarifas()) {
                // The automatic press of the price button needs all of these: plYaPulsado still
                // true, a negative quantity on document type "V" or a positive one on type "D",
                // and a "1" at index 32 of pcUsuVAR. The && inside the parentheses binds before
                // the ||, so each sign test pairs with its own document type. pcUsuVAR must hold
                // at least 33 characters or substring throws.
                if (plYaPulsado
                        && (StringTofloat(etCan.getText().toString()) < 0 && pcTipoDocu.trim().equals("V")
                        || StringTofloat(etCan.getText().toString()) > 0 && pcTipoDocu.trim().equals("D"))
                        && pcUsuVAR.substring(32, 33).trim().equals("1")) {
                    // The flag is cleared before performClick, so any later call, including one
                    // made while the click is handled, takes the validation branch instead of
                    // clicking again. Nothing in this method sets it back to true. When this path
                    // is taken, no validation runs in this call.
                    plYaPulsado = false;
                    btnPrecio.performClick();
                } else {
                    // Only a handle that exists and is closed is reopened; a null db is left as it
                    // is.
                    if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                        AbrirBD();
                    }

                    // Algun campo ha cambiado desde el ultimo intro
                    if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                            || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                            || !etCan.getText().toString().equals(pcYaCan)) {
                        // piFoco 7 goes through PulsaENTERUnd, and 8 or plNuevaCan goes through
                        // PulsaENTERCan. Each of these runs before fxCan(false). Any other focus
                        // calls fxCan(true) alone.
                        if (piFoco == 7) {
                            PulsaENTERUnd();
                            fxCan(false);
                        } else if (piFoco == 8 || plNuevaCan) {
                            PulsaENTERCan();
                            fxCan(false);
                        } else {
                            fxCan(true);
                        }
                    }

                    // CampoMal is called after the recalculation above so it checks the updated
                    // values. Each code below is tested separately, and a given string can match
                    // only one of them. Order among them matters only for "10D" and "11B", which
                    // may rewrite cError.
                    cError = CampoMal();

                    // Codes that point at one field put focus on that field. Quantity, stock, lot
                    // and promotion codes call EnviaOjo instead, mostly after a message.
                    if (cError.trim().equals("3")) {
                        if (plPeso) {
                            Aviso("Error unidades"); // Da un comunicado al usuario.
                        } else {
                            Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                        }
                        etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("4")) {
                        Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                        etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("5")) {
                        Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                        etBas.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("6")) {
                        Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                        etLog.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("7")) {
                        Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                        etCom.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("9")) {
                        Aviso("Error cantidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("17P")) {
                        Aviso("Cantidad superior a provision"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("17PQ")) {
                        Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("9A")) {
                        Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("13U")) {
                        Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("9B")) {
                        // pdCanMAX is a float, so a limit of 12 is printed as "12.0".
                        Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("9C")) {
                        Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("10")) {
                        Aviso("Error precio"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10A")) {
                        Aviso("Error precio 0"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10B")) {
                        Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10C")) {
                        Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10D")) {
                        DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                        // plResul is read straight after DialogoAviso returns, so the answer must
                        // already be stored there by then.
                        if (!plResul) {
                            etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                        } else {
                            // Accepting the warning turns the code into "0". That value matches
                            // none of the later checks and is the only one that lets ValidalineaI
                            // run at the end. Declining keeps "10D" and leaves focus on etPrec.
                            cError = "0";
                        }
                    }
                    if (cError.trim().equals("11")) {
                        Aviso("Error descuento"); // Da un comunicado al usuario.
                        etDto.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("11A")) {
                        Aviso("Error descuento"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("11B")) {
                        DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                        if (!plResul) {
                            etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                        } else {
                            // As with "10D", accepting rewrites the code to "0" so the line can
                            // still reach ValidalineaI.
                            cError = "0";
                        }
                    }
                    if (cError.trim().equals("12")) {
                        // pcUsuExiControl must be non-empty. Only a "3" in its first position
                        // shows the stock message; any other value goes straight to EnviaOjo
                        // without a message.
                        if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                            Aviso("Control de existencias"); // Da un comunicado al usuario.
                        }
                        EnviaOjo();
                    }
                    // "13" shows no message and only calls EnviaOjo; "24" below does the same.
                    if (cError.trim().equals("13")) {
                        EnviaOjo();
                    }
                    // Codes "14" to "17", "21" and "22" return focus to etCan.
                    if (cError.trim().equals("14")) {
                        Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("15")) {
                        Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("16")) {
                        Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("17")) {
                        Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                                + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("21")) {
                        Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("22")) {
                        Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                        // The lot code is cleared once shown so a later message does not repeat
                        // it. It must be non-null whenever CampoMal returns "22", or trim throws.
                        pcBloqueado = "";
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("23")) {
                        // Same pattern on index 27 of pcUsuVAR, which then needs at least 28
                        // characters.
                        if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                            Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                        }
                        EnviaOjo();
                    }
                    if (cError.trim().equals("24")) {
                        EnviaOjo();
                    }
                    if (cError.trim().equals("25")) {
                        Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("26")) {
                        Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("27")) {
                        Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("28")) {
                        Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("29")) {
                        Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    // Promocion externa
                    if (cError.trim().equals("30")) {
                        Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("31")) {
                        Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("32")) {
                        Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    // ExcesoDto is asked whatever cError holds, so it can move focus even after
                    // another message was shown. When it returns true the line stops here and
                    // ValidalineaI is not reached.
                    if (ExcesoDto()) {

                        PonerFoco();

                    } else {

                        float dCant = fxDiCan();
                        boolean lContinua;

                        // Index 4 is taken after trim, so leading blanks in getcVarios shift the
                        // position that is checked. The trimmed value needs at least five
                        // characters or substring throws. "S" or "N" there selects TipoDevolucion;
                        // anything else selects TipoDevolucionAntes.
                        if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                            lContinua = TipoDevolucion(dCant);
                        } else {
                            lContinua = TipoDevolucionAntes(dCant);
                        }

                        // TipoDevolucion or TipoDevolucionAntes has already run, even when cError
                        // is not "0", because it is evaluated before this test. Reaching
                        // ValidalineaI needs both its true result and a "0" code.
                        if (lContinua && (cError.trim().equals("0"))) {

                            ValidalineaI();

                        }
                    }
                }
            } else { // No trabaja con varias tarifas
                // Same sequence as the multi-tariff branch, without the automatic price click.
                if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                    AbrirBD();
                }

                // Algun campo ha cambiado desde el ultimo intro
                if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                        || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                        || !etCan.getText().toString().equals(pcYaCan)) {
                    if (piFoco == 7) {
                        PulsaENTERUnd();
                        fxCan(false);
                    } else if (piFoco == 8 || plNuevaCan) {
                        PulsaENTERCan();
                        fxCan(false);
                    } else {
                        fxCan(true);
                    }
                }

                // Same codes and reactions as in the first branch.
                cError = CampoMal();

                if (cError.trim().equals("3")) {
                    if (plPeso) {
                        Aviso("Error unidades"); // Da un comunicado al usuario.
                    } else {
                        Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                    }
                    etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("4")) {
                    Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                    etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("5")) {
                    Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                    etBas.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("6")) {
                    Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                    etLog.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("7")) {
                    Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                    etCom.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("17P")) {
                    Aviso("Cantidad superior a prevision"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("17PQ")) {
                    Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9")) {
                    Aviso("Error cantidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9A")) {
                    Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("13U")) {
                    Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9B")) {
                    Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("9C")) {
                    Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("10")) {
                    Aviso("Error precio"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10A")) {
                    Aviso("Error precio 0"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10B")) {
                    Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10C")) {
                    Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10D")) {
                    DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                    if (!plResul) {
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    } else {
                        cError = "0";
                    }
                }
                if (cError.trim().equals("11")) {
                    Aviso("Error descuento"); // Da un comunicado al usuario.
                    etDto.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("11A")) {
                    Aviso("Error descuento"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("11B")) {
                    DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                    if (!plResul) {
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    } else {
                        cError = "0";
                    }
                }
                if (cError.trim().equals("12")) {
                    if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                        Aviso("Control de existencias"); // Da un comunicado al usuario.
                    }
                    EnviaOjo();
                }
                if (cError.trim().equals("13")) {
                    EnviaOjo();
                }
                if (cError.trim().equals("14")) {
                    Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("15")) {
                    Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("16")) {
                    Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("17")) {
                    Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                            + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("21")) {
                    Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("22")) {
                    Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                    pcBloqueado = "";
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("23")) {
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                    }
                    EnviaOjo();
                }
                if (cError.trim().equals("24")) {
                    EnviaOjo();
                }
                if (cError.trim().equals("25")) {
                    Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("26")) {
                    Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("27")) {
                    Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("28")) {
                    Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("29")) {
                    Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                // Promocion externa
                if (cError.trim().equals("30")) {
                    Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("31")) {
                    Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("32")) {
                    Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (ExcesoDto()) {

                    PonerFoco();

                } else {

                    float dCant = fxDiCan();
                    boolean lContinua;

                    if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                        lContinua = TipoDevolucion(dCant);
                    } else {
                        lContinua = TipoDevolucionAntes(dCant);
                    }

                    if (lContinua && (cError.trim().equals("0"))) {

                        ValidalineaI();

                    }
                }
            }
        } else // No se fuerza tarifa
        {
            // Same sequence again for when plForzarTarifa is false.
            if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                AbrirBD();
            }

            // Algun campo ha cambiado desde el ultimo intro
            if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                    || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                    || !etCan.getText().toString().equals(pcYaCan)) {
                if (piFoco == 7) {
                    PulsaENTERUnd();
                    fxCan(false);
                } else if (piFoco == 8 || plNuevaCan) {
                    PulsaENTERCan();
                    fxCan(false);
                } else {
                    fxCan(true);
                }
            }

            // Same codes and reactions as in the first branch.
            cError = CampoMal();

            if (cError.trim().equals("3")) {
                if (plPeso) {
                    Aviso("Error unidades"); // Da un comunicado al usuario.
                } else {
                    Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                }
                etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("4")) {
                Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("5")) {
                Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                etBas.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("6")) {
                Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                etLog.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("7")) {
                Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                etCom.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("17P")) {
                Aviso("Cantidad superior a prevision"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("17PQ")) {
                Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9")) {
                Aviso("Error cantidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9A")) {
                Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("13U")) {
                Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9B")) {
                Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("9C")) {
                Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("10")) {
                Aviso("Error precio"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10A")) {
                Aviso("Error precio 0"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10B")) {
                Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10C")) {
                Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10D")) {
                DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                if (!plResul) {
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                } else {
                    cError = "0";
                }
            }
            if (cError.trim().equals("11")) {
                Aviso("Error descuento"); // Da un comunicado al usuario.
                etDto.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("11A")) {
                Aviso("Error descuento"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("11B")) {
                DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                if (!plResul) {
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                } else {
                    cError = "0";
                }
            }
            if (cError.trim().equals("12")) {
                if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                    Aviso("Control de existencias"); // Da un comunicado al usuario.
                }
                EnviaOjo();
            }
            if (cError.trim().equals("13")) {
                EnviaOjo();
            }
            if (cError.trim().equals("14")) {
                Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("15")) {
                Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("16")) {
                Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("17")) {
                Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                        + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("21")) {
                Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("22")) {
                Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                pcBloqueado = "";
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("23")) {
                if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                    Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                }
                EnviaOjo();
            }
            if (cError.trim().equals("24")) {
                EnviaOjo();
            }
            if (cError.trim().equals("25")) {
                Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("26")) {
                Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("27")) {
                Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("28")) {
                Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("29")) {
                Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            // Promocion externa
            if (cError.trim().equals("30")) {
                Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("31")) {
                Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("32")) {
                Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (ExcesoDto()) {

                PonerFoco();

            } else {

                float dCant = fxDiCan();
                boolean lContinua;

                if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                    lContinua = TipoDevolucion(dCant);
                } else {
                    lContinua = TipoDevolucionAntes(dCant);
                }

                if (lContinua && (cError.trim().equals("0"))) {

                    ValidalineaI();

                }
            }
        }
    }
}
