/*
 * Shows a route list as an expandable list: one group per RUTAS row and one child per ORDRUT visit
 * joined with CLIENTES. The Acota spinner filters the children, the Orden spinner sorts them and
 * the route spinner can narrow them to one route. onCreateView opens the database, loads the
 * GENERALES and agent records, fills the spinners, wires the listeners and paints the list.
 * CargaRutero rebuilds lista_rutas and Dibuja hands it to a new AdaptadorRuta. A child click
 * passes the client to the host activity through PasaParam, and a long click can store the next
 * visit or open a route map. The flags plINIPintado and plRuteroCargado decide which spinner
 * events reload the list.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.AdaptadorRuta;
import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.OrdRutas;
import jalvolix.beans.Rutas;

/**
 * All state is kept in instance fields shared by the listeners. Every query goes through the one
 * db handle opened in AbrirBD. No threads are started, so all of this runs on the UI thread.
 */
public class FrmRutero extends Fragment {
	
	private Spinner spOrden, spAcota;
	private Spinner spRut;
	private ExpandableListView explv;
	private IncilinAdapter adapRut;
	private Button btnSalir, btnBuscar;
	private LinearLayout lyCab;
	private ArrayAdapter<String> AcotaAdapter, OrdenAdapter;
		
	/**
	 * Groups shown in explv, rebuilt from scratch by each CargaRutero. The AdaptadorRuta objects
	 * made in the click handlers read group and child positions from this list, so it has to be
	 * the same list that Dibuja last put on screen.
	 */
	private ArrayList<Rutas> lista_rutas;
	/**
	 * Child list for the route being loaded. CargaRutero hands it to the route and then starts a
	 * new one.
	 */
	private ArrayList<OrdRutas> lista_ordrutas;
	private Rutas oRutas;
	private OrdRutas oOrdRutas;
	private Entrega oEntrega;
	private GestorEntrega gestorENT;
	/**
	 * pcQuery holds the last SQL built by CargaRutero. pcCliEnvio is the trimmed selector from
	 * GENERALES; the code tests it for "1", "2" and "3".
	 */
	private String pcQuery, pcCliEnvio;
	/**
	 * Filled by QueryOrden each time it runs. CargaSpinner uses them to restore the selections
	 * when it runs again after the first time.
	 */
	private int piPosOrdenSp, piPosAcotaSp;
		
	private Menu myMenu; 
	/**
	 * piIndex is the flat list position of the row currently checked. piVista is the group that is
	 * expanded, or -1 when none is; the expand and collapse listeners keep it up to date.
	 */
	private int piIndex, piVista=-1;    // Posicion visita y fila a Cliente
	/**
	 * Group and child of the last client clicked, or -1. btnSalir and the Acota listener use them
	 * to reopen or close that client.
	 */
	private int piPosRuta=-1, piPosCli=-1;  // Ruta y cliente
	/**
	 * Read from Varios at indexes 9 and 10 in PantaINI. A value of "0" hides rows whose frequency
	 * is QP or QI while the quincena flag at Varios index 8 is "1".
	 */
	private String pcVerPar="1", pcVerImpar="1";
	/**
	 * plCreando is true only until the first CargaSpinner. plINIPintado makes the next Acota event
	 * skip its reload. plRuteroCargado blocks spinner reloads until the page is visible.
	 * plPulLarga makes the child click that follows a long press be ignored. plSoloCobro keeps
	 * only clients with cobranza.
	 */
	private boolean plCreando=true, plINIPintado=false, plRuteroCargado=false, plPulLarga=false, plSoloCobro=false;
	/**
	 * Set to 999 by CerrarActivity so that PonerFoco finishes the activity once the Aviso dialog
	 * is closed.
	 */
	private int piFoco; // Para situar el foco
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	//		DB
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorOrdRutas gestorORDRUTAS;
    private General oGeneral;
    private Agente oAgente;
    private Combo oCombo;
	/**
	 * Items of the route spinner; "0" means all routes. CargaSpRut appends to it and never clears
	 * it.
	 */
	private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
	//	Dialogo
	private Dialog customDialog=null;
	/**
	 * Answer from the last blocking DialogoAviso: true for Si, false for No.
	 */
	private boolean plResul;
	private Handler handler=null;
	/**
	 * These labels are compared literally in QueryOrden. CargaSpinner may drop the first one or
	 * rename it to "Visita diaria".
	 */
	private final String[] pcOrden= new String[]{"Orden Visita", "Nombre Fiscal", "Codigo", "Nombre Comercial"};
	private final ArrayList<String> ArrOrden = new ArrayList<String>();				
	/**
	 * These labels are compared literally in CargaRutero. The default selection is "Activ./No
	 * Visit.".
	 */
	private final String[] pcAcota= new String[]{"Todos", "Visitados", "No Visitados", "Solo Documentos", "Solo Incidencias", "Cobros Recogidos", "Reg.Depositos", "Sin Reg.Depositos", "Activ./No Visit.", "Activos", "Inactivos"};
	private final ArrayList<String> ArrAcota = new ArrayList<String>();			

    /**
     * Route code picked in spRut. "0" adds no route condition; any other value is pasted into the
     * SQL as a number, so "007" compares as 7.
     */
    private String pcRuta="0";
	/**
	 * True only when the Fun flag at index 2 is "1" and pcCliEnvio is "3". In that mode rows are
	 * picked by weekday instead of by route.
	 */
	private boolean plVisDiaria;
	/**
	 * Calendar.DAY_OF_WEEK of the working date (Sunday 1 through Saturday 7). It is compared
	 * against the text column fcOrdDiaSem.
	 */
	private int piDiaSem=0;
	/**
	 * Item ids of the two menu entries added in code. onOptionsItemSelected switches on them.
	 */
	private static final int Ordenar = 1;
	private static final int Quincenar = 2;
	/**
	 * Host activity, taken in onAttach. Child clicks report the chosen client through it.
	 */
	PasaParam mllamar;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
		
	public static FrmRutero newInstance() {
		FrmRutero fragment = new FrmRutero();
	    return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Without this call onCreateOptionsMenu is never called for this fragment.
	    setHasOptionsMenu(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	getActivity().setTitle("Ventas");
    	getActivity().getMenuInflater().inflate(R.menu.frm_rutero, menu);    	
    	menu.add(0, Ordenar, 0, "Ordenar Visitas");
    	menu.add(0, Quincenar, 0, "Quincenar");
		// Stored before TestMENU runs, because TestMENU does nothing while myMenu is null.
		myMenu = menu;
    	TestMENU();    	
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i, q;    	
        switch (item.getItemId()) {
        case Ordenar:
			i = new Intent(getActivity(), FrmOrdVisitas.class);
			startActivity(i);
        	return true;
        case Quincenar:
        	q = new Intent(getActivity(), FrmQuincenar.class);
			// Started for a result. Only the result code is checked in onActivityResult: 888
			// reloads the screen and 2 exits.
			startActivityForResult (q, 888);
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GENERALES and the weekday are read again and the list is repainted. A failed date parse
        // falls back to day 1.
        if (resultCode == 888) {
        	CargaGenerales();
        	try {
				piDiaSem = DiaSemana();
			} catch (ParseException e) {
				piDiaSem = 1;
			}
           	PantaINI();
           	// No spinner event follows this repaint to clear the flag PantaINI leaves set.
           	plINIPintado = false;
        } else {
        	if (resultCode == 2) Salida();
        }
    }	
		
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host must implement PasaParam; any other activity gets a RuntimeException here,
			// before a view exists.
			if (!(activity instanceof PasaParam))
				// Si el Fragment no implementa el interface PasaParam hacemos saltar una excepcion
				throw new RuntimeException(activity.toString()
						+ " must implement OnFragmentInteractionListener");
			// Salvamos el interface en mllamar - desde ahora ya puedo usar sus metodos
			mllamar = (PasaParam) activity;
		} catch (ClassCastException e) {
			// El Activity no implementa el inteface PasaParam
			throw new ClassCastException(activity.toString()
					+ " se debe implementar PintarListener");
		}
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	     super.onViewCreated(view, savedInstanceState);
	}	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	    	// Only from this point do spinner events reload the list. onCreateView sets the flag
	    	// back to false, so the selection events fired while the spinners are first built are
	    	// ignored.
	    	plRuteroCargado = true;
	    }
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
	    View rootView = inflater.inflate(R.layout.pantalla_rutero, container, false);

	    lyCab = (LinearLayout) rootView.findViewById(R.id.lyCabecera);
 		spOrden = (Spinner) rootView.findViewById(R.id.spinner1);
 		spAcota = (Spinner) rootView.findViewById(R.id.spinner2);
 		spRut = (Spinner) rootView.findViewById(R.id.spinnerRut);
 		btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
 		btnBuscar = (Button) rootView.findViewById(R.id.btnBusca);
 		
 		plRuteroCargado = false;
				
	    explv = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);    	            
        // Each step needs the one before it: the gestores need db, the agent lookup needs
        // oGeneral.getAge(), and the spinners and list need both records. On any failure
        // CerrarActivity shows the message, and closing that message finishes the activity.
        if(AbrirBD()) {
            CargaGestores();
            if(CargaGenerales()) {
                if(CargaAgente()) {
                    plVisDiaria = false;
                    pcCliEnvio = oGeneral.getSelCli().toString();
                    // The character at index 2 of Fun must be "1" and the selector must be "3" to
                    // turn on daily visits. Only then is piDiaSem computed here, with 1 used if
                    // the date does not parse.
                    if(oGeneral.getFun().substring(2, 3).trim().equals("1"))
                        if(pcCliEnvio.trim().equals("3")) {
                            plVisDiaria = true;
                            try {
                                piDiaSem = DiaSemana();
                            } catch (ParseException e) {
                                piDiaSem = 1;
                            }
                        }
                    // Solo se muestran clientes con cobranza
                    plSoloCobro = false;
                    // The character at index 9 of Plus being "3" turns on plSoloCobro. CargaRutero
                    // then lists only rows whose cobranza flag is set.
                    if(oGeneral.getPlus().substring(9, 10).trim().equals("3"))
                        plSoloCobro = true;

                    // The spinner adapters and the route list must exist before Eventos attaches
                    // listeners, and PantaINI reads the spinner selections through QueryOrden.
                    CargaSpinner();
                    CargaSpRut();
                    Eventos();
                    PantaINI();
                    // Cleared because setting the adapters fires no Acota event of its own that
                    // would use up the flag set by PantaINI.
                    plINIPintado = false;
                }
                else CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
            }
            else CerrarActivity("ERROR en tabla GENERALES");
        }
        else CerrarActivity("No existe BD");
	    
		return rootView;
	}
	
	/**
	 * Turns the two menu entries on or off from configuration flags. Any exception is swallowed,
	 * for example a null oAgente or a flag string that is too short, so the menu keeps its default
	 * state.
	 */
	private void TestMENU() {
		try {
			if(myMenu != null){
				// Menu position 0 stays enabled only in daily-visit mode when the agent VAR flag
				// at index 24 is "1".
				if(!plVisDiaria || !oAgente.getVAR().substring(24, 25).trim().equals("1")) {
					myMenu.getItem(0).setEnabled(false);
				}
				// With the quincena flag at Varios index 8 set to "1", the title shows quincena
				// mode. Position 1 is enabled only while HechoAlgo finds no visit done today.
				if(oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
					getActivity().setTitle("Ventas (Quincenando)");		
					if(!HechoAlgo()) myMenu.getItem(1).setEnabled(true);
					else myMenu.getItem(1).setEnabled(false);
				}
				else myMenu.getItem(1).setEnabled(false);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns true when any ORDRUT row for piDiaSem, after the quincena filter, has "1" in one of
	 * the first three characters of fcOrdSwVis. If there are no rows it returns false.
	 */
	private boolean HechoAlgo() {
		boolean lRes=false, lOk;
		String cSW, cQuery = "";
		cQuery = "SELECT fcOrdSwVis, fcOrdFreq FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {
		    do {
		    	lOk = true;
				// Same QP/QI rule as CargaRutero: when Varios index 9 or 10 is "0", rows with that
				// frequency are not counted.
				if(oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
					if(oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
						if (rdr.getString(1).trim().equals("QP")) {
							lOk = false;
						}
					}
					if(oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
						if (rdr.getString(1).trim().equals("QI")) {
							lOk = false;
						}
					}
				}
				if (lOk) {
					cSW = rdr.getString(0);
					// For example "010.." counts as done because index 1 is "1", while "000.."
					// does not.
					if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(2, 3).trim().equals("1")) {
						lRes = true;
					}					
				}
		    } while (rdr.moveToNext());
		}
		rdr.close();
		return lRes;
	}
	
	/**
	 * The first call builds both label lists and adapters. Later calls only reattach those
	 * adapters and restore the positions saved by QueryOrden. plCreando is cleared even when an
	 * exception was reported.
	 */
	private void CargaSpinner() {
		try {
			if (plCreando) {
				ArrOrden.addAll(Arrays.asList(pcOrden));
				// With selector "1", "Orden Visita" is removed, leaving Nombre Fiscal, Codigo and
				// Nombre Comercial, and QueryOrden then starts by name. With "3" in daily mode the
				// first label is renamed, which selects the weekday/turn/index order.
				if (pcCliEnvio.trim().equals("1")) ArrOrden.remove(0);
				else {
					if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
						ArrOrden.set(0, "Visita diaria");
					}
				}
				OrdenAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrden);			
				OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spOrden.setAdapter(OrdenAdapter);

			 	ArrAcota.addAll(Arrays.asList(pcAcota));
				AcotaAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_spventa, ArrAcota);		 		
				AcotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spAcota.setAdapter(AcotaAdapter);
				// The default filter shows active clients that have not been visited yet.
				spAcota.setSelection(AcotaAdapter.getPosition("Activ./No Visit."));			
			}
			else {
				spOrden.setAdapter(OrdenAdapter);	
				spAcota.setAdapter(AcotaAdapter);	
				spOrden.setSelection(piPosOrdenSp);
				spAcota.setSelection(piPosAcotaSp);
			}
		} catch (Exception e) {
			Aviso("ERROR Cargando Spinner", e.getMessage());
		}	 		
		
		plCreando = false;
	}
	
	/**
	 * Fills arrRut with a leading "0 / Todas las rutas" entry followed by one entry per route,
	 * using codes padded to three digits. For example, code 7 becomes "007".
	 */
	private void CargaSpRut() {
		String cQuery, cNom, cCod;
		int iPos = 0;
	    Cursor rdr1;
	    
		oCombo = new Combo("0", "Todas las rutas");
		arrRut.add(oCombo);
		try {
			// Daily mode reads RUTASWW, where the name is in column 1. Otherwise RUTAS is read,
			// with the name in column 2.
			if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
        	    cQuery = "SELECT * FROM RUTASWW ORDER BY fiRutWCod";
	            rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
	                do {				    	
				    	cCod = String.format(Locale.getDefault(), "%03d",rdr1.getInt(0));
				    	cNom = rdr1.getString(1);
				    	oCombo = new Combo(cCod, cNom.trim());
				    	arrRut.add(oCombo);
				    	iPos++;
	                } while (rdr1.moveToNext());
				}
				rdr1.close();
				// With zero or one RUTASWW row the catch-all entry is removed. For example, [0
				// Todas, 007 Norte] becomes [007 Norte], and with no rows the spinner is left
				// empty.
				if (iPos <= 1) arrRut.remove(0); // Con una ruta o ninguna quitamos "Todas las rutas"
				
				adapRut = new IncilinAdapter(getActivity(), arrRut);
				spRut.setAdapter(adapRut);
				spRut.setSelection(0);         				
			}
			else {
        	    cQuery = "SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd";
	            rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
	                do {				    	
				    	cCod = String.format(Locale.getDefault(), "%03d",rdr1.getInt(0));
				    	cNom = rdr1.getString(2);
				    	oCombo = new Combo(cCod, cNom.trim());
				    	arrRut.add(oCombo);
				    	iPos++;
	                } while (rdr1.moveToNext());
				}
				rdr1.close();
				adapRut = new IncilinAdapter(getActivity(), arrRut);
				spRut.setAdapter(adapRut);
				spRut.setSelection(0);         	
			}
		} catch (Exception e) {
			Aviso("Error cargando rutas", e.getMessage());
		} 		 
	}
	
	/**
	 * Repaints everything from the current GENERALES record: hides Buscar for selector "1",
	 * refreshes the QP/QI visibility flags, reloads, redraws and hides the keyboard. It leaves
	 * plINIPintado set so that the next Acota event is skipped.
	 */
	private void PantaINI() {
		if (pcCliEnvio.trim().equals("1")) btnBuscar.setVisibility(View.GONE);
		
		pcVerPar = oGeneral.getVarios().substring(9, 10).trim();
		pcVerImpar = oGeneral.getVarios().substring(10, 11).trim();

 		CargaRutero();
		Dibuja();
		OcultaTeclado();
		plINIPintado = true;
	}	
	
	/**
	 * Switches the header background between two gradients. Any resource error is shown as a toast
	 * instead of being thrown.
	 */
	void PintaDOS(boolean lDos) {
		try {
			if (lDos) lyCab.setBackground(getResources().getDrawable(R.drawable.degradado));
			else lyCab.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Rebuilds lista_rutas only. The list view keeps its current adapter until Dibuja runs.
	 */
	public void Refresh() {
		CargaRutero();
	}	
	
	/**
	 * Sets the window to keep the soft keyboard hidden, and closes it now if a view has focus.
	 */
	public void OcultaTeclado(){
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    	
	 	InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	 	View cur_focus = getActivity().getCurrentFocus();
	 	if (cur_focus != null)
	 		inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(),0);
	}
	
	/**
	 * Wires every listener. It must run after the spinner adapters are set and before the first
	 * PantaINI, so that the plINIPintado handshake lines up.
	 */
	public void Eventos() {
		
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // With nothing open, Salir leaves the screen. Otherwise it only unchecks the row,
			    // collapses the open group and forgets the last client, so a second press exits.
			    if (piVista == -1 && piPosRuta == -1 && piPosCli == -1) 
				    Salida();
			    else {
					explv.setItemChecked(piIndex, false);
					if(piVista == -1)
						explv.collapseGroup(piPosRuta);
					else
						explv.collapseGroup(piVista);
					piPosRuta = -1;
					piPosCli = -1;			    	
			    }	
			}
		});
		
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
 		      	// setSelection(0) fires the Acota listener later, unless the filter is already on
 		      	// the first entry. When the list is reloaded here, plINIPintado is set only if that
 		      	// event will come, so it skips a second reload. When it was already set, clearing
 		      	// it lets the event reload.
 		      	boolean lEvento = spAcota.getSelectedItemPosition() != 0;
 		      	spAcota.setSelection(0);
	  	      	if (!plINIPintado) {
	  	      		CargaRutero();
					Dibuja();
					plINIPintado = lEvento;
				}
				else {
					plINIPintado = false;
				}
	  	      	// Runs after the reload so that the group and child positions it computes refer to
	  	      	// the list that was just drawn.
	  	      	Visitar();				
			}
		});						

		spAcota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
	      	    // Reloads only when no skip is pending and the page has become visible. A pending
	      	    // skip is used up by the else branch, so exactly one event is ignored.
	      	    if (!plINIPintado && plRuteroCargado) {	      	    	
	  				CargaRutero();
					Dibuja();
					piVista = -1;
					if (!plCreando) {
				         // After the reload, the last client clicked is reopened and selected
				         // again, as long as the spinners are past their first build.
				         if (piPosRuta != -1 && piPosCli != -1) {
							explv.expandGroup(piPosRuta);
							explv.setSelectedChild(piPosRuta, piPosCli, true);
				         }
					}
				}
				else plINIPintado = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}			
		});
		
		spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
	      	    if (!plINIPintado && plRuteroCargado) {
	  				CargaRutero();
					Dibuja();
					piVista = -1;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}			
		});

		spRut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
				// pcRuta is updated on every selection, even when the reload is skipped, so the
				// next CargaRutero uses the route that was picked.
				oCombo = (Combo) spRut.getSelectedItem();
				pcRuta = oCombo.getCod().trim();
		      	if (!plINIPintado && plRuteroCargado) {
	  				CargaRutero();
					Dibuja();
					piVista = -1;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}			
		});
				
	
		explv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int pos, long id) {
				int groupPosition, childPosition;
				int iRuta, iOrden;
				long iInd;
				
				// The id of a flat row packs its type. Only child rows go on to the next-visit
				// dialog; group rows go to the map branch.
				long packedPos = ExpandableListView.getPackedPositionType(id);
                if (packedPos == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                   ((ExpandableListView) parent).getExpandableListAdapter();
                   // Turns the flat position into a packed group and child pair so the adapter can
                   // look up that visit.
                   packedPos = ((ExpandableListView) parent).getExpandableListPosition(pos);

                   groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
                   childPosition = ExpandableListView.getPackedPositionChild(packedPos);

				   // Built over the current lista_rutas to read the route, visit order, weekday
				   // text and ORDRUT index of the pressed row.
				   AdaptadorRuta expa = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria, db);
				   expa.getCodCli(groupPosition, childPosition);
				   iRuta = expa.getiRuta(groupPosition, childPosition);
				   iOrden = expa.getOrdenVis(groupPosition, childPosition); // Consultar Grupo
				   String cDiaSemana = expa.getiDiaSem(groupPosition, childPosition);
				   iInd = expa.getiIND(groupPosition, childPosition);
				   
					// Set before the dialog so that the child click the list fires after a long
					// press is dropped by onChildClick.
					plPulLarga = true;
					// DialogoAviso blocks in a nested loop until Si or No is pressed, so plResul
					// is already set on the next line.
					DialogoAviso("Orden de Visita","","¿Proximo cliente a visitar?",true);
					if (plResul) {
						// Route mode stores route and order as the next visit. Daily mode also
						// stores the weekday and ORDRUT index, so cDiaSemana must parse as an int.
						// Both writes happen before the activity is finished.
						if((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria) 
							gestorGEN.GrabaNextVisita("0", "0", "0", iRuta, iOrden);
						if((pcCliEnvio.trim().equals("3") && plVisDiaria)) 
							gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", iRuta, iOrden, Integer.parseInt(cDiaSemana), (int) iInd);
						getActivity().finish();
					}
                }
                else {
                	// The map is offered only when TestElementoRuta does not fail on reading the
                	// children count at pos.
                	if (!TestElementoRuta(pos)) {
                		DialogoAviso("Mapa de la Ruta","","¿Desea ver el mapa de la ruta?",true);
						if (plResul) {
							MostrarMapa(pos);
						}	               		
                	}
                }                
               return true;
            }			
		});
		
		explv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {			
			@Override
			public void onGroupExpand(int iposition) {
				// Only one group is open at a time: opening a group closes the one recorded in
				// piVista first.
				if(piVista != -1) explv.collapseGroup(piVista);				
 				piVista = iposition;
			}
		});
		
		explv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            	// Unchecks the highlighted row when its group closes, so no hidden row stays
            	// checked.
            	if(explv.isItemChecked(piIndex)) explv.setItemChecked(piIndex, false);
 				piVista = -1;    
            }
        });			
		
		explv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {	
				try {
					// The first click after a long press only resets plPulLarga; the one after
					// that is handled normally.
					if(!plPulLarga) { // Se ignora el clic que sigue a una pulsacion larga
						int iDE, iRuta, iOrden;
						String cCli;
						AdaptadorRuta expa = new AdaptadorRuta(this, lista_rutas, plVisDiaria);
						cCli = expa.getCodCli(groupPosition, childPosition);
						iDE = expa.getDE(groupPosition, childPosition);
						iRuta = expa.getRutaCod(groupPosition);
						iOrden = expa.getOrdenVis(groupPosition, childPosition); // Consultar Grupo
						
						piVista = -1;
						piPosRuta = groupPosition;
						piPosCli = childPosition;
						
						if(explv.isItemChecked(piIndex)) explv.setItemChecked(piIndex, false);
						// The child's packed position is turned into its flat index, so the check
						// mark and later unchecks hit the right row even when other groups are
						// open.
						piIndex = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
	            		parent.setItemChecked(piIndex, true);
	            								
		            	// Entry type "1" with the client and delivery address is written to
		            	// GENERALES before the host is told.
		            	gestorGEN.GrabaTipoEntrada("1", "0", "0", cCli, iDE);
		            	// In daily mode the group is not a route, so the real route of the client
		            	// for that weekday is looked up instead.
		            	if (plVisDiaria) iRuta = gestorORDRUTAS.RutaDiaria(cCli, iDE, piDiaSem);	            	
		            	mllamar.ClienteRutero(cCli, iDE, iRuta, iOrden);
						mllamar.Siguiente();
					}
					else plPulLarga = false; // Lo devolvemos a su ser
				} catch (Exception e) {
					Aviso("Posicionando",e.getMessage());
				}					
				// Returning false leaves the click unconsumed for the list's default handling.
				return false;
			}
		});	
							
	}
	
	/**
	 * Returns true when reading the children count of group pos throws. Callers treat that as a
	 * row that has no route to map.
	 */
	protected boolean TestElementoRuta(int pos) {
		AdaptadorRuta est = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria, db);
		boolean lError = false;
		try {
			est.getChildrenCount(pos);
		} catch (Exception e) {
			// Estamos aqui porque no hay hijos
			lError = true;
		}				
		return lError;
	}

	public void onBackPressed() {

	}

	/**
	 * Expands the group and selects the child of the stored next visit. The child position is the
	 * row index under the same ORDER BY that CargaRutero uses, among the rows it lists. If anything
	 * fails, the error is shown and the current list is left as it is.
	 */
	private void Visitar() {
		// iNum first counts routes to find the group index, then counts the rows of the matching
		// route to find the child index.
		int iRuta, iPosRuta = 0, iOrden, iPosOrden = 0, iNum = 0, iIndVis;
		String cQuery, cQ1;
		Cursor rdr1;
		try {
			// Route mode: iPosRuta becomes the index in lista_rutas of the stored route code. If
			// the code is not found, iPosRuta stays 0.
			if (pcCliEnvio.trim().equals("2") || (pcCliEnvio.trim().equals("3") && !plVisDiaria)) {			
				oGeneral = gestorGEN.leeGeneral();
				if (oGeneral != null) {
					iRuta = oGeneral.getPosRuta();
					iPosRuta = 0;
					iOrden = oGeneral.getPosOrden();
					iPosOrden = 0;
		            // A stored route and order of 0 and 0 means no next visit was saved. A warning
		            // is shown, and group 0, child 0 is still selected.
		            if (iRuta == 0 && iOrden == 0)
	                	Aviso("", "Orden de visita perdido");		                
		            for(Rutas objRutas : lista_rutas) {
		            	if (iRuta == objRutas.getCod())  {
		            		iPosRuta = iNum;
		            		iNum = 0;
		            		cQ1 = QueryOrden();		            		
		            		cQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom FROM ORDRUT, CLIENTES WHERE ORDRUT.fiOrdRuta = " + iRuta + " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + cQ1;
		    	            rdr1 = db.rawQuery(cQuery, null);
						    if (rdr1.moveToFirst()) {
 							    do {
							       // Rows that CargaRutero leaves out of the list are not counted.
							       if (plSoloCobro && !TienePCOB(rdr1.getString(3), rdr1.getInt(4))) continue;
							       // For example, with stored order 5 and rows ordered 2, 5, 9,
							       // the match is the second row, so iPosOrden becomes 1.
							       if (iOrden == rdr1.getInt(2)) {
							    	   iPosOrden = iNum;
							       }
							       iNum++;
							    } while (rdr1.moveToNext());
							}		
						    rdr1.close();
		                }
		            	// Counting continues for later routes, but iPosRuta is set only when a
		            	// route code matches.
		            	iNum++;
		            }
				}
			}
			// Daily mode: group 0 is opened. When pcRuta is "0", CargaRutero fills every group
			// from the same weekday query, so group 0 holds the whole day.
			if (pcCliEnvio.trim().equals("3") && plVisDiaria) {			
				oGeneral = gestorGEN.leeGeneral();
				if (oGeneral != null) {
					iRuta = oGeneral.getPosRuta();
					iPosRuta = 0;
					iOrden = oGeneral.getPosOrden();
					iPosOrden = 0;
					oGeneral.getPosDia();
					// A daily visit is matched on route, order and ORDRUT index together, because
					// the same route and order can occur more than once in a day.
					iIndVis = oGeneral.getPosInd();
	            	iPosRuta = 0;
		            iNum = 0;
             		cQ1 = QueryOrden();		            		
	            	cQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom FROM ORDRUT, CLIENTES WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + cQ1;
		    	    rdr1 = db.rawQuery(cQuery, null);						    
				    if (rdr1.moveToFirst()) {
						    do {
						       	// Rows that CargaRutero leaves out of the list are not counted.
						       	if (plSoloCobro && !TienePCOB(rdr1.getString(3), rdr1.getInt(4))) continue;
						       	// The same QP/QI hiding that CargaRutero applies in daily mode is
						       	// applied here, so the child index matches what is shown.
						       	if (oGeneral.getVarios().substring(8, 9).trim().equals("1") && ((pcVerPar.equals("0") && rdr1.getString(6).trim().equals("QP"))
						       			|| (pcVerImpar.equals("0") && rdr1.getString(6).trim().equals("QI")))) continue;
						       	if (iRuta == rdr1.getInt(1) && iOrden == rdr1.getInt(2) && iIndVis == rdr1.getInt(0))
						       		iPosOrden = iNum;
						    	iNum++;
						    } while (rdr1.moveToNext());
				    }
				    rdr1.close();
	            }
		    }
		    // The previous highlight and open group are cleared first, so that only the target row
		    // is left checked.
		    if(explv.isItemChecked(piIndex)) explv.setItemChecked(piIndex, false);
		    explv.collapseGroup(piPosRuta);	    

		    explv.expandGroup(iPosRuta);
			explv.setSelectedChild(iPosRuta, iPosOrden, true);
	   				
		    // The flat index is saved in piIndex so the next click or Salir can uncheck this row.
		    piIndex = explv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(iPosRuta, iPosOrden));
		    explv.setItemChecked(piIndex, true);
		    
		} catch (Exception e) {
			Aviso("Buscando Visitar", e.getMessage());	
		}

	}

	/**
	 * Maps the Orden label to an ORDER BY clause, for example "Nombre Fiscal" gives " ORDER BY
	 * CLIENTES.fcCliNomFis". As a side effect it saves both spinner positions. If the spinners do
	 * not exist yet, the visit order is used.
	 */
	private String QueryOrden() { 
		String cQ1 = "", cOrdenSp;		
		try {
			if (spOrden == null || spAcota == null) {
				cQ1 = " ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
			}
			else {		
		 		cOrdenSp = spOrden.getSelectedItem().toString().trim();
		 		piPosOrdenSp = spOrden.getSelectedItemPosition();
		 		piPosAcotaSp = spAcota.getSelectedItemPosition();
				if (cOrdenSp.trim().equals("Orden Visita")) {
					cQ1 =" ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
				}	
				else {
					if (cOrdenSp.trim().equals("Nombre Fiscal")) {
						cQ1 =" CLIENTES.fcCliNomFis";
					}	
					else {
						if (cOrdenSp.trim().equals("Nombre Comercial")) {
							cQ1 =" CLIENTES.fcCliNomCom";
						}	
						else {
							if (cOrdenSp.trim().equals("Codigo")) {
								cQ1 =" ORDRUT.fcOrdCli";
							}
							else
								if (cOrdenSp.trim().equals("Visita diaria")) {
									// Weekday, turn and ORDRUT index order. This label exists only
									// in daily mode.
									cQ1 =" ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
								}
						}
					}
				}
			}
			cQ1 = " ORDER BY " + cQ1;
		} catch (Exception e) {
			Aviso("Cargando QueryOrden", e.getMessage());
		}		
		return cQ1;
	}
	
	/**
	 * Builds lista_rutas from scratch. For each RUTAS row it runs one ORDRUT+CLIENTES query, keeps
	 * the rows that pass the Acota filter, the QP/QI rule and the cobranza rule, adds the cobranza
	 * and imported-order flags to the switch string, and fills the address.
	 */
	public void CargaRutero() {
		int iRuta, iNum;
		String cSW, cTextoInc, cAcotaSp, cQ1;
		boolean lOk, lHayInc;

	    // Computed once before the loop, so every route uses the same order and the spinner
	    // positions are saved.
	    cQ1 = QueryOrden();

		Cursor rdr = null, rdr1 = null;
		lista_rutas= new ArrayList<Rutas>();
		lista_ordrutas= new ArrayList<OrdRutas>();
		try {			
			// The group order comes from fiRutOrd then fiRutCod. This is the order of group
			// positions that Visitar counts against.
			pcQuery = "Select * FROM RUTAS ORDER BY fiRutOrd, fiRutCod" ;
			rdr = db.rawQuery(pcQuery, null);
		    if (rdr.moveToFirst()) {
		    do {
		    	oRutas= new Rutas();
		    	oRutas.setCod(rdr.getInt(0));
		    	oRutas.setOrd(rdr.getInt(1));
		    	oRutas.setNom(rdr.getString(2));
		    	
	            iRuta = rdr.getInt(0);
			    // Daily mode selects by weekday, not by the current route. With pcRuta "0" each
			    // route group therefore gets the same rows; otherwise it gets the rows of route
			    // pcRuta.
			    if (plVisDiaria) {
			    	if (pcRuta.equals("0"))
			    		pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, "
				    		+ "ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, "
				    		+ "CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom,CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob "
		    		 		+ "FROM ORDRUT, CLIENTES "
		    				+ "WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' "
		    				+ "AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod "
		    				+ "AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE "
		    				+ cQ1;
			    	else
			    		pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, "
				    		+ "ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, "
				    		+ "CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom,CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob "
		    		 		+ "FROM ORDRUT, CLIENTES "
		    				+ "WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' "
		    				+ "AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod "
		    				+ "AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE AND ORDRUT.fiOrdRuta = " + pcRuta + " " 
		    				+ cQ1;
		    	}
			    else {
			    	// Route mode with a chosen route: both route conditions must hold, so only the
			    	// group whose code equals pcRuta gets rows.
			    	if (pcRuta.equals("0"))
				        pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom, CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob FROM ORDRUT, CLIENTES WHERE ORDRUT.fiOrdRuta = " + iRuta + " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " +  cQ1;
			    	else
			    		pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis, CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom, CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob FROM ORDRUT, CLIENTES WHERE ORDRUT.fiOrdRuta = " + iRuta + " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE AND ORDRUT.fiOrdRuta = " + pcRuta + " " +  cQ1;
			    } 
			    iNum = 0;
				// Emptied before each route. The per-route queries reuse this field.
				lista_ordrutas.clear();
		    	rdr1 = db.rawQuery(pcQuery, null);
 		        if (rdr1.moveToFirst()) {
		            do {	
		    	       	lHayInc = false;
			        	// fcOrdSwVis flags, read by index: 0, 1, 2 and 4 mark visit activity, and
			        	// 2 also means there is an incidence. The filters need at least five
			        	// characters; a shorter value throws and ends the load through the catch.
			        	cSW = rdr1.getString(9); 
						if ((cSW.substring(2, 3).trim().equals("1"))) lHayInc = true;
						
						// If the spinner does not exist yet, the default filter "Activ./No Visit."
						// is used.
						if (spAcota == null) {
							cAcotaSp = "Activ./No Visit.";
						}
                        else
							cAcotaSp = spAcota.getSelectedItem().toString().trim();
						lOk = false;
                        if (cAcotaSp.trim().equals("Reg.Depositos")) {
                            if (Regularizados(rdr1.getString(3), rdr1.getInt(4)))
                                lOk = true;
                        } else {
                            if (cAcotaSp.trim().equals("Sin Reg.Depositos")) {
                                if (NoRegularizados(rdr1.getString(3), rdr1.getInt(4)))
                                    lOk = true;
                            } else {
                                if (cAcotaSp.trim().equals("Activ./No Visit.")) {
                                    // Not visited means none of indexes 0, 1, 2 or 4 is "1". The
                                    // client must also be active in CLIENTES.
                                    if (!cSW.substring(0, 1).trim().equals("1") && !cSW.substring(2, 3).trim().equals("1") && !cSW.substring(1, 2).trim().equals("1") && !cSW.substring(4, 5).trim().equals("1")) {
                                        if (CliActivos(rdr1.getString(3), rdr1.getInt(4)))
                                            lOk = true;
                                    }
                                } else {
                                    if (cAcotaSp.trim().equals("Activos")) {
                                        if (CliActivos(rdr1.getString(3), rdr1.getInt(4)))
                                            lOk = true;
                                    } else {
                                        if (cAcotaSp.trim().equals("Inactivos")) {
                                            if (CliInactivos(rdr1.getString(3), rdr1.getInt(4)))
                                                lOk = true;
                                        } else {
                                            if (cAcotaSp.trim().equals("Todos"))
                                                lOk = true;
                                            else {
                                                if (cAcotaSp.trim().equals("Visitados")) {
                                                    // For example, "00100" passes Visitados and Solo
                                                    // Incidencias, but fails No Visitados and Solo
                                                    // Documentos.
                                                    if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(2, 3).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(4, 5).trim().equals("1"))
                                                        lOk = true;
                                                } else {
                                                    if (cAcotaSp.trim().equals("No Visitados")) {
                                                        if (!cSW.substring(0, 1).trim().equals("1") && !cSW.substring(2, 3).trim().equals("1") && !cSW.substring(1, 2).trim().equals("1") && !cSW.substring(4, 5).trim().equals("1"))
                                                            lOk = true;
                                                    } else {
                                                        if (cAcotaSp.trim().equals("Solo Incidencias")) {
                                                            if (cSW.substring(2, 3).trim().equals("1") && !cSW.substring(0, 1).trim().equals("1") && !cSW.substring(1, 2).trim().equals("1"))
                                                                lOk = true;
                                                        } else {
                                                            if (cAcotaSp.trim().equals("Cobros Recogidos")) {
                                                                if (cSW.substring(1,2).trim().equals("1"))
                                                                    lOk = true;
                                                            } else {
                                                                if (cAcotaSp.trim().equals("Solo Documentos"))
                                                                    if (cSW.substring(0, 1).trim().equals("1"))
                                                                        lOk = true;
                                                            }
                                                        }													
                                                    }		
                                                }		
                                            }
                                        }
                                    }
                                }
                            }
                        }

						// In quincena mode, daily rows with frequency QP or QI are dropped while
						// pcVerPar or pcVerImpar is "0".
						if (lOk) {
							if(oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
								if(pcVerPar.trim().equals("0") && plVisDiaria) {
									if (rdr1.getString(6).trim().equals("QP")) lOk = false;
								}
	                            if(pcVerImpar.trim().equals("0") && plVisDiaria) {
	                            	if (rdr1.getString(6).trim().equals("QI")) lOk = false;
	                            }								
							}
						}
						if (lOk) {
	                        // The stored flags at indexes 3 and 4 are replaced by cobranza and
	                        // imported order. For example, "00100" with cobranza and no imported
	                        // order becomes "0011" and then "00110".
	                        if(TienePCOB(rdr1.getString(3), rdr1.getInt(4)))
	                            cSW = cSW.substring(0,3) + "1";	// Lleva la COBRANZA, marcamos el SW	
	                        else cSW = cSW.substring(0,3) + "0";
                            if(TienePedIMP(rdr1.getString(3), rdr1.getInt(4)))
	                            cSW = cSW.substring(0,4) + "1";	// Lleva el PEDIDO IMPORTADO, marcamos el SW
	                        else cSW = cSW.substring(0,4) + "0";						
	                        cTextoInc = "";
	                        if (lHayInc)
	                        	cTextoInc = TextoInc(rdr1.getString(3), rdr1.getInt(4));	
	                        	                        
	                        oOrdRutas= new OrdRutas();
	                        oOrdRutas.setiInd(rdr1.getInt(0));
	                        oOrdRutas.setiCodRuta(rdr1.getInt(1));
	                        oOrdRutas.setiOrd(rdr1.getInt(2));
		                    oOrdRutas.setcCli(rdr1.getString(3));
		                    oOrdRutas.setiDE(rdr1.getInt(4));
		                    // Agent NomCli "1" puts the fiscal-name column in setcNomC and the
		                    // commercial-name column in setcNomF. Otherwise each goes to its
		                    // matching setter.
		                    if (oAgente.getNomCli().equals("1")) {
	                        	oOrdRutas.setcNomC(rdr1.getString(10));
	                        	oOrdRutas.setcNomF(rdr1.getString(11));
	                        }
	                        else {
	                        	oOrdRutas.setcNomF(rdr1.getString(10));
	                        	oOrdRutas.setcNomC(rdr1.getString(11));
	                        }
	                        oOrdRutas.setcDias(rdr1.getString(5));
	                        oOrdRutas.setcFreq(rdr1.getString(6));
	                        oOrdRutas.setcDiaSem(rdr1.getString(7));
	                        oOrdRutas.setcTurno(rdr1.getString(8));
	                        oOrdRutas.setcSWVis(cSW);
	                        oOrdRutas.setcNomInc(cTextoInc);	     
	                        
	                        String cDireccion = "";
	                        String cPoblacion ="";
		                    // A delivery record from Entrega wins and gives "domicile,number".
		                    // Otherwise the client columns build "S/D,N" from sigla S, domicile D
		                    // and number N, leaving out the empty parts.
		                    if ((oEntrega = this.gestorENT.lee(rdr1.getString(3), String.valueOf(rdr1.getInt(4)))) != null ) {
			                    String cSigla = oEntrega.getSigla().trim() + "/";
		                        cDireccion = oEntrega.getDomicilio().toString().trim();
		                        cDireccion = cDireccion + "," +  oEntrega.getNumero().toString().trim();   
		                        cPoblacion = oEntrega.getPobla();
		                    } else {
			                    if (!rdr1.getString(12).trim().equals("")) cDireccion = rdr1.getString(12).trim() + "/";
	                            cDireccion =  cDireccion + rdr1.getString(14).trim(); 
	                            if (!rdr1.getString(13).trim().equals("")) cDireccion = cDireccion + "," + rdr1.getString(13).trim(); 	    
	                            cPoblacion = rdr1.getString(15);		                    
		                    }	                        
	                        oOrdRutas.setcDir(cDireccion);
	                        oOrdRutas.setcPob(cPoblacion);
	                        
	                        // With plSoloCobro, only rows whose new flag at index 3 is "1" are
	                        // kept. iNum counts the children added.
	                        if (plSoloCobro) {
	                        	if (cSW.substring(3, 4).trim().equals("1")) {
			                        lista_ordrutas.add(oOrdRutas);
			                        iNum++;
	                        	}    		                       	
	                        }
	                        else {
	                        	lista_ordrutas.add(oOrdRutas);
		                        iNum++;    	
	                        }
						}					    
		            } while (rdr1.moveToNext());
		       	    // A route is added only when its query returned at least one row. If all its
		       	    // rows were filtered out, it still appears as an empty group.
		       	    oRutas.setArrOrdRuta(lista_ordrutas);
		        	lista_rutas.add(oRutas);
		    	}
		    	rdr1.close();
		    	// A new list is needed because this one now belongs to oRutas; clearing it for the
		    	// next route would empty that group.
		    	lista_ordrutas = new ArrayList<OrdRutas>();
		    } while (rdr.moveToNext());
		    }
		    rdr.close();
		} catch (Exception e) {
			// Both cursors are closed, the error is shown, and lista_rutas keeps the routes built
			// so far.
			rdr.close();
			rdr1.close();
			Aviso("Cargando Rutero(II)", e.getMessage());
		}		
	    
		return;
	}

	/**
	 * Returns the text of the last Auditoria incidence of the client by date: its comment when
	 * that is not blank, otherwise the incidence name. With no rows it returns an empty string.
	 */
	private String TextoInc(String cCli, int iDE) {
    	String cQuery, cRes = "", cCom;

		cQuery = "Select Auditoria.fiAudCodigo, Auditoria.fcAudCom, Incidencias.fcIncNombre "
           + "FROM Auditoria, Incidencias "
           + "WHERE  Auditoria.fiAudCodigo = Incidencias.fiIncCod  AND Auditoria.fcAudCliente = '" + cCli 
           + "' AND Auditoria.fiAudDirecc = " + iDE + "  ORDER BY Auditoria.fcAudFecha";
        Cursor cursor = db.rawQuery(cQuery, null);
	    try {
			if (cursor.moveToFirst()) {
		       do {
	       		  cRes = cursor.getString(2);       		 
	       		  cCom = cursor.getString(1);	
	       		  if (!cCom.trim().equals("")) cRes = cCom;
	     	   } while (cursor.moveToNext());
	    	}	
	        cursor.close();
		} catch (Exception e) {
			cursor.close();	
		}	    
	    return cRes;
	}

	/**
	 * Counts pending Pcob documents of the client, and only when the agent COB flag at index 0 is
	 * "1"; otherwise it returns false. Index 3 set to "1" also limits the count to this agent. iDE
	 * is not part of the query.
	 */
	private boolean TienePCOB(String cCli, int iDE) {
		boolean lRes = false;
		
		// The handle is reopened if Salida or anything else closed it.
		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		if (oAgente.getCOB().substring(0, 1).equals("1")) {
			int piSize = 0;
			Cursor crTmp;
			String cQuery;
			if (oAgente.getCOB().substring(3, 4).equals("1"))
				cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = '" + cCli + "' AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
			else
				cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = '" + cCli + "'";				
			crTmp = db.rawQuery(cQuery, null);
			if (crTmp.moveToFirst()) {
				do {
					piSize = crTmp.getInt(0);
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			if (piSize == 0)
				lRes = false;
			else lRes = true;
		}
		return lRes;
	}

    /**
     * True when at least one imported order header matches the trimmed client code and this
     * delivery address.
     */
    private boolean TienePedIMP(String cCli, int iDE) {
        boolean lRes = false;
        String cQ = "Select COUNT(fcPicPed) FROM PedImpCab WHERE TRIM(fcPicCliente) = '" + cCli.trim() + "' AND fiPicDE = " + iDE;
        Cursor c = db.rawQuery(cQ, null);
        if (c.moveToFirst())
            if (c.getInt(0) > 0) lRes = true;
        c.close();
        return lRes;
    }	
	
	/**
	 * True when DepoCli has a regularised, not yet sent deposit with an article for this client
	 * and address. iDE is padded to three digits, for example 1 becomes 001, and compares as a
	 * number.
	 */
	private boolean Regularizados(String cCli, int iDE) {
		boolean lRes;
		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		int piSize = 0;
		Cursor crTmp;
		String cQuery;
		cQuery = "SELECT COUNT(fiDepRegularizado) FROM DepoCli WHERE fcDepCli = '" + cCli + "' AND fiDepDE = " + String.format(Locale.getDefault(), "%03d", iDE) + " AND fiDepRegularizado = 1 "
				+ " AND fiDepEnviado = 0 "
				+ " AND DepoCli.fcDepArt <> '' ";							
		crTmp = db.rawQuery(cQuery, null);
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0)
			lRes = false;
		else lRes = true;
		return lRes;
	}	

	/**
	 * The reverse test: any deposit with an article whose regularised flag is not 1 or is null,
	 * whether sent or not.
	 */
	private boolean NoRegularizados(String cCli, int iDE) {
		boolean lRes;
		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		int piSize = 0;
		Cursor crTmp;
		String cQuery;
		cQuery = "SELECT COUNT(fcDepCli) FROM DepoCli WHERE fcDepCli = '" + cCli + "' AND fiDepDE = " + String.format(Locale.getDefault(), "%03d", iDE) + " AND (fiDepRegularizado <> 1 OR fiDepRegularizado is null) "
				+ " AND DepoCli.fcDepArt <> '' ";							
		crTmp = db.rawQuery(cQuery, null);
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0)
			lRes = false;
		else lRes = true;
		return lRes;
	}
	
	/**
	 * True when the client row for this address has fcCliSitu '1'.
	 */
	private boolean CliActivos(String cCli, int iDE) {
		boolean lRes;
		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		int piSize = 0;
		Cursor crTmp;
		String cQuery;
		cQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE fcCliCod = '" + cCli + "' AND fiCliDE = " + String.format(Locale.getDefault(), "%03d", iDE)
				 +" AND fcCliSitu = '1'";							
		crTmp = db.rawQuery(cQuery, null);
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0)
			lRes = false;
		else lRes = true;
		return lRes;
	}	
		 
	/**
	 * True when the client row for this address has fcCliSitu '0'.
	 */
	private boolean CliInactivos(String cCli, int iDE) {
		boolean lRes;
		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		int piSize = 0;
		Cursor crTmp;
		String cQuery;
		cQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE fcCliCod = '" + cCli + "' AND fiCliDE = " + String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND fcCliSitu = '0'";							
		crTmp = db.rawQuery(cQuery, null);
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0)
			lRes = false;
		else lRes = true;
		return lRes;
	}
		    		    
	/**
	 * Puts a new adapter on lista_rutas, which collapses everything. The group in piVista is then
	 * reopened and scrolled to.
	 */
	private void Dibuja() {	
		AdaptadorRuta est = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria, db);		
		explv.setAdapter(est);
  	  	if (piVista != -1) {
  	  		// Cleared first: the expand listener collapses the group still held in piVista.
  	  		int iVista = piVista;
  	  		piVista = -1;
			explv.expandGroup(iVista);
			explv.setSelectedGroup(iVista);		
  	  	}
	}	
	
	/**
	 * The parameter is used as a group index. Each client in the group gives one map point: the
	 * delivery address and GPS when an Entrega row has a domicile, otherwise the fiscal ones. The
	 * four lists stay index-aligned and go to FrmMapaRuta.
	 */
	public void MostrarMapa(int piNumeroRuta){			
		final String lcDirMapa = "";
		
		Intent i = new Intent(getActivity(), FrmMapaRuta.class);
				
		try {
		   AdaptadorRuta expa = new AdaptadorRuta(getActivity(), lista_rutas, plVisDiaria, db);
		   
		   int NumClientesRuta = 0;
		   
		   String cCodClie = "", cSig = "", cDirCli = "", cNum = "", cPob = "", cProv = "", cCodPos = "", cNomComercial = "", cSigEn = "", cDirEn = "", cNumEn = "", cPobEn = "", cProvEn = "", cCodPosEn = "", cLonFis = "", cLatFis = "", cLonEnt = "", cLatEnt = "";
		   
           int iDE = 1;
           
           String cQueryCli, cQueryDir;
           
           Cursor cursorCli, cursorDir;
		   
		   ArrayList<String> PuntosRuta = new ArrayList<String>();
		   ArrayList<String> ClientesRuta = new ArrayList<String>();
		   ArrayList<String> GPSLatitud = new ArrayList<String>();
		   ArrayList<String> GPSLongitud = new ArrayList<String>();
		   
		   // Zero children skips the loop, and the map opens with empty lists.
		   NumClientesRuta = expa.getChildrenCount(piNumeroRuta);
		   int contador = 0;
		   if(NumClientesRuta > 0){		   
	           do {  
				   cCodClie = expa.getCodCli(piNumeroRuta, contador);
				   iDE = expa.getDE(piNumeroRuta, contador);
				   cSig = ""; cDirCli = ""; cNum = ""; cPob = ""; cProv = ""; cCodPos = ""; cNomComercial = ""; cLatFis = ""; cLonFis = "";
		           
		           cQueryCli = " Select fcCliSig, fcCliDom, fcCliNum, fcCliPob, fcCliProv, fcCliCodPos, fcCliNomCom,"
		           		+ "  fdGPSLatFis, fdGPSLonFis "
		           		+ " FROM Clientes WHERE fcCliCod = '" + cCodClie + "' AND fiCliDE = " + iDE;					           
				   cursorCli = db.rawQuery(cQueryCli, null);
				   // The country name is appended to every address string built below.
				   String cPais = "ESPAÑA", lcLatitud = "", lcLongitud = "";
				   if (cursorCli.moveToFirst()) {
					   do {        
						   cDirCli = cursorCli.getString(1).trim();
						   cSig = cursorCli.getString(0).trim();
						   cNum = cursorCli.getString(2).trim();
						   cPob = cursorCli.getString(3).trim();
						   cProv = cursorCli.getString(4).trim();
						   cCodPos = cursorCli.getString(5).trim();
						   cNomComercial = cursorCli.getString(6).trim();
						   cLatFis = String.valueOf(cursorCli.getFloat(7)).trim();
						   cLonFis = String.valueOf(cursorCli.getFloat(8)).trim();
					   } while (cursorCli.moveToNext());			 
				   }
				   cursorCli.close();
				   
		           cQueryDir = " Select Entrega.fcETSig, Entrega.fcETDom, Entrega.fcETNum, Entrega.fcETPob,  Entrega.fcETPos,"
                           + " Entrega.fcETPrv, Clientes.fdGPSLatEnt, Clientes.fdGPSLonEnt "
                           + " FROM Entrega INNER JOIN Clientes on Clientes.fcCliCod = Entrega.fcETCod WHERE Entrega.fcETCod = '"
		           		   + cCodClie + "' AND Entrega.fiETDE = " + iDE;				
				   cursorDir = db.rawQuery(cQueryDir, null);
				   cDirEn = "";
				   if (cursorDir.moveToFirst()) {
					   do {              	              		
						   cDirEn = cursorDir.getString(1).trim();
						   cSigEn = cursorDir.getString(0).trim();
						   cNumEn = cursorDir.getString(2).trim();
						   cPobEn = cursorDir.getString(3).trim();
						   cCodPosEn = cursorDir.getString(4).trim();
						   cProvEn = cursorDir.getString(5).trim();
						   cLatEnt = String.valueOf(cursorDir.getFloat(6)).trim();
						   cLonEnt = String.valueOf(cursorDir.getFloat(7)).trim();
					   } while (cursorDir.moveToNext());			 
				   } 
				   cursorDir.close();

				   // If the client has neither a delivery domicile nor a fiscal domicile, cDirCli
				   // becomes lcDirMapa and the check below leaves the client off the map.
				   if (cDirEn.trim().equals(""))  {
					   cDirCli = (cDirCli.trim().equals("") ? lcDirMapa :  cSig + " " +  cDirCli + " " + cNum + "," + cPob + "," + cProv + "," + cPais + " " + cCodPos);
					   lcLatitud = cLatFis;
					   lcLongitud = cLonFis;
				   } else {
					   cDirCli = cSigEn + " " + cDirEn + " " + cNumEn + "," + cPobEn + "," + cProvEn + "," + cPais + " " + cCodPosEn;
					   lcLatitud = cLatEnt;
					   lcLongitud = cLonEnt;											
				   }
				   if (!cDirCli.trim().equals(lcDirMapa)) {
	      				  PuntosRuta.add(cDirCli);
	      				  ClientesRuta.add(cNomComercial);
	      				  GPSLatitud.add(lcLatitud);
	      				  GPSLongitud.add(lcLongitud);
				   }
				   contador++;
				   
			   }	while (contador < NumClientesRuta);				   
		   }		         
           // The keys LocGPS, NomClien, GPSLatitud and GPSLongitud are the names the map activity
           // receives.
           Bundle bundle = new Bundle();
           bundle.putStringArrayList("LocGPS", PuntosRuta);
           bundle.putStringArrayList("NomClien", ClientesRuta);
           bundle.putStringArrayList("GPSLatitud", GPSLatitud);
           bundle.putStringArrayList("GPSLongitud", GPSLongitud);
           i.putExtras(bundle);
		   startActivity(i);		   
		} catch (Exception e) {
			Aviso("ERROR MostrarMapa",e.getMessage());
		}
		
	}	
	
	/**
	 * Reloads and redraws, then opens again the group that Dibuja left open. piVista is reset
	 * first so that the expand listener does not collapse it.
	 */
	public void Regenerar() {
		int iIndSave = -1;
		
		CargaRutero();
		Dibuja();
		iIndSave = piVista;
		piVista = -1;

		if (iIndSave != -1) {
			explv.expandGroup(iIndSave);
		}
	}	
	
	/**
	 * Each call makes a new GestorBD and replaces db. The filter helpers call it when the handle
	 * is closed.
	 */
	public boolean AbrirBD() {
		try {		        		
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
		    return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Resets the entry type in GENERALES before closing the database, because the write needs the
	 * open handle. Then it finishes the host activity.
	 */
	private void Salida() {
		gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
		if (db != null)
			db.close();
		myBDAdapter.close();
		getActivity().finish();		
	}
	
	/**
	 * All four gestores share the db handle opened just before. A later AbrirBD does not update
	 * them.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);		
		gestorORDRUTAS = new GestorOrdRutas(db);	
		gestorENT = new GestorEntrega(db);
	}
		    
	/**
	 * False when there is no GENERALES row or reading it throws. The error is shown as a toast.
	 */
	private boolean CargaGenerales() {
        try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null)
				return true;
			else
				return false;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Looks up the agent code stored in GENERALES, so CargaGenerales must have succeeded first.
	 */
	private boolean CargaAgente() {
        try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null)
				return true;
			else
				return false;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Does not close anything by itself: the screen stays until the user closes the Aviso, and
	 * PonerFoco then finishes the activity.
	 */
	private void CerrarActivity(String cMensa) {
		Aviso("",cMensa);
		piFoco = 999; // Para que cierre el Activity
	}
	
	/**
	 * Shows a modal, non-cancelable message with one button and returns at once. An empty title is
	 * replaced by a fixed default.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Ejemplo)"); 
		else builder.setTitle(cTitu);
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				// Runs after the user closes the dialog, so a pending close request from
				// CerrarActivity takes effect only then.
				PonerFoco();
			}

		});

		// Creamos el AlertDialog y lo mostramos
		AlertDialog dialog = builder.create();
		dialog.show();		
	}

	/**
	 * Only code 999 does anything; every other value leaves the screen open.
	 */
	private void PonerFoco() {
		switch (piFoco) {  
			case 999:
				getActivity().finish(); 
				break;		
		}		
	}
	
	/**
	 * Implemented by the host activity. ClienteRutero receives client, address, route and order,
	 * and Siguiente is called right after it.
	 */
	public interface PasaParam {
		void ClienteRutero(String cCli, int iDE, int iRuta, int iOrden);

		void Siguiente();
	}	
	
	/**
	 * Shows the Si/No dialog. With lYesNo it blocks the caller by running a nested Looper.loop()
	 * on the current thread until a button is pressed, so the caller can read plResul right after
	 * the call.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
 		if (lYesNo) {
            // El mensaje corta el Looper.loop() de abajo para volver con la respuesta
            handler=new Handler(new Handler.Callback() {
				        @Override
		 		        public boolean handleMessage(Message msg) {
		 		            // Throwing here unwinds the nested Looper.loop() below; the catch
		 		            // there turns the exception into a normal return.
		 		            throw new RuntimeException();
				        }	 
			       });     
	 	}
		customDialog=new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		Button btNo= (Button) customDialog.findViewById(R.id.btNo);
		Button btSi= (Button) customDialog.findViewById(R.id.btSi);
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		// The Si/No row is shown and the single-button row is hidden, whatever the value of
		// lYesNo.
		lybtYN.setVisibility(View.VISIBLE);  // Mostramos Si y No
		lybtAcep.setVisibility(View.GONE);
		
		btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // plResul is set before the message is sent, so the answer is already stored when
                // the blocked caller resumes.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });		 
		btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
		customDialog.show();	
		if (lYesNo) {
            // Espera bloqueante hasta que se pulse Si o No
            try {
                Looper.loop();
            }
            catch(RuntimeException e2) {}
		}		
	}		
	
	/**
	 * Parses the working date as dd/MM/yyyy and returns Calendar.DAY_OF_WEEK, so a Monday gives 2.
	 * A SimpleDateFormat failure is a java.text.ParseException, which leaves this method; the
	 * callers then use 1.
	 */
	private int DiaSemana() throws ParseException {
        final String OLD_FORMAT = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(OLD_FORMAT);
        int iRes = 2;
        try {
        	Date date = formatter.parse(oGeneral.getFecWork());
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(date);
        	int numeroDia = cal.get(Calendar.DAY_OF_WEEK);
        	iRes = numeroDia;
        } catch (android.net.ParseException e) {
			e.printStackTrace();
			iRes = 2;
		}
        return iRes;
	}		 	
}
