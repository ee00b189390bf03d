package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorGesFac;
import jalvolix.bbdd.GestorLogi;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TmpIvas;

/**
 * This activity computes an order's footer: per-line amounts, tax bases by type in TmpIvas,
 * logistics, collection fee, special financing and the grand total.
 */
public class FrmTotales extends Activity
{

    private SQLiteDatabase db;
    private PedidosCab oPedidosCab;
    private General oGeneral;
    private GestorGesFac gestorGESFAC;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorLogi gestorTABLOGI;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;
    private TmpIvas oTmpIvas;
    private String pcShPedido, pcShSerie, pcShEmisor;
    private float pdShNumero;
    private int piShEjer, piShCentro, piDeciCan, piDeciDto, piDeciPre, piDeciLin;
    private String pcTipoTRZ;
    private String pcDos;
    private String pcProvNota;
    private String pcDocReco;
    private boolean plSWFR;
    private float pdTR, pdPV, pdTOTAL, pdTOT, pdPAG, pdEFE, pdPieLogi, pdPieGesFac;
    private float pdCIVAFin, pdCREQFin, pdFinan1, pdFia, pdLog, pdGesFac, pdTOTALBases, pdFinan;
    private float pdPivaFin, pdPreqFin, pdPieFianza=(float)0, pdPieLogPes=(float)0, pdPieLogVol=(float)0, pdPieLogImp=(float)0, pdBas0=(float)0, pdBas1=(float)0, pdBas2=(float)0, pdBas3=(float)0;
    private int piTivCli, piPieLogTiva, piPieGesTiva;
    private String[] arrTip=new String[4];
    private String[] arrSub=new String[4];
    private String[] arrDto=new String[4];
    private String[] arrBas=new String[4];
    private String[] arrIva=new String[4];
    private String[] arrCIva=new String[4];
    private String[] arrReq=new String[4];
    private String[] arrCReq=new String[4];

    /**
     * Unless pcDocReco is "1", the sublines are deleted, and traceability sublines are deleted too
     * when pcTipoTRZ is not "0". The database is closed before finish, so nothing may use db
     * afterwards.
     */
    private void Salida()
    {
    //Borrar sublineas
        if(!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                    pdShNumero, 99999);
            if(!pcTipoTRZ.trim().equals("0"))
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        }

    //Cierro base de datos
        if(db!=null)
            db.close();

        //Salida del activity
        finish();
    }

    private void CargaDatos()
    {
        piDeciCan=oGeneral.getDeciCan();
        piDeciDto=oGeneral.getDeciDto();
        piDeciPre=oGeneral.getDeciPre();

        // Varios must be at least 31 characters long, or substring throws. Line decimals are never
        // below 2.
        piDeciLin=StringToInteger(oGeneral.getVarios().substring(30,31));
        if(piDeciLin<2) piDeciLin=2;

        plSWFR=false;

        // oTabLogi is loaded only when the header bills logistics. Otherwise it stays null, and
        // fxOrdenaT checks for that.
        if(oPedidosCab.getFacLog().trim().equals("1"))
        {
            //Log
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }

        // The collection fee table is read only for documents other than "Pedido". The same
        // condition guards its use in fxOrdenaT.
        if(!oPedidosCab.getDocDoc().trim().equals("Pedido"))
        {
            if(oPedidosCab.getGesFac().trim().equals("1"))
            {
                //Gesfac
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        // A "NUEVO CLIE" client turns off offers and express promotions in CalcularPie.
        if(oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
            plSWFR=true;

        pcProvNota=oPedidosCab.getProveedor();
        pcDos=oPedidosCab.getDos();

    }

    /**
     * Offers and express promotions run first, then fxOrdena, then fxOrdenaT. fxOrdenaT reads
     * TmpIvas, which fxOrdena resets and feeds line by line, so this order must stay.
     */
    private void CalcularPie()
    {
        if(!pcDocReco.trim().equals("1"))
        {
            // Fun must be at least 7 characters long. Offers apply only when the order has no
            // supplier.
            if(oGeneral.getFun().substring(6,7).equals("1"))
            {
                if(pcProvNota.trim().equals(""))
                {
                    //Proveedor vacio
                    //Ofertas
                    if(!plSWFR)
                        fxCOfe();
                }
            }


            //Promociones Express
            if(oGeneral.getPlus().substring(7,8).trim().equals("1"))
            {
                //Activas Promociones Express
                if(!plSWFR)
                {
                    fxCPrE();
                    fxPxE();
                }
            }

        }


        //Calcular o recalcular importe, bases y totales

        //Rutina por lineas
        fxOrdena();

        //Rutina por Tipos
        fxOrdenaT();
    }

    private void fxOrdena()
    {
        String cQuery = "";
        float dImp=(float)0, dCantidad=(float)0;
        boolean lFianza;


    //Limpio  Pie
        pdPieFianza=(float)0;
        pdPieLogPes=(float)0;
        pdPieLogVol=(float)0;
        pdPieLogImp=(float)0;

        //Coger Tipos Iva en Cliente y cargarlos en la tabla temporal
        try
        {
            // If this fails, only a warning is shown and the lines are still processed. piTivCli
            // keeps its previous value.
            gestorTMPIVAS.Acerado();

            //Inicializo ivas y cojo el tipo de iva del cliente
            piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),oPedidosCab.getRegFis());
        }

        catch(Exception e)
        {
            //No puedo inicializar tabla de iva por cliente
            Aviso("ERROR (fxOrdena(1))");
        }

        //Lineas del pedido
        try
        {
            // The number is formatted with %f and any comma is turned into a dot, because the
            // default locale may use a decimal comma that SQLite would not read as a number. For
            // example, 12.5 in a Spanish locale gives "12,500000", which becomes "12.500000".
            // Integer.parseInt throws on a non-numeric emisor, and the catch below reports it.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, " +
                "fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
                "fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, " +
                "fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, " +
                "fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                "fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, " +
                "fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo  FROM PedidosLin " +
                " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") +
                " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            // Order code and series are bound as parameters. The numeric keys are formatted into
            // the SQL text.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst())
            {
                do {
                    //Solo lineas sin televenta y con articulo
                    if((rdr2.getString(0).trim().equals("0")) && (!rdr2.getString(47).trim().equals("***")))
                    {

                        dCantidad=rdr2.getFloat(1);
                        // Worked example with quantity 3 and price 2.50 (7.50). A "%" discount of
                        // 10 gives 7.50 - 0.75 = 6.75. Any other discount is per unit, so 0.20
                        // gives 7.50 - 3*0.20 = 6.90.
                        dImp=MdShared.bMultiplica(dCantidad,rdr2.getFloat(2));
                        //Descuentos
                        if(rdr2.getFloat(3)!=0)
                        {
                            if(rdr2.getString(4).trim().equals("%"))
                                dImp=MdShared.bResta(dImp,MdShared.bPorcen(dImp,rdr2.getFloat(3)));
                            else
                                dImp=MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad,rdr2.getFloat(3)));
                        }

                        // The line amount is rounded to piDeciLin decimals (at least 2) before it
                        // feeds the deposit, the tax grouping and the logistics sums.
                        dImp = MdShared.Redondea(dImp, piDeciLin);
                        // A deposit flag of "0" means no deposit. Any other value adds the line
                        // amount to the deposit footer.
                        if(rdr2.getString(8).trim().equals("0"))
                            lFianza = false;
                        else
                        {
                            lFianza = true;
                            pdPieFianza += dImp;
                        }

                        //Rutina de Orden por TIVA
                        fxOrdenaDiva(lFianza, dImp, rdr2.getString(46),
                                rdr2.getString(6),dCantidad,rdr2.getFloat(7),
                                rdr2.getString(6), rdr2.getString(8), rdr2.getInt(9),
                                rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));

                        //Solo si tiene logistica implicada suma

                        if(oPedidosCab.getFacLog().trim().equals("1"))
                        {
                            // Type "2" articles take weight and volume from the ordered quantity.
                            // Other articles use the first non-zero quantity among Almacen,
                            // Logistica and Compras, each with its own weight and volume. Failing
                            // those, the consumption quantity is used with the consumption weight
                            // and volume. The amount is added in both cases.
                            if(rdr2.getString(12).trim().equals("2"))
                            {
                                pdPieLogPes=pdPieLogPes + (dCantidad * rdr2.getFloat(13));
                                pdPieLogVol=pdPieLogVol + (dCantidad * rdr2.getFloat(14));
                                pdPieLogImp += dImp;
                            }
                            else
                            {
                                //Prioridad Almacen, Logistica, Compras, Consumo
                                if(rdr2.getFloat(15)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(15) * rdr2.getFloat(16));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
                                }
                                else if(rdr2.getFloat(18)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
                                }
                                else if(rdr2.getFloat(21)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
                                }
                                else
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
                                }
                                pdPieLogImp += dImp;
                            }
                        }
                    }

                }while(rdr2.moveToNext());
            }
            rdr2.close();

        }
        catch(Exception e)
        {
            //ERROR repartiendo
            Aviso("ERROR (fxOrdena(2))");
        }

    }

    //Ordena por Tipo
    private void fxOrdenaT()
    {
        float dPorIva, dBas, dBas1, dDto, dCIVA, dPorReq, dCREQ, dCIVAPV, dCIVATR, dCIVASc, dCREQSc, dCREQPV, dCREQTR, dTot, dTotEnv;
        int iPan;
        String cQuery;
        Cursor rdr1;


        dBas=(float)0;
        dBas1=(float)0;
        dPorReq=(float)0;
        dPorIva=(float)0;
        dCIVA=(float)0;
        dCIVASc=(float)0;
        dCREQ=(float)0;
        dCREQSc=(float)0;
        dCREQPV=(float)0;
        dCREQTR=(float)0;
        dTot=(float)0;
        dTotEnv=(float)0;

        iPan=0;

        //Ordeno tabla temporal y acumulo datos
        try
        {

            // This is the first pass over the temporary table. Each type's base is rounded to 2
            // decimals, then the quantity discount, the PV base (only when Verde is "1" or "2")
            // and the TR base are added. dBas1 keeps the sum of all types for logistics and the
            // collection fee.
            cQuery="SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, " +
                    "fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr1b = db.rawQuery(cQuery, null);
            if (rdr1b.moveToFirst())
            {
                do {
                    dBas=(float)0;
                    dDto=(float)0;
                    dBas = MdShared.Redondea(rdr1b.getFloat(1), 2);
                    if (oPedidosCab.getDtoQto()!=0)
                    {
                        dDto = MdShared.Redondea(MdShared.bPorcen(rdr1b.getFloat(2), oPedidosCab.getDtoQto()), 2);
                        dBas = MdShared.bSuma(dBas, dDto);
                    }

                    // bSuma is used throughout for base arithmetic. This step adds the PV base
                    // only under the Verde setting.
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                    {
                        dBas = MdShared.bSuma(dBas, rdr1b.getFloat(3));
                    }
                    dBas = MdShared.bSuma(dBas, rdr1b.getFloat(4));

                    //Acumulo Bases
                    dBas1 = MdShared.bSuma(dBas1, dBas);

                    //Acumulo bases con dtos.
                    gestorTMPIVAS.AcumulaI(rdr1b.getInt(0), dDto, dBas);

                }while(rdr1b.moveToNext());
            }

            rdr1b.close();
            //Logistica
            if(oPedidosCab.getFacLog().trim().equals("1"))
            {
                // With Plus position 3 set to "0" and no base at all, logistics is zero. Otherwise
                // it is computed only when oTabLogi was loaded in CargaDatos.
                if(oGeneral.getPlus().substring(3,4).trim().equals("0") && dBas1 == 0)
                {
                    pdPieLogi=0;
                    piPieLogTiva = 0;

                }
                else
                {
                    if(oTabLogi!=null)
                    {

                        //Calcule La logistica
                        pdPieLogi=CalcuLogi();
                        //Calculo el tipo
                        piPieLogTiva=oGeneral.getTivaLog();
                        // A client tax type of -1 keeps the general logistics type. Any other
                        // value replaces it. A DOS document whose GesDOS position 1 is "0" forces
                        // type 0.
                        if(piTivCli != -1)
                            piPieLogTiva=piTivCli;

                        //Si es DOS
                        if(pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
                            piPieLogTiva = 0;

                        //Cojo el tipo de iva
                        oTmpIvas=gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        //Sumo a los acumulados
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi));
                        // Logistics is added to the running base before the collection fee is
                        // computed, so CalGes sees bases plus logistics. Swapping the two blocks
                        // changes the fee.
                        dBas1 = MdShared.bSuma(dBas1, pdPieLogi);


                    }
                }
            }

            //Gestion de Cobro
            if(!(oPedidosCab.getDocDoc().trim().equals("Pedido")))
            {
                if(oPedidosCab.getGesFac().trim().equals("1"))
                {
                    if(oTabGesFac!=null)
                    {
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva=oGeneral.getTivaGF();
                        // The same override rule applies as for logistics, but it checks GesDOS
                        // position 2.
                        if(piTivCli != -1)
                            piPieGesTiva=piTivCli;

                        //Si es DOS
                        if(pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2,3).equals("0"))
                            piPieGesTiva = 0;

                        //Cojo el tipo de iva
                        oTmpIvas=gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);

                        //Sumo a los acumulados
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac));

                        dBas1=MdShared.bSuma(dBas1, pdPieGesFac);
                    }
                }
            }

            pdTOTALBases=(float)0;


            //Acumulado
            //**************************************************************************
            cQuery="SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, " +
                    "fdTmpBasPV, fdTmpBasTR, " +
                    "fdTmpReq, fdTmpDto " +
                    "FROM TmpIvas ORDER BY fiTmpTip";



            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst())
            {
                do {
                    // Type 0 gets no display slot and no tax calculation here. Its base still
                    // counts in the total and in pdTOTALBases.
                    if(rdr1.getInt(0)!=0)
                    {
                        dDto = MdShared.Redondea(rdr1.getFloat(7), 2);
                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2);
                        float dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);
                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

                        //C.I.V.A.
                        dCIVA = MdShared.Redondea(MdShared.bPorcen(dBas, dPorIva), 2);
                        if (dBasProm!=0)
                        {
                            // A TivaProm of 2 adds the promotion tax into the normal tax. A value
                            // of 1 keeps it apart in dCIVASc. Any other value ignores it.
                            if (oGeneral.getTivaProm()==2) //Suma
                                dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2));
                            if (oGeneral.getTivaProm()==1) //Separado Sin sumar
                                dCIVASc= MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2);
                        }

                        //C.I.V.A. PV
                        dCIVAPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);

                        //C.I.V.A. TR
                        dCIVATR =MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        pdPV = MdShared.bSuma(pdPV, rdr1.getFloat(4));
                        pdTR = MdShared.bSuma(pdTR, rdr1.getFloat(5));

                        // The surcharge applies only with RegFisReq "1". Otherwise dPorReq and
                        // dCREQ stay at 0.
                        if((oPedidosCab.getRegFisReq().trim().equals("1")) ) {

                            dPorReq = rdr1.getFloat(6);
                            dCREQ = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), dPorReq), 2);
                            if (rdr1.getFloat(3)!=0)
                            {
                                if (oGeneral.getTivaProm()==2) //Suma
                                {
                                    try {
                                        dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                    }
                                    catch(Exception e){
                                        Aviso("ERROR (fxOrdenaT)");
                                        // Returning here leaves the totals and footer fields from
                                        // the earlier calculation in place.
                                        return;
                                    }
                                }
                                if (oGeneral.getTivaProm()==1) //Separado Sin sumar
                                    dCREQSc= MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                            }

                            dCREQPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(6)), 2);
                            dCREQTR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(6)), 2);
                        }


                        //Actualizar
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR,
                                dCREQ, dCREQSc, dCREQPV, dCREQTR);

                        //Mostrar en pantalla
                        //************************************************************************************
                        //Arrays de txts
                        arrSub[iPan] = MdShared.fFormataVer(dBas - dDto, 2);
                        arrDto[iPan] = MdShared.fFormataVer(dDto, 2);

                        arrTip[iPan] = String.format(Locale.getDefault(),"%d", rdr1.getInt(0));
                        arrBas[iPan] = MdShared.fFormataVer(dBas, 2);
                        arrIva[iPan] = MdShared.fFormataVer(dPorIva, 2);
                        arrCIva[iPan] = MdShared.fFormataVer(dCIVA, 2);
                        arrReq[iPan] = MdShared.fFormataVer(dPorReq, 2);
                        arrCReq[iPan] = MdShared.fFormataVer(dCREQ, 2);

                        if(iPan==0) pdBas0=dBas;
                        if(iPan==1) pdBas1=dBas;
                        if(iPan==2) pdBas2=dBas;
                        if(iPan==3) pdBas3=dBas;

                        iPan = iPan + 1;
                        // Only four display slots exist. A fifth or later tax type overwrites slot
                        // 3 and pdBas3.
                        if(iPan > 3 ) iPan = 3;
                        //************************************************************************************

                    }

                    //Total
                    dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;

                    //Acumulo importe de bases
                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                }while(rdr1.moveToNext());

            }

            rdr1.close();

            //Finan. Especial
            if(oPedidosCab.getFinPorce()!=0)
                pdFinan=MdShared.Redondea(MdShared.bPorcen(dTot, oPedidosCab.getFinPorce()), 2);

            if(pdFinan<0)
                pdFinan=(float)0;

            // Financing tax and surcharge use the rates of tax type FinIVA, and the surcharge
            // applies only under RegFisReq "1".
            if ((pdFinan!=0) && (oPedidosCab.getFinIVA()!=0))
            {
                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                pdPivaFin = oTmpIvas.getIVA();
                pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);
                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    pdPreqFin = oTmpIvas.getREQ();
                    if (pdPreqFin != 0)
                        pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                }
            }
            //Importe total
            pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin + dTotEnv, 2);
            //Acumulo bases del financiero especial
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);

            pdFia=pdPieFianza;
            pdFinan1=pdFinan;

            //Cargo valores actualizados
            if(pcShPedido.trim().equals(""))
            {
                pdLog=pdPieLogi;
                pdGesFac=pdPieGesFac;
            }
            else
            {
                pdLog = oPedidosCab.getLogImporte();
                pdGesFac = oPedidosCab.getGesFacImp();
            }

            pdTOT = pdTOTAL;
            pdPAG = oPedidosCab.getPagado();
            pdEFE = oPedidosCab.getEfec();


        }//Try General

        catch(Exception e)
        {
            //Error Total.PIe
            Aviso("ERROR (fxOrdenaT)");
        }
    }

}
