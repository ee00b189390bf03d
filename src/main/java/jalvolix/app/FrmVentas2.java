/*
 * Shows one client's details on a fragment screen: fiscal and commercial names, contact person,
 * tax id, postal address, phone numbers and an optional delivery address with its own phones and
 * email. Its buttons open other screens with the client code and the three-digit DE number. The
 * host calls CargaInicial, or ObjetosPage after a CargaInicial, once the view exists; both copy
 * bean values into fields and then call PintaPan, which renders them. Every field is written to
 * the saved-state Bundle and read back in onCreateView, which repaints only if a client code was
 * saved. The host activity must implement llamadasActivity.
 */
package jalvolix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;

public class FrmVentas2 extends Fragment  {

	// RUTINAS PROPIAS --------------------------------------------
	 
	void RecibeRuta(int piRuta){
		// Stored so that ConsultaCondiciones, consultaPCobro and the data-protection screen can
		// pass it on as "Ruta"; it is also saved and restored with the rest of the state.
		this.piXXRuta=piRuta;
	};
	// -------------------------------------------------------------
	
	private TextView	tvCod,tvFis,tvCom,tvTac,tvTlf,tvDF2,tvDF3,tvNif,
						tvDENombre,tvDE2,tvDE3,tvDEtlf,tvtlf1,tvtlf2,tvtlfEnt1,tvtlfEnt2,
						tvEma,tvDE1,tvDF1;
	/**
	 * btOK is hidden as soon as the view is built, and btRiesgo is enabled by PintaPan for every
	 * client.
	 */
	private Button		btMapa,btPcob,btRiesgo,btEstad,btCancelar,btFoto,btCondiciones,btWeb,btAvisos,btOK,
						btninfo,btnDatos,btnInfoCli,btnConCli ;
	private LinearLayout lyCab,lyTelef1,lyTelef2,lyTelefEnt1,lyTelefEnt2;
	/**
	 * Values drawn by PintaPan. Both loaders fill the delivery ones with "" rather than null when
	 * there is no delivery, because PintaPan and lanzarMapa call trim() on them. pcGenVar is read
	 * by character position: index 34 controls btnDatos and indexes 35 to 39 give the port used by
	 * lanzarWebAviso.
	 */
	private String 			pcCodCli,pcNomF,pcNomC,pcPers,pcTelf1,pcTelf2,pcSig,pcDom,pcNum,pcCodPos,
							pcPob,pcCif,pcEmail,pcESig,pcEDom,pcENum,pcEPob,pcECodPos,pcDETlf,pcDETlf2,pcEnom,pcUsu,
							pcGenVar,pcPTC,pcPTT;
	/**
	 * Rebuilt from scratch on each lanzarMapa call.
	 */
	private String			pcDirMapa ;
	/**
	 * plEnt is true only while a delivery bean was loaded. plTienePC and plTieneES enable btPcob
	 * and btEstad, plDos selects the header colours, plSoloCobros disables btCondiciones, and
	 * plDistribuidorGRE keeps btnInfoCli visible.
	 */
	private boolean			plTienePC,plTieneES,plDos,plEnt,plSoloCobros,plDistribuidorGRE;
	/**
	 * piDE is shown and sent as three digits with zero padding; piXXRuta comes from RecibeRuta or
	 * from the restored state.
	 */
	private int				piDE,piXXRuta;
	private Dialog 			customDialog = null;	
	private Handler 		handler = null;
	
	llamadasActivity mllamar;

	private TelephonyManager mTelephonyManager	;
	
	/**
	 * Callback to the host: btCancelar calls Volver to leave this screen.
	 */
	public interface llamadasActivity {
		public void Volver();
	}	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// If the host does not implement llamadasActivity, attaching fails at once with a
		// RuntimeException. Without this check, the failure would only show up later, when
		// btCancelar calls Volver on a null mllamar.
		try {
			if (activity instanceof llamadasActivity) {
				mllamar = (llamadasActivity) activity;
			} else {
				throw new RuntimeException(activity.toString()+ " must implement OnFragmentInteractionListener");
			}
		} catch(ClassCastException e) {
		   throw new ClassCastException(activity.toString() + " se debe implementar PintarListener")	;
		}		
		 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    /**
     * Takes no arguments. Client data arrives later through CargaInicial or ObjetosPage.
     */
    public static FrmVentas2 newInstance() {
        FrmVentas2 fragment = new FrmVentas2();

        return fragment;
    }	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		// Every view reference below comes from this layout. PintaPan and LimpiaPage must not run
		// before onCreateView has assigned these fields.
		View rootView = inflater.inflate(R.layout.pantalla_ventas2, container, false);
		
		lyCab = rootView.findViewById(R.id.lyCabecera);
		tvCod = rootView.findViewById(R.id.tvCod);
		tvFis = rootView.findViewById(R.id.textView1);
		tvCom = rootView.findViewById(R.id.textView14);
		tvTac = rootView.findViewById(R.id.textView15);
		tvTlf = rootView.findViewById(R.id.textView16);
		tvDF1 = rootView.findViewById(R.id.textView22);
		tvDF2 = rootView.findViewById(R.id.textView6);
		tvDF3 = rootView.findViewById(R.id.textView17);
		tvEma = rootView.findViewById(R.id.textView18);
		tvNif = rootView.findViewById(R.id.textView19);
		tvDENombre = rootView.findViewById(R.id.textView99);
		tvDE1 = rootView.findViewById(R.id.textView10);
		tvDE2 = rootView.findViewById(R.id.textView21);
		tvDE3 = rootView.findViewById(R.id.textView23);
		tvDEtlf = rootView.findViewById(R.id.tvtlfde);
		tvtlf1 = rootView.findViewById(R.id.tlf1);
		tvtlf2 = rootView.findViewById(R.id.tlf2);
		tvtlfEnt1=rootView.findViewById(R.id.tlfENT1);
		tvtlfEnt2=rootView.findViewById(R.id.tlfENT2);
		btPcob = rootView.findViewById(R.id.button1);
		btRiesgo = rootView.findViewById(R.id.button2);
		btEstad = rootView.findViewById(R.id.button3);
		btMapa = rootView.findViewById(R.id.button4);
		btCancelar = rootView.findViewById(R.id.btnSalir);
		btFoto = rootView.findViewById(R.id.Button01);
		btCondiciones=rootView.findViewById(R.id.Button02);
		btWeb = rootView.findViewById(R.id.Button7);	
		btAvisos=rootView.findViewById(R.id.Button8);	
		btOK=rootView.findViewById(R.id.btnOK);
		btOK.setVisibility(View.GONE);
		btninfo=rootView.findViewById(R.id.btninfo);
		btnDatos=rootView.findViewById(R.id.btnDatos);
		btnInfoCli=rootView.findViewById(R.id.btnInfoCli);
		btnConCli=rootView.findViewById(R.id.btnConsultas);
		lyTelef1 = rootView.findViewById(R.id.lytlf1);	
		lyTelef2 = rootView.findViewById(R.id.lytlf2);
		lyTelefEnt1 = rootView.findViewById(R.id.lytlfEnt1);	
		lyTelefEnt2 = rootView.findViewById(R.id.lytlfEnt2);	
		// Phone rows stay hidden until PintaPan finds a non-blank number for them.
		lyTelef1.setVisibility(View.GONE);
		lyTelef2.setVisibility(View.GONE);
		lyTelefEnt1.setVisibility(View.GONE);
		lyTelefEnt2.setVisibility(View.GONE);
		
		mTelephonyManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		
		btPcob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultaPCobro();
			}
		});

		btRiesgo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    consultaRiesgo();
			}
		});
	
		btEstad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   	consultaEstadisticas();
			}
		});

		btMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   	lanzarMapa();
			}
		});
		
		// opcion camara
		btFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IniciarCamara();				
			}
		});
		
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mllamar.Volver();
			}
		});	
		
		btCondiciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ConsultaCondiciones();
			}
		});
		
		btWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    lanzarWebAviso();
			}
		});	
		
		btAvisos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lanzarAviso(); 
			}
		});
				
		// Restores the keys written in onSaveInstanceState. The key names in the two methods must
		// stay identical, or a value comes back as null, 0 or false.
		if (savedInstanceState!=null) {
			pcCodCli=savedInstanceState.getString("codigo");
			piDE=savedInstanceState.getInt("DE");
			pcNomF=savedInstanceState.getString("nomF");
			pcNomC=savedInstanceState.getString("nomC");
			pcPers=savedInstanceState.getString("pers");
			pcTelf1=savedInstanceState.getString("tlf1");
			pcTelf2=savedInstanceState.getString("tlf2");
			pcSig=savedInstanceState.getString("sig");
			pcDom=savedInstanceState.getString("dom");
			pcNum=savedInstanceState.getString("num");
			pcPob=savedInstanceState.getString("pob");
			pcCodPos=savedInstanceState.getString("codpos");
			pcCif=savedInstanceState.getString("cif");
			pcEmail=savedInstanceState.getString("email");
			pcESig=savedInstanceState.getString("esig");
			pcEDom=savedInstanceState.getString("edom");
			pcEnom=savedInstanceState.getString("enom");
			pcENum=savedInstanceState.getString("enum");
			pcEPob=savedInstanceState.getString("epob");
			pcECodPos=savedInstanceState.getString("ecodpos");
			plTienePC=savedInstanceState.getBoolean("pc");
			plTieneES=savedInstanceState.getBoolean("es");
			piXXRuta=savedInstanceState.getInt("ruta");
			pcUsu=savedInstanceState.getString("usu");
			pcDETlf=savedInstanceState.getString("DEtlf");
			pcGenVar=savedInstanceState.getString("genvar");
			pcDETlf2=savedInstanceState.getString("DEtlf2");
			pcPTC=savedInstanceState.getString("ptc");
			pcPTT=savedInstanceState.getString("ptt");
			plEnt=savedInstanceState.getBoolean("ent");
			plDos=savedInstanceState.getBoolean("dos");
			plSoloCobros=savedInstanceState.getBoolean("solocobros");
			plDistribuidorGRE=savedInstanceState.getBoolean("gre");
			// A null code means no client was loaded before the save. Repainting then would call
			// trim() on null strings, so the screen is left blank.
			if (pcCodCli!=null) {
				PintaPan();
			}
		}
		
		// Reads pcCodCli and piDE at click time, so it always sends the client currently shown.
		btninfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),FrmInfoCli.class);
				Bundle bundle = new Bundle();

				//obtenemos los valores de la página
				String Codigo=pcCodCli;
				Integer iPress=piDE;

				//creamos el bundle indicando nombre y valor para compartirlo con la próxima actividad
				bundle.putString("CODIGO", Codigo);
				bundle.putInt("DE", iPress);
				i.putExtras(bundle);
				startActivity(i);
			}

		});
		
		btnDatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),FrmProteccionDatos.class);
				Bundle bundle = new Bundle();

				//obtenemos los valores de la página
				String Codigo=pcCodCli;
				Integer iPress=piDE;
				String Nombre=pcNomF;
				String DniNif=pcCif;
				String DatoscPTC=pcPTC;
				String DatoscPTT=pcPTT;
				Integer iRuta=piXXRuta;

				//creamos el bundle indicando nombre y valor para compartirlo con la próxima actividad
				bundle.putString("CODIGO", Codigo);
				bundle.putInt("DE", iPress);
				bundle.putString("NomFis",Nombre);
				bundle.putString("Cif",DniNif);
				bundle.putString("PTC",DatoscPTC);
				bundle.putString("PTT",DatoscPTT);
				bundle.putInt("Ruta",iRuta);
				// CLINUEVO false marks this as an existing client. The email is sent empty, not as
				// pcEmail.
				bundle.putBoolean("CLINUEVO",false);
				bundle.putString("email", "");
				i.putExtras(bundle);
				startActivity(i);
			}

		});
		
		btnInfoCli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),FrmInfoVenCli.class);
				Bundle bundle = new Bundle();

				//obtenemos los valores de la página
				String Codigo=pcCodCli;
				Integer iDE=Integer.valueOf(piDE);

				// FrmStart.cshEmpresa and cshDelegacion must hold decimal integers; otherwise
				// parseInt throws, and nothing in this listener catches it.
				bundle.putInt ("empresa", Integer.parseInt(FrmStart.cshEmpresa));	
				bundle.putInt ("delegacion", Integer.parseInt(FrmStart.cshDelegacion));	
				bundle.putString("cliente", pcCodCli);
				bundle.putInt ("de", piDE);
				bundle.putString ("nombre", pcNomF);
				
				i.putExtras(bundle);
				startActivity(i);
			}

		});				
		
		btnConCli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),FrmConsultasCli.class);
				Bundle bundle = new Bundle();

				bundle.putString("Cliente", pcCodCli);
				bundle.putInt("DE", piDE);

				i.putExtras(bundle);
				startActivity(i);
			}

		});				
		
		// Hides the soft keyboard if another view still has focus when this screen is built.
		View view = getActivity().getCurrentFocus();
		if (view!=null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
		
		return rootView ;
	} //- fin onCreateView
	
	protected void ConsultaCondiciones() {
		// Opens the client conditions screen with the client code, DE and route.
		Intent i = new Intent(getActivity(),FrmAcotaCondiCli.class);
		Bundle bundle = new Bundle();

		bundle.putString("Cliente", pcCodCli);
		bundle.putInt("DE", piDE);
		bundle.putInt("Ruta", piXXRuta);

		i.putExtras(bundle);
		startActivity(i);
	}	
	
	protected void IniciarCamara() {
		// EsCliente true tells the camera screen that Codigo and DE identify a client.
		Intent i = new Intent(getActivity(),FrmCamara.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("EsCliente", true);
        bundle.putString("Codigo", pcCodCli);
        bundle.putInt("DE", piDE);

        i.putExtras(bundle);
		startActivity(i);
	}
		 
	// Recibe un bean con el cliente, un objeto entrega (puede ser null) e
	// indicadores como lTienePCOB (true si tiene pendiente cobro)
	public void CargaInicial(Cliente oCliente,Entrega oEntrega,boolean lTienePCOB,boolean lDos,boolean lTieneEST,String cUsu,String cGenVar,boolean lSoloCobros,boolean lDistribuGRE) {
		String ctlf2;
		
		// PintaPan runs at the end of this method and writes to the views, so this must be called
		// after onCreateView.
		this.pcCodCli=oCliente.getCodigo();
		this.piDE=oCliente.getDE();
		this.pcNomF=oCliente.getNomFis();
		this.pcNomC=oCliente.getNomCom();
		this.pcPers=oCliente.getPersona();
		this.pcTelf1=oCliente.getTelefono1();	 
		this.pcTelf2=oCliente.getTelefono2();
		this.pcSig=oCliente.getSigla();
		this.pcDom=oCliente.getDomicilio();
		this.pcNum=oCliente.getNumero();
		this.pcCodPos=oCliente.getCodPos();
		this.pcPob=oCliente.getPoblacion();
		this.pcCif=oCliente.getCif();
		// getCliSW must be at least 21 characters long. The characters at indexes 19 and 20 are
		// kept as pcPTC and pcPTT and passed on to the data-protection screen.
		this.pcPTC=oCliente.getCliSW().substring(19,20);
		this.pcPTT=oCliente.getCliSW().substring(20,21);
		this.plSoloCobros=lSoloCobros;
		this.plDistribuidorGRE=lDistribuGRE;
			
		// With a delivery bean, plEnt becomes true and its fields are copied. Without one,
		// BorraEntrega blanks them.
		if (oEntrega!=null) {
			plEnt=true;
			this.pcEmail=oEntrega.getEmail();
			this.pcESig=oEntrega.getSigla();
			this.pcEDom=oEntrega.getDomicilio();
			this.pcENum=oEntrega.getNumero();
			this.pcEnom=oEntrega.getNombre();
			this.pcECodPos=oEntrega.getCodPos();
			this.pcEPob=oEntrega.getPobla();
			this.pcDETlf=oEntrega.getTlf1();
			ctlf2=oEntrega.getTlf2();
			// A blank second delivery phone is stored as "", so the trim() check in PintaPan hides
			// its row.
			if (!ctlf2.trim().equals("")) {
				this.pcDETlf=this.pcDETlf;
				this.pcDETlf2=ctlf2;
			} else {
				this.pcDETlf2="";
			}
		} else {
			BorraEntrega();
		}
		
		// Unlike ObjetosPage, this method also sets plDos, pcUsu, pcGenVar, the only-collections
		// flag and the GRE flag. PintaPan and lanzarWebAviso read these values.
		this.plTienePC=lTienePCOB;
		this.plTieneES=lTieneEST;
		this.plDos=lDos;
		this.pcUsu=cUsu;
		this.pcGenVar=cGenVar;
				
		PintaPan();
	 } 

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // Tells the host that this fragment takes part in the options menu.
	  setHasOptionsMenu(true); 	
	 }
	 
	 private void consultaPCobro() {
	 	try {
	 		// An empty code opens nothing. A null code throws on trim(), and the catch shows the
	 		// exception message as a toast instead.
	 		if (!this.pcCodCli.trim().equals("")) {
			 	Intent i = new Intent(getActivity(),FrmPendCobro.class);
				Bundle bundle = new Bundle();
				 
				bundle.putString("Cliente", pcCodCli);
				bundle.putInt("DE", piDE);
				bundle.putString("NomF", pcNomF);	
				bundle.putString("NomC", pcNomC);	
				// Only this consultation passes the route number.
				bundle.putInt("Ruta", piXXRuta);
			
				i.putExtras(bundle);
				startActivity(i);
	 		}
	 	} catch(Exception e) {
	 		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();	
	 	}
	 }
 
	 private void consultaRiesgo() {
	 	try {
	 		if (!this.pcCodCli.trim().equals("")) {
			 	Intent i = new Intent(getActivity(),FrmRiesgos.class);
				Bundle bundle = new Bundle();
				 
				bundle.putString("Cliente", pcCodCli);
				bundle.putInt("DE", piDE);
				bundle.putString("NomF", pcNomF);	
				bundle.putString("NomC", pcNomC);	
			
				i.putExtras(bundle);
				startActivity(i);
	 		}
	 	} catch(Exception e) {
	 		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();	
	 	}
	 }
	/**
	 * Refreshes only the client fields, the delivery fields and the two flags. pcPTC, pcPTT,
	 * plDos, pcUsu, pcGenVar, plSoloCobros and plDistribuidorGRE keep their values from
	 * CargaInicial, so PintaPan needs an earlier CargaInicial. A null oEntrega clears plEnt and
	 * the delivery fields.
	 */
	public void ObjetosPage(Cliente oCliente, Entrega oEntrega,boolean lTienePCOB,boolean lTieneEST) {
		String ctlf2;
		
		// Cleared first, so a delivery address left by the previous client does not stay when
		// oEntrega is null.
		BorraEntrega();
		
		this.pcCodCli=oCliente.getCodigo();
		this.piDE=oCliente.getDE();
		this.pcNomF=oCliente.getNomFis();
		this.pcNomC=oCliente.getNomCom();
		this.pcPers=oCliente.getPersona();
		this.pcTelf1=oCliente.getTelefono1();	 
		this.pcTelf2=oCliente.getTelefono2();
		this.pcSig=oCliente.getSigla();
		this.pcDom=oCliente.getDomicilio();
		this.pcNum=oCliente.getNumero();
		this.pcCodPos=oCliente.getCodPos();
		this.pcPob=oCliente.getPoblacion();
		this.pcCif=oCliente.getCif();

		if (oEntrega!=null) {
			plEnt=true;
			this.pcEmail=oEntrega.getEmail();
			this.pcESig=oEntrega.getSigla();
			this.pcEDom=oEntrega.getDomicilio();
			this.pcENum=oEntrega.getNumero();
			this.pcECodPos=oEntrega.getCodPos();
			this.pcEPob=oEntrega.getPobla();
			this.pcDETlf=oEntrega.getTlf1();
			this.pcEnom=oEntrega.getNombre();
			ctlf2=oEntrega.getTlf2();
			if (!ctlf2.trim().equals("")) {
				this.pcDETlf=this.pcDETlf;
				this.pcDETlf2=ctlf2;
			} else {
				this.pcDETlf2="";
			}
			
		}
		
		// These two flags decide whether PintaPan enables btPcob and btEstad.
		this.plTienePC=lTienePCOB;
		this.plTieneES=lTieneEST;
		
		PintaPan();
	}


	 
	/**
	 * Clears plEnt and the delivery fields, for a client with no delivery address.
	 */
	private void BorraEntrega() {
		// Fields are set to "" rather than null, because PintaPan calls trim() on them and
		// lanzarMapa falls back to the client address when pcEDom is blank.
		plEnt=false;
		this.pcEmail="";
		this.pcESig="";
		this.pcEDom="";
		this.pcEnom="";
		this.pcENum="";
		this.pcECodPos="";
		this.pcEPob="";
		this.pcDETlf="";
		this.pcDETlf2="";
	}

	 private void consultaEstadisticas() {
	 	try {
	 		// Same empty-code guard and toast on exception as in consultaPCobro.
	 		if (!this.pcCodCli.trim().equals("")) {
			 	Intent i = new Intent(getActivity(),FrmEstadisticas.class);
				Bundle bundle = new Bundle();
				 
				bundle.putString("Cliente", pcCodCli);
				bundle.putInt("DE", piDE);
				bundle.putString("NomF", pcNomF);	
				bundle.putString("NomC", pcNomC);	
				// DOS repeats the flag behind the header colour. Pegar is "0" and Prov is empty in
				// every call from this screen.
				bundle.putBoolean("DOS",plDos);
				bundle.putString("Pegar","0");
				bundle.putString("Prov","");
			
				i.putExtras(bundle);
				startActivity(i);
	 		}
	 	} catch(Exception e) {
	 		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();	
	 	}
	 }
	 
	public void lanzarMapa() {
		try {
			pcDirMapa="";
			// Null addresses are turned into "" before the blank checks below, so those checks
			// cannot throw on them.
			if (pcEDom==null) {
				pcEDom="";
			}
			if (pcDom==null) {
				pcDom="";
			}
			// The delivery address takes precedence. The client address is used only when there is
			// no delivery domicile, and if both are blank, no map is opened.
			if (pcEDom.trim().equals("")) {
				if (!pcDom.trim().equals("")) {
					// Spaces become '+' and parts are joined by commas. For example, sigla "C",
					// domicile "Mayor Alta", number "12", town "Villa Nueva" and postcode "28001"
					// give "C+Mayor+Alta,12,Villa+Nueva,ES+28001".
					pcDirMapa=pcSig+"+"+pcDom.replace(" ", "+")+","+pcNum.replace(" ", "+")+","+pcPob.replace(" ", "+")+",ES+"+pcCodPos;
				} else {
					pcDirMapa="";
				}
			} else {
				pcDirMapa=pcESig+"+"+pcEDom.replace(" ", "+")+","+pcENum.replace(" ", "+")+","+pcEPob.replace(" ", "+")+",ES+"+pcECodPos;		
			}
			
			if (pcDirMapa.trim().equals("")) {
				Toast.makeText(getActivity(), "El cliente no tiene dirección",Toast.LENGTH_LONG).show();	
			} else {
				Intent viewIntent = new Intent("android.intent.action.VIEW");
				// Opens a Google Maps place URL with the built address through any app that
				// handles ACTION_VIEW.
				viewIntent.setData(Uri.parse("https://www.google.es/maps/place/"+pcDirMapa));
				startActivity(viewIntent);	
			}
		} catch(Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();	
		}
	}	
	 
	public void lanzarWebAviso() {
	    Intent i;
	    Bundle bundle;
	    String cUrl,cPuerto;

	    try {
	    	// Without a linked user, only a toast is shown. A null pcUsu throws instead, and the
	    	// catch shows its message.
	    	if (this.pcUsu.trim().equals("")) {
	    		Toast.makeText(getActivity(), "Agente sin usuario vinculado",Toast.LENGTH_LONG).show(); 		
	    	} else {
    	    	// pcGenVar must be at least 40 characters long. Indexes 35 to 39 hold the port,
    	    	// padded with spaces; for example, " 8080" is trimmed to "8080".
    	    	cPuerto=pcGenVar.substring(35, 40).trim();
    	    	// Builds an HTTP URL from the external host, the port and the query parameters.
    	    	// direnv is DE padded to three digits, so DE 7 is sent as "007".
    	    	cUrl="http://"+FrmStart.cshExterna.trim()+":"+cPuerto+"/notas/index.aspx?emp="+FrmStart.cshEmpresa+"&del="+FrmStart.cshDelegacion+"&usu="+pcUsu+"&cli="+pcCodCli+"&direnv="+String.format(Locale.getDefault(),"%03d",piDE)+"&lic="+FrmStart.cshLicencia;	    	
    	    	// The page is shown inside the app's own FrmWebView screen, which receives the URL
    	    	// under "Direccion".
    	    	i = new Intent(getActivity(), FrmWebView.class);
    	        bundle = new Bundle();
    	        //creamos el bundle indicando nombre y valor para compartirlo con la próxima actividad
    	        bundle.putString("Direccion", cUrl);
    	        i.putExtras(bundle);
    	        startActivity(i);    		
	    	}		
	    } catch (Exception e) {
	    	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	} 
	
	public void lanzarAviso() {
	 	Intent notas;
	 	 
	 	try {
	 		// Same user-link check as lanzarWebAviso.
	 		if (pcUsu.trim().equals("")) {
	 			Toast.makeText(getActivity(), "Agente sin usuario vinculado",Toast.LENGTH_LONG).show();	
	 		} else {
		        notas = new Intent(getActivity(),FrmNotas.class);
				notas.putExtra("Cliente", pcCodCli);
				notas.putExtra("DE", piDE);
				notas.putExtra("nomf", pcNomF);
				notas.putExtra("nomc", pcNomC);
				// piNumAvi 0 is passed as the notice number to FrmNotas.
				notas.putExtra("piNumAvi",0);
				startActivity(notas);	 				
	 		}
	 	} catch(Exception e) {
	 		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	 	} 
	 }
	 
	/**
	 * Requires the views from onCreateView and non-null strings in every field it reads, including
	 * a pcGenVar at least 35 characters long.
	 */
	private void PintaPan() {
		String cDato,cDato1;
		
		// The header joins the trimmed code with DE padded to three digits; for example, code
		// "4300 " and DE 7 give "Datos Cliente 4300/007".
		tvCod.setText("Datos Cliente "+pcCodCli.trim()+"/"+String.format(Locale.getDefault(),"%03d",piDE));
		tvFis.setText(pcNomF);
		tvCom.setText(pcNomC);
		tvTac.setText(pcPers);
		tvFis.setText(pcNomF);
		tvCom.setText(pcNomC);
		tvTac.setText(pcPers);
		cDato=pcTelf1;
		// The row is hidden first, so a previous client's phone disappears when the new client has
		// a blank one.
		lyTelef1.setVisibility(View.GONE);

		if (!pcTelf1.trim().equals("")) {
			lyTelef1.setVisibility(View.VISIBLE);
			tvtlf1.setText(pcTelf1) ;

			// The listener reads pcTelf1 when tapped, not when attached. It opens the dialer with
			// the number filled in; it does not place the call.
			lyTelef1.setOnClickListener(new LinearLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNo = pcTelf1;
					if (!TextUtils.isEmpty(phoneNo)) {
						String dial = "tel:" + phoneNo;
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
					}
				}
			});
		}
		
		lyTelef2.setVisibility(View.GONE) ;
		// The second delivery phone row is reset here too. The first delivery phone row is reset
		// just before the delivery block.
		lyTelefEnt2.setVisibility(View.GONE) ;
		
		if (!pcTelf2.trim().equals("")) {
			lyTelef2.setVisibility(View.VISIBLE) ;
			tvtlf2.setText(pcTelf2) ;	
			lyTelef2.setOnClickListener(new LinearLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNo = pcTelf2;
					if (!TextUtils.isEmpty(phoneNo)) {
						String dial = "tel:" + phoneNo;
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
					}
				}
			});
		}
		
		// Address line as sigla/domicile,number; for example, "C", "Mayor" and "5" give
		// "C/Mayor,5". With no sigla, the result is "Mayor,5", and with no number, the comma is
		// left out.
		cDato=pcSig.trim();
		if (!cDato.trim().equals("")) {
			cDato=cDato+"/";
		}
		cDato=cDato+pcDom.trim();
		if (!pcNum.trim().equals("")) {
			cDato=cDato+","+pcNum.trim();
		}
		// Second line: postcode and town separated by a space.
		cDato1=pcCodPos+" "+pcPob;
		tvDF2.setText(cDato);
		tvDF3.setText(cDato1);
		tvNif.setText(pcCif);

		lyTelefEnt1.setVisibility(View.GONE);
		if (plEnt) {
			tvEma.setText(pcEmail);

			cDato=pcESig.trim();
			if (!cDato.trim().equals("")) {
				cDato=cDato+"/";
			}
			cDato=cDato+pcEDom.trim();
			if (!pcENum.trim().equals("")) {
				cDato=cDato+","+pcENum.trim();
			}
			cDato1=pcECodPos+" "+pcEPob;
			// A delivery record with no sigla, domicile or number hides the delivery label and
			// blanks its name and lines.
			if (cDato.trim().equals("")) {
				tvDENombre.setText("");
				tvDE1.setVisibility(View.GONE);
				tvDE2.setText("");
				tvDE3.setText("");
			} else {
				tvDENombre.setText(pcEnom);
				tvDE1.setVisibility(View.VISIBLE);
				tvDE2.setText(cDato);
				tvDE3.setText(cDato1);
			}

			// Each delivery phone row is shown only for a non-blank number, with the same
			// tap-to-dial behaviour as the client phones.
			if (!pcDETlf.trim().equals("")) {
				lyTelefEnt1.setVisibility(View.VISIBLE) ;
				tvtlfEnt1.setText(pcDETlf) ;
				lyTelefEnt1.setOnClickListener(new LinearLayout.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNo = pcDETlf;
						if (!TextUtils.isEmpty(phoneNo)) {
							String dial = "tel:" + phoneNo;
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
						}
					}
				});
			}
			if (!pcDETlf2.trim().equals("")) {
				lyTelefEnt2.setVisibility(View.VISIBLE) ;
				tvtlfEnt2.setText(pcDETlf2) ;
				lyTelefEnt2.setOnClickListener(new LinearLayout.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNo = pcDETlf2;
						if (!TextUtils.isEmpty(phoneNo)) {
							String dial = "tel:" + phoneNo;
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
						}
					}
				});
			}

		} else {
			// Without a delivery record, the delivery texts are blanked. The email text is left as
			// it was.
			tvDENombre.setText("");
			tvDE1.setVisibility(View.GONE);
			tvDE2.setText("");
			tvDE3.setText("");
			tvDEtlf.setText("");			
		}
		if (plTienePC) {
			btPcob.setEnabled(true);
		} else {
			btPcob.setEnabled(false);
		}
		if (plTieneES) {
			btEstad.setEnabled(true);
		} else {
			btEstad.setEnabled(false);
		}
		btRiesgo.setEnabled(true);
		
		// proteccion de datos
		if (pcGenVar.substring(34,35).trim().equals("0")) {
			btnDatos.setVisibility(View.GONE);
		}
		if (plSoloCobros) {
			btCondiciones.setEnabled(false);
		}
		
		// btnInfoCli opens FrmInfoVenCli with company and branch.
		if (!plDistribuidorGRE) {	// el boton de informacion GRE solo se muestra para el distribuidor GRE
			btnInfoCli.setVisibility(View.GONE);
		}
		
		// Colours are applied last, from the plDos flag.
		PintaDOS(plDos);
	}
	
	/**
	 * lDos true gives the red gradient header and red exit text; false gives the green gradient
	 * and normal text. Any exception from loading resources becomes a toast.
	 */
	void PintaDOS(boolean lDos){
		 try {
  			 if (lDos) {
  				 lyCab.setBackgroundResource(R.drawable.degradado);
  				 btCancelar.setTextColor(getResources().getColor(R.drawable.state_textrojo));
  			 } else {
  				 lyCab.setBackgroundResource(R.drawable.degradado_verde);
  				 btCancelar.setTextColor(getResources().getColor(R.drawable.state_text));
  			 }		 
  		 } catch(Exception e){
  		 	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();	
  		 }
	}
	
	/**
	 * Clears the code, DE and names, and blanks most texts. After this call, the consultation
	 * buttons are disabled, and consultaPCobro, consultaRiesgo and consultaEstadisticas see an
	 * empty code and do nothing. Address and delivery fields keep their values until the next
	 * load.
	 */
	public void LimpiaPage() {
		try {
			pcCodCli="";
			piDE=0;
			pcNomF="";
			pcNomC="";
			tvFis.setText("");
			tvCom.setText("");
			tvTac.setText("");
			tvTlf.setText("");
			tvtlf1.setText("");
			tvtlf2.setText("");
			tvtlfEnt1.setText("");
			tvtlfEnt2.setText("");
			lyTelef1.setVisibility(View.GONE);
			lyTelef2.setVisibility(View.GONE);
			lyTelefEnt1.setVisibility(View.GONE);
			lyTelefEnt2.setVisibility(View.GONE);
			tvDF2.setText("");
			tvDF3.setText("");
			tvNif.setText("");
			tvEma.setText("");
			tvDE2.setText("");	
			tvDE3.setText("");
			btPcob.setEnabled(false);
			btEstad.setEnabled(false);
			btRiesgo.setEnabled(false);
		} catch(Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Writes every field under the keys that onCreateView reads back. A new field must be added in
	 * both places to survive a configuration change.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("codigo",pcCodCli);
		outState.putInt("DE",piDE);
		outState.putString("nomF",pcNomF);
		outState.putString("nomC",pcNomC);
		outState.putString("pers",pcPers);
		outState.putString("tlf1",pcTelf1);
		outState.putString("tlf2",pcTelf2);
		outState.putString("sig",pcSig);
		outState.putString("dom",pcDom);
		outState.putString("num",pcNum);
		outState.putString("pob",pcPob);
		outState.putString("codpos",pcCodPos);
		outState.putString("cif",pcCif);
		outState.putString("email",pcEmail);
		outState.putString("esig",pcESig);
		outState.putString("edom",pcEDom);
		outState.putString("enom",pcEnom);
		outState.putString("enum",pcENum);
		outState.putString("epob",pcEPob);
		outState.putString("ecodpos",pcECodPos);
		outState.putBoolean("pc",plTienePC);
		outState.putBoolean("es",plTieneES);
		outState.putInt("ruta",piXXRuta);
		outState.putString("usu",pcUsu);
		outState.putString("DEtlf", pcDETlf);
		outState.putString("genvar",pcGenVar);
		outState.putString("DEtlf2", pcDETlf2);
		outState.putString("ptc",pcPTC);
		outState.putString("ptt",pcPTT);
		outState.putBoolean("ent",plEnt);
		outState.putBoolean("dos",plDos);
		outState.putBoolean("solocobros",plSoloCobros);
		outState.putBoolean("gre",plDistribuidorGRE);
	}
	
}
