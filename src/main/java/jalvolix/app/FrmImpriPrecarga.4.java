package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.sewoo.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {
    //DATABASE---------------
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;   // El gestor de la BD
    //variables-----------------------
    private boolean plUSUImpPress;

    private int piXXLin;
    private int piXXPie;


    //VARIABLES TEMPORALES PARA IMPRIMIR--------------------------
    private int[] piLinporPag = new int[50];//Lineas por pagina
    private int piXXCorte ;   //Lineas de corte
    private int piXXLibre ;   //Lineas libres
    private int piHuecoP;
    private int piHuecoG ;

    private Dialog customDialog = null;
    private Handler handler = null;

    /**
     * Counts the header, line and footer records of TmpImp, then shares the line count plus one
     * free line among the pages in piLinporPag. The counters are added to, not zeroed, so each
     * call adds to the totals already held. piXXPapel must be loaded by CargaAgente first.
     */
    private void TestOcupa(){
        /*SE CUENTAN LAS LINEAS DE PIE Y CABECERA SE DEBE DEJAR UNA LIBRE PARA EL CORTE DE PAGINA*/
        String cTip;
        int iPos;
        int iPagG,iPagCont=0;
        int iEntero,iAux;

        try{
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()){
                do {//Recorrido de archivo TmpImp
                    cTip = rdr1.getString(0); //fcImpTip
                    // Types are trimmed, so padded values still count. A type outside these lists
                    // is not counted.
                    if (cTip.trim().equals("C")||cTip.trim().equals("D")||cTip.trim().equals("F"))
                        piXXCab++;
                    if (cTip.trim().equals("L"))
                        piXXLin++;
                    if (cTip.trim().equals("N")||cTip.trim().equals("P")||cTip.trim().equals("Q")||cTip.trim().equals("R")||
                            cTip.trim().equals("S")||cTip.trim().equals("T")||cTip.trim().equals("U")||cTip.trim().equals("V")||
                            cTip.trim().equals("X"))
                        piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Six lines are held back for the page cut on every page, and one free line is added
            // to the line count.
            piXXCorte = 6;
            piXXLibre = 1;
            /***COMO SE PODRAN USAR VARIOS FOLIOS Y CADA UNO CON DIFERENTE CANTIDAD DE LINEAS SE TRATARA DE REPARTIR LAS LINEAS NECESARIAS IMPRIRMIR INCLUYENDO LINEAS LIBRES LO MAS PROPORCIONALMENTE POSIBLE
             POR FOLIOS */
            this.piHuecoP = piXXPapel-piXXCab-piXXPie-piXXCorte;
            //Si se cabe en una hoja lo pondra todo alli
            if(piXXPapel-piXXCab-piXXPie-piXXCorte>(piXXLin+1))
                this.piLinporPag[0] = piXXLin+1;
            else{
                //PASO 1 calcula numero de paginas generales
                this.piHuecoG = (piXXPapel-piXXCab-piXXCorte - 3);
                // Integer division gives the number of full pages. For example, take piXXPapel 60,
                // piXXCab 5, piXXPie 4 and piXXLin 100. Then piHuecoP is 60-5-4-6=45 and piHuecoG
                // is 60-5-6-3=46, so 101/46 gives 2 pages of 46 lines.
                iEntero = (piXXLin+1)/piHuecoG;
                iPagG = iEntero;

                // This is the case where the lines do not fit on one page with the footer but are
                // fewer than a full piHuecoG. The first page takes piHuecoP lines and the rest
                // goes on a second page.
                if(iPagG<1){
                    this.piLinporPag[0]= piHuecoP;
                    this.piLinporPag[1]=piXXLin+1-piHuecoP;
                }else{
                    // Index iPagCont+1 can be written after this loop, so piLinporPag, with its 50
                    // slots, holds at most 48 full pages.
                    for (iPos = 0;iPos<iPagG;iPos++){
                        this.piLinporPag[iPos] = piHuecoG;
                        iPagCont++;
                    }
                    //Calcula los huecos en la última pagina por si se desborda
                    iAux = (piXXLin+piXXLibre)%piHuecoG;
                    // The remainder, (100+1)%46=9 in that example, goes on the last page when it
                    // fits within piHuecoP, which leaves room for the footer. Otherwise it is
                    // split over two more pages.
                    if(iAux>piHuecoP)
                    {
                        this.piLinporPag[iPagCont] = piHuecoP;
                        this.piLinporPag[iPagCont+1]= iAux-piHuecoP;
                    }else
                        this.piLinporPag[iPagCont] = iAux;
                }
            }
        }catch (Exception ex){
        }
    }
    //CARGA DE PARAMETROS----------------------------------------------------------------
    private String pcShLicencia;
    private boolean plSD;
    //Parametros de configuracion de impresión----------------------

    /*Separacion plUSU* TIPOS BOOLEANOS PARAMETRIZABLES POR USUARIO*/
    private boolean plUSUSepCod = false,plUSUSepDes=false,plUSUSepTip=false,plUSUSepCan =false,
    plUSUSepPre=false,plUSUSepDto=false,plUSUSepLog=false,plUSUDto =false,plUSUSepImp;

    /*Indican posición de las columnas usuario TIPOS ENTEROS PARAMETRIZABLES POR USUARIO*/
    private int piUSUCod,piUSUDes,piUSUTip,piUSUCan,piUSUPre,piUSUAgru,piUSUDto,piUSUImp,piUSULot,piUSUTipAgru;

    //Parametros generales del sistema
    private GestorGeneral gestorGEN;
    private GestorTmpImpInv gestorIMP;
    private Agente oAgente;
    private General oGeneral;
    private int piXXPapel;//numero de lineas de impresion

    //ARCHIVOS
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorAgente gestorAGE;

    private int piXXCab;
    //Impresion
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    private BluetoothPort bluetoothPort;

    private String[] pcWL= new String[50];//Lineas impresion
    private int[] piWLIN= new int[50];//Tamaños de impresion
    private String pcWTITU = ""; //Titulo,

    private void CargaParamUSU()
    {
        try {
            // LIN is read by fixed positions: two digits for the code width, then one character
            // per field. It must be at least 24 characters long, or a substring throws and the
            // remaining fields keep their earlier values.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
            if(oAgente.getLIN().substring(2,3).equals("1"))
                plUSUSepCod = true;//separacion cod
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
            if(oAgente.getLIN().substring(8,9).equals("1"))
                plUSUSepTip = true;//separacion tip
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
            // Unlike the other flags, a "0" here turns plUSUDto on. It decides whether the
            // discount column goes in the title.
            if(oAgente.getLIN().substring(11,12).equals("0"))
                plUSUDto = true;//separacion dto
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
            StringToInteger(oAgente.getLIN().substring(17, 19));
            if(oAgente.getLIN().substring(15,16).equals("1"))
                plUSUSepDes = true;//separacion des
            if(oAgente.getLIN().substring(16,17).equals("1"))
                plUSUSepLog = true;//separacion log
            if(oAgente.getLIN().substring(17,18).equals("1"))
                plUSUSepCan = true;//separacion can
            if(oAgente.getLIN().substring(18,19).equals("1"))
                plUSUSepPre = true;//separacion pre
            if(oAgente.getLIN().substring(19,20).equals("1"))
                plUSUSepDto = true;//separacion dto
            if(oAgente.getLIN().substring(20,21).equals("1"))
                plUSUImpPress = true;//utiliza impresora presentacion
            piUSUTipAgru =  StringToInteger(oAgente.getLIN().substring(22,23));
            oAgente.getLIN().substring(23,24).equals("1");
        } catch (Exception e) {
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /***CARGA DE PARAMETROS TIPOGRAFICOS-----**********************************************************************************/
    private void CargaParamLIN()
    {
        try {
            // Labels are padded with 50 spaces so each substring below can cut them to the
            // configured width. pcWL[3] and pcWL[5] have no padding, so piWLIN[3] must not exceed
            // 3 and piWLIN[5] must not exceed 2.
            pcWL[0] = "ARTICULO"+ MdShared.Repite(" ",50);
            pcWL[1] =  " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] ="";
            pcWL[3] = "U.L";
            if(piUSUTipAgru==3)
                pcWL[3] = "U.C";
            if(piUSUTipAgru==1)
                pcWL[3] = "U.S";
            pcWL[12] ="";
            pcWL[4] = " Cantidad"+MdShared.Repite(" ",50);
            pcWL[13] ="";

            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      "+ MdShared.Repite(" ",50);
            pcWL[14] ="";
            pcWL[8] = "     "+ MdShared.Repite(" ",50);
            pcWL[15] ="";
            pcWL[9] = "       "+ MdShared.Repite(" ",50);
            pcWL[16] ="";
            pcWL[10] = "    "+ MdShared.Repite(" ",50);

            // Licence "PJL" relabels the unit and quantity columns. "Und" keeps the three
            // characters the unit column expects.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   "+ MdShared.Repite(" ",50);
            }

            piWLIN[0] = piUSUCod;//0: Tamaño de COD
            // The presentation printer widens the code column by 4.
            if(plUSUImpPress)
                piWLIN[0] = piWLIN[0]+4;

            if(plUSUSepCod)
                piWLIN[1] = 1;//1:Separacion COD
            piWLIN[2] = piUSUDes;//2: Tamaño de DES
            piWLIN[3] = piUSUAgru;//3: Tamaño de AGRU
            piWLIN[4] = piUSUCan;//4: Tamaño de CAN
            piWLIN[5] = piUSUTip;//5: Tamaño de TIP
            if(plUSUSepTip)
                piWLIN[6] = 1;//6:Separacion TIP
            piWLIN[7] = piUSUPre;//7: Tamaño de PRE
            piWLIN[8] = piUSUDto;//8: Tamaño de DTO
            piWLIN[9] = piUSUImp;//9: Tamaño de IMp
            piWLIN[10] = piUSULot;//10: Tamaño de LOT

            // Slots 11 to 16 are separators, left empty unless the user flag asks for a space.
            if(plUSUSepDes)
                pcWL[11] = " ";
            if(plUSUSepLog)
                pcWL[12] = " ";
            if(plUSUSepCan)
                pcWL[13] = " ";
            if(plUSUSepPre)
                pcWL[14] = " ";
            if(plUSUSepDto)
                pcWL[15] = " ";
            if(plUSUSepImp)
                pcWL[16] = " ";

            pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);                     //COD
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);
            // The width is the count plus the separator, the decimals and one more position. With
            // piUSUCan 5 and two decimals it takes 9 characters, exactly " Cantidad".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1); //CANTIDAD
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre())+pcWL[14];
            if(plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+pcWL[15];
            // Allows two fixed decimals, the separator and one extra position, matching the
            // trailing minus sign of fFormataImp.
            pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
            pcWTITU = pcWTITU+pcWL[16]+pcWL[10].substring(0,piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    //----------------Gestores---------------------------
    private void CargaGestores()
    {
        try {
            //----Parametros generales
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex + "", Toast.LENGTH_SHORT).show();
        }
    }

    //OPEN BD
    public boolean AbrirBD ()
    {
        try
        {//accede a la base de datos
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    private boolean CargaGenerales()
    {
        try
        {//Lee los parametros generales
            oGeneral = gestorGEN.leeGeneral();
            if(oGeneral != null)
                return true;
            else
                return false;
        }catch (Exception ex){
            Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    private boolean CargaAgente()
    {
        // Needs oGeneral from CargaGenerales, since the agent code comes from it. piXXPapel is set
        // only when the agent is found.
        try
        {
            //Lee los parametros del agente
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente != null)
            {
                /*PARAMETROS AGENTE-------------------------------------*/
                piXXPapel = oAgente.getLinImp();
                return true;
            }
            else
                return false;
        }catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    //*****LEE LOS DATOS DE CONFIGURACION DESDE LAS PREFERENCIAS.****************************************
    public void leeParametros(){

        SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        // The licence defaults to "", and CargaParamLIN trims it, so this must run before that
        // method.
        pcShLicencia=prefe.getString("licencia","");
        plSD = prefe.getBoolean("sdBD", false);
    }

    //Sale del formulario
    private void Salida()
    {try {
        // The port is released first, then the streams are flushed before closing, then the socket
        // is closed. The database is closed afterwards and finish ends the activity.
        if (bluetoothPort != null) bluetoothPort.disconnect();    //se desconecta al salir
        if (mmOutputStream != null) {
            mmOutputStream.flush();
            mmOutputStream.close();
        }
        if (mmInputStream != null)
        {
            mmInputStream.close();
        }
        if (mmSocket != null)
        {
            mmSocket.close();
        }
    }catch (Exception e) {
        Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG) .show();
    }
        if(db != null) {
            db.close();
        }
        // myBDAdapter is used without a null check, so AbrirBD must have run first.
        myBDAdapter.close();
        finish();
    }

    // ************* AVISO CON SALIDA*******************************************************************************************
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener() {
            //Cierra el formulario
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Blocks here in a nested message loop so the caller waits for the dialog. It only returns
        // when a RuntimeException escapes message dispatch, such as the one thrown by the handler
        // built in DialogoAviso.
        try{//Espera en el bucle de mensajes hasta que una excepción lo rompa
            Looper.loop();
        }catch(RuntimeException e2){}
    }

    /* ------------------FUNCIONES DE CONVERSION DE VALOR------------------------------*/
    private int StringToInteger(String cValor)
    { int iRes;
        try
        {
            // Commas become dots, so any decimal input fails parseInt and gives 0; "1,5" returns
            // 0. A null argument is not caught here.
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch (NumberFormatException nfe)
        {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * The sign is written after the decimals. iDigEntero must not exceed 7 and iDigDecimal must
     * not exceed 5, the widths of the formatted parts.
     */
    private String fFormataImp(Float dValor,int iDigEntero,int iDigDecimal)
    {
        boolean lNeg=false;
        String cResul;
        if (dValor<0)
        {
            lNeg = true;
            dValor = 0-dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero = MdShared.RPAD(cEntero,7);
        cEntero = cEntero.substring(0,iDigEntero);
        cEntero = MdShared.LPAD(cEntero.trim(),iDigEntero);
        float dEntero = (float)iEntero;
        float dDecimal = dValor-dEntero;
        String cDecimal = String.format(Locale.getDefault(),"%.5f",dDecimal);
        // "%.5f" of 0.345 gives "0,34500" or "0.34500" depending on the locale. Dropping the first
        // two characters leaves "34500".
        cDecimal = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
        cDecimal = cDecimal.substring(0,iDigDecimal);
        if (lNeg)
            cDecimal = cDecimal.trim()+"-";
        if (iDigDecimal==0)
            cResul = cEntero;
        else
            cResul = cEntero+","+cDecimal;
        return cResul;
    }

    //AVISOS
    public void Aviso(String cMensaje)
    {
        // aquí instanciamos AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //seleccionamos la entrada
        builder.setTitle("ERROR");

        // Añadimos el mensaje
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        // Añadimos el botón
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // creamos el Dialog con la configuración dada al Builder
        AlertDialog dialog = builder.create();

        // para mostrarlo simplemente hay invocar al método show()
        dialog.show();
    }

    /**
     * Truncates toward zero: Trunca(2, 3.14159f) gives 3.14, and Trunca(2, -1.239f) gives -1.23.
     * potencia is an int, so more than 9 decimals overflows it.
     */
    public float Trunca(int numeroDecimales, float numero){int iEntero;float dNuevoNumero,dres;
        int potencia=1;
        if(numeroDecimales==0)
        {dres = (int)numero;}
        else
        {
            for(int i=0; i<numeroDecimales; i++)
            { potencia *=10;}
            iEntero= (int)(potencia*numero);
            dNuevoNumero=(float)(iEntero)/(float)potencia;
            dres=dNuevoNumero;
        }
        return dres;
    }
    public static String getHoraActual() {

        // Obtener la fecha y hora actual
        Date ahora = new Date();

        // Formatear la hora en el formato HH:MM:SS
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

        // Uses the 24-hour clock.
        return formateador.format(ahora);
    }
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,
                             boolean lYesNo, boolean lParada, boolean lSalida ){
        if(lYesNo){
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Throwing is what ends the nested Looper.loop started in DialogoAviso or
                    // AvisoSale, where the exception is caught.
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if(!lYesNo){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else{
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        //fondo de los botones
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        //verde
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // No is only visible when lYesNo is true, which is also the only case where handler is set
        // here, so its message ends the waiting loop.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //sale sin más
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            //Cierra el formulario
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if(lSalida)
                    Salida();
            }
        });

        customDialog.show();

        if(lParada){
            try{
                Looper.loop();
            }catch(RuntimeException e2){}
        }


    }

}
