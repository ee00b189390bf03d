package jalvolix.uti;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.ListViewPromAdapter;
import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromoDirRefes;

//                                      DIALOGOS

public class ArtiDialogFragment extends DialogFragment
        implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    ComboAdapter adap;
    ListViewPromAdapter adapterprom;
    Button btAceptar;
    Spinner spReferen;
    public General oGeneral;
    public Articulo oArticulo;
    private Dialog dialogoOpcionProm;

    public String pcProvNota;
    private String pcOpci;
    public String pcUsuFUN;
    public String pcPromExt;
    public String pcF10PromExt;
    public String pcF10PromInt;
    public String pcShLicencia;
    private boolean plPepsico = false;
    private float pdPreEPorc = 0;
    private String pcPreERefe = "";
    private boolean plConsciente = false;
    /**
     * Selection state for the external list: -1 means no row chosen yet, -2 means cargaLvRefe
     * found no references, and 0 or more is the chosen row position.
     */
    private int piSeleccionado = -1;
    private Combo oComboRefe;
    private PromoDirRefes oPromRefe;
    private Button btnAceptar;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioGroup rdgGrupo;
    private ListView lvPromociones;
    private ScrollView svPromo;
    private View vAnterior;

    // Interfaz para obtener el resultado del cuadro de dialogo
    public interface onSubmitListener {
        /**
         * Receives the chosen option together with the order line and two flags.
         */
        void setOnSubmitListener(String pcOpcion, PedidosLin oPedido, boolean lPrimero, boolean lSegundo);
    }

    public void DialogoOpcion(String cTitu, String cMensaje){  // Doy valor a promociones externas

        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.dismiss();
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Accept or Salir. Both call
        // PromocionII, so the next step runs whatever is chosen.
        dialogoOpcionProm.setCancelable(false);

        if (plConsciente) {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);

            lvPromociones=dialogoOpcionProm.findViewById(R.id.lvPromociones);
            lvPromociones.setVisibility(View.GONE);              // Oculto el ListView
            svPromo=dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);                   // Oculto el ScrollView
            btnAceptar=dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);                // Oculto el boton
            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent contiene el listView
                    if (piSeleccionado == -1) { // Es la primera selección
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else {
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = position;
                    // A row has been chosen, so Accept can be offered.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = dialogoOpcionProm.findViewById(R.id.spRefe);
            spReferen.setVisibility(View.GONE);
        }
        TextView tvTitu = dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo = dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        // The four options get their labels and rules only when the trimmed title is exactly
        // "PROMOCION".
        if (cTitu.trim().equals("PROMOCION")) {
            rb1 = dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");

            // The character at index 3 of pcUsuFUN must be "1" to allow the internal promotion. It
            // is read only when pcF10PromInt is "1", and then pcUsuFUN needs at least 4 characters
            // or substring throws.
            if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {    // Posicion 3 de lo de mafUsuario
                rb1.setChecked(true);
                // btnAceptar is looked up only in the plConsciente layout, hence the null check.
                if (btnAceptar != null)   // La opcion de rb1 no necesita buscar en lv por lo tanto tambien de hara visible oAceptar
                    btnAceptar.setVisibility(View.VISIBLE);
            } else
                rb1.setEnabled(false);
            // All external options need pcPromExt and pcF10PromExt to be "1", plus the character
            // at index 4 of pcUsuFUN. Because of short-circuiting, index 4 is read only when the
            // first two flags are "1".
            if (!pcPromExt.trim().equals("1") || !pcF10PromExt.trim().equals("1") || !pcUsuFUN.substring(4, 5).trim().equals("1")) { // Posicion 4 de lo de mafUsuario
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }
            // When PrDef is "1" and external is allowed, external is preselected and its
            // references load at once. Internal is unchecked first so only one option shows as
            // chosen.
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) { // Si se soporta promo externa y el fun de pedir refe
                rb1.setChecked(false);
                rb2.setChecked(true);  // Se carga las promociones externas correspondientes
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        // No references were found, so Accept is shown straight away and the
                        // dialog can close without a row.
                        piSeleccionado = -2;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else
                    cargaSpRefe(spReferen);
            } else if (rb1.isEnabled()) {  // Si no está activado la promo externa se manda por defecto la interna
                rb1.setChecked(true);
            } else {
                // Reached when neither the default-external rule nor internal applies. References
                // still load here even when rb2 stays disabled and unchecked.
                if (rb2.isEnabled())
                    rb2.setChecked(true);  // Se carga las promociones externas correspondientes
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        piSeleccionado = -2;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else
                    cargaSpRefe(spReferen);
            }

            // With plPepsico set, a non-blank pcProvNota blocks the client: internal is disabled
            // and external is checked whatever its enabled state.
            if (plPepsico && !pcProvNota.trim().equals("")) {   // Cliente bloqueado
                rb1.setEnabled(false);
                rb2.setChecked(true);
            }
            // Under the DSM licence only the plain external option can stay enabled; the amount
            // and percentage variants are always off.
            if (pcShLicencia.trim().equals("DSM")) {   //DSM
                rb3.setEnabled(false);
                rb4.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }
            // Greying must come after every setEnabled above, or a late disable would keep its
            // normal colour.
            if (!rb1.isEnabled()) {
                rb1.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb2.isEnabled()) {
                rb2.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb3.isEnabled()) {
                rb3.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb4.isEnabled()) {
                rb4.setTextColor(getResources().getColor(R.color.gray));
            }

        }

        // After trimming, index 1 of cVarios set to "0" hides the external options, and index 2
        // set to "0" hides the internal one. The trimmed string needs at least 3 characters or
        // substring throws.
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {  // Sin promociones externas se ocultan sus radioButton
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {  // Sin promociones internas se oculta su radioButton
            rb1.setVisibility(View.GONE);
            // With the internal option hidden, external is forced on. This runs before the
            // listeners exist, so it loads nothing by itself.
            rb2.setChecked(true);        // Directamente se lanza externa
        }

        // The four option listeners are attached only after the initial checks above. Those
        // setChecked calls therefore fire none of them, which is why the initial branches call
        // cargaLvRefe or cargaSpRefe themselves. If these listeners move earlier, the list would
        // load twice.
        rb1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // Internal needs no reference row, so the selection is reset and Accept is
                        // shown at once.
                        piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);                   // Oculto el ScrollView
                        lvPromociones.setVisibility(View.GONE);              // Oculto el ListView
                        btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                    } else {
                        spReferen.setVisibility(View.GONE);
                    }
                }
            }
        });

        rb2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // A true result means references were loaded and the user must pick a row
                        // before Accept reappears. False means none were found, and Accept is
                        // shown with state -2.
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista y si devuelve falso es que no se encontraron
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        rb3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }

                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        rb4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }

                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        LinearLayout lybtAcep = dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);

        if (plConsciente) {
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pcOpci codes: "0" none, "1" internal, "2" external, "3" external amount, "4"
                    // external percentage. Each check below also requires the option to be
                    // enabled, so a checked but disabled option leaves "0".
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        // Reference and percentage are cleared so a value from an earlier choice
                        // does not reach PromocionII with the internal promotion.
                        pcPreERefe = "";
                        pdPreEPorc = 0;
                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    } else {
                        // Any value other than -1 lets Accept through. That covers -2 (nothing to
                        // choose from) as well as a real row.
                        if (piSeleccionado!=-1){
                            if (rb2.isChecked() && rb2.isEnabled()) {
                                pcOpci = "2";

                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        // No matching reference: both values go back to empty and
                                        // 0 instead of keeping the previous ones.
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }

                            if (rb3.isChecked() && rb3.isEnabled()) {
                                pcOpci = "3";
                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }
                            if (rb4.isChecked() && rb4.isEnabled()) {
                                pcOpci = "4";
                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }
                            dialogoOpcionProm.dismiss();
                            PromocionII();
                        } else  // No se ha seleccionado una promoción externa
                            DialogoAviso("AVISO", "Debe de seleccionar primero que promoci" +
                                    "\u00ef\u00bf\u00bdn externa se va a aplicar", "", false);
                    }
                }
            });
        } else {
            // The non-list layout uses its own btAceptar and the spinner's current position, so no
            // selection guard is needed here.
            Button btAceptar = dialogoOpcionProm.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        pcPreERefe = "";
                        pdPreEPorc = 0;
                    }
                    if (rb2.isChecked() && rb2.isEnabled()) {
                        pcOpci = "2";

                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }

                    if (rb3.isChecked() && rb3.isEnabled()) {
                        pcOpci = "3";
                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }
                    if (rb4.isChecked() && rb4.isEnabled()) {
                        pcOpci = "4";
                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }
                    dialogoOpcionProm.dismiss();
                    PromocionII();
                }
            });
        }

        Button btnSalir = dialogoOpcionProm.findViewById(R.id.btSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving still calls PromocionII with "0", so the flow continues with no
                // promotion applied.
                pcOpci = "0"; // No hay promociones se procede con la siguiente accion
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        dialogoOpcionProm.show();
        // Focus goes to the first enabled option after show(), in the order internal, external,
        // amount, percentage.
        if (rb1.isEnabled())
            rb1.requestFocus();
        else if (rb2.isEnabled())
            rb2.requestFocus();
        else if (rb3.isEnabled())
            rb3.requestFocus();
        else if (rb4.isEnabled())
            rb4.requestFocus();
    }
}
