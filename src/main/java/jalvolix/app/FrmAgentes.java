/*
 * Shows a screen where the user picks the active agent and, optionally, a seller, centre, section
 * and vehicle from a local SQLite database, checks any passwords, and saves the choices. onCreate
 * opens the database, builds the two managers and reads the general record with its stored agent
 * and seller. PantaINI then fills the spinners and attaches the selection listeners, which stay
 * idle until plINI turns false. Flag characters in the general record's function string decide
 * which optional spinners appear. The db handle is shared by every spinner loader and both
 * managers, and is closed on exit or destroy. DialogoAviso can block in a nested message loop, so
 * a caller can read plResul right after it returns.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;

public class FrmAgentes extends Activity
{
    
    TextView txtCen, txtSecc, txtVen, txtKeyAge, txtKeyVen, txtAge, txtVehiculo;
    EditText etPassAg,etPassVen;
    Spinner spAge,spCen,spSecc,spVen, spVehi;
    LinearLayout lyVehi;
    Button btnCancelar, btnGrabar;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    
    private General oGeneral;
    private Agente oAgente;
    private Agente oVendedor;
    private Combo oCombo;
    
    /**
     * Codes of the preselected agent, seller, centre and section, read from the general record and
     * the stored agent; 0 means none is set.
     */
    private int piAge, piVen, piCen, piSecc;
    
    /**
     * True when the centre or section feature is enabled; PantaINI sets them, and PantaAge and
     * Grabar check them so hidden spinners are neither refilled nor saved.
     */
    private boolean plCen, plSecc;
    
    /**
     * customDialog and handler are replaced on every DialogoAviso call. plResul holds the answer
     * of the latest yes/no dialog. Spinner listeners act only once plINI is false, which PantaINI
     * sets as its last step.
     */
    private Dialog customDialog  = null;
    private Handler handler = null;
    boolean plResul, plYaDialog = false, plINI  =true;
    
   
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_agentes);
        
        try
        {
            // Declaraciones
            txtCen = (TextView)findViewById(R.id.txtCen);
            txtSecc = (TextView)findViewById(R.id.txtSecc);
            txtVen = (TextView)findViewById(R.id.txtVen);
            txtKeyAge = (TextView)findViewById(R.id.txtKeyAge);
            txtKeyVen = (TextView)findViewById(R.id.txtKeyVen);
            txtVehiculo = (TextView)findViewById(R.id.txtVehic);
            
            etPassAg = (EditText)findViewById(R.id.etpassA);
            etPassVen = (EditText)findViewById(R.id.etpassV);
            
           
            spAge = (Spinner)findViewById(R.id.spinner1);
            spCen = (Spinner)findViewById(R.id.spinner2);
            spSecc = (Spinner)findViewById(R.id.spinner3);
            spVen = (Spinner)findViewById(R.id.spinner4);
            spVehi = (Spinner) findViewById(R.id.spinner5);
            lyVehi = (LinearLayout) findViewById(R.id.lyVehi);
            lyVehi.setVisibility(View.GONE);
            
            btnCancelar = (Button)findViewById(R.id.btnCancelar);
            btnGrabar =(Button)findViewById(R.id.btnGrabar);
            
            //Propiedades y eventos
            btnCancelar.setOnClickListener(new View.OnClickListener() 
            {   
                @Override
                public void onClick(View v) 
                {
                    Salida();
                }
            });
            
            btnGrabar.setOnClickListener(new View.OnClickListener() 
            {   
                @Override
                public void onClick(View v) 
                {
                    // With lYesNo and lParada both true, DialogoAviso does not return until Sí or
                    // No is pressed, so plResul already holds the answer when it is tested on the
                    // next line.
                    DialogoAviso("Identificación Agente","¿Confirma validar datos?","",true,true,false);
                    if (plResul==true)
                        Grabar();  
                }
            });
            
            // ¿Genera BD?
            if (AbrirBD())
            {
                //Creo los objetos gestores
                CargaGestores();
                
                //Leo los generales
                if(CargaGenerales())
                {
                    piAge = oGeneral.getAge(); 
                    piVen = oGeneral.getVen();
                    
                    // Agent code 0 means no agent is stored; oAgente then stays null and PantaINI
                    // skips the agent password check.
                    if (piAge != 0)
                    {
                        if(CargaAgente())
                        {                   
                            piCen = oAgente.getCentro();
                            piSecc = oAgente.getSeccion();
                        }
                    }

                    // If the stored seller cannot be loaded, piVen is reset to 0. The seller
                    // spinner then selects "No asignado", and PantaINI does not read oVendedor.
                    piVen = oGeneral.getVen();
                    if (piVen != 0)
                    {
                        if(!CargaVendedor())
                            piVen=0;
                    }
                    
                    // The character at index 17 of the trimmed function string switches on vehicle
                    // selection. A string shorter than 18 characters makes substring throw, which
                    // lands in the catch below.
                    if(oGeneral.getFun().trim().substring(17, 18).equals("1"))
                    {
                        lyVehi.setVisibility(View.VISIBLE);
                        CargaSpVehi();
                    }
                    
                    // Carga pantalla inicial
                     PantaINI();
                }
                else
                {
                    // Passing lSalida as true means the Aceptar button closes the screen through
                    // Salida, and lParada holds this call until it is pressed.
                    DialogoAviso("Identificación Agente","Error leyendo generales","",false,true,true);
                }
            }
            else
            {
                DialogoAviso("Identificación Agente","No existe Base de Datos","",false,true,true);
            }
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando agentes",e.getMessage(),false,true,true);
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Checked first because Salida may already have closed db before the activity is
        // destroyed.
        if (db != null && db.isOpen()) db.close();
        super.onDestroy();
    }

    /**
     * Sets password field visibility, shows or hides the centre and section rows, fills every
     * spinner with its preselected code, then enables the listeners.
     */
    private void PantaINI()
    {
        try
        {
            plCen=true;
            plSecc=true;
            
            // Si el agente tiene clave se solicitará
            if (piAge != 0)
            {
                if (oAgente.getClave().trim().equals(""))
                {
                    txtKeyAge.setVisibility(View.GONE);
                    etPassAg.setVisibility(View.GONE);
                }
            }
            
            // Si el vendedor tiene clave se solicitará
            txtKeyVen.setVisibility(View.GONE);
            etPassVen.setVisibility(View.GONE);
            
            if (piVen != 0)
            {
                if (!oVendedor.getClave().trim().equals(""))
                {
                    txtKeyVen.setVisibility(View.VISIBLE);
                    etPassVen.setVisibility(View.VISIBLE);
                }
            }
            
            // Funcionalidad Centro entra por aqui?
             if (!oGeneral.getFun().substring(0,1).trim().equals("1"))
             {
                 txtCen.setVisibility(View.GONE);
                 spCen.setVisibility(View.GONE);
                 plCen=false;
             }
             else
             {
                 CargaSpCEN(piCen);
             }
            
            // Funcionalidad Sección entra por aqui?
             if (!oGeneral.getFun().substring(18,19).trim().equals("1"))
             {
                 txtSecc.setVisibility(View.GONE);
                 spSecc.setVisibility(View.GONE);
                 plSecc=false;
             }
             else
             {
                 CargaSpSECC(piSecc);
             }
             
            // Llenar spinners 
            CargaSpAGE(piAge);
            CargaSpVEN(piVen);
            Eventos();
            
            plINI=false;
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando agentes",e.getMessage(),false,true,true);
        }
    }
    
    /**
     * Reloads oAgente for the code picked in the agent spinner and recomputes its password
     * visibility. It also refills the centre and section spinners, enabled features only,
     * preselecting that agent's defaults. If no agent is found, oAgente becomes null and the
     * screen is left unchanged.
     */
    private void PantaAge(String cAge)
    {
         // Spinner codes are zero-padded strings; StringToInteger turns "007" into 7.
         oAgente = gestorAGE.leeAgente(StringToInteger(cAge));
         
         if(oAgente!=null)
         {
             
             // Si el agente tiene clave se solicitará
             if (oAgente.getClave().trim().equals(""))
             {
                 txtKeyAge.setVisibility(View.GONE);
                 etPassAg.setVisibility(View.GONE);
             }
             else
             {
                 txtKeyAge.setVisibility(View.VISIBLE);
                 etPassAg.setVisibility(View.VISIBLE);
             }
             
             // Llenar spinners 
             if (plCen)  CargaSpCEN(oAgente.getCentro());
             if (plSecc) CargaSpSECC(oAgente.getSeccion());
         }
    }
    
    /**
     * Code 0 is the "No asignado" row. It hides the seller password fields without touching
     * oVendedor, which keeps the previously loaded seller.
     */
    private void PantaVen(String cVen)
    {
        if (StringToInteger(cVen)==0)
        {
            txtKeyVen.setVisibility(View.GONE);
            etPassVen.setVisibility(View.GONE);
        }
        else
        {
            oVendedor = gestorAGE.leeAgente(StringToInteger(cVen));
            
            if(oVendedor!=null)
            {
                
                // Si el Vendedor tiene clave se solicitará
                if (oVendedor.getClave().trim().equals(""))
                {
                    txtKeyVen.setVisibility(View.GONE);
                    etPassVen.setVisibility(View.GONE);
                }
                else
                {
                    txtKeyVen.setVisibility(View.VISIBLE);
                    etPassVen.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    private void Eventos()
    {
        spAge.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                
                if (plINI==false)
                {
                    // The adapter is the ComboAdapter built by CargaSpAGE; rows whose code is
                    // blank are ignored.
                    ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
                    String cCod = adap.getCodigo(position);
                    
                    if (cCod.trim().equals(""))
                    {
                    }
                    else
                    {
                        PantaAge(cCod);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parentView)
            {
            }

        });
        
        spVen.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                
                if (plINI==false)
                {
                    // Same pattern as the agent spinner, but routed to PantaVen.
                    ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
                    String cCod = adap.getCodigo(position);
                    
                    if (cCod.trim().equals(""))
                    {
                    }
                    else
                    {
                        PantaVen(cCod);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parentView)
            {
            }

        });

            
    }
    
    /**
     * Compares each visible password field with the trimmed password of the loaded agent or
     * seller. If both pass, it writes the selected codes through the managers and closes the
     * screen.
     */
    private void Grabar()
    {
        String cMensa = "";
        String cCampoMal = "0", cAge, cCen = "000",  cSecc = "000", cVen;

       //Primero validamos datos
        
        if(etPassAg.getVisibility()==View.VISIBLE)
        {
            if (!etPassAg.getText().toString().trim().trim().equals(oAgente.getClave().trim()))
            {
                cCampoMal = "1";
                cMensa = "Clave agente errónea";
            }
        }
        
        // The seller check runs after the agent check. When both passwords are wrong, cCampoMal
        // ends as "2" and only the seller message appears.
        if(etPassVen.getVisibility()==View.VISIBLE)
        {
            if (!etPassVen.getText().toString().trim().trim().equals(oVendedor.getClave().trim()))
            {
                cCampoMal = "2";
                cMensa = "Clave vendedor errónea"; 
            }
        }
        
        if (!cCampoMal.equals("0"))
        {
            if (cCampoMal.equals("1"))
            {
                // These dialogs block until Aceptar is pressed, so focus moves to the wrong field
                // only after the message is dismissed.
                DialogoAviso("Identificación Agente", cMensa,"",false,true,false);
                etPassAg.requestFocus();
            }
            
            if (cCampoMal.equals("2"))
            {
                DialogoAviso("Identificación Vendedor", cMensa,"",false,true,false);
                etPassVen.requestFocus();
            }
        }
        else
        {
            
            //Capturo datos
            oCombo = (Combo) spAge.getSelectedItem();
            cAge = oCombo.getCod();
            
            
            if (spCen.getVisibility()==View.VISIBLE)
            {
                oCombo = (Combo) spCen.getSelectedItem();
                cCen = oCombo.getCod();
            }
            
            if (spSecc.getVisibility()==View.VISIBLE)
            {
                oCombo = (Combo) spSecc.getSelectedItem();
                cSecc = oCombo.getCod();
            }
            
            oCombo = (Combo) spVen.getSelectedItem();
            cVen = oCombo.getCod();
            
            //Grabamos
            gestorGEN.GrabaAgeVen(cAge,cVen);
            // Centre and section are written only when their feature flag is on.
            if (plCen) gestorAGE.GrabaAgeCen(cAge,cCen);
            if (plSecc) gestorAGE.GrabaAgeSecc(cAge,cSecc);
            //Vehiculo
            if(oGeneral.getFun().trim().substring(17, 18).equals("1")) {
                oCombo = (Combo) spVehi.getSelectedItem();
                int iVeh= Integer.parseInt(oCombo.getCod());
                gestorGEN.GrabaAgeVehi(iVeh);
            }
            // Salida closes db and finishes with RESULT_OK.
            Salida();
        }
       
       

        
    }
    
    
    /**
     * Lists AGENTES rows of category '2' ordered by code and selects the row whose code equals
     * iAgente. There is no "No asignado" row, so with no match position 0, the lowest code, is
     * selected. Example: agents 3, 5 and 9 with iAgente 5 give rows "003", "005" and "009", with
     * position 1 selected.
     */
    private void CargaSpAGE(int iAgente)
    {
        int iCod, iPopsp=0, iPos=0;
        String cCod,cNom,cQuery;
        Cursor rdr1;
        
        try
        {
            ArrayList<Combo> arrAge = new ArrayList<Combo>();
            
            cQuery = "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom ";
            cQuery+= "FROM AGENTES ";
            cQuery+= "WHERE AGENTES.fcAgeCat = '2' ";
            cQuery+= "ORDER BY AGENTES.fiAgeCod";
            rdr1 = db.rawQuery(cQuery, null);
            
            if (rdr1.moveToFirst()) 
            {
                do
                {
                    iCod = rdr1.getInt(0);
                    if (iAgente==iCod) iPopsp = iPos;
                    
                    // %03d pads to at least three digits; a code above 999 keeps all its digits,
                    // so 1234 stays "1234".
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo  = new Combo(cCod,cNom);
                    arrAge.add(oCombo);
                    iPos++;
                } 
                while (rdr1.moveToNext());
            }

            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this,arrAge);
            spAge.setAdapter(adap);
            spAge.setSelection(iPopsp);
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando agentes",e.getMessage(),false,true,true);
        }
    }

    /**
     * Lists category '3' agents as sellers after a leading "No asignado" row at position 0, so
     * iPos starts at 1. Example: sellers 2 and 4 with iVendedor 4 select position 2. A code of 0
     * or no match leaves "No asignado" selected.
     */
    private void CargaSpVEN(int iVendedor)
    {
        int iCod, iPopsp=0, iPos=0;
        String cCod,cQuery;
        Cursor rdr1;
        try
        {
            ArrayList<Combo> arrVen = new ArrayList<Combo>();
            
            cQuery = "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom ";
            cQuery+= "FROM AGENTES ";
            cQuery+= "WHERE AGENTES.fcAgeCat = '3' ";
            cQuery+= "ORDER BY AGENTES.fiAgeCod";
            rdr1 = db.rawQuery(cQuery, null);
            
            oCombo  = new Combo("000","No asignado");
            arrVen.add(oCombo);
            iPos++;
            
            if (rdr1.moveToFirst()) 
            {
                do
                {
                    iCod = rdr1.getInt(0);
                    if (iVendedor==iCod) iPopsp = iPos;
                    
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    oCombo  = new Combo(cCod,rdr1.getString(1));
                    arrVen.add(oCombo);
                    iPos++;
                } 
                while (rdr1.moveToNext());
            }

            rdr1.close();
            
            ComboAdapter adap = new ComboAdapter(this,arrVen);
            spVen.setAdapter(adap);
            spVen.setSelection(iPopsp);
            
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando vendedores",e.getMessage(),false,true,true);
        }
    }
    
    /**
     * Builds the centre list from CENTROS the same way, with "No asignado" first and the row
     * matching iCentro selected.
     */
    private void CargaSpCEN(int iCentro)
    {
        int iCod, iPopsp=0, iPos=0;
        String cCod,cQuery;
        Cursor rdr1;
        try
        {
            ArrayList<Combo> arrCen = new ArrayList<Combo>();
            
            cQuery = "SELECT CENTROS.fiCenCentro, CENTROS.fcCenDenominacion ";
            cQuery+= "FROM CENTROS ";
            cQuery+= "ORDER BY CENTROS.fiCenCentro";
            rdr1 = db.rawQuery(cQuery, null);
            
            oCombo  = new Combo("000","No asignado");
            arrCen.add(oCombo);
            iPos++;
            if (rdr1.moveToFirst()) 
            {
                do
                {
                    iCod = rdr1.getInt(0);
                    if (iCentro==iCod) iPopsp = iPos;
                    
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    oCombo  = new Combo(cCod,rdr1.getString(1));
                    arrCen.add(oCombo);
                    iPos++;
                } 
                while (rdr1.moveToNext());
            }

            rdr1.close();
            
            ComboAdapter adap = new ComboAdapter(this,arrCen);
            spCen.setAdapter(adap);
            spCen.setSelection(iPopsp);
            
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando centros",e.getMessage(),false,true,true);
        }
    }

    /**
     * Builds the section list from SECCIONES with a leading "No asignado" row, selecting the row
     * matching iSeccion.
     */
    private void CargaSpSECC(int iSeccion)
    {
        int iCod, iPopsp=0, iPos=0;
        String cCod,cQuery;
        Cursor rdr1;
        try
        {
            ArrayList<Combo> arrSecc = new ArrayList<Combo>();
            
            cQuery = "SELECT SECCIONES.fiSecCodigo, SECCIONES.fcSecDescripcion ";
            cQuery+= "FROM SECCIONES ";
            cQuery+= "ORDER BY SECCIONES.fiSecCodigo";
            rdr1 = db.rawQuery(cQuery, null);
            
            oCombo  = new Combo("000","No asignado");
            arrSecc.add(oCombo);
            iPos++;
            
            if (rdr1.moveToFirst()) 
            {
                do
                {
                    iCod = rdr1.getInt(0);
                    if (iSeccion==iCod) iPopsp = iPos;
                    
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    oCombo  = new Combo(cCod,rdr1.getString(1));
                    arrSecc.add(oCombo);
                    iPos++;
                } 
                while (rdr1.moveToNext());
            }

            rdr1.close();
            
            ComboAdapter adap = new ComboAdapter(this,arrSecc);
            spSecc.setAdapter(adap);
            spSecc.setSelection(iPopsp);
            
        }
        catch (Exception e)
        {
            DialogoAviso("Identificación Agente","Error cargando secciones",e.getMessage(),false,true,true);
        }
    }

  

    /**
     * Builds the vehicle list after a "No asignado" row and preselects the vehicle stored in the
     * general record.
     */
    private void CargaSpVehi(){
        int iCod, iPopsp=0, iPos=0;
        String cCod,cQuery;
        Cursor rdr1;

        try {
            ArrayList<Combo> arrVen = new ArrayList<Combo>();

            // SELECT * means column 0 is read as the code and column 1 as the name, following the
            // column order of the VEHICU table definition.
            cQuery = "SELECT * FROM VEHICU";
            rdr1 = db.rawQuery(cQuery, null);

            oCombo  = new Combo("000","No asignado");
            arrVen.add(oCombo);
            iPos++;

            if (rdr1.moveToFirst())
            {
                do
                {
                    iCod = rdr1.getInt(0);
                    if (oGeneral.getVeh()==iCod) iPopsp = iPos;

                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    oCombo  = new Combo(cCod,rdr1.getString(1));
                    arrVen.add(oCombo);
                    iPos++;
                }
                while (rdr1.moveToNext());
            }

            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this,arrVen);
            spVehi.setAdapter(adap);
            spVehi.setSelection(iPopsp);
        } catch (Exception e){
            DialogoAviso("Identificación Agente","Error cargando vendedores",e.getMessage(),false,true,true);
        }

    }

    /**
     * Both managers share the open db handle. If construction throws, they stay null and only a
     * toast reports it.
     */
    private void CargaGestores() 
    {
        try 
        {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            
        } 
        catch (Exception e) 
        {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * Opens a writable database through GestorBD. Any exception yields false and a toast, and
     * onCreate then shows the missing-database dialog.
     */
    public boolean AbrirBD() 
    {   
        try 
        {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

            return true;
        } 
        catch (Exception e) 
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Returns true only when leeGeneral gives a non-null record, which later steps dereference
     * without checks.
     */
    private boolean CargaGenerales()
    {
        try 
        { 
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } 
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Loads the stored agent into oAgente. Returns false on an exception or when no agent matches
     * the code.
     */
    private boolean CargaAgente()
    {
        try
        {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge()); 
        } 
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
        if (oAgente==null) return false;
        else return true;
    }
    
    /**
     * Same as CargaAgente but for the stored seller, filling oVendedor.
     */
    private boolean CargaVendedor()
    {
        try
        {
            oVendedor = gestorAGE.leeAgente(oGeneral.getVen()); 
        } 
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
        if (oVendedor==null) return false;
        else return true;
    }
    
    private void Salida()
    {
        if(db!=null) db.close();
        finish();
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Trims and replaces commas with dots before parsing. Integer.parseInt rejects dots, so "1,5"
     * yields 0, as does any non-integer text. A null argument throws NullPointerException, which
     * is not caught here.
     */
    private int StringToInteger(String cValor)
    {
        int iRes; 
      
        try 
        {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        }
        catch (java.lang.NumberFormatException e) 
        {
            return 0;
        }
    }
    
    /**
     * Shows a plain non-blocking alert whose single Aceptar button closes it; the method returns
     * as soon as the alert is shown.
     */
    public void Aviso(String cMensaje)
    {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmAgentes.this);
        builder.setTitle("Teradroid (Distribuidora Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
            
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Gestionalo mensajes en formato Dialog personalizado
     * @param cTitu
     * @param cMensaje
     * @param cMensaje2 (Segunda linea tipo log)
     * @param lYesNo
     * @param lParada
     * @param lSalida
     */
    public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2,boolean lYesNo,final boolean lParada, final boolean lSalida) 
    {
        
        
        // Builds the shared dialog layout and shows either the Sí/No pair or a single Aceptar
        // button. When lParada is true, it spins a nested main-thread loop until a button posts to
        // the handler, which makes the call synchronous for its caller.
        Button btNo, btSi, btAceptar;
        TextView tvMensa, tvMensa2, tvTitu;
        LinearLayout lybtYN,lybtAcep;
        LinearLayout ly2;
        
        // Set while a dialog is up and cleared by whichever button closes it.
        plYaDialog = true;
        
        if (lYesNo || lParada)
        {
            // This handler exists for the Yes/No form or a blocking dialog; its single job is to
            // throw so the nested Looper.loop() below ends. btSi and btNo post to it, and btAceptar
            // posts to it when the dialog blocks.
            handler = new Handler(new Handler.Callback()
            {
                public boolean handleMessage(Message msg) 
                {
                    throw new RuntimeException(); 
                }
            });
        }
        
        
        // A fresh Dialog is created on each call; customDialog refers only to the most recent one.
        customDialog  = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        
        tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        
        tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        
        tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        
        lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        
        
        //Asignamos mensaje
        tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        
        
        btNo = (Button) customDialog.findViewById(R.id.btNo);
        btSi = (Button) customDialog.findViewById(R.id.btSi);
        btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        
        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        
        ly2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        ly2.setBackgroundResource(R.drawable.degradado_rojo);
        
        // lYesNo chooses between the Sí/No pair and the single Aceptar button.
        if(!lYesNo)
        {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        }
        else
        {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        
        btNo.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                plResul=false;
                plYaDialog = false;
                // Posting to the handler makes handleMessage throw on the main thread, inside the
                // nested Looper.loop below, which ends the blocking wait.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        
        btSi.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                plResul=true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        
        btAceptar.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                plYaDialog = false;
                // Aceptar posts only when lParada is true, since that is when a caller is waiting
                // in the nested loop.
                if (lParada) handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                // Salida runs after dismissal, so a fatal error message closes the screen once
                // acknowledged.
                if (lSalida) Salida();
            }
        });
        
        customDialog.show();
        // Bloquea hasta que el handler lance la excepción que corta el bucle
        if (lParada)
        {
            // Looper.loop keeps dispatching UI events while the caller waits, so the dialog
            // buttons still work. Any RuntimeException raised during that dispatch, not only the
            // handler's, ends the loop here and is swallowed.
            try 
            {
                Looper.loop();
            }
            catch(RuntimeException e) 
            {
            }
        }
    }
    
}
