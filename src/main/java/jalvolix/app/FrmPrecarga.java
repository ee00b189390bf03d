package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoClaveActi;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment  implements PrecaDialogFragment.onSubmitListener
         , DialogoEAN.onSubmitListener
        , DialogoClave.onSubmitListener
        , DialogoBarras.onSubmitListener
       {




    

// constantes
private static final int piMAuto = Menu.FIRST;
private static final int piMImpReca = Menu.FIRST+1;
private static final int piMActu = Menu.FIRST +2;
private static final int piMEnvio = Menu.FIRST + 3;
private static final int piMAnula = Menu.FIRST+4;
//

// controles
private EditText etPrese;
private EditText etArticulo;
private ImageButton ImgBlupa;
private TextView tvDescripcion;
private TextView tvRes;
private TextView tvTacto;
private Button btnOKPantalla;
private Button btnOkDialogo;
private LinearLayout lyPatron;
private RadioButton rb1;
private RadioButton rb2;
private RadioButton rb3;
private RadioButton rbp1;
private RadioButton rbp2;
private RadioButton rbp3;
private RadioButton rbp4;
private RadioButton rbp5;
private RadioButton rbp6;
private RadioButton rbp7;
private RadioGroup rdgGrupo1;
DialogoBarras BarrDialogo;
DialogoEAN EANDialogo;
ProgressDialog dialogCC;
// controles
//
// objetos
private General oGeneral;
private Articulo oArticulo;
private Precarga oPre;
private GestorBD myBDAdapter;
private SQLiteDatabase db;
private GestorGeneral gestorGEN;
private GestorPrecarga gestorPRE;
private GestorArt gestorART;
private GestorTrasLIN  gestorTRASLIN;
private GestorTrasCAB gestorTRASCAB;
private GestorAgente gestorAGE;
private GestorAlmacen gestorALMA;
private GestorAuditoria gestorAUDI;
private GestorTmpONE gestorONE;
private TmpONE oTmpONE;
private Articulo oArtEnv;
private Agente oAgente;
// objetos
//
// var nivel clase
private int piAlmaActu;
private float pdTamC;
private float pdTamU;
private String pcCodArt;
private String pcAgruBarras;
private Combo oCombo;
private int piMax;
private String pcPreparaLin;
private boolean plCalMaxUV;
private String pcPrese;
private String pcRege;
private String pcRegeDia;
private int piDeciCan;
private int piFoco;
private int piParAlmacen;
private boolean plBarras;
private boolean plHayImg;
private boolean plHecho;
private boolean plPatron;
private boolean plResul;
private boolean plShCatalogo;
private boolean plTesteandoEAN;
private boolean plCerrado = false;
private boolean plPulsaOK = false;
private int icodResp = 1;
float ldzzEnvAlmTar = 0.0F;
float ldzzEnvBasTar = 0.0F;
float ldzzEnvLogTar = 0.0F;
float ldzzEnvComTar = 0.0F;
float ldzzEnvCsmTar = 0.0F;
float ldzzEnvPesTar = 0.0F;
float ldzzEnvAlmCan = 0.0F;
float ldzzEnvBasCan = 0.0F;
float ldzzEnvLogCan = 0.0F;
float ldzzEnvComCan = 0.0F;
float ldzzEnvCsmCan = 0.0F;
float ldzzEnvPesCan = 0.0F;
String lczzEnvAlmTav = "0";
String lczzEnvBasTav = "0";
String lczzEnvLogTav = "0";
String lczzEnvComTav = "0";
String lczzEnvCsmTav = "0";
String lczzEnvPesTav = "0";
private Integer piERROR_CODE = 0;
private Handler handler = null;
private Dialog customDialog = null;
// var nivel clase
//
private boolean plYaArti;

public interface PintarListener {
    public void MoveraSRCD();
    public void PintamosLinea(int r,SQLiteDatabase dbb);
}
PintarListener mCallback;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PintarListener. Any other host makes attaching fail
            // with a RuntimeException.
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


public static FrmPrecarga newInstance(Bundle arguments, int index) {
    FrmPrecarga fragment = new FrmPrecarga();
    // Arguments are attached only when they are non-null. Otherwise the fragment starts with none.
    if (arguments != null) {
        fragment.setArguments(arguments);
    }
    return fragment;
}


     /**
      * This does the same work as the cancel button, except that plCerrado is left unchanged.
      */
     public void backButtonWasPressed () {
         Cancelar();
         DeleteCataPosi();
     }



@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	View view = inflater.inflate(R.layout.pantalla_recarga, container, false);

    Activity a = getActivity();
    // The screen is fixed to portrait, and the soft keyboard is kept visible so codes can be typed
    // straight away.
    if (a != null)
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    dialogCC = new ProgressDialog(getActivity());
	setHasOptionsMenu(true);
        etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // The presentation field cannot take focus, so input starts on the article code.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);

        tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);

        btnOK = view.findViewById(R.id.btnOK);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnCatalogo = view.findViewById(R.id.btCata);
        // The catalogue button is shown only when FrmStart.lshCatalogo is set.
        if (!FrmStart.lshCatalogo) {
            btnCatalogo.setVisibility(View.GONE);
        }
        else
            btnCatalogo.setVisibility(View.VISIBLE);

        btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PulsaOK();
        }
    });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the cancel button sets plCerrado.
            plCerrado = true;
            Cancelar();
            DeleteCataPosi();
        }
    });

        btnCatalogo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            consultaCatalogo();
        }
    });


     ImgBlupa.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             consultaArticulos();
         }
     });

            eventosEDIT();


            // The send starts only when the key dialog reports a valid key. The dialog is
            // cancelled whether the key was valid or not.
            myListener = new DialogoClaveActi.ClaveListener()
            {
                public void finDialogoKK(boolean lValido){
                    if (lValido) {
                        try {
                            LanzarEnvio();
                        }
                        catch (Exception ex) {
                        }
                    }
                    cdd.cancel();

                }
            };


// Each step needs the one before it. The gestores need the open database, the agent lookup uses
// the code from oGeneral, and LeeParametros reads oGeneral. The first failure closes the screen
// with its own message.
if (AbrirBD()) {
    CargaGestores();
	if (CargaGenerales())
	{
	  if (CargaAgente())
	  {

          LeeParametros();
          // Characters 7 to 9 of the agent's VAR field give the warehouse number, so VAR must be
          // at least 10 characters long or substring throws before the screen starts.
          piParAlmacen = StringToInteger(oAgente.getVAR().substring(7, 10));

            getActivity().setTitle("Precarga");

          Inicio();
	  }
	  else
	  {
          CerrarActivity("Agente " + oGeneral.getAge()+ " no encontrado.");
	  }
	     
	}
	else
		CerrarActivity("ERROR en tabla GENERALES");
			
}
else
    CerrarActivity("No existe BD");

        return view;


	}
	



/**
 * Clears the description, result and touch labels and moves the cursor back to the article code,
 * ready for the next entry.
 */
private void Inicio() {

    tvDescripcion.setText("");
    tvRes.setText("");
    tvTacto.setText("");

    etArticulo.requestFocus();
}

private void LeeParametros()
{
    piDeciCan = oGeneral.getDeciCan();

    // controlamos si queremos que el codigo sea con teclado numerico o alfabetico
    if (!FrmStart.lshEan) {
        // The seventh character of the Plus field chooses the keyboard: "0" gives numeric entry
        // and any other value gives text. Plus must be at least 7 characters long.
        if (oGeneral.getPlus().substring(6, 7).equals("0")) {
            etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    else
        // con EAN hay que poner alfanumerico
        etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);


    SharedPreferences prefe = getActivity().getSharedPreferences(
            "parametros", Context.MODE_PRIVATE);


    // The preference is inverted here. LinNoTRZRec true gives "0", and false or missing gives "1".
    boolean lPreparaLin = prefe.getBoolean("LinNoTRZRec", false);
    if (lPreparaLin)
        pcPreparaLin = "0";
    else
        pcPreparaLin = "1";

    // A missing MaxUV preference counts as true.
    plCalMaxUV = prefe.getBoolean("MaxUV", true);



}
private void NumeroArticulos()
{
    int ultimoPed = 0;
    // MAX returns a single row, and piMax is one past the highest index. For example, a top
    // fiArt_Ind of 41 gives 42.
    Cursor c = db.rawQuery("SELECT MAX(fiArt_Ind) FROM Articulos", null);

    if (c.moveToFirst()) {
        ultimoPed = c.getInt(0);
        c.close();
    }

    piMax = ultimoPed+1;

}



public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
{
getActivity().setTitle("Precarga");
getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
	// These five items are added after the frm_start menu has been inflated. Items whose ids are
	// not in the switch fall through to the superclass.
	menu.add(0, piMAuto, 0, "Genera Automáticamente").getIntent();
    menu.add(0, piMImpReca, 0, "Consulta Precarga").getIntent();
    menu.add(0, piMActu, 0, "Actualiza Precarga").getIntent();
    menu.add(0, piMEnvio, 0, "Envia Precarga").getIntent();
    menu.add(0, piMAnula, 0, "Anula Precarga").getIntent();
	super.onCreateOptionsMenu(menu,inflater);
}

public boolean onOptionsItemSelected(MenuItem item)
{
   Intent i;

    switch (item.getItemId())
    {
    case piMAuto:
          GenerarPreca();
          return true;
    case piMImpReca:
        i = new Intent(getActivity(),FrmAcotaPrecarga.class);
        startActivity(i);
        return true;
        case piMActu:
         GenerarActu();
        return true;
    case piMEnvio:
        // Under the DRT licence, a precarga that was already sent can only be sent again after the
        // key check. Under any other licence, the send screen always opens directly.
        if (FrmStart.cshLicencia.equals("DRT")) {
            // si ya se envió precarga, exigimos clave
            if (gestorPRE.PreEnviada()) {
                TestClave();
            } else {
                // llamamos a la pantalla de envio
                i = new Intent(getActivity(),FrmCommPre.class);
                startActivity(i);
            }
        }
        else {
            i = new Intent(getActivity(), FrmCommPre.class);
            startActivity(i);
        }
        return true;
    case piMAnula:
        DialogAnu();
        return true;

    default:
		return super.onOptionsItemSelected(item);
    }
}


public static void onBackPressed() {
}


    DialogoClaveActi cdd;
    public DialogoClaveActi.ClaveListener myListener;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnCatalogo;

}
