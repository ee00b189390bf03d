package jalvolix.uti;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import jalvolix.adapters.CustomSeekBar;
import jalvolix.app.FrmEstadisticas2;
import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmRenta;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorRenta;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpONE;

/**
 * Dialog that edits or enters one order line for oArticulo. It receives the submit callbacks of
 * its trace, text, barcode and preview sub-dialogs. onCreateDialog dereferences oArticulo,
 * oPedidosCab, oGeneral, pcUsuVAR, pcModi, pcTipoTRZ and pcProvision without null checks, so the
 * caller must set them before the dialog is created.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener  {
    public Articulo oArticulo;
    public PedidosLin oPedidosLin;
    public PedidosCab oPedidosCab;
    public TmpONE oTmpONE;
    public Cliente oCliente;
    public Articulo oReserva;
    public boolean plFicha;
    public onSubmitListener mListener;
    public String pcShPedido,pcShSerie,pcShEmisor;
    public String pcUsuVAR,pcUsuVARSW,pcShLicencia,pcModi;
    public int piShCentro,piShEjercicio,piDeciCan,piDeciPre,piPress;
    public int piCanCata = 1;
    public float pdShNumero;
    private float pdFianza;
    public General oGeneral;
    private CustomSeekBar seekbar;
    private int piAutoProm,piPantaheight,piPantawidth;
    private float pdAutoProm;
    private TextView lblDes,lblRes,lblExi,lblCanTot,lblTara,lblNeto,lblAlm,lblBas,lblLog,lblCom,lblUnd,lblCan,lblFoco;
    private TextView lblNomAlm,lblNomBas,lblNomLog,lblNomCom,lblNomUnd,lblNomCan,lblNomLote;
    private EditText etAlm,etBas,etLog,etCom,etUnd,etCan,etCanTot,etTara,etNeto,etPrec,etDto,etDifeDto,etLote,etImporte;
    private Button btnOK,btnCancelar,btnPrecio,btnDto,btnImg,btnInfo,btnTexto,btnPlus,btnMenos,btnResPes,btnEstad;
    private Button btnPrE,btnOfe,btnCoe,btnProm,btnTRZ;
    private LinearLayout lyImporte,lyPeso,lyPulsa,lyBorde,lyBorde1,lyTRZ,lyIni,lyPrecio,lyRenta;
    private CheckBox chkCoe, chkOfe,chkPre;
    private int piFoco;
    private LinearLayout lyTeclado;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0 , btncoma, btnmenos, btnretro, btnsig;
    private boolean plDispoGrande,plPeso;
    private boolean plAgePreU,plAgeExi,plAgePreC,plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;
    public boolean plValidadoBoton,plSWFR;
    public String pcCodArt,pcProvision,pcTipoTRZ,pcPromExt;
    public GestorRenta gestorRENTA;
    private ArrayAdapter<String> MotivoAdapter;
    Spinner spmotivo;
    Spinner spInci;
    private boolean plDeposito,plEnvase,plModCan,plNuevaCan,plTumbado;
    private boolean lCate = false;
    private boolean plYaPrecio = false;
    private boolean plPepsico = false;
    private String pcCoeDes = "";
    private String pcOfDes = "";
    private String pcPreDes = "";
    public boolean plYabtnTrz =false;
    public boolean plDtoMercancia = false;
    public boolean plCatalogo = false;
    public boolean plLand = false;
    public boolean plSiReserva = false;
    public boolean plSiProvision = false;
    public String pcProvNota;
    private boolean plConsciente=false;
    ProgressDialog dialogAs;
    private TextView tvTipoDto;
    /**
     * Stays "0" until onCreateDialog copies character 43 of getcVar2().
     */
    private String pcTarSegunCaja="0";
    // TRAER SELECCION DE OTRA PANTALLA
    ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Reabre runs whatever result code the gallery returns; no data from the
                    // result is read.
                    Reabre();
                }
            });

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        boolean lExit = false;
        // requestFeature must run before setContentView below; Android rejects it once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These are pixel counts, not dp. So a 1080x1920 screen passes the 1000 test below, while
        // a 720x1280 one does not.
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;
        // Both sides must reach 1000, which makes the result the same in either orientation.
        if ( (piPantawidth>=1000)&&(piPantaheight>=1000) ) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }
        // ----------------------------------------------------------------
        // TABLET DE 800x1280 NO SE CONSIDERA DISPOSITIVO GRANDE
        if ( ((piPantawidth==800)&&(piPantaheight==1280)) || ((piPantawidth==1280)&&(piPantaheight==800)) ) {
            plDispoGrande = false;
        }
        // ----------------------------------------------------------------

        dialogAs = new ProgressDialog(getActivity());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        leeParametros();

        // Creamos la pequeña ventana a partir del layout
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Desbloquea la orientacion
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            plLand = true;
        }
        plAgePreU = false;
        plAgeExi  = false;
        plAgePreC = false;
        // Si ha agenciado usuario
        if (pcUsuVAR.substring(11, 12).trim().equals("1")){ plAgePreU = true; }
        if (pcUsuVAR.substring(12, 13).trim().equals("1")){ plAgeExi  = true; }
        if (pcUsuVAR.substring(13, 14).trim().equals("1")){ plAgePreC = true; }
        if (pcUsuVAR.substring(14, 15).trim().equals("1")){ plAgeTar1 = true; }
        if (pcUsuVAR.substring(15, 16).trim().equals("1")){ plAgeTar2 = true; }
        if (pcUsuVAR.substring(16, 17).trim().equals("1")){ plAgeTar3 = true; }
        if (pcUsuVAR.substring(17, 18).trim().equals("1")){ plAgeTar4 = true; }
        if (pcUsuVAR.substring(18, 19).trim().equals("1")){ plAgeTar5 = true; }
        if (pcUsuVAR.substring(19, 20).trim().equals("1")){ plAgeTar6 = true; }
        dialog.show();

        lyIni = (LinearLayout) dialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta= (LinearLayout) dialog.findViewById(R.id.lyRenta);
        lyRenta.setVisibility(View.GONE);
        lyImporte= (LinearLayout) dialog.findViewById(R.id.lyImporte);
        lblExi = (TextView) dialog.findViewById(R.id.textView1);
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);
        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco =(TextView) dialog.findViewById(R.id.textView8);

        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);

        etAlm  =(EditText) dialog.findViewById(R.id.editText1);
        etBas  =(EditText) dialog.findViewById(R.id.editText2);
        etLog  =(EditText) dialog.findViewById(R.id.editText3);
        etCom  =(EditText) dialog.findViewById(R.id.editText4);
        etUnd  =(EditText) dialog.findViewById(R.id.editText5);
        etCan  =(EditText) dialog.findViewById(R.id.editText6);
        etCanTot  =(EditText) dialog.findViewById(R.id.editText11);
        etTara  =(EditText) dialog.findViewById(R.id.editText13);
        etNeto  =(EditText) dialog.findViewById(R.id.editText12);
        etPrec  =(EditText) dialog.findViewById(R.id.editText7);
        etDto  =(EditText) dialog.findViewById(R.id.editText8);
        etLote  =(EditText) dialog.findViewById(R.id.etLote);
        etImporte  =(EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto  =(EditText) dialog.findViewById(R.id.etDife);

        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar  = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio  = (Button) dialog.findViewById(R.id.button5);
        btnDto  = (Button) dialog.findViewById(R.id.button6);
        btnImg  = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes  = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo  = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE  = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe  = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe  = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm  = (Button) dialog.findViewById(R.id.button7);
        btnMenos  = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad  = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto  = (Button) dialog.findViewById(R.id.btnTexto);
        btnPlus  = (Button) dialog.findViewById(R.id.btnPlus);
        btnTRZ  = (Button) dialog.findViewById(R.id.btnTRZ);

        chkCoe  = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe  = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre  = (CheckBox) dialog.findViewById(R.id.chkPre);
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChnageClicker());

        seekbar  = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci  = (Spinner) dialog.findViewById(R.id.spInci);
        spmotivo = (Spinner) dialog.findViewById(R.id.spmotivo);

        lyTeclado  = (LinearLayout) dialog.findViewById(R.id.lyTeclado);
        btn0  = (Button) dialog.findViewById(R.id.btn0);
        btn1  = (Button) dialog.findViewById(R.id.btn1);
        btn2  = (Button) dialog.findViewById(R.id.btn2);
        btn3 = (Button) dialog.findViewById(R.id.btn3);
        btn4  = (Button) dialog.findViewById(R.id.btn4);
        btn5  = (Button) dialog.findViewById(R.id.btn5);
        btn6  = (Button) dialog.findViewById(R.id.btn6);
        btn7  = (Button) dialog.findViewById(R.id.btn7);
        btn8  = (Button) dialog.findViewById(R.id.btn8);
        btn9  = (Button) dialog.findViewById(R.id.btn9);
        btncoma  = (Button) dialog.findViewById(R.id.btncoma);
        btnmenos  = (Button) dialog.findViewById(R.id.btnmenos);
        btnretro  = (Button) dialog.findViewById(R.id.btnretro);
        btnsig  = (Button) dialog.findViewById(R.id.btnsig);
        tvTipoDto  = (TextView) dialog.findViewById(R.id.tvDto);

        //Asignar evento OnClickListener a cada boton
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("0");}
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("1");}
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("2");}
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("3");}
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("4");}
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("5");}
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("6");}
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("7");}
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("8");}
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("9");}
        });
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("0");}
        });
        btncoma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa(",");}
        });
        btnmenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {PulsaMenos();}
        });
        btnretro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("RETRO");}
        });
        btnsig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("SIG");}
        });
        int display_mode = getResources().getConfiguration().orientation;

        // 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including undefined, is
        // treated as lying down.
        if (display_mode == 1)
        {
            //vertical
            plTumbado = false;
        }
        else
        {
            // landscape
            plTumbado = true;
        }

        CargaGestores();

        pdAutoProm = 0;
        piAutoProm = 0;

        // Editing or a type "D" document hides the plus button unless plFicha is set. In every
        // other case, including edit with plFicha, character 17 of getFun() decides.
        if  ( ((pcModi.trim().equals("1"))||(oPedidosCab.getTipoDoc().trim().equals("D"))) && (plFicha==false)  ){
            btnPlus.setVisibility(View.GONE);
        } else {if (oGeneral.getFun().substring(17, 18).trim().equals("1")){btnPlus.setVisibility(View.GONE);}}

        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();

        /* ------------------------------------------------------------------------------------------
        Otros campos - Interface - EDIT
        ------------------------------------------------------------------------------------------ */

        lyPulsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The layout is disabled before the stock query, so a second tap cannot start
                // another one. A failure is reported through Aviso and does not escape the click.
                lyPulsa.setEnabled(false);
                MdShared.DormirLinearLayout(lyPulsa);
                try {
                    DialogoExistenciasWS();
                }catch (Exception e){
                    Aviso("Error consultando existencias WS");
                }
            }
        });

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace dialog opens once per dialog: plYabtnTrz stays true after the first
                // tap. Only the error paths of the image and statistics buttons reset it.
                if (!plYabtnTrz) {
                    if (plModCan) {fxCan(true);    }
                    DialogoTRZ();
                }
                plYabtnTrz = true;
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EmulaENTER runs before ValidaLinea, so the focused field is processed first.
                EmulaENTER();
                ValidaLinea();
            }
        });

        btnTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTexto();
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {TestPlus();}
        });

        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {PulsaMenos();}
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel hands back whatever oPedidosLin holds; for a new line that is the empty
                // PedidosLin created further down.
                mListener.setOnSubmitListener("Cancelar",oPedidosLin, false, false);
            }
        });

        btnResPes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets total and quantity to zero using piDeciCan decimals, then reruns the
                // quantity step.
                etCanTot.setText(fFormataVer(0 ,piDeciCan).trim() );
                etCan.setText(fFormataVer(0,piDeciCan));
                PulsaENTERCan();
            }
        });

        btnImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS", oArticulo.getCodigo());
                bundle.putInt("Presentacion", oArticulo.getPrese());
                intent.putExtras(bundle);
                ReturnGaleria.launch(intent);

                }catch (Exception e){
                    plYabtnTrz = false;
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        lyRenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flag 39 of pcUsuVAR gates the rent screen, so tapping the row does nothing
                // without it.
                if (pcUsuVAR.substring(39, 40).trim().equals("1")) {
                    Intent tot = new Intent(v.getContext(), FrmRenta.class);
                    Bundle bundleT = new Bundle();
                    bundleT.putString("pedido", pcShPedido);
                    bundleT.putInt("ejercicio", piShEjercicio);
                    bundleT.putString("serie", pcShSerie);
                    bundleT.putInt("centro", piShCentro);
                    bundleT.putString("emisor", pcShEmisor);
                    bundleT.putFloat("numero", pdShNumero);
                    bundleT.putString("tipo", oPedidosCab.getTipoDoc());
                    bundleT.putString("SWDocReco","0");
                    tot.putExtras(bundleT);
                    startActivity(tot);
                }
            }
        });

        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean lDos = false;
                try {
                    String cVerDos = "0";

                    // DOS and VerDOS always travel together: true with "1", or false with "0".
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        lDos = true;
                        cVerDos = "1";
                    }
                    if (!plSWFR) {
                        Intent i = new Intent(v.getContext(), FrmEstadisticas2.class);
                        i.putExtra("Cliente", oCliente.getCodigo());
                        i.putExtra("DE", oCliente.getDE());
                        i.putExtra("NomF", oCliente.getNomFis());
                        i.putExtra("Articulo", oArticulo.getCodigo());
                        i.putExtra("Press", oArticulo.getPrese());
                        i.putExtra("Descripcion", oArticulo.getDes());
                        i.putExtra("Resumida", oArticulo.getRes());
                        i.putExtra("DOS", lDos);
                        i.putExtra("VerDOS", cVerDos);
                        i.putExtra("Pegar", false);
                        i.putExtra("Prov", pcProvNota);
                        ReturnEstad2.launch(i);
                    }
                } catch (Exception e) {
                    plYabtnTrz = false;
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FrmInfoArt.class);
                Bundle bundle = new Bundle();
                // Info uses pcCodArt and piPress, not oArticulo, so those fields must be set by
                // the caller.
                bundle.putString("ARTICULOS", pcCodArt);
                bundle.putInt("Presentacion", piPress);
                intent.putExtras(bundle);
                ReturnInfoArt.launch(intent);
            }
        });

        btnCoe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each condition button disables itself before its popup opens, so a double tap
                // shows one popup; it is not re-enabled here.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)" ,pcCoeDes);
            }
        });

        btnOfe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)" ,pcOfDes);
            }
        });

        btnPrE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)" ,pcPreDes);
            }
        });

        btnDto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // The discount dialog never opens for licence "DSM".
               if (!pcShLicencia.trim().equals("DSM")) {
                    fxCan(true);
                    TipoDto();
                }
            }
        });

        // For "CML" the promotion opens on a long press only. Returning false leaves the press
        // unconsumed, so the plain click below also fires, but its licence test makes it do
        // nothing for "CML". Every other licence opens it on a plain click.
        btnProm.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (pcShLicencia.trim().equals("CML")){
                    fxCan(true);
                    Promocion();
                }
                return false;
            }
        });

        btnProm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
            }
        });

        btnPrecio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Prices open at most once, because plYaPrecio is never reset in this method.
                if (!plYaPrecio){
                    plYaPrecio = true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Only a '#' as the last character is swapped for '.', so "12#" becomes "12." and a
            // '#' earlier in the text stays. The setText call fires this watcher again, but the
            // new last character is '.', so it does not loop. The cursor is then put back at the
            // end.
            public void afterTextChanged(Editable s) {
                if (etUnd.getText().toString().trim().length()>0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });

        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // plNuevaCan is raised by any change while piFoco is 8. That includes programmatic
                // setText calls and the '#' swap below, and nothing here clears it.
                if (piFoco==8){ plNuevaCan = true;}
                if (etCan.getText().toString().trim().length()>0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (etPrec.getText().toString().trim().length()>0) {
                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(mm);
                        etPrec.setSelection(etPrec.length());
                    }
                }
            }
        });

        etDto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length()>0) {
                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(mm);
                        etDto.setSelection(etDto.length());
                    }
                }
            }
        });

        // Merchandise-discount lines skip the atypical checks and show the amount row instead.
        if (!plDtoMercancia) {TestAtipicos();}else{lyImporte.setVisibility(View.VISIBLE);}
        // Needs getcVar2() to be at least 44 characters long.
        pcTarSegunCaja = oGeneral.getcVar2().substring(43,44);



        CargaSpInci();





            if (FrmStart.lshEan) {
                etCan.setInputType(InputType.TYPE_CLASS_TEXT);
            }

        if (!TieneEstad(oPedidosCab.getCliente(),oPedidosCab.getDE())) {btnEstad.setVisibility(View.GONE);}

        // The trace row and lot field follow the same two tests that later decide whether a lot is
        // copied from oTmpONE.
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
        }else{
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
        }


        if ((oArticulo.getFab()==999)&&(pcShLicencia.trim().equals("CHC"))) {plPepsico = true;}

        oGeneral.getFun().substring(17, 18).trim().equals("1");
        if (!plSWFR) {
            // oCliente is only used when plSWFR is false, here and in the statistics button. With
            // plSWFR set, pcPromExt is forced to "1". Without it, pcPromExt becomes "0" when
            // client flag 21 is not "1" and otherwise keeps the caller's value.
            if (!oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                pcPromExt = "0";
            }
        } else {
            pcPromExt = "1";
        }

        // Unlike pcUsuVAR, pcUsuVARSW may be null; each read of it is guarded.
        if ((pcUsuVARSW!=null) && (pcUsuVARSW.substring(20, 21).trim().equals("1"))) {
            plConsciente = true;
        }

        CargaSpMotivo();

        // lCate is computed for one licence only and stays false for all others.
        if (FrmStart.cshLicencia.equals("DIA")) {
            lCate = compruebaExclusion();
        }

        if (pcModi.trim().equals("1")){
            PintaModi();
            if (plFicha){
                // When the promotion box is visible, one other box is unchecked. The offer box
                // wins if it is visible, otherwise the conditions box; both are never cleared
                // together. The new-line branch below applies the same rule.
                if ((pcUsuVARSW != null) && (pcUsuVARSW.substring(19, 20).trim().equals("1"))) {



                    if (chkPre.getVisibility()==View.VISIBLE) {
                        if (chkOfe.getVisibility()==View.VISIBLE) {
                            if (chkOfe.isChecked()) {chkOfe.setChecked(false);}
                        }else{
                            if (chkCoe.getVisibility()==View.VISIBLE) {
                                if (chkCoe.isChecked()) {
                                    chkCoe.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }
            // In edit mode the lot is locked and focus starts from index 3.
            etLote.setEnabled(false);
            piFoco=3;
            EnviaFocoNext();
        }else{
            oPedidosLin = new PedidosLin();
            if (lExit){
                mListener.setOnSubmitListener("Cancelar",oPedidosLin, false, false);
            }else {
                PantaArticulo();
                fxAgru();
                fxCan(true);
                if ((pcUsuVARSW != null) && (pcUsuVARSW.substring(19, 20).trim().equals("1"))) {
                    if (chkPre.getVisibility()==View.VISIBLE){
                        if (chkOfe.getVisibility()==View.VISIBLE){
                            if (chkOfe.isChecked()){chkOfe.setChecked(false);}
                        }else{
                            if (chkCoe.getVisibility()==View.VISIBLE) { if (chkCoe.isChecked()) {chkCoe.setChecked(false);} }
                        }
                    }
                }
                // For article type "6" a preloaded oTmpONE supplies only the lot, not the
                // quantity. The line then validates at once if SiFinLinea allows it.
                if (oArticulo.getTipArt().trim().equals("6")) {
                    if (oTmpONE != null){
                        plValidadoBoton = true;
                        if ((oArticulo.getTrz().trim().equals("1")) && (!pcTipoTRZ.trim().equals("0"))){
                            etLote.setText(oTmpONE.getLote());
                        }
                    }
                    if (SiFinLinea()) {ValidaLinea();}else{EnviaOjo();}
                }else{
                    // Other articles take lot and quantity from oTmpONE only when traced. Weight
                    // articles also copy units when getGEsUnd is "1", then recalculate through
                    // PulsaENTERCan instead of validating.
                    if (oTmpONE != null){
                        plValidadoBoton = true;
                        if (oArticulo.getTrz().trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))){

                            etLote.setText(oTmpONE.getLote());
                            etCan.setText( fFormataVer(oTmpONE.getCan(), piDeciCan) );
                            // Units are formatted with 0 decimals, unlike the quantity, which uses
                            // piDeciCan.
                            if (plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")){etUnd.setText(fFormataVer(oTmpONE.getUnd(),0));}
                                PulsaENTERCan();
                            }else{
                                if (SiFinLinea()) {ValidaLinea();}else{EnviaOjo();}
                            }
                        }else{
                            EnviaOjo();
                        }
                    }else{
                        EnviaOjo();
                    }
                }
            }
        }

        // The rent row starts hidden and is only shown here.
        if (!plDtoMercancia) {
            if ((oCliente != null)) {
                // The rent row needs all of these: no merchandise discount, a client, a non-zero
                // general rent or a rent table, and client flag 22. When those hold but the item
                // is a container or deposit, the row stays hidden from the setup at the top.
                if (((oGeneral.getRenta() != 0) || (gestorRENTA.HayTabla())) &&
                        (oCliente.getCliSW().substring(22, 23).trim().equals("1"))) {
                    if ((!plEnvase) && (!plDeposito)) {
                        lyRenta.setVisibility(View.VISIBLE);
                        CalculaRenta();
                    }
                } else {
                    lyRenta.setVisibility(View.GONE);
                }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // getPosition returns -1 when "Recuperable" is not in the adapter, so in that case
                // the lot field and trace button are hidden for every selection.
                int iPosiRecu =MotivoAdapter.getPosition("Recuperable");
                if(position == iPosiRecu)
                {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                }else{
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });

        // OcultaCampos runs after every visibility change above, so it has the last say.
        if (plDtoMercancia){ OcultaCampos();}

        // Catalogue mode fills the quantity with piCanCata (1 unless the caller changes it), then
        // presses OK itself and skips the reservation and provision prompts below.
        if (plCatalogo){cantidadCATA(piCanCata); btnOK.performClick();}

        // plSiReserva is cleared before AvisoReserva and read straight after it, so an answer from
        // an earlier line cannot carry over.
        plSiReserva = false;

        if (!plCatalogo){
            MENSAJEART(oArticulo.getCodigo(),oArticulo.getPrese());
            if (oReserva != null) {

                AvisoReserva("Reserva de mercancia","Tiene reservado para el dia " + oReserva.getcReservaFecha()+ "   " + oReserva.getdReservaCantidad() +" unidades", "\u00ef\u00bf\u00bdDesea incorporar esta mercancia?", true);
                if (plSiReserva){
                    // The reserved amount goes into both quantity and units. The reserved price
                    // replaces the current one only when it is above 0.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(),piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(),piDeciCan));
                    if (oReserva.getdReservaPrecio()>0){
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(),piDeciPre));
                    }
                }else{
                    oReserva=null;
                }
            }else {
                // Editing a line that already came from a provision keeps it at price 0 and locks
                // price, discount and promotion, the same as a newly accepted provision.
                if (pcModi.trim().equals("1") && plSiProvision){
                    etPrec.setText(fFormataVer(0,piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza = 0;
                }else {
                    plSiProvision = false;
                    // pcProvision is tab-separated and an empty value skips provisions entirely.
                    // When field 0 is 1, field 6 holds the quantity, so the string needs at least
                    // seven fields; for example "1\ta\tb\tc\td\te\t5" offers a provision of 5. Any
                    // other count in field 0 opens the provision list instead.
                    if (!pcProvision.trim().equals("")) {
                        String[] parts = pcProvision.split("\t");
                        String s1 = parts[0];
                        int iNum = StringToInteger(parts[0]);
                        if (iNum == 1) {
                            plSiProvision = true;
                            float dCanProvision = StringTofloat(parts[6].trim());
                            // plSiProvision is set true before the prompt and read again right
                            // after it returns. Only if it is still true are the price, discount
                            // and promotion locked.
                            AvisoProvision("Provisiones", "Tiene provision de " + fFormataVer(dCanProvision, piDeciCan), "\u00ef\u00bf\u00bdDesea utilizar esta provision?", true);
                            if (plSiProvision) {
                                AceraPorProvision();
                                etPrec.setText(fFormataVer(0, piDeciPre));
                                etPrec.setEnabled(false);
                                btnPrecio.setText("(Provision)");
                                etDto.setEnabled(false);
                                btnDto.setEnabled(false);
                                btnProm.setEnabled(false);
                                pdFianza = 0;
                            }
                        } else {
                            DialogoProvisiones();
                        }
                    }
                }
            }
        }

        // Runs last, after every focus move above.
        OcultaTeclado();
        return dialog;
    }
}
