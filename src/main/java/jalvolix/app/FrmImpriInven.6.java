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
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.sewoo.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.Almacen;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener
{

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacen gestorALM;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorArt gestorArt;

    private General oGeneral;
    private Almacen oAlmacen;
    private Agente oAgente;


    private boolean plSD;
    private boolean plUSUDto;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepImp;


    private int piHuecoP=0;
    private int piHuecoG=0;


                    //  Variables Usuario
    private boolean plUSUSepCod;
    private boolean plUSUSepDto;
    private boolean plUSUSepCan;
    private boolean plUSUSepTip;
    private boolean plUSUSepPre;
    private boolean plUSUImpPress;

    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSUCod;
    private int piUSUAgru;
    private int piUSUTipAgru;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUDes;
    private int piUSULot;

    private int piXXCab;
    private int piXXPie;
    private int piXXCorte;
    private int piXXLibre;
    private int piXXPapel;
    private int piXXLin;


    private String pcShLicencia;
    private String pcShEmisor;


    /**
     * Detail lines per printed page, one entry per page, filled by TestOcupa. At most 50 pages.
     */
    private final int[] piLinporPag=new int[50];     // Determina el número de lineas por pagina
    private Dialog customDialog = null;

    private Handler handler = null;


    //  CargaParamLIN
    private String pcWTITU;                          //  Titulo usuario
    private final String[] pcWL;
    private final int[] piWLIN;

    InputStream mmInputStream;
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private BluetoothPort bluetoothPort;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;

    public static Printer mPrinter = null;


    private void CargaParamLIN()
    {
        try
        {
            this.pcWL[0]="ARTICULO"+MdShared.Repite(" ",50);
            this.pcWL[1]=" ";
            this.pcWL[2]=MdShared.Repite(" ",50);

            // Entries 0–10 are column labels and 11–16 are the separators placed before some of
            // them. The unit label has only 3 characters, so piUSUAgru must not exceed 3 or
            // substring throws.
            this.pcWL[11]="";      this.pcWL[3]  ="U.L";      if(piUSUTipAgru==3){this.pcWL[3]="U.C";}   if(piUSUTipAgru==1){this.pcWL[3]="U.S";}
            this.pcWL[12]="";      this.pcWL[4] =" Cantidad"+MdShared.Repite(" ",50);

            // This label is 2 characters long, so piUSUTip above 2 makes the title build throw.
            this.pcWL[13]="";      this.pcWL[5] ="  ";
            this.pcWL[6]=" ";      this.pcWL[7] ="      "+MdShared.Repite(" ",50);

            this.pcWL[14]="";      this.pcWL[8] ="     "+MdShared.Repite(" ",50);
            this.pcWL[15]="";      this.pcWL[9] ="       "+MdShared.Repite(" ",50);
            this.pcWL[16]="";      this.pcWL[10]  ="    "+MdShared.Repite(" ",50);

            // The PJL licence relabels the unit and quantity columns.
            if(pcShLicencia.trim().equals("PJL"))
            {
                this.pcWL[3]  ="Und";
                this.pcWL[4] =" Exis.   "+MdShared.Repite(" ",50);
            }


            // Four extra code characters when plUSUImpPress is set.
            piWLIN[0]=this.piUSUCod;  if(this.plUSUImpPress){this.piWLIN[0]=this.piWLIN[0]+4;}
            if(this.plUSUSepCod){this.piWLIN[1]=1;}
            piWLIN[2]=this.piUSUDes;
            piWLIN[3]=this.piUSUAgru;
            piWLIN[4]=this.piUSUCan;
            piWLIN[5]=this.piUSUTip;            if(this.plUSUSepTip){this.piWLIN[6]=1;}
            piWLIN[7]=this.piUSUPre;
            piWLIN[8]=this.piUSUDto;
            piWLIN[9]=this.piUSUImp;
            piWLIN[10]=this.piUSULot;

            if(this.plUSUSepDes){this.pcWL[11]=" ";}
            if(this.plUSUSepLog){this.pcWL[12]=" ";}
            if(this.plUSUSepCan){this.pcWL[13]=" ";}

            if(this.plUSUSepPre){this.pcWL[14]=" ";}
            if(this.plUSUSepDto){this.pcWL[15]=" ";}
            if(this.plUSUSepImp){this.pcWL[16]=" ";}



                                    //  TITULOS
            this.pcWTITU="";
            // Each title column is cut from a label padded with 50 spaces, so widths up to about
            // 50 are accepted. The first column spans code width, code separator and description
            // width.
            this.pcWTITU=this.pcWTITU+    this.pcWL[0].substring(0,this.piWLIN[0]+this.piWLIN[1]+piUSUDes);
            this.pcWTITU=this.pcWTITU+    this.pcWL[11]+this.pcWL[3].substring(0,this.piWLIN[3]);

            // Quantity column width is digits + point + decimals + 1. With piUSUCan 5 and 2
            // decimals that is 9, exactly the length of " Cantidad".
            this.pcWTITU=this.pcWTITU+    this.pcWL[12]+this.pcWL[4].substring(0,this.piWLIN[4]+1+this.oGeneral.getDeciCan()+1);
            this.pcWTITU=this.pcWTITU+    this.pcWL[13]+this.pcWL[5].substring(0,this.piWLIN[5]);

            this.pcWTITU=this.pcWTITU+    this.pcWL[6]+this.pcWL[7].substring(0,this.piWLIN[7]+1+this.oGeneral.getDeciPre())+this.pcWL[14];
            // The discount column appears in the title only when plUSUDto is set.
            if (this.plUSUDto)
            {
                this.pcWTITU=this.pcWTITU+    this.pcWL[8].substring(0,this.piWLIN[8]+1+this.oGeneral.getDeciDto()+1)+this.pcWL[15];
            }

            // Amount column always assumes 2 decimals: width + point + 2 + 1.
            this.pcWTITU=this.pcWTITU+    this.pcWL[9].substring(0,this.piWLIN[9]+1+2+1);
            this.pcWTITU=this.pcWTITU+    this.pcWL[16]+this.pcWL[10].substring(0,this.piWLIN[10]);

        }
        catch (Exception e)
        {
            // On any failure pcWTITU keeps whatever was built up to that point.
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }   //  CargaParamLIN


    private void TestOcupa()
    {
        try
        {
            // ill ends up as the index of the first page after the full ones.
            int ill=0;
            int x=0;
                    //  PARA CALCULAR LAS LINEAS DE LA CABECERA Y DE LA IMPRESORA
                    //      Ir contando las lineas
            String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 =this.db.rawQuery(cQuery, null);
            // Counts are added to the current field values. Types C/D/F are header lines, L is a
            // detail line, and N–X are footer lines. Any other type is not counted.
            if (rdr1.moveToFirst())
            {
                do
                {
                    String cTip=rdr1.getString(0);
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F"))
                    {
                        this.piXXCab=this.piXXCab+1;
                    }

                    if (cTip.trim().equals("L"))
                    {
                        this.piXXLin=this.piXXLin+1;
                    }

                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") ||
                            cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") ||
                            cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X"))
                    {
                        this.piXXPie=this.piXXPie+1;
                    }

                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte=7;
            piXXLibre=1;                //  Linea en blanco


            // Room for detail lines on a page that also carries header, footer and the 7-line cut.
            // Example: 60-line paper, 8 header, 6 footer gives 60-8-6-7 = 39.
            piHuecoP=this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte;


            // Everything fits on one page. The +1 is the blank line, so the check is strict: 39
            // rows of room with 39 detail lines goes to the multi-page branch.
            if((this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte)>(this.piXXLin+1))
            {
                this.piLinporPag[0]=this.piXXLin+1;
            }
            else
            {
                // Room on a page without footer, keeping 3 lines spare. With the numbers above,
                // 60-8-7-3 = 42.
                piHuecoG=this.piXXPapel-this.piXXCab-this.piXXCorte-3;
                // Number of full footer-less pages. With 50 detail lines, 51/42 = 1. If piHuecoG
                // is 0 this throws ArithmeticException, which the empty catch swallows, leaving
                // piLinporPag as it was.
                int iPagG=(this.piXXLin+1)/this.piHuecoG;

                // Fewer lines than one footer-less page but more than fit with the footer: the
                // first page takes piHuecoP lines and the second page the rest.
                if(iPagG<1)
                {
                    this.piLinporPag[0]=this.piHuecoP;
                    this.piLinporPag[1]=this.piXXLin+1-this.piHuecoP;
                }
                else
                {
                    // Each full page gets piHuecoG lines. More than 50 pages overruns piLinporPag,
                    // and the exception is swallowed silently.
                    for (x = 0; x <iPagG; x++)
                    {
                        this.piLinporPag[x]=this.piHuecoG;
                        ill=ill+1;
                    }


                    // Lines left after the full pages. piXXLibre plays the same role as the +1
                    // above. Example: 51 % 42 = 9. When this is 0, the entry after the full pages
                    // is set to 0.
                    int iUltimaPag=(this.piXXLin+this.piXXLibre)%this.piHuecoG;


                    // The last page must also hold the footer, so a remainder larger than piHuecoP
                    // is split over two pages. With 9 ≤ 39 the result is {42, 9}.
                    if(iUltimaPag>this.piHuecoP)
                    {
                        this.piLinporPag[ill]=this.piHuecoP;
                        this.piLinporPag[ill+1]=iUltimaPag-this.piHuecoP;
                    }
                    else
                    {
                        this.piLinporPag[ill]=iUltimaPag;
                    }
                }
            }
        }
        catch (Exception e)
        {}
    }




    /**
     * Every gestor takes db, so AbrirBD must run first.
     */
    private void CargaGestores()
    {
        try {
            this.gestorGEN = new GestorGeneral(this.db);
            this.gestorAGE= new GestorAgente(this.db);
            this.gestorIMP = new GestorTmpImpInv(this.db);
            this.gestorALMTRZ = new GestorAlmacenTRZ(this.db);
            this.gestorArt = new GestorArt(this.db);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }
    }


    private boolean leeAlmacen(String cCodigo, int iPres, String cDos)
    {
        try
        {
            this.oAlmacen=this.gestorALM.leeAlmacen(cCodigo,iPres,cDos);
        }
        catch (Exception e)
        {
            return false;
        }

        // False both on exception and when no matching row exists.
        return (this.oAlmacen!=null);
    }  //  leeAlmacen



    public boolean AbrirBD()
    {
        try
        {
            this.myBDAdapter = new GestorBD(this);
            this.db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

    }


    private boolean CargaGenerales()
    {

        try
        {
            this.oGeneral=this.gestorGEN.leeGeneral();
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return (this.oGeneral!=null);
    }

    private boolean CargaAgente()
    {
        try
        {
            this.oAgente=this.gestorAGE.leeAgente(this.oGeneral.getAge());
            if(this.oAgente!=null)
            {
                // Paper length in lines, needed by TestOcupa. Requires oGeneral to be loaded
                // first, because the agent code comes from it.
                this.piXXPapel=this.oAgente.getLinImp();   //  Numero de lineas del papel
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros()
    {

        // Missing keys default to an empty licence and emitter and to sdBD false.
        SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        this.pcShLicencia=prefe.getString("licencia","");
        this.pcShEmisor=prefe.getString("emisor","");
        this.plSD=prefe.getBoolean("sdBD",false);

    }



    private void Salida()
    {
        try
        {
            // Order matters: the port is disconnected first, and output is flushed before close so
            // buffered bytes are sent. An exception skips the remaining stream closes, but the
            // database is still closed below.
            if (this.bluetoothPort!=null)
            {
                this.bluetoothPort.disconnect();
            }
            if( this.mmOutputStream!=null)
            {
                this.mmOutputStream.flush();
                this.mmOutputStream.close();
            }
            if (this.mmInputStream!=null)
            {
                this.mmInputStream.close();
            }
            if (this.mmSocket!=null)
            {
                this.mmSocket.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }

        if (this.db!=null)
        {
            this.db.close();
        }

        myBDAdapter.close();

        finish();
    }

    public void AvisoSale(String cTitu, String cMensaje,String cMensaje2)
    {
        this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_comun);


        final TextView tvTitu = (TextView)this.customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = (TextView)this.customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2=(TextView)this.customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        final LinearLayout lybtYN=(LinearLayout)this.customDialog.findViewById(R.id.lyBtYN);
        final LinearLayout lybtAcep=(LinearLayout)this.customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);


        Button btAceptar =(Button)this.customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                customDialog.dismiss();
                Salida();
            }
        });


        this.customDialog.show();

        try
        {
            // Blocks the caller in a nested message loop. Accept ends the activity through Salida.
            Looper.loop();
        }
        catch (RuntimeException e2)
        {}
    }




    private int StringToInteger(String cValor)
    {
        int iRes=0;
        try
        {
            // Commas become points, so any decimal text such as "1,5" fails parseInt and yields 0.
            // A null argument throws NullPointerException, because only NumberFormatException is
            // caught.
            iRes=Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch(NumberFormatException nfe)
        {iRes=0;}

        return iRes;

    }   //  StringToInteger


    /**
     * The result always uses a comma as the decimal separator. For a negative value the minus sign
     * is appended after the decimals, e.g. "50-".
     */
    private String fFormataImp(Float dValor,int iDigEntero,int iDigDecimal)
    {
        boolean lNeg=false;

        if (dValor<0)
        {
            lNeg=true;
            dValor=0-dValor;
        }


        int iEntero=dValor.intValue();
        String cEntero=MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(),"%7d",iEntero),7).substring(0,iDigEntero).trim(),iDigEntero);
        float dEntero=iEntero;
        float dDecimal=dValor-dEntero;
        // Formats the fraction with 5 digits, drops the leading "0" and separator, then keeps the
        // first iDigDecimal digits.
        String cDecimal=String.format(Locale.getDefault(),"%.5f",dDecimal);
        String cDecimal1=MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
        cDecimal1=cDecimal1.substring(0,iDigDecimal);

        if (lNeg==true)
        {
            cDecimal1=cDecimal1.trim()+"-";
        }


        String cResul="";
        if (iDigDecimal==0)
        {
            cResul=cEntero;
        }
        else
        {
            cResul=cEntero+","+cDecimal1;
        }


        return cResul;
    }



    public void Aviso(String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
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
        AlertDialog alert = builder.create();
        alert.show();
    }   //  Aviso

    /**
     * Truncates toward zero, not rounding. Trunca(2, 3.789f) gives 3.78 and Trunca(2, -3.789f)
     * gives -3.78. iPor is 10^n in an int, so n must stay at 9 or below.
     */
    public float Trunca(int numeroDecimales, float numero)
    {
        float dRes=0;
        if(numeroDecimales==0)
        {
            int iValor=(int) numero;
            dRes=(float)iValor;
        }
        else
        {
            int iPor=1;
            for(int i=0;i<numeroDecimales;i++)
            {
                iPor=iPor*10;
            }

            int entero=(int) (iPor*numero);
            float decimal = (float) entero/iPor;
            dRes=decimal;
        }

        return dRes;
    }   //  Trunca


    public static String getHoraActual()
    {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return(formateador.format(ahora));
    }

    public static String getFechaActual()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha=sdf.format(new Date());
        return cFecha;

    }


    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida)
    {

        if (lYesNo==true)
        {
            // The handler exists only in yes/no mode, which is also the only mode in which the No
            // button is visible.
            this.handler=new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    //Este metodo se lanza cuando el mensaje es enviado
                    throw new RuntimeException();
                }
            });
        }

        this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_comun);


        final TextView tvTitu = (TextView)this.customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = (TextView)this.customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2=(TextView)this.customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);


        final LinearLayout lybtAcep=(LinearLayout)this.customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);


        final Button btAceptar =(Button)this.customDialog.findViewById(R.id.btAceptar);
            final Button btNo=(Button)this.customDialog.findViewById(R.id.btNo);
            final Button btSi=(Button)this.customDialog.findViewById(R.id.btSi);


        if (lYesNo==false)
        {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }
        else
        {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);


        LinearLayout linearLayout2 =(LinearLayout)this.customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);



            btNo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            // Yes closes the connections and ends the activity.
            btSi.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    customDialog.dismiss();
                    Salida();
                }
            });

        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                customDialog.dismiss();
                if(lSalida==true){Salida();}
            }
        });


        this.customDialog.show();

        // Looper.loop() runs a nested message loop on the main thread, so the caller does not
        // continue until the loop is broken. The No button does this: it sends a message whose
        // callback throws RuntimeException, which unwinds to the catch below.
        if (lParada==true)
        {
            try
            {
                Looper.loop(); //Loop en Main thread.
            }
            catch (RuntimeException e2){}
        }

    }   //  DialogoAviso

    private boolean initializeObject() {
        try {
            // mPrinter is static, so it is shared by every instance of this activity. If
            // construction fails it keeps its previous value.
            mPrinter = new Printer(6, 0, this);
        }
        catch (Exception e) {
            return false;
        }

        // Receive events from the printer are delivered to this activity through ReceiveListener.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Stops at the first failing step, so printData only runs after the receipt data was built.
     */
    private boolean runPrintReceiptSequence()
    {

        if (!createReceiptData())
        {
            return false;
        }

        if (!printData())
        {
            return false;
        }


        return true;
    }


}
