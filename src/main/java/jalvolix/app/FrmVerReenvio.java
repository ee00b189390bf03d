/*
 * Shows the contents of a resend file named in the launching intent by parsing its fixed-width
 * sections into temporary tables and an on-screen list. From there the user can open one order's
 * lines or go on to printing. onCreate opens the SQLite database, builds the table managers on
 * that one connection and empties the temporary tables. It then reads the copy in the Copias
 * folder three times, in a fixed order: IVA rows first, then order headers, which create the
 * shared row list, then collections, which append to that list and attach the adapter. Parsed
 * values and the two running totals pass through instance fields shared by the readers.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jalvolix.adapters.ReenvioAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorTmpIvasTxt;
import jalvolix.bbdd.GestorTmpReenvios;
import jalvolix.beans.Cliente;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpIvas;
import jalvolix.beans.TmpReenvio;

public class FrmVerReenvio extends Activity {


    //AQUI VOY A LEER LOS FICHEROS DEL REENVIO Y VOY UTILIZAR LA T. LOCAL PARA MOSTRARLO

    private boolean plSD;

    /**
     * File name taken from the intent extra; all three readers open this name inside the Copias
     * folder.
     */
    private String pcNomFich;
    /**
     * Characters 5 to 12 of the file name, and cHora below holds characters 13 to 16; both are
     * only forwarded to the print screen.
     */
    String cFecha;
    String cHora;

    //TIPO DATA BASE
    private GestorBD MyBDAdapter=null;
    /**
     * One writable connection, shared by every manager and by BorrarTabla; it is closed in Salida
     * or onDestroy.
     */
    private SQLiteDatabase db=null;

    //GESTORES
    private GestorTmpIvasTxt gesTmpivasTxt;
    private GestorCliente gesCliente;
    private GestorTmpReenvios gesTmpReenvio;

    private ListView lvlista;
    Button btnCancelar;
    Button btnEnviar;
    //BufferedReader, donde leo los datos
    BufferedReader br;

    //CABECERA PEDIDO
    private String pcPedido;
    //Integer
    private int piEje;
    //String
    private String pcSerie;
    //integer
    private int piCentro;
    //integer
    private int piTermi;
    //float
    private float pdNumero;

    //variable que no vamos a usar solo es por temas del fichero
    private String pcDos;

    private String pcCliente;
    //integer
    private int piDE;
    //string
    private String pcNomFis;
    private String pcNomComer;
    private float pdFinImp;
    private float pdFinCiva;
    private float pdFinCreq;
    private float pdFianza;
    /**
     * Sum of the total of every collection row, built up in leerCobros and shown in etCobrado.
     */
    float pdTotalCobrado = 0;
    /**
     * Sum of the collected amount of every order header, built up in leerPedCab and shown in
     * etDocumentos.
     */
    float pdTotalDocu = 0;

    private float pdFacCobrado;
    private float pdFacEfectivo;

    //COBROS
    private String pcCobDocum;
    /**
     * While the headers are read, the collection fields are still at their defaults (null
     * document, zero amounts). Each order row therefore carries a null document, and the click
     * handler relies on that to tell orders from collections.
     */
    private String pcCobCliente;
    private float pdCobTotal;
    private float pdCobCobrado;
    private float pdCobEfectivo;

    //Ivas
    private String pcIvPed;
    private String pcIvSer;
    private int piIvCen;
    private int piIvTer;
    private float pdIvNum;
    private int piIvTip;

    private float pdIvIva;
    private float pdIvReq;
    private float pdIvSub;
    private float pdIvBaD;

    private float pdIvDto;
    private float pdIvBas;
    private float pdIvBasPV;
    private float pdIvBasTR;

    private float pdIvCiva;
    private float pdIvCivaPV;
    private float pdIvCivaTR;
    private float pdIvCreq;

    private float pdIvCreqPV;
    private float pdIvCreqTR;

    private float pdIvBasProm;
    private float pdIvCivaSC;
    private float pdIvCreqSC;


    //TOTALES
    private float pdTOTAL;

    //ARRAY CON LOS DATOS DEL REENVIO
    ArrayList<TmpReenvio> datos;
    /**
     * Row list behind the adapter, created by leerPedCab and appended to by leerCobros.
     */
    ArrayList<TmpIvas> Ivas;

    //ADAPTADOR DE LA LISTA
    ReenvioAdapter adapter;

    File dir; //Directorio copias
    File dirwork;
    File fOrigen;
    private Cliente oCliente;
    private EditText etDocumentos;
    private EditText etCobrado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_verreenvio);
        lvlista=(ListView)findViewById(R.id.lvverpedidos);
        btnCancelar = (Button)findViewById(R.id.btncancel);
        btnEnviar = (Button)findViewById(R.id.btenviar);
        etCobrado=(EditText)findViewById(R.id.etCobrado);
        etDocumentos=(EditText)findViewById(R.id.etDocumentos);

        plSD = FrmStart.lshSdBD;

        //RECOGEMOS EL NOMBRE DEL FICHERO Y LO METEMOS DE MOMENTO EN LA VARIABLE
        pcNomFich = getIntent().getStringExtra("nombreFichero");
        // The file name must have at least 17 characters, otherwise substring throws before any
        // error handling is in place.
        cFecha=pcNomFich.substring(5,13);
        cHora=pcNomFich.substring(13,17);

        // Without a database the screen cannot work at all, so it is closed at once.
        if(AbrirBD())
            CargaGestores();
        else
        {
            Toast.makeText(this,"No existe Base de Datos",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try
        {
            // Empties the temporary tables first so that rows from an earlier load do not stay
            // next to this file's rows.
            BorrarTabla();
            //PROCESO DE CARPETAS
            dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The order of these calls matters. The IVA rows must be saved before leerPedCab
            // totals each order. leerPedCab must create datos before leerCobros adds to it.
            // leerCobros must run last because it attaches the adapter.
            LeerIvas(dir, dirwork, pcNomFich);
            leerPedCab(dir, dirwork, pcNomFich);
            leerCobros(dir,dirwork,pcNomFich);
        }
        catch(Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }


        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Salida();

            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                lanzarImpriReenvio();

            }
        });

        lvlista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //SOLO LOS PEDIDOS (SIN DOCUMENTO DE COBRO) MUESTRAN SUS LINEAS

                if (adapter.getcCobDocum(position) == null)
                {
                    String cPed = adapter.getcPedido(position);
                    cPed = cPed.trim();

                    VerLinReenvio(cPed, adapter.getiEjer(position), adapter.getcSer(position), adapter.getiCentro(position), adapter.getiTer(position), adapter.getdNum(position), adapter.getcCliente(position), adapter.getiDE(position));
                }


            }
        });


    }
    /**
     * Passes the key of the tapped order (order, year, series, centre, terminal, number) plus the
     * file name, so the line screen can find the matching rows.
     */
    public void VerLinReenvio(String cPedido, int iEjer, String cSer, int iCentro, int iTer, float dNum, String cCliente, int piDE) {
        //RECOGEMOS LOS PARAMETROS Y SE LOS PASAMOS
        // AL MANDAR LOS PARAMETROS SE LLAMA EL INTEN

        Intent i = new Intent(this, FrmVerLinReenvio.class);
        i.putExtra("Pedido", cPedido);
        i.putExtra("Fichero", pcNomFich);
        i.putExtra("iEjer", iEjer);
        i.putExtra("cSer", cSer);
        i.putExtra("iCentro", iCentro);
        i.putExtra("iTer", iTer);
        i.putExtra("dNum", dNum);
        i.putExtra("cCliente", cCliente);
        i.putExtra("piDE", piDE);
        startActivity(i);

    }
    /**
     * Opens the print screen with the date and time parts cut from the file name in onCreate.
     */
    public void lanzarImpriReenvio(){
        Intent i = new Intent(this,FrmImpriReenvios.class);
        i.putExtra("Fecha",cFecha );
        i.putExtra("Hora",cHora);
        startActivity(i);
    }

    /**
     * Scans the whole file and, inside the section between the IVA start marker and the line-trace
     * marker, saves one TmpIvasTxt row per line through gesTmpivasTxt.
     */
    public void LeerIvas(File dir, File dirwork, String cNomFichero) throws IOException {

        StringBuilder text=null;


        try {



            fOrigen = new File(dir, pcNomFich);
            text = new StringBuilder();
            // br is a field shared with the other readers; each reader closes it in its own
            // finally block.
            br = new BufferedReader(new FileReader(fOrigen));
            String linea = null;
            //ARRAY
            //Ivas aun no sabemos la dimension
            Ivas = new ArrayList<>();
            while ((linea = br.readLine()) != null) {
                text.append(linea);

                if (linea.equals("***PedidosIva")) {
                    // If the file ends before the closing marker, readLine returns null and equals
                    // throws; the outer catch then shows the error dialog.
                    while (!(linea = br.readLine()).equals("***PedLinTRZ")) {

                        //PRIMER VALOR PEDIDO POSICION 0 A LA POSICION 38
                        pcIvPed = linea.substring(0, 39);
                        //SEGUNDO VALOR EJERCICIO POSICION 40 A LA POSICION 43
                        piEje = Integer.parseInt(linea.substring(40, 44));
                        //TERCER VALOR SERIE POSICION 44 A LA POSICION 45
                        pcIvSer = linea.substring(44, 46);
                        //CUARTO VALOR CENTRO POSICION 46 A LA POSICION 48
                        piIvCen = Integer.parseInt(linea.substring(46, 49));
                        //QUINTO VALOR TERMINAL POSICION 49 A LA POSICION 50
                        piIvTer = Integer.parseInt(linea.substring(49, 51));
                        //SEXTO VALOR NUMERO DESDE LA POSICION 52, HASTA DECIMAL NUMERO SIN PASAR DECIMAL
                        pdIvNum = Float.parseFloat(linea.substring(52, 65));
                        //SEPTIMO VALOR TIPO DECLARACION
                        piIvTip = Integer.parseInt(linea.substring(65, 67));

                        // Every amount column is 14 characters wide and may use a decimal comma,
                        // so the comma is turned into a dot before parsing; for example "12,50"
                        // becomes 12.5.
                        pdIvIva = Float.parseFloat(linea.substring(67, 81).replace(",", "."));
                        pdIvReq = Float.parseFloat(linea.substring(81, 95).replace(",", "."));
                        pdIvSub = Float.parseFloat(linea.substring(95, 109).replace(",", "."));
                        pdIvBaD = Float.parseFloat(linea.substring(109, 123).replace(",", "."));

                        pdIvDto = Float.parseFloat(linea.substring(123, 137).replace(",", "."));
                        pdIvBas = Float.parseFloat(linea.substring(137, 151).replace(",", "."));
                        pdIvBasPV = Float.parseFloat(linea.substring(151, 165).replace(",", "."));
                        pdIvBasTR = Float.parseFloat(linea.substring(165, 179).replace(",", "."));

                        pdIvCiva = Float.parseFloat(linea.substring(179, 193).replace(",", "."));
                        pdIvCivaPV = Float.parseFloat(linea.substring(193, 207).replace(",", "."));
                        pdIvCivaTR = Float.parseFloat(linea.substring(207, 221).replace(",", "."));
                        pdIvCreq = Float.parseFloat(linea.substring(221, 235).replace(",", "."));

                        pdIvCreqPV = Float.parseFloat(linea.substring(235, 249).replace(",", "."));
                        pdIvCreqTR = Float.parseFloat(linea.substring(249, 263).replace(",", "."));

                        pdIvBasProm = Float.parseFloat(linea.substring(263, 277).replace(",", "."));
                        pdIvCivaSC = Float.parseFloat(linea.substring(277, 291).replace(",", "."));
                        pdIvCreqSC = Float.parseFloat(linea.substring(291, 305).replace(",", "."));

                        // A failure while saving one line is only printed and the loop goes on. A
                        // parse failure above, however, aborts the whole section.
                        try {
                            gesTmpivasTxt.GrabaLinea(pcIvPed, piEje, pcIvSer, piIvCen, piIvTer, pdIvNum, piIvTip, pdIvIva, pdIvReq, pdIvSub, pdIvBaD, pdIvDto, pdIvBas, pdIvBasPV, pdIvBasTR, pdIvCiva, pdIvCivaPV, pdIvCivaTR, pdIvCreq, pdIvCreqPV, pdIvCreqTR, pdIvBasProm, pdIvCivaSC, pdIvCreqSC);

                        } catch (Exception e) {
                            System.out.println(e);


                        }
                    }

                }

                text.append('\n');

            }
        }
        catch(Exception e)
        {

            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero ivas)");
        }
        finally
        {
            if (br != null)
                br.close();
        }
    }

    /**
     * Reads the collections section into TmpReenvio rows of kind "C" and list rows, then shows
     * both totals and attaches the list adapter.
     */
    public void leerCobros(File dir, File dirwork, String cNomFichero) throws IOException
    {
        StringBuilder text=null;

        try {



            fOrigen = new File(dir, pcNomFich);
            text = new StringBuilder();
            br = new BufferedReader(new FileReader(fOrigen));
            String linea = null;
            //ARRAY
            //Ivas aun no sabemos la dimension
            Ivas = new ArrayList<>();
            while ((linea = br.readLine()) != null) {
                text.append(linea);

                if (linea.equals("***Cobros")) {
                    // Any following line that contains the triple-asterisk marker ends the
                    // section, whatever section it starts.
                    while (!(linea = br.readLine()).contains("***")) {

                        pcCobDocum=linea.substring(35,74);
                        // Client code in the first ten columns, trimmed so it can be used for the
                        // client lookup.
                        pcCobCliente=linea.substring(0,10).trim();
                        pdCobTotal=Float.parseFloat(linea.substring(138,152).replace(",","."));
                        pdCobCobrado=Float.parseFloat(linea.substring(92,106).replace(",","."));
                        pdCobEfectivo=Float.parseFloat(linea.substring(106,120).replace(",","."));
                        // The running total collected uses each document's total column, not its
                        // cobrado column.
                        pdTotalCobrado+=pdCobTotal;
                        //Traemos el cliente para sacar nombre comercial
                        oCliente = gesCliente.BuscarCliente(pcCobCliente);
                        pcNomComer = "";
                        // For a known client, the code shown is replaced by the fiscal name and
                        // the commercial name is filled in. For an unknown client, the trimmed
                        // code stays and the commercial name is empty.
                        if (oCliente != null) {
                            pcCobCliente = oCliente.getNomFis();
                            pcNomComer = oCliente.getNomCom();
                        }
                        gesTmpReenvio.GrabaLinea(pcCobDocum,pdCobTotal,pdCobCobrado,pdCobEfectivo,"C");
                        // Order fields are cleared so the collection row has a null order, zero
                        // key numbers and empty series and client.
                        pcPedido=null;
                        pcNomFis=null;
                        pdTOTAL=0;
                        pdFacCobrado=0;
                        pdFacEfectivo=0;
                        datos.add(new TmpReenvio(pcPedido,0,"",0,0,0,"",0,pcNomFis,pcNomComer,pdTOTAL,pcCobDocum,pcCobCliente,pdCobTotal,pdCobCobrado,pdCobEfectivo,pdFacCobrado,pdFacEfectivo));


                    }

                }

                text.append('\n');

            }
            // Both totals are formatted to two decimals only after every section has been read,
            // since pdTotalDocu was filled earlier by leerPedCab.
            etDocumentos.setText(MdShared.fFormataVer(pdTotalDocu,2).toString());
            etCobrado.setText(MdShared.fFormataVer(pdTotalCobrado,2).toString());
            // The list appears only when this reader reaches its end; an exception before this
            // point leaves the list without an adapter.
            adapter = new ReenvioAdapter(this, datos,this);
            lvlista.setAdapter(adapter);
        }
        catch(Exception e)
        {

            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero cobros)");
        }
        finally
        {
            if (br != null)
                br.close();
        }



    }

    //LEER
    //EL METODO LEER, LEE LAS INFORMACIONES Y LOS METE EN LA RESPECTIVAS TABLAS
    public void leerPedCab(File dir, File dirwork, String cNomFichero) throws IOException {

        StringBuilder text=null;

        try {
            // Local variable, so the fOrigen field keeps the value set by the other readers.
            File fOrigen = new File(dir, pcNomFich);
            text = new StringBuilder();
            br = new BufferedReader(new FileReader(fOrigen));
            String linea = null;
            // A new list is created here, so it holds only this file's rows; leerCobros depends on
            // it already existing.
            datos = new ArrayList<>();
            while ((linea = br.readLine()) != null) {
                text.append(linea);
                //DESDE LA LINEA ***PedidosCab HASTA ***PedidosLin
                if (linea.equals("***PedidosCab")) {
                    // Each header line must reach at least column 884 (the FinCreq field),
                    // otherwise substring throws and the outer catch ends the read.
                    while (!(linea = br.readLine()).equals("***PedidosLin")) {
                        //PRIMER VALOR PEDIDO POSICION 0 A LA POSICION 38
                        pcPedido=linea.substring(0,39);
                        pcNomFis=linea.substring(110,160);
                        pcNomComer=linea.substring(160,200);

                        //TERCER VALOR EJERCICIO POSICION 40 A LA POSICION 43
                        piEje=Integer.parseInt(linea.substring(40,44));
                        //CUARTO VALOR SERIE POSICION 44 A LA POSICION 45
                        pcSerie=linea.substring(44,46);
                        //QUINTO VALOR CENTRO POSICION 46 A LA POSICION 48
                        piCentro=Integer.parseInt(linea.substring(46,49));
                        //SEXTO VALOR TERMINAL POSICION 49 A LA POSICION 50
                        piTermi=Integer.parseInt(linea.substring(49,51));
                        //SEPTIMO VALOR NUMERO DESDE LA POSICION 52, HASTA DECIMAL NUMERO SIN PASAR DECIMAL
                        pdNumero=Float.parseFloat(linea.substring(52,65));
                        // Read only to follow the file layout; the value is not used afterwards.
                        pcDos=linea.substring(66,75);
                        //CLIENTE POSICION 82 A LA POSICION 86
                        pcCliente=linea.substring(82,87);
                        //POSICION 87 A LA 89 DE
                        piDE=Integer.parseInt(linea.substring(87,90));
                        //,FinImp 375 - 389
                        String dFinImp = linea.substring(375,389).replace(",",".");
                        //,FinCiva 405 - 419
                        String dFinCiva = linea.substring(405,419).replace(",",".");
                        //,FinCreq 870 - 884
                        String dFinCreq = linea.substring(870,884).replace(",",".");
                        //,Fianza 461 - 475
                        String dFianza = linea.substring(461,475).replace(",",".");

                        //FacCobrado  704 - 718
                        String dFacCobrado = linea.substring(704,718).replace(",",".");
                        //FacEfectivo   718 - 732
                        String dFacEfectivo = linea.substring(718,732).replace(",",".");

                        pdFinImp= Float.parseFloat(dFinImp);
                        pdFinCiva= Float.parseFloat(dFinCiva);
                        pdFinCreq= Float.parseFloat(dFinCreq);
                        pdFianza= Float.parseFloat(dFianza);
                        pdFacCobrado= Float.parseFloat(dFacCobrado);
                        pdFacEfectivo= Float.parseFloat(dFacEfectivo);
                        // Each header adds its own collected amount to the running documents
                        // total.
                        pdTotalDocu=pdTotalDocu+pdFacCobrado;
                        // Sets pdTOTAL for this order, which both the list row and the TmpReenvio
                        // row below use.
                        Totaliza(pcPedido, piEje, pcSerie, piCentro, piTermi, pdNumero, pdFinImp, pdFinCiva, pdFinCreq, pdFianza);
                        // pcCobDocum is still null at this point, which marks this row as an order
                        // in the click handler.
                        datos.add(new TmpReenvio(pcPedido, piEje, pcSerie, piCentro, piTermi, pdNumero, pcCliente, piDE, pcNomFis, pcNomComer, pdTOTAL, pcCobDocum, pcCobCliente, pdCobTotal, pdCobCobrado, pdCobEfectivo, pdFacCobrado, pdFacEfectivo));//CONSTRUCTOR
                        // Saved with kind "D", while collection rows use "C".
                        gesTmpReenvio.GrabaLinea(pcPedido,pdTOTAL,pdFacCobrado,pdFacEfectivo,"D");
                    }
                }

                text.append('\n');
            }
        }
        catch(Exception e)
        {
            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero PedCab)");
        }
        finally
        {
            if (br != null)
                br.close();
        }
    }

    /**
     * Gets an order's total from gesTmpivasTxt using the order key and its import, IVA, surcharge
     * and deposit amounts, then rounds it to two decimals through MdShared.Redondea.
     */
    private void Totaliza(String cPedido, int iEjer, String cSer, int iCen, int iTer, float dNum, float dFinImp, float dFinCiva, float dFinCreq, float dFinFia)
    {
        pdTOTAL = gesTmpivasTxt.TOTALIZA(cPedido,iEjer,cSer,iCen,iTer,dNum,dFinImp,dFinCiva,dFinCreq,dFinFia);
        pdTOTAL = MdShared.Redondea(pdTOTAL, 2);
    }



    /**
     * Opens the database through GestorBD; on any failure it shows a dialog and returns false,
     * which makes onCreate close the screen.
     */
    public boolean AbrirBD()
    {

        try {

            MyBDAdapter=new GestorBD(this);
            db=MyBDAdapter.getWritableDatabase();

        }
        catch(Exception e)
        {
            Aviso("Error apertura. No existe BD");

            return false;
        }
        return true;

    }

    /**
     * Builds the three managers on the same open connection, so AbrirBD must have succeeded first.
     */
    private boolean CargaGestores()
    {
        boolean Correcto=true;

        try {

            gesTmpivasTxt      = new GestorTmpIvasTxt(db);
            gesCliente      = new GestorCliente(db);
            gesTmpReenvio=new GestorTmpReenvios(db);

            return(Correcto);

        }
        catch(Exception e)
        {
            return(false);
        }
    }

    /**
     * Closes the connection and its helper before finishing; onDestroy then finds the connection
     * closed and skips closing again.
     */
    private void Salida()
    {
        if (db != null) {
            db.close();
            MyBDAdapter.close();
        }
        finish();
    } 

    @Override
    protected void onDestroy()
    {
        // The isOpen check avoids a second close after Salida has already closed the database.
        if (db != null && db.isOpen()) {
            db.close();
            MyBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Shows a modal dialog that cannot be dismissed by touching outside it; its single button only
     * closes the dialog.
     */
    public void Aviso(String cMensaje)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Teradroid (Madinsa-)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle BOrdenes=new Bundle();
                dialog.cancel();
                dialog.dismiss();
            }


        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Deletes every row from both temporary tables. On failure it warns and returns false, and the
     * load goes on anyway.
     */
    private boolean BorrarTabla() {

        boolean lRes = true;

        try {
            db.execSQL("DELETE FROM TmpReenvio");
            db.execSQL("DELETE FROM TmpIvasTxt");

        } catch (Exception e) {


            lRes = false;

            Aviso("ERROR al borrar tabla");
        }

        return lRes;
    }
}
