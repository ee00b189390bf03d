/*
 * Lists the lines of one order document and lets the user pick a replacement article for a
 * promotional line. onCreate reads the document key from the intent, opens the database, builds
 * the data managers on that one handle, then loads general settings, agent, unit-group names and
 * client in that order, since each step reads what the one before loaded. CargarLineasPed joins
 * PedidosLin with Articulos and default images, replaces a line's article with any row stored in
 * TmpNewArt, and binds the list. A long click saves the line's key fields and starts
 * FrmConArtVenta with request 999; onActivityResult reads those saved fields, stores the choice
 * through ValidaLinea and reloads the list.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpNewArt;

public class FrmLinOfe extends Activity {
	//Button
    private Button btnSalir;
    private Button btDocActu;
    private Button btninfo,btnPlus;

    /**
     * Group names indexed by group code 0 to 99, filled by CargaAgrupaciones and read by
     * NombreAgru, which falls back to a default label for a blank, missing or out-of-range code.
     */
    private String[] pcNomAgru;

    private ListView lvLinPed;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private PedidosLin oPedidosLin;
    private TmpNewArt oTmpNewArt;

	/**
	 * Rows bound to the list; CargarLineasPed clears and refills it on every call, so a reload
	 * after a replacement does not duplicate lines.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();

    /**
     * Key and offer fields of the last long-clicked line, read later by onActivityResult and
     * ValidaLinea, plus the default unit-group codes copied from general settings.
     */
    private int piSubLin,piOfeTip,piPrETip,piPress,piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm;

	/**
	 * Scroll position saved at long click and reapplied after the list is rebuilt, so a reload
	 * keeps the user's place; the decimal counts are passed to every PedidosLin.
	 */
	private int piOffset, piPosition,piPressNew,piDeciCan,piDeciDto,piDeciPre,piDeciPV;

	private int piShCentro,piShEjercicio,piLin,piDE;
	
	private float pdShNumero,pdCanNew;
	
	/**
	 * pcTipoTRZ holds one character of the general function string; any value other than "0" turns
	 * on the lot lookup for traced articles.
	 */
	private String pcShEmisor,pcShPedido,pcShSerie,pcShTipoDoc,pcCod,pcCodNew,pcCliente,pcOfeCla,pcPrECla,pcProvNota,pcDescNew,pcTipoTRZ;

	private boolean plSimple;
	
	//Clases
	private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCli;
	private GestorTmpNew gestorTmpNew;
	private GestorArt gestorArti;
    /**
     * Set from the "TOTALES" extra: it switches the query to every non-televenta line, relabels
     * the button and turns off long-click editing.
     */
    private boolean plTotales=false;
	// PANTALLA
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.pantalla_lineaspedido);

        //Recoger parametros

        Bundle bundle = getIntent().getExtras();
        // This document key (order, year, series, centre, terminal, number) is exactly what
        // CargarLineasPed filters PedidosLin on.
        pcShPedido = bundle.getString("Pedido");
        piShEjercicio = bundle.getInt("Ejercicio");
        pcShSerie = bundle.getString("Serie");
        piShCentro = bundle.getInt("Centro");
        pcShEmisor = bundle.getString("Terminal");
        pdShNumero = bundle.getFloat("Numero");
        pcShTipoDoc = bundle.getString("TipoDocu");
        pcCliente = bundle.getString("Cliente");
		piDE =bundle.getInt("DE");
		pcProvNota = bundle.getString("proveedor");
		plTotales=bundle.getBoolean("TOTALES");
		
		try
        {
            lvLinPed = (ListView) findViewById(R.id.lvlineasPed);
            btnSalir = (Button) findViewById(R.id.btnSalir);
            btDocActu = (Button) findViewById(R.id.btDocActual);
			if(plTotales){
				btDocActu.setText("Desglose venta final");
			}
			else{
				btDocActu.setText("Articulos en promocion");
			}
			btninfo = (Button) findViewById(R.id.btninfo);
            btnPlus = (Button) findViewById(R.id.btnPlus);
            btnPlus.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
		    Aviso("Error cargando pantalla" + ex.getMessage());
		}
		
		
		try
		{
            // Order matters: the managers need db, CargaAgente needs oGeneral, NombreAgru needs
            // the piAg codes and pcNomAgru, and the decimal counts must be set before
            // CargarLineasPed builds lines. CargarCliente's result is not checked here; a null
            // client is handled at long click.
            if (AbrirBD())
			{
			    cargaGestores();
			    if (CargaGenerales())
				{
					if (CargaAgente())
					{
						cargarNombreAgru();
						CargaAgrupaciones();
						CargarCliente();
						// Takes the character at index 12; a shorter string throws, which lands in
						// the catch below and skips loading the lines.
						pcTipoTRZ = oGeneral.getFun().substring(12, 13);
						piDeciCan=oGeneral.getDeciCan();
						piDeciDto=oGeneral.getDeciDto();
						piDeciPre=oGeneral.getDeciPre();
						piDeciPV=oGeneral.getDeciPV();
                        CargarLineasPed();
                        Eventos();
                    }
					else
					{
                        Aviso("(FrmLinOfe) Error cargando Agente");
                    }
				}
				else 
				{
                    Aviso("(FrmLinOfe) Error cargando Generales");
                }
			}
			else
			{
				Aviso("(FrmLinOfe) Error AbrirBD() ");
			}
		}
		catch(Exception ex)
		{
		    Toast.makeText(this, "(onCreate) " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	private void Eventos()
	{
	    btnSalir.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
			    finish();
			}
		});




        // Opens FrmInfoCli for the current client and DE, with the same extras as btninfo.
        btDocActu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i2 = new Intent(v.getContext(), FrmInfoCli.class);
                Bundle bundle = new Bundle();
                bundle.putString("CODIGO", pcCliente);
				bundle.putInt("DE",piDE);
                i2.putExtras(bundle);
                startActivity(i2);
            }
        });

        btninfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i2 = new Intent(v.getContext(), FrmInfoCli.class);
                Bundle bundle = new Bundle();
                bundle.putString("CODIGO", pcCliente);
				bundle.putInt("DE",piDE);
                i2.putExtras(bundle);
                startActivity(i2);
            }
        });
    }

	 // CARGA LINEAS DEL PEDIDO
	private void CargarLineasPed()
	{
		String lcSubSQL;
		int liNumLotes = 0;
		try
		{
			// Without totals, only sub-lines (fiSubLinea <> 0) with offer or promotion type 3 or
			// 7, or promotion type 12, are listed; with totals, every line not flagged televenta
			// '1'. Order and series are bound parameters. The year is zero-padded to four digits,
			// and the number goes through %f with commas turned to dots, so 12.5 in a comma locale
			// gives "12.500000". The column indexes read below (31 to 35 groups, 36 trace flag, 37
			// image) depend on this select-list order.
			if(!plTotales)
			lcSubSQL = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva, B.fcprovision, B.fcDepoExc, B.fdPrEVal FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 WHERE B.fcPed = ? AND B.fiEje = " + (String.format(Locale.getDefault(), "%04d", piShEjercicio)) + "  AND B.fcSer = ? AND B.fiCen = " + (String.format(Locale.getDefault(), "%d", piShCentro)) + "  AND B.fiTer = " + StringToInteger(pcShEmisor)+ "  AND B.fdNum = " + ((String.format(Locale.getDefault(), "%f", pdShNumero)).replace(",", ".")) +" AND fiSubLinea <> 0  AND (fiOfeTip =3 OR fiOfeTip = 7 OR fiPrETipo = 3 OR fiPrETipo = 7 OR fiPrETipo = 12)   ORDER BY B.fiLinea ";
			else
				lcSubSQL = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva, B.fcprovision, B.fcDepoExc, B.fdPrEVal  FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 WHERE B.fcPed = ? AND B.fiEje = " + (String.format(Locale.getDefault(), "%04d", piShEjercicio)) + "  AND B.fcSer = ? AND B.fiCen = " + (String.format(Locale.getDefault(), "%d", piShCentro)) + "  AND B.fiTer = " + StringToInteger(pcShEmisor)+ "  AND B.fdNum = " + ((String.format(Locale.getDefault(), "%f", pdShNumero)).replace(",", ".")) +"  AND B.fcTeleventa <> '1' ORDER BY B.fiLinea ";

			Cursor rdr = db.rawQuery(lcSubSQL, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
			try
			{
			Lista_pedlin.clear();
            // Si hay registros
            if (rdr.moveToFirst())
            {
                // Recorremos el cursor hasta que no haya mas registros
                do
                {
                	// llVer is always true, so every row is added.
                	boolean llVer=true;
                	if (llVer) 
                	{
                		// Each unit label uses the article's own group code, then the general
                		// default, then the fixed text.
                		String lcNomAlm=NombreAgru(rdr.getInt(31),piAgAlm,"Und.Alm");
                		String lcNomBas=NombreAgru(rdr.getInt(32),piAgBas,"Und.Bas");
                		String lcNomLog=NombreAgru(rdr.getInt(33),piAgLog,"Und.Log");
                		String lcNomCom=NombreAgru(rdr.getInt(34),piAgCom,"Und.Com");
                		String lcNomCsm=NombreAgru(rdr.getInt(35),piAgCsm,"Und.Csm");
                		String lcTRZVal="0";
                		// Lots are read only when tracing is on globally and the article's trace
                		// column is "1"; the counter is reset for each row.
                		if(!(pcTipoTRZ.trim().equals("0"))&& (rdr.getString(36)).trim().equals("1")){
                			liNumLotes=0;
                			lcTRZVal="1";
                			String lcLotes="", lcSql="SELECT fcTRZLote "+
                    			"  FROM PedLinTRZ "+
                    	    	"  WHERE PedLinTRZ.fcTRZPedido = ?"+
                    	    	" AND PedLinTRZ.fiTRZEje = "+ (String.format(Locale.getDefault(), "%04d", rdr.getInt(1)))+ 
                    	    	"  AND PedLinTRZ.fcTRZSerie = ?"+ 
                    	    	" AND PedLinTRZ.fiTRZCentro = "+ (String.format(Locale.getDefault(), "%d",rdr.getInt(3)))+ 
                    	    	"  AND PedLinTRZ.fiTRZTermi = "+(String.format(Locale.getDefault(), "%02d",rdr.getInt(4)))+ 
                    	    	"  AND PedLinTRZ.fdTRZNumero = "+(String.format(Locale.getDefault(), "%f",rdr.getFloat(5)).replace(",", "."))+ 
                    	    	"  AND PedLinTRZ.fiTRZLin  = "+(String.format(Locale.getDefault(), "%d",rdr.getInt(6)))+ 
                    	    	"  AND PedLinTRZ.fiTRZSub = "+(String.format(Locale.getDefault(), "%d",rdr.getInt(7)));
                			Cursor  rdr1 = db.rawQuery(lcSql, new String[]{String.valueOf(rdr.getString(0)), String.valueOf(rdr.getString(2))});
                			if (rdr1.moveToFirst())
                			{
                               do
                               {
                                   lcLotes=rdr1.getString(0);
                                   liNumLotes +=1;
                               }
                               while(rdr1.moveToNext());
                            }   
                            rdr1.close();
            	            // No lot keeps "1", one lot gives for example "LOTE(A12)" from "A12 ",
            	            // and two or more give "MAS".
            	            if(liNumLotes==1){
            	            	lcTRZVal="LOTE(" + lcLotes.trim()+")";  
            	            }
           	            	if(liNumLotes!=0 && liNumLotes != 1){
            	            	lcTRZVal="MAS";  
            	            }
                		}
                		boolean llRojo = false;
                    	// A line is flagged red when the quantity's sign goes against the document
                    	// type: a D document with +2, or a V document with -2.
                    	if ((pcShTipoDoc.trim().equals("D") && rdr.getFloat(14) > 0) || (pcShTipoDoc.trim().equals("V") && rdr.getFloat(14) < 0))
                   			llRojo=true;
                    	// These start as the order line's values and are overwritten when
                    	// TmpNewArt holds a replacement.
                    	String lcArti=rdr.getString(8);
                    	int liIndPres=rdr.getInt(9);
                    	String lcDesArti=rdr.getString(10);
                    	float ldCan=rdr.getFloat(14);
                    	String lcImagen=rdr.getString(37);
                    	//comprobar TmpNewArt
                       	lcSubSQL = "SELECT * FROM TmpNewArt "+
                      					"WHERE tmpNewArt.fiTmpLin = "+ (String.format(Locale.getDefault(), "%d", rdr.getInt(6)))+
                      					"  AND tmpNewArt.fiTmpSul = "+(String.format(Locale.getDefault(), "%d", rdr.getInt(7)));
                       	Cursor  rdr1 = db.rawQuery(lcSubSQL, null);
                      
                       	if(rdr1.moveToFirst())
                		{
                          	do{
                            	lcArti=rdr1.getString(5);
                             	liIndPres=rdr1.getInt(6);
                             	lcDesArti=rdr1.getString(3);
                             	ldCan=rdr1.getFloat(9);
                             	lcImagen = gestorArti.LeeIMGPredeterminada(lcArti, String.format(Locale.getDefault(), "%d", liIndPres));
                             	if (ldCan == 0)
                             	{
                             		ldCan = rdr.getFloat(14);
                             	}
                          	}
                          	while (rdr1.moveToNext());
                        }
                		rdr1.close();
                		// Arguments follow the PedidosLin constructor's order: the logistic
                		// quantity is passed as 0, column 24 comes before column 23, and the
                		// cursor columns are read straight through to index 48.
                		oPedidosLin = new PedidosLin(rdr.getString(0),rdr.getInt(1),rdr.getString(2),rdr.getInt(3),rdr.getInt(4),rdr.getFloat(5),rdr.getInt(6),rdr.getInt(7),lcArti,liIndPres,lcDesArti,rdr.getString(11),rdr.getString(12),0,ldCan,rdr.getInt(15),rdr.getFloat(16),rdr.getFloat(17),rdr.getString(18),lcImagen,piDeciCan,piDeciPre,piDeciDto,piDeciPV,rdr.getString(19),rdr.getString(20),rdr.getInt(21),rdr.getInt(22),rdr.getInt(24),rdr.getInt(23),"",lcTRZVal,rdr.getFloat(26),rdr.getFloat(27),rdr.getFloat(28),rdr.getFloat(29),rdr.getFloat(30),lcNomAlm,lcNomBas,lcNomLog,lcNomCom,lcNomCsm,llRojo,rdr.getString(38),rdr.getString(39),rdr.getString(40),rdr.getString(41),rdr.getString(42),rdr.getFloat(43),rdr.getString(44),rdr.getInt(45),rdr.getString(46),rdr.getString(47),rdr.getFloat(48));
                	  	// Anadir objeto
                		Lista_pedlin.add(oPedidosLin);
                	}
                }
                while (rdr.moveToNext());
            }
			}
			finally
			{
				// Closing in finally releases the cursor even when building a row throws.
				rdr.close();
			}

            // The "simple" preference is read again on each reload, before the adapter is built.
            leerShared();
            LinPedListAdapter adapter = new LinPedListAdapter(FrmLinOfe.this, Lista_pedlin,plSimple);
            lvLinPed.setAdapter(adapter);
            // Restaurar la posicion del scroll
            lvLinPed.setSelectionFromTop(piPosition, piOffset);

			// The listener is set again on every load and reads the adapter attached to the list
			// at click time.
			lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id)
				{
					// In totals mode the click still returns true, so it is consumed but does
					// nothing.
					if(!plTotales){
						String lcClave="";
						// Saves the first visible row and its pixel offset for setSelectionFromTop
						// after the reload.
						piPosition = lvLinPed.getFirstVisiblePosition();
						View v = lvLinPed.getChildAt(0);
						piOffset = (v == null) ? 0 : v.getTop();

						LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();

						pcCod = LinPed.getArticulo(position);
						piPress = LinPed.getPress(position);
						piLin = LinPed.getLinea(position);
						piSubLin = LinPed.getSubLinea(position);
						piOfeTip = LinPed.getOfeTip(position);
						piPrETip = LinPed.getPrETip(position);
						pcOfeCla = LinPed.getOfeCla(position);
						pcPrECla = LinPed.getPrECla(position);
						String filtroOFE = "";
						// Characters 30 to 39 of cVar2 are compared as text, one character at a
						// time, with a fixed dotted string. Below it the filter is "2"; otherwise
						// it is the agent VAR character at index 34. A filter of "0" blocks the
						// change.
						if (oGeneral.getcVar2().substring(30, 40).trim().compareTo("1.23.03.01") < 0)
							filtroOFE = "2";
						else
							filtroOFE = (oAgente.getVAR()).substring(34, 35);
						if (filtroOFE.trim().equals("0"))
						{
							Aviso("Modificaci\u00f3n no permitida");
						}
						else
						{
								// The promotion key overrides the offer key when both are
								// non-blank, because it is assigned second.
								if (!pcOfeCla.trim().equals(""))
			                        lcClave = pcOfeCla;

								if (!pcPrECla.trim().equals(""))
			                        lcClave = pcPrECla;

								if(piPrETip==12){
									Toast.makeText(arg1.getContext(),"Gestionar desde oferta politica promocional",Toast.LENGTH_LONG).show();
								}
								else if (oCliente == null){
									Aviso("(FrmLinOfe) Error cargando Cliente");
								}
								else{

									Intent i7 = new Intent(v.getContext(), FrmConArtVenta.class);
									i7.putExtra("proveedor", pcProvNota);
									i7.putExtra("agevar", oAgente.getVAR());
									i7.putExtra("tipo", pcShTipoDoc);
									i7.putExtra("decican", oGeneral.getDeciCan());
									i7.putExtra("presentaciones", "");
									i7.putExtra("Tabnego", oCliente.getTabNego());
									i7.putExtra("LinOfe", true);
									i7.putExtra("prETipo", piPrETip);
									i7.putExtra("clave", lcClave);
									i7.putExtra("filtroOFE", filtroOFE);
									// Request code 999 is the only case onActivityResult handles.
									startActivityForResult(i7, 999);
								}
				       }
				}
					return true;
				}
			});
            OcultaTeclado();
		}
        catch (Exception ex)
		{
			Toast.makeText(this, "(CargarLineasPed()) " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    String lcCan;
	    switch(requestCode)
			{
				case (999) :
					if (resultCode == Activity.RESULT_OK)
						{
							// A result with the same article and presentation is ignored, even if
							// the quantity differs.
							pcCodNew = data.getExtras().getString("NewCod");
							piPressNew = data.getExtras().getInt("prese");
							pcDescNew = data.getExtras().getString("descripcion");
							lcCan = data.getExtras().getString("cantidad");
							// A missing quantity becomes 0, and CargarLineasPed then shows the
							// line's own quantity.
							if (lcCan != null)
								pdCanNew=StringToFloat(lcCan);
							else
								pdCanNew=0;
							
							
							if (!pcCod.trim().equals(pcCodNew.trim()) || (piPress != piPressNew))	
							{
								ValidaLinea();
								CargarLineasPed();
							}
						}
					else if (resultCode == Activity.RESULT_CANCELED)
						{
							// Cancelling clears the saved line, using -1 for the numeric keys.
							pcCod = "";
							piPress = -1;
							piLin = -1;
							piSubLin = -1;
						}					
        			break;
        }
    }
	
	/**
	 * Turns commas into dots, so "3,5" gives 3.5; unparseable text gives 0.
	 */
	private float StringToFloat(String cValor) {
		float iRes;
		try
        {
            iRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } 
		catch (NumberFormatException e)
        {
            iRes = 0;
        }
		return iRes;
	}

    /**
     * After the comma-to-dot change "1,0" becomes "1.0", which parseInt rejects, giving 0;
     * non-numeric terminal codes also become 0.
     */
    private int StringToInteger(String cValor) {
		int iRes;
		try
        {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } 
		catch (NumberFormatException e)
        {
            iRes = 0;
        }
		return iRes;
	}

	// ABRE BASE DE DATOS
	public boolean AbrirBD()
	{
		// Returns false, after a toast, if the helper or the writable database cannot be obtained,
		// which stops the whole load in onCreate.
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		}
		catch (Exception ex)
		{
		    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}


	// CARGA GENERALES
	private boolean CargaGenerales()
	{
	    try
		{
			// Fails on an exception or a null result; either stops the rest of onCreate.
			oGeneral = gestorGEN.leeGeneral();
		}
		catch(Exception ex)
		{
			return false;
		}
		return (oGeneral != null);
	}

    // CARGA AGENTE
	private boolean CargaAgente()
	{
	    try
		{
			// The agent code comes from the general settings, so this must run after
			// CargaGenerales.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		}
		catch(Exception ex)
		{
		    Toast.makeText(this, "CargaAgente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oAgente != null);
	}

    // CARGO CLIENTES
	private boolean CargarCliente()
	{
		try
		{
			oCliente = gestorCli.leeCliente(pcCliente,String.valueOf(piDE));
		}
		catch(Exception ex)
		{
		    Toast.makeText(this, "CargarCliente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		
		return (oCliente!=null);	
	}

	// CARGA GESTORES
	private void cargaGestores()
	{
		// All managers share the one db handle; a failure here only shows a toast.
		try
		{
			gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCli = new GestorCliente(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorArti = new GestorArt(db);
		}
		catch(Exception ex)
		{
			Toast.makeText(this, "(CargaGestores) " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	// CARGA AGIGNACION AGRU
	private void cargarNombreAgru()
	{
		 piAgAlm=oGeneral.getAgAlm();
		 piAgBas=oGeneral.getAgBas();
		 piAgLog=oGeneral.getAgLog();
		 piAgCom=oGeneral.getAgCom();
		 piAgCsm=oGeneral.getAgCsm();
	}

	// NOMBRE AGU
	private String NombreAgru(int piAgEntra,int piAgGeneral,String lcDef)
	{
		String lcRes;
		
		// A row code of 0 takes the general default. For example, row code 0 and general code 5
		// with pcNomAgru[5]="Caja" give "Caja". Both 0 give lcDef, and a code outside 0 to 99 or a
		// null entry throws inside the try and also gives lcDef.
		if (piAgEntra==0) 
			piAgEntra=piAgGeneral;
		if (piAgEntra==0)
			lcRes=lcDef;
		else
		{
			try
			{
				if (pcNomAgru[piAgEntra].trim().equals(""))
					lcRes=lcDef;
				else
					lcRes=pcNomAgru[piAgEntra];
			}
			catch(Exception ex)
			{
				lcRes=lcDef;
			}	
		}

		return lcRes;
	}

	// CARGA AGUPACIONES
    private void CargaAgrupaciones()
	{
		 try
          {
				// A fresh 100-slot array; codes of 100 or more are skipped, and any exception is
				// swallowed, leaving the names loaded so far.
				pcNomAgru=new String[100];
				String lcQ="SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
				Cursor  rdr1 = db.rawQuery(lcQ,null);
				if (rdr1.moveToFirst())
				{
                   do
                   {
                	   int liCod = rdr1.getInt(0);
                	   if (liCod<100)
                		   pcNomAgru[liCod]=rdr1.getString(1);
                   }
                   while(rdr1.moveToNext());
                }
				rdr1.close();
			}
          catch (Exception ex) 
          {
		  }
	}

	public void leerShared()
	{
	    SharedPreferences prefs;
		// Private preferences file "parametros"; "simple" defaults to false.
		prefs = getSharedPreferences("parametros", MODE_PRIVATE);
		plSimple = prefs.getBoolean("simple", false);
	}
	

	public void OcultaTeclado()
	{
		// Keeps the soft keyboard hidden for the window and closes it if a view has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMgr = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
        View cur_focus = getCurrentFocus();
        if (cur_focus != null)
            inputMgr.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
	}

	/**
	 * Counts the result rows instead of returning a value: three rows give 3, and a failure while
	 * reading gives -1.
	 */
	public int ExecuteScalar(String pcSQL)
	{
		Cursor rdr = null;
		int iNum=0;
	    rdr = db.rawQuery(pcSQL, null);
	    try
		{
	       if (rdr.moveToFirst())
	       {
               do
               {
            	   iNum++;
               }
               while(rdr.moveToNext());
            }
	       rdr.close();
		}
		catch(Exception ex)
		{
			rdr.close();
			iNum=-1;
		}
	    return iNum;
	 }
	
	public void Aviso(String msg)
	{

        // Not cancelable: only the Aceptar button closes the dialog.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle("Teradroid (Acme)");
        dlgAlert.setMessage(msg);
        dlgAlert.setCancelable(false);
        dlgAlert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = dlgAlert.create();
        dialog.show();
	}

	private void ValidaLinea()
	{
		int liTip = 0;
		String lcTip="";
		String lcCla="";
		String lcDes="";
		String lcD=pcDescNew;
		
		// A non-blank promotion key overrides the offer key, setting type "P" instead of "O"; with
		// neither key, the type is 0 and no prefix is added.
		if (!pcOfeCla.trim().equals(""))
        {
		    liTip = piOfeTip; lcTip = "O"; lcCla = pcOfeCla;
        }

        if (!pcPrECla.trim().equals(""))
        {
		    liTip = piPrETip; lcTip = "P"; lcCla = pcPrECla;
        }

		// The description prefix marks type 3 as OBSQ and anything else as PROM; for example,
		// promotion type 7 with the text "Agua" gives "(P-PROM)Agua".
		if (lcTip.trim().equals("O"))
		{
			if (piOfeTip==3)
			    lcDes="(A-OBSQ)";
			else
                lcDes="(A-PROM)";
		}
		
		if (lcTip.trim().equals("P"))
		{
			if (piPrETip==3)
			    lcDes="(P-OBSQ)";
			else
                lcDes="(P-PROM)";
		}
		
		lcDes=lcDes+lcD;
		
		try
		{
			// Looks up by type, kind and key: a missing row is written under the next free ID, and
			// an existing one is rewritten under its own index. The stored line and sub-line are
			// what CargarLineasPed matches on when it reloads.
			this.oTmpNewArt = this.gestorTmpNew.lee(liTip,lcTip,lcCla);
			if (this.oTmpNewArt == null)
			{
				int liInd=this.gestorTmpNew.siguienteID();
				this.gestorTmpNew.GrabaTmp(liInd,liTip,lcTip,lcDes,lcCla,pcCodNew,piPressNew,piLin,piSubLin,pdCanNew);
				this.oTmpNewArt = this.gestorTmpNew.lee(liTip,lcTip,lcCla);
			}
			else
			{				
				this.gestorTmpNew.ReGrabaTmp(this.oTmpNewArt.getiInd(),liTip,lcTip,lcDes,lcCla,pcCodNew,piPressNew,piLin,piSubLin,pdCanNew);
				this.oTmpNewArt = this.gestorTmpNew.lee(liTip,lcTip,lcCla);
			}
		}
		catch(Exception ex)
		{
			Aviso("Error leyendo temporal" + ex.getMessage());
		}
			
	}
	
	
}
