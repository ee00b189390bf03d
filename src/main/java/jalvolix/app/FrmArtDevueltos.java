/*
 * Lists article quantities from type D documents and from type V lines with a negative quantity,
 * filtered by a reason chosen in a spinner, and opens a detail screen for one article. onCreate
 * opens the database, reads saved preferences, builds the managers and loads the general and agent
 * records in that order, each step gated on the one before. Choosing a reason rebuilds work data
 * in two phases: document lines pass through GestorTmpW, then TmpW rows become TMPIMP text rows
 * that LlenaListView turns into Articulo items and a grand total. Preferences keep the last
 * article and reason, and a document returned by the detail screen is passed back to this screen's
 * caller.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.ArtVendidosAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmArtDevueltos extends Activity {
	/**
	 * Writable database from GestorBD; every manager built in CargaGestores and every raw query
	 * here use this one connection.
	 */
	private SQLiteDatabase db;
	/**
	 * Article fields restored by leeParametros from preferences, used for the direct jump to the
	 * detail screen; pcOpcionART holds the OpcArt value read before leeParametros overwrites it.
	 */
	private String pcTipArt,pcCodigo,pcDescripcion, pcMed, pcOpcionART;
	private Button btnSalir;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArticulo;
	private ListView listArt;
	/**
	 * Items shown in listArt; LlenaListView clears and refills it on every filter change, so rows
	 * from an earlier filter are not kept.
	 */
	private ArrayList<Articulo> Lista_Art= new ArrayList<Articulo>();
	/**
	 * piDeciCan and piDeciPre come from the general record and set the decimals of quantities and
	 * totals; the other ints, like the floats below, mirror preference keys of the same names.
	 */
	private int piDeciCan, piDeciPre, piPrese, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm;
	private float pdSumTam, pdMult,  pdUndCsm, pdUndAlm, pdUndCom, pdUndLog;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorBD myBDAdapter;
	private GestorTmpImp gestorIMP;
	private GestorArt gestorArt;
	private TextView tvTitulo;
	private ArtVendidosAdapter adapArtVend;
	private Spinner spRecu;
	private GestorTmpW gestorTMPW;
	private ArrayAdapter<String> AcotaAdapter;
	/**
	 * Spinner labels; onItemSelected maps each one to the letter T, R, C, D or O that the line
	 * queries compare with fcRecu, so renaming a label needs the same change there.
	 */
	private final String[] pcAcota =  new String[]{"Todos","Recuperable","Caducado","Deteriorado","Otros Motivos"};
	/**
	 * Backing list of the spinner adapter, filled from pcAcota by cargaSpiner; a second call would
	 * add the labels again.
	 */
	private final ArrayList<String> ArrAcota = new ArrayList<String>();
	/**
	 * Current reason letter; it is saved as ArtDev and passed to the detail screen as Opcion.
	 */
	private String pcOpcion="";
	private EditText ettotal;
	private LinearLayout lytotal;
	/**
	 * Set from the PedImp extra; false reads PedidosCab and PedidosLin, true reads PEDIMPCAB and
	 * PEDIMPLIN. It is also passed on to the detail screen.
	 */
	private boolean	plPedImp=false;	
	/**
	 * Preferences file parametros, opened in leeParametros; the button and spinner listeners use
	 * it.
	 */
	SharedPreferences prefe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos );
		setTitle("Articulos Devueltos");
		listArt = (ListView) findViewById(R.id.listView1);
		tvTitulo = (TextView)findViewById(R.id.textView26);
		btnSalir = (Button)findViewById(R.id.btnSalir);
		spRecu = (Spinner)findViewById(R.id.sprecu);
		tvTitulo.setText("Articulos Devueltos");
		ettotal=(EditText)findViewById(R.id.ettotal);
		spRecu.setVisibility(View.VISIBLE);
		lytotal = (LinearLayout)findViewById(R.id.lytotal);
		lytotal.setVisibility(LinearLayout.VISIBLE);
		// The caller may start the screen without extras; plPedImp then stays false.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			plPedImp	= bundle.getBoolean("PedImp");
		}
			
		// Setup runs in a fixed order because each step depends on the one before: the managers
		// need db, the general record needs gestorGEN, and the agent is looked up by the agent
		// code of the general record. The first failure shows its message and skips the remaining
		// steps.
		if(AbrirBD()){
			leeParametros();
			if(CargaGestores()){
				//obtener datos generales
				if(CargaGenerales()){
					// Decimals are copied before any load because CargaART, CargaARTTeleventa and
					// LlenaListView format and round with them.
					piDeciCan=oGeneral.getDeciCan();
					piDeciPre=oGeneral.getDeciPre();
					if(CargaAgente()){
						cargaSpiner();
					    // Dev here means the OpcArt value stored by an earlier open, so the saved
					    // article is reopened at once.
					    if(pcOpcionART.trim().equals("Dev"))
						{
					    	// Restores the last reason letter so the detail screen receives the
					    	// same Opcion as before; the spinner itself is not moved to that
					    	// reason here.
					    	pcOpcion =prefe.getString("ArtDev","");
							LanzaDesgloseArticulos(pcCodigo,piPrese,pcDescripcion,pcTipArt,pcMed,piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm,pdSumTam,pdMult,pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);				
						}
					}else{
						Aviso("Error Cargando Agente");
					}
				}else{
					Aviso("Error Cargando Generales");
				}
			}else{
				Aviso("Error Cargando gestores");
			}
		}else{
			Aviso("No existe BD");
		}
		// A tap copies every value of the chosen row out of the adapter and opens the detail for
		// it through the same call used for the restored article.
		listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position,long id) {
				adapArtVend = (ArtVendidosAdapter) parent.getAdapter();
				String ccodigo=adapArtVend.getcCodigo(position);
				int  iPrese=adapArtVend.getiPrese(position);
				String cdescripcion=adapArtVend.getcDescripcin(position);
				String cTipArt=adapArtVend.getcTipArt(position);
				String cMed=adapArtVend.getcMed(position);
				int iAgAlm=adapArtVend.getiAgAlm(position);
				int iAgBas=adapArtVend.getiAgBas(position);
				int iagLog=adapArtVend.getiAgLog(position);
				int iAgCom=adapArtVend.getiAgCom(position);
				int iAgCsm=adapArtVend.getiAgCsm(position);
				float dSumTam=adapArtVend.getdSumTam(position);
				float dMult=adapArtVend.getdMult(position);
				float dUndCsm=adapArtVend.getdUndCsm(position);
				float UndAlm=adapArtVend.getdUndAlm(position);
				float UndCom=adapArtVend.getdUndCom(position);
				float UndLog=adapArtVend.getdUndLog(position);
				LanzaDesgloseArticulos(ccodigo,iPrese,cdescripcion,cTipArt,cMed,iAgAlm,iAgBas,iagLog,iAgCom,iAgCsm,dSumTam,dMult,dUndCsm,UndAlm,UndCom,UndLog);

			}
		});
		btnSalir.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Removes OpcArt, the saved article keys and ArtDev, and commit writes them before
				// finish, so the next open starts at the list with no reason stored.
				prefe.edit()
				.remove("OpcArt")
				.remove("posUlt")
				.remove("pcCodigo")
				.remove("piPrese")
				.remove("pcDescripcion")
				.remove("pcTipArt")
				.remove("pcMed")
				.remove("piAgAlm")
				.remove("piAgBas")
				.remove("piagLog")
				.remove("piAgCom")
				.remove("piAgCsm")
				.remove("pdSumTam")
				.remove("pdMult")
				.remove("pdUndCsm")
				.remove("pdUndAlm")
				.remove("pdUndCom")
				.remove("pdUndLog")
				.remove("ArtDev")
				.commit();
				finish();
			}
		});
		
		spRecu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos,long id) {
                    // The label becomes the letter the queries filter on; a label not matched
                    // below would reach the queries unchanged.
                    String cOpcion = spRecu.getSelectedItem().toString().trim();
                    if(cOpcion.equals("Todos"))
                    	{cOpcion = "T";}
                    if(cOpcion.equals("Caducado"))
                    	{cOpcion = "C";}
                    if(cOpcion.equals("Recuperable"))
                	{cOpcion = "R";}
                    if(cOpcion.equals("Deteriorado"))
                	{cOpcion = "D";}
                    if(cOpcion.equals("Otros Motivos"))
                 	{cOpcion = "O";}
                    pcOpcion=cOpcion;
                    // plPedImp picks the source tables; both loaders rebuild TMPIMP and refresh
                    // the list.
                    if(plPedImp==false)
                    	{CargaART(cOpcion);}
                    else
                    	{CargaARTTeleventa(cOpcion);}
                    // The letter is saved as ArtDev so a later direct reopen passes the same
                    // reason to the detail screen.
                    prefe.edit().putString("ArtDev",pcOpcion).commit();                    
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
    });	
	}
	/**
	 * Starts FrmDesgArtVend with request code 1 for one article. Besides the article values, the
	 * extras carry devueltos set to 1, the current reason letter as Opcion and the PedImp flag.
	 */
	private void LanzaDesgloseArticulos(String cCodigo, int iPrese, String descripcion, String cTipArt, String cMed, int iAgAlm, int iAgBas, int iagLog, int iAgCom, int iAgCsm,float dSumTam, float dMult, float dUndCsm, float UndAlm, float UndCom, float UndLog) {
				
			Intent i= new Intent(this,FrmDesgArtVend.class);
		    i.putExtra("codigo",cCodigo);
		    i.putExtra("prese",iPrese);
		    i.putExtra("descripcion",descripcion);
		    i.putExtra("agAlm",iAgAlm);
		    i.putExtra("agBas",iAgBas);
		    i.putExtra("agLog",iagLog);
		    i.putExtra("AgCom",iAgCom);
		    i.putExtra("AgCsm",iAgCsm);
		    i.putExtra("TipArt",cTipArt);
		    i.putExtra("SumTam",dSumTam);
		    i.putExtra("Mult",dMult);
		    i.putExtra("UndCsm",dUndCsm);
		    i.putExtra("UndAlm",UndAlm);
		    i.putExtra("UndCom",UndCom);
		    i.putExtra("UndLog",UndLog);
		    i.putExtra("Med",cMed);
		    i.putExtra("devueltos",1);
		    i.putExtra("Opcion",pcOpcion);
		    i.putExtra("PedImp",plPedImp);
		    startActivityForResult(i, 1);
	  }
	/**
	 * Only a result for request code 1 that has data is handled: the document key fields are
	 * copied into a new intent, set as this screen's result with code 1, and the screen finishes,
	 * so the document chosen in the detail travels on to whoever opened this list. Without data
	 * the list stays open.
	 */
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode==1)
	    { 
	    	if (data!=null)
	    	{
	        	String cDocumento = data.getExtras().getString("documento");
	        	int Ejercicio = data.getExtras().getInt("Ejercicio");
	        	String cSerie = data.getExtras().getString("Serie");
	        	int Centro = data.getExtras().getInt("Centro");
	        	int Terminal = data.getExtras().getInt("Terminal");
	        	float Numero = data.getExtras().getFloat("Numero");
					
	        	final Intent i = new Intent();
				i.putExtra("documento",cDocumento);
				i.putExtra("Ejercicio",Ejercicio);
				i.putExtra("Serie",cSerie);
				i.putExtra("Centro",Centro);
				i.putExtra("Terminal",Terminal);
				i.putExtra("Numero", Numero);
				setResult(1,i);
				finish();
	    	}
	    }
	  }
	
	private void cargaSpiner() {
		ArrAcota.addAll(Arrays.asList(pcAcota));
		AcotaAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrAcota);
        AcotaAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRecu.setAdapter(AcotaAdapter);
        spRecu.setSelection(AcotaAdapter.getPosition("Todos"));	
	}
	/**
	 * Rebuilds the list for one reason letter from the local order tables in two phases. Each
	 * PedidosCab header, earliest movement first, has its lines read and each qualifying line is
	 * handed to ActuW2; then TmpW is read back and each row becomes one TMPIMP row through
	 * GrabaTmp. An exception is shown with Aviso and the list view is not refreshed.
	 */
	private void CargaART(String cRecu) {
		int piInd=0;
		String cNom="", cResto="", cCantidad="",cTotal="",cCod="",cAgru="";
		float dCanV=0, dCanD=0;
		try {
			// TMPIMP is emptied first because LlenaListView reads the whole table, so rows from
			// the previous reason would show again; Acerado is called on the TmpW manager before
			// any ActuW2 call of this run.
			db.delete("TmpImp",null,null);
			gestorTMPW.Acerado();
			String cTipoDocu="";
			boolean lOk=true;
			// The first six columns form the key that links each header to its lines; column 8,
			// fcTipoDoc, decides below which lines count.
			String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst())
			{
				do
				{
					cNom="";
					cResto="";
					cCantidad="";
					cTotal="";
					cCod="";
					dCanV=0;
					dCanD=0;
					cTipoDocu=rdr1.getString(8);
					lOk=true;
					if(lOk)
					{						
						// Three query shapes: R filters on the reason and keeps only sublinea 0; T
						// drops the reason filter and keeps only sublinea 0; C, D and O filter on
						// the reason and keep every sublinea. Each joins Articulos on code and
						// presentation for the description.
						if(cRecu.trim().equals("R"))
						{
							// fiEje is written with four digits and fdNum with %f, whose locale
							// decimal comma is turned into a dot so SQLite reads a number: 12.5
							// formatted as 12,500000 becomes 12.500000.
							cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, " +
									"PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm," +
									"PedidosLin.fdPrecio, Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
									"PedidosLin.fiOfeTip, PedidosLin.fiPrETipo " + 
									" FROM PedidosLin, Articulos " +
									" WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "'" + 
									" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
									" AND PedidosLin.fcSer = '" + rdr1.getString(2) + "'" +  
									" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
									" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
									" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 
									" AND PedidosLin.fcRecu = '" + cRecu + "'" + 
									"\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " + 
									"\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
									"\tAND PedidosLin.fiSubLinea = 0 " +
									"  ORDER BY fiLinea, fiSubLinea ";
						}
						else
						{	
							if(cRecu.trim().equals("T"))
							{
								cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, " +
										" PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm," +
										"PedidosLin.fdPrecio, Articulos.fcArtDes, " +
										" PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
										"PedidosLin.fiOfeTip, PedidosLin.fiPrETipo" + 
										" FROM PedidosLin, Articulos " +
										" WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "'" + 
										" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
										" AND PedidosLin.fcSer = '" + rdr1.getString(2) + "'" +  
										" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
										" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
										" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 										
										"\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " + 
										"\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
										"\tAND PedidosLin.fiSubLinea = 0 " +
										" ORDER BY fiLinea, fiSubLinea ";
							}
							else
							{
								cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, PedidosLin.fcTipArt, " +
										" PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm," +
										"PedidosLin.fdPrecio, Articulos.fcArtDes, " +
										" PedidosLin.fiLinea, PedidosLin.fiSubLinea, " +
										"PedidosLin.fiOfeTip, PedidosLin.fiPrETipo" + 
										" FROM PedidosLin, Articulos " +
										" WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "'" + 
										" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
										" AND PedidosLin.fcSer = '" + rdr1.getString(2) + "'" +  
										" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
										" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
										" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 
										" AND PedidosLin.fcRecu = '" + cRecu + "'" + 
										"\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " + 
										"\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +										
										" ORDER BY fiLinea, fiSubLinea ";
							}
						}
						// Columns of rdr2: 0 article, 1 presentation, 2 quantity, 3 units, 6
						// division, 7 family, 8 subfamily, 9 article type, 10 multiple, 11 and 12
						// unit figures, 14 price, 15 description, 17 sublinea, 18 fiOfeTip, 19
						// fiPrETipo.
						Cursor rdr2 = db.rawQuery(cQuery, null);
						if (rdr2.moveToFirst())
						{
							do
							{
								cResto="";
								dCanV=0;
								dCanD=0;
								// Lines whose article code is *** are skipped.
								if(!rdr2.getString(0).trim().equals("***"))
								{
									// A sublinea other than 0 only counts when fiOfeTip is 3 or 7
									// or fiPrETipo is 3, 7 or 12; sublinea 0 lines always go on to
									// the document-type test.
									if(rdr2.getInt(17)!=0) //Si no es linea Normal
									{
										if(rdr2.getInt(18)==3 || rdr2.getInt(18)==7 || rdr2.getInt(19)==3 || rdr2.getInt(19)==7 || rdr2.getInt(19)==12)											
										{
											int iUnd=0;
											float dTotal=0;
											int id;
											// Only type D documents and type V lines with a
											// negative quantity are collected. For V the quantity
											// keeps its sign in dCanV: -2 at price 3 gives dCanV
											// -2, units as stored, dTotal -6. For D the sign is
											// flipped into dCanD: 4 at price 1.5 gives dCanD -4,
											// units negated, dTotal -6.
											if(cTipoDocu.trim().equals("D") || (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0))
												{
												if(cTipoDocu.trim().equals("V"))
												{
													if(rdr2.getFloat(2)>0)
													{dCanV=rdr2.getFloat(2);
													iUnd=rdr2.getInt(3);
													dTotal=rdr2.getFloat(14)*dCanV;}
													else
													{rdr2.getFloat(2);
													iUnd=rdr2.getInt(3);
													dCanV=rdr2.getFloat(2);
													dTotal=rdr2.getFloat(14)*dCanV;}
												}
												else{dCanD=0-rdr2.getFloat(2);
												iUnd=0-rdr2.getInt(3);
												dTotal=rdr2.getFloat(14)*dCanD;}
												
												// Each qualifying line gets a new id from
												// siguienteID and is passed to ActuW2 with family,
												// subfamily, division, type, multiple and unit
												// figures, which the second phase reads back from
												// TmpW.
												id = gestorTMPW.siguienteID();
												gestorTMPW.ActuW2(id,rdr2.getString(0),rdr2.getInt(1),rdr2.getString(15),dCanV,dCanD,rdr2.getInt(7),rdr2.getInt(8),rdr2.getInt(6),rdr2.getString(9),rdr2.getFloat(10),iUnd,rdr2.getFloat(11),rdr2.getFloat(12),dTotal);
											}
										}
									}
									else	
									{
										int iUnd=0;
										float dTotal=0;
										int id;
										// Same document-type test and sign handling as for the
										// sublines above.
										if(cTipoDocu.trim().equals("D") || (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0))
											{
											if(cTipoDocu.trim().equals("V"))
											{
												if(rdr2.getFloat(2)>0)
												{dCanV=rdr2.getFloat(2);
												iUnd=rdr2.getInt(3);
												dTotal=rdr2.getFloat(14)*dCanV;}
												else
												{rdr2.getFloat(2);
												iUnd=rdr2.getInt(3);
												dCanV=rdr2.getFloat(2);
												dTotal=rdr2.getFloat(14)*dCanV;}
											}
											else{dCanD=0-rdr2.getFloat(2);
											iUnd=0-rdr2.getInt(3);
											dTotal=rdr2.getFloat(14)*dCanD;}											
											id = gestorTMPW.siguienteID();
											gestorTMPW.ActuW2(id,rdr2.getString(0),rdr2.getInt(1),rdr2.getString(15),dCanV,dCanD,rdr2.getInt(7),rdr2.getInt(8),rdr2.getInt(6),rdr2.getString(9),rdr2.getFloat(10),iUnd,rdr2.getFloat(11),rdr2.getFloat(12),dTotal);
										}
									}
								}
							}while(rdr2.moveToNext());
						}
					    rdr2.close();
					}
				}while(rdr1.moveToNext());
				}
			rdr1.close();
		    int iNum=0;
			// TmpW columns: 0 code, 1 presentation, 2 description, 3 and 4 quantities, 8 type, 9
			// multiple, 10 units, 13 the figure shown as the line total. Ordering by family,
			// subfamily and code gives the order of the list.
			cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr11 = db.rawQuery(cQuery, null);
			if (rdr11.moveToFirst())
			{
				do
				{
					float dCan=0, dDivi=0, dAgru=0, dResto=0;
					boolean lNeg=false;
					cCod=rdr11.getString(0).trim();
					cNom=rdr11.getString(2).trim();
					// The shown quantity is fdWCanVen plus fdWCanDev.
					dCan=rdr11.getFloat(3)+rdr11.getFloat(4);
					// For types other than 2 with a non-zero multiple, the absolute quantity is
					// split into whole groups and a remainder and the sign is put back: -14 with
					// multiple 6 gives 2 and 2 on 14, then -2 groups and remainder -2. With
					// multiple 0 both stay 0. Type 2 shows no groups and the units column as
					// remainder.
					if(!rdr11.getString(8).trim().equals("2"))
					{
						dDivi=rdr11.getFloat(9);
						if(dDivi!=0)
						{
							if(dCan<0)
							{
								lNeg=true;
								dCan=0-dCan;
							}
							dAgru=TruncaENT(dCan/dDivi);
							dResto=dCan%dDivi;
							if(lNeg)
							{
								dCan=0-dCan;
								dAgru=0-dAgru;
								dResto=0-dResto;
							}
						}
					}
					else
					{
						int iUnd=rdr11.getInt(10);
						dAgru=0;
						dResto=iUnd;
					}
					// Zero groups or remainder become four or eight blanks so the text columns
					// keep their width; rounded groups are padded to at least four characters.
					if(dAgru==0)
						{cAgru="    ";}
					else
					{
						dAgru=MdShared.Redondea(dAgru, 0);
						cAgru=String.format(Locale.getDefault(),"%4s",dAgru);
					}
					
					if(dResto==0)
						{cResto="        ";}
					else
						{cResto=MdShared.fFormataVer(dResto, 2);}
					
					cCantidad=MdShared.fFormataVer(dCan, piDeciCan);
					// The comma is turned into a dot because LlenaListView sums this text with
					// Float.parseFloat, which accepts only a dot.
					cTotal=MdShared.fFormataVer(rdr11.getFloat(13), piDeciPre).replace(",", ".");
					// piInd numbers TMPIMP rows from 1 in list order; the presentation is written
					// with three digits, so 5 becomes 005.
					piInd=piInd+1;
					iNum=iNum+1;
					gestorIMP.GrabaTmp("N",piInd,"","",cCod, String.format(Locale.getDefault(),"%03d", rdr11.getInt(1)),cNom,cAgru,cResto,cCantidad,cTotal,"","",0);
				}while(rdr11.moveToNext());
			}
			rdr11.close();					
			// The list view is refreshed only after both phases finish without an exception.
			LlenaListView();
		}
		catch (Exception ex)
		{
			Aviso(ex.getMessage());
		}
	}
	
	/**
	 * Same two-phase rebuild as CargaART, but from PEDIMPCAB and PEDIMPLIN ordered by header date,
	 * and the title becomes Articulos a Devolver. These lines carry no offer or price-type
	 * columns, so every line except *** goes straight to the document-type test; R and T still
	 * keep only sublinea 0.
	 */
	private void CargaARTTeleventa(String cRecu) {
		int piInd=0;
		String cNom="", cResto="", cCantidad="",cTotal="",cCod="",cAgru="";
		float dCanV=0, dCanD=0;
		try {
			this.setTitle("Articulos a Devolver");
			db.delete("TmpImp",null,null);
			gestorTMPW.Acerado();
			String cTipoDocu="";
			String cQuery = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos,  fcPicTipoDoc FROM PEDIMPCAB ORDER BY fcPicFecha";
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst())
			{
				do
				{
					cNom="";
					cResto="";
					cCantidad="";
					cTotal="";
					cCod="";
					dCanV=0;
					dCanD=0;
					// Column 7, fcPicTipoDoc, is the document type tested for each line of this
					// header.
					cTipoDocu=rdr1.getString(7);
					if(true)
					{						
						if(cRecu.trim().equals("R"))
						{
							// Key values are formatted as in CargaART, with the locale decimal
							// comma of the document number turned into a dot.
							cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, PEDIMPLIN.fcPilTipArt, " +
									"PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm," +
									"PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
									" FROM PEDIMPLIN, Articulos " +
									" WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) + "'" + 
									" AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
									" AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2) + "'" +  
									" AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
									" AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
									" AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 
									" AND PEDIMPLIN.fcPilRecu = '" + cRecu + "'" + 
									"\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " + 
									"\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
									"\tAND PEDIMPLIN.fiPilSubLinea = 0 " +
									"  ORDER BY fiPilLinea, fiPilSubLinea ";
						}
						else
						{	
							if(cRecu.trim().equals("T"))
							{
								cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, PEDIMPLIN.fcPilTipArt, " +
										"PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm," +
										"PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
										" FROM PEDIMPLIN, Articulos " +
										" WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) + "'" + 
										" AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
										" AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2) + "'" +  
										" AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
										" AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
										" AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 										
										"\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " + 
										"\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
										"\tAND PEDIMPLIN.fiPilSubLinea = 0 " +
										" ORDER BY fiPilLinea, fiPilSubLinea ";
							}
							else
							{
								cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, PEDIMPLIN.fcPilTipArt, " +
										"PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm," +
										"PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
										" FROM PEDIMPLIN, Articulos " +
										" WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) + "'" + 
										" AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",rdr1.getInt(1)) +  
										" AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2) + "'" +  
										" AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(3)) + 
										" AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d",rdr1.getInt(4)) + 
										" AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + 
										" AND PEDIMPLIN.fcPilRecu = '" + cRecu + "'" + 
										"\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " + 
										"\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +										
										" ORDER BY fiPilLinea, fiPilSubLinea ";
							}
						}
						Cursor rdr2 = db.rawQuery(cQuery, null);
						if (rdr2.moveToFirst())
						{
							do
							{
								cResto="";
								dCanV=0;
								dCanD=0;
								if(!rdr2.getString(0).trim().equals("***"))
								{
									if(true)
									{
											int iUnd=0;
											float dTotal=0;
											int id;
											// As in CargaART, type D flips the sign into dCanD,
											// type V with a negative quantity keeps it in dCanV,
											// and the total is price times that quantity.
											if(cTipoDocu.trim().equals("D") || (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0))
												{
												if(cTipoDocu.trim().equals("V"))
												{
													if(rdr2.getFloat(2)>0)
													{dCanV=rdr2.getFloat(2);
													iUnd=rdr2.getInt(3);
													dTotal=rdr2.getFloat(14)*dCanV;}
													else
													{rdr2.getFloat(2);
													iUnd=rdr2.getInt(3);
													dCanV=rdr2.getFloat(2);
													dTotal=rdr2.getFloat(14)*dCanV;}
												}
												else{dCanD=0-rdr2.getFloat(2);
												iUnd=0-rdr2.getInt(3);
												dTotal=rdr2.getFloat(14)*dCanD;}
												
												id = gestorTMPW.siguienteID();
												gestorTMPW.ActuW2(id,rdr2.getString(0),rdr2.getInt(1),rdr2.getString(15),dCanV,dCanD,rdr2.getInt(7),rdr2.getInt(8),rdr2.getInt(6),rdr2.getString(9),rdr2.getFloat(10),iUnd,rdr2.getFloat(11),rdr2.getFloat(12),dTotal);
											}
									}
								}
							}while(rdr2.moveToNext());
						}
					    rdr2.close();
					}
				}while(rdr1.moveToNext());
				}
			rdr1.close();
		    int iNum=0;
			cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr11 = db.rawQuery(cQuery, null);
			if (rdr11.moveToFirst())
			{
				do
				{
					float dCan=0, dDivi=0, dAgru=0, dResto=0;
					boolean lNeg=false;
					cCod=rdr11.getString(0).trim();
					cNom=rdr11.getString(2).trim();
					dCan=rdr11.getFloat(3)+rdr11.getFloat(4);
					// Grouping, blank padding and number formatting follow the same rules as in
					// CargaART.
					if(!rdr11.getString(8).trim().equals("2"))
					{
						dDivi=rdr11.getFloat(9);
						if(dDivi!=0)
						{
							if(dCan<0)
							{
								lNeg=true;
								dCan=0-dCan;
							}
							dAgru=TruncaENT(dCan/dDivi);
							dResto=dCan%dDivi;
							if(lNeg)
							{
								dCan=0-dCan;
								dAgru=0-dAgru;
								dResto=0-dResto;
							}
						}
					}
					else
					{
						int iUnd=rdr11.getInt(10);
						dAgru=0;
						dResto=iUnd;
					}
					if(dAgru==0)
						{cAgru="    ";}
					else
					{
						dAgru=MdShared.Redondea(dAgru, 0);
						cAgru=String.format(Locale.getDefault(),"%4s",dAgru);
					}
					
					if(dResto==0)
						{cResto="        ";}
					else
						{cResto=MdShared.fFormataVer(dResto, 2);}
					
					cCantidad=MdShared.fFormataVer(dCan, piDeciCan);
					cTotal=MdShared.fFormataVer(rdr11.getFloat(13), piDeciPre).replace(",", ".");
					piInd=piInd+1;
					iNum=iNum+1;
					gestorIMP.GrabaTmp("N",piInd,"","",cCod, String.format(Locale.getDefault(),"%03d", rdr11.getInt(1)),cNom,cAgru,cResto,cCantidad,cTotal,"","",0);
				}while(rdr11.moveToNext());
			}
			rdr11.close();					
			LlenaListView();
		}
		catch (Exception ex)
		{
			Aviso(ex.getMessage());
		}
	}
	/**
	 * Turns each TMPIMP row into an Articulo through gestorArt.leeArticulos and sums the totals.
	 * Columns 0 to 2 give code, presentation and description, column 5 the quantity and column 6
	 * the line total. The running total is rounded to piDeciPre after every addition: 1.25 plus
	 * 2.50 with two decimals gives 3.75.
	 */
	private void LlenaListView()
	{
	    float dTotal = 0;
		Lista_Art.clear();
		
		String cQuery = "SELECT fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7 FROM TMPIMP";
		Cursor c = db.rawQuery(cQuery, null);
		
		String cCod = "", cPress="", cDes = ""; 
		float dCan = 0; 
		
		if (c.moveToFirst()){
			do {
				cCod = c.getString(0);
				cPress = c.getString(1).trim();
				cDes = c.getString(2);
				// StringTofloat accepts a comma and yields 0 for text that does not parse, so a
				// blank quantity shows as 0.
				dCan = StringTofloat(c.getString(5));
                dTotal = dTotal + Float.parseFloat(c.getString(6));
                dTotal = MdShared.Redondea(dTotal,piDeciPre);
				oArticulo=gestorArt.leeArticulos(cCod,cPress,cDes,dCan);
				Lista_Art.add(oArticulo);
			} while(c.moveToNext());
		}
		c.close();

		// The adapter gets the quantity decimals and grouping values of the general record; it is
		// kept in adapArtVend as well as set on the list.
		ArtVendidosAdapter adapIter = new ArtVendidosAdapter(this, Lista_Art,oGeneral.getDeciCan(), 
				oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(),
				oGeneral.getAgCom(), oGeneral.getAgCsm());
		adapArtVend = adapIter;
		listArt.setAdapter(adapIter);
		ettotal.setText(String.valueOf(dTotal));
	}
	
	/**
	 * Parses trimmed text that may use a comma as decimal separator: 3,5 gives 3.5. Text that is
	 * not a number yields 0 rather than an exception.
	 */
	private float StringTofloat(String cValor)
	{
		float dRes = 0;
		
		try{
			dRes = Float.parseFloat(cValor.trim().replace(",", "."));
		} catch (NumberFormatException ignored) {
		}
		
		return dRes;
	}

	/**
	 * Drops the fraction by casting to int, which rounds toward zero: 2.33 gives 2 and -2.33 gives
	 * -2. Callers pass a non-negative quotient, and values beyond the int range saturate at the
	 * int limits.
	 */
	public float TruncaENT(float decimal) {
		int x = (int) decimal; 
	    return x;
	}	

	/**
	 * Shows a non-cancelable message and holds the caller until it is closed: Looper.loop runs the
	 * message queue here, and the Aceptar handler throws a RuntimeException that ends that loop
	 * and is caught below, so the caller resumes after the tap.
	 */
	public void Aviso(String cMensaje)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
	    builder.setTitle("Teradroid (Ejemplo)");
			
	    builder.setMessage(cMensaje);
			
	    builder.setCancelable(false);

	    builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				// Sale del bucle de Aviso
				throw new RuntimeException();
			}
		});
		
	    AlertDialog alert = builder.create();

	    alert.show();
	    
	    // Bloquea hasta que el diálogo se cierre
	    try {
	        Looper.loop();
	    } catch(RuntimeException ignored) { }
	}

	@Override
	protected void onDestroy() {
		// The helper is null when AbrirBD failed before creating it; closing it releases the
		// connection that db and every manager share.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key removes OpcArt too, so the next open starts at the list and does not jump
		// to the detail of the article left in preferences.
		getSharedPreferences("parametros",Context.MODE_PRIVATE).edit().remove("OpcArt").commit();
		// No result is set, so the caller receives a cancelled result without a document.
		finish();
	}

	/**
	 * Creates the helper and opens db for writing; any exception gives false, and onCreate then
	 * shows No existe BD and skips the rest of setup.
	 */
	public boolean AbrirBD(){
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception x){
			return false;
		}
	}
	/**
	 * Needs gestorGEN from CargaGestores; a null record counts as failure.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return (oGeneral != null);
		} catch (Exception x){
			return false;
		}
	}
	/**
	 * Every manager is built on the same db, so this must run after AbrirBD succeeds.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN  = new GestorGeneral(db);
			gestorAGE  = new GestorAgente(db);
			gestorIMP  = new GestorTmpImp(db);
			gestorTMPW = new GestorTmpW(db);
			gestorArt  = new GestorArt(db);
			return true;
		} catch (Exception x){
			return false;
		}
	}
	/**
	 * Looks the agent up by the agent code of the general record, so CargaGenerales must have
	 * succeeded; a missing agent counts as failure.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente != null);
		} catch (Exception x){
			return false;
		}
	}
	
	 /**
	  * Reads the stored article for the direct reopen; absent keys give empty strings and zero. It
	  * also sets prefe, which the listeners use later.
	  */
	 public void leeParametros(){
			prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
			pcOpcionART = prefe.getString("OpcArt","");
			pcCodigo = prefe.getString("pcCodigo","");
			piPrese = prefe.getInt("piPrese",0);
			pcDescripcion = prefe.getString("pcDescripcion","");
			pcTipArt = prefe.getString("pcTipArt","");
			pcMed = prefe.getString("pcMed","");
			piAgAlm = prefe.getInt("piAgAlm",0);
			piAgBas = prefe.getInt("piAgBas",0);
			piagLog = prefe.getInt("piagLog",0);
			piAgCom = prefe.getInt("piAgCom",0);
			piAgCsm = prefe.getInt("piAgCsm",0);
			pdSumTam = prefe.getFloat("pdSumTam",(float) 0.00);
			pdMult = prefe.getFloat("pdMult",(float) 0.00);
			pdUndCsm = prefe.getFloat("pdUndCsm",(float) 0.00);
			pdUndAlm = prefe.getFloat("pdUndAlm",(float) 0.00);
			pdUndCom = prefe.getFloat("pdUndCom",(float) 0.00);
			pdUndLog = prefe.getFloat("pdUndLog",(float) 0.00);
			// OpcArt is read first and then set to "Dev", so only a later onCreate reopens the
			// detail screen with the article saved in preferences. The exit button removes OpcArt
			// and the article keys, and the back key OpcArt, so after leaving either way the next
			// open starts at the list.
			prefe.edit()				
				.putString("OpcArt","Dev")
				.commit();	
	 }
}
