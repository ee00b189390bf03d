package jalvolix.app;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
  Spinner spOrdena;
  int piSSpOrden;
  private Articulo oArticulo, oArtEnv;
  private PedidosCab oPedidosCab;
  private General oGeneral;
  private TmpONE oTmpONE;

  private static int piShEjer;
  private static int piShCentro;
  private static float pdShNumero=0.00f;
  private static String pcShSerie;
  private static String pcShPedido;
  private static String pcShEmisor;
  private static String pcShLicencia;
  private static float pdTamU=0.00f;
  private static float pdTamC=0.00f;

 private boolean plArtRepe=false;
 private boolean plYaAvisoArt=false;


  private String pcProvNota;
  private String pcDos;

  private int piDeciCan=0;
  private int piTabNego;

  private SQLiteDatabase db;
  private GestorArt gestorART;
  private GestorPedLIN gestorPEDLIN;
  private GestorTmpONE gestorONE;



  private GestorAlmacen gestorALMA;
  private GestorAlmaWW gestorALMAWW;
  private GestorAlmacenTRZ gestorALMATRZ;
  private GestorAlmaWWTRZ gestorALMAWWTRZ;

  // Checks, level by level, whether the article falls under the negotiation table,
  // unless an exclusion exists for the matched key.
  private boolean SiNegociado(String cArticulo,String cPress) {
    int iPress=0,iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;
    boolean lArtNego=false;
    boolean lExiste=false;
    try {
      iPress=StringToInteger(cPress);
      String cQuery="" +
        "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc " +
        "FROM Articulos " +
        "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = ?";
      Cursor rdr = db.rawQuery(cQuery, new String[] { MdShared.LPAD(cArticulo,15), cPress });
      if (rdr.moveToFirst()) {
        do{
          lExiste=true;
          iDivi=rdr.getInt(2);
          iFam=rdr.getInt(0);
          iSubf=rdr.getInt(1);
          iGru=rdr.getInt(3);
          iMarca=rdr.getInt(5);
          iFab=rdr.getInt(4);
          iSecc=rdr.getInt(6);
        }while (rdr.moveToNext());
      }
      rdr.close();
    } catch (Exception e) {
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      lExiste=false;
    }

    if (lExiste==true) {
      int iNum;
      String cQuery;
      try {
        String cClaExc=MdShared.Repite(" ",80);
        cQuery ="";
        cQuery += "SELECT * ";
        cQuery += "FROM NegoLin ";
        cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",this.piTabNego)+" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoLin.fiNegPres = "+cPress;
        iNum = ExecuteScalar(cQuery);
        if (iNum > 0) {
          cClaExc = MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61);
          lArtNego = true;
        }

        if(!lArtNego)	{
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+ String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoLin.fiNegPres = 1000";
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
            lArtNego= true;
          }
        }

        if(!lArtNego)	{
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "+String.format(Locale.getDefault(),"%d",iDivi);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ", 58);
            lArtNego= true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d",iFam)+" AND NegoLin.fiNegSub = "+String.format(Locale.getDefault(),"%d",iSubf);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ", 51);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d",iFam);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ", 54);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = "+String.format(Locale.getDefault(),"%d",iGru);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ", 48);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = "+String.format(Locale.getDefault(),"%d",iSecc);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ", 45);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = "+String.format(Locale.getDefault(),"%d",iFab);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ", 42);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = "+String.format(Locale.getDefault(),"%d",iMarca);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ", 39);
            lArtNego = true;
          }
        }

        if(lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoExc ";
          cQuery += "WHERE NegoExc.fcNegExcClave = 'A"+cClaExc.substring(0,79)+"' AND NegoExc.fcNegExcCodigo = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoExc.fiNegExcDE = "+String.format(Locale.getDefault(),"%04d",iPress);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            lArtNego=false;
          }
        }

      } catch (Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        lArtNego = false;
      }
      return lArtNego;
    }else {
      return false;
    }
  }

  // Computes the unit and box sizes of the article
  private void fxTamC(String cTipoArt, float dSumTam,float dMulti,float dCsm ) {
    float dMulT;
    pdTamU=dSumTam;
    if (dSumTam<=0) pdTamU=1;

    if ((dMulti==0) || (cTipoArt.trim().equals("2"))) {
      dMulT=1;
    } else {
      dMulT=dMulti;
    }
    float dCmoC=dCsm/dMulT;
    pdTamC=pdTamU/dMulT;
    if (pdTamC<=0) pdTamC=1f;
    if (cTipoArt.trim().equals("2")) {
       pdTamU=1f; pdTamC=1f;
    }
  }


  private boolean leeArtEnv(String cCodigo,String cDE) {
    boolean lExiste=false;
    try {
      oArtEnv=gestorART.leeArtEnva(cCodigo,cDE);
      if (oArtEnv != null) {
        lExiste=true;
      } else {
        lExiste=false;
      }
    } catch (Exception e) {
      lExiste=false;
      Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
    }
    return lExiste;
  }

  private void Cancelar() {
    gestorONE.Acerado();
    oTmpONE = null;
  }


  // Stores in TmpFicha the quantity of the article already in the order and returns it
  private float CantidadYA(String cArt,int iPress) {
    float dYaCan=0;
    String cQ;
    Cursor c;
    boolean lExiste=false;
    int iUltimoID=0;

    String cPress = String.format(Locale.getDefault(),"%03d",iPress);

    dYaCan = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro , StringToInteger(pcShEmisor), pdShNumero, cArt, cPress);

    c=db.rawQuery("SELECT fdTmpFCan" +
                  " FROM TmpFicha" +
                  " WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = "+cPress , new String[] { cArt });
    if (c.moveToFirst()) {
      lExiste=true;
      c.close();
    }

    if (lExiste) { //actualizo
      cQ="UPDATE TmpFicha SET fdTmpFCan = "+FloatToString(dYaCan,piDeciCan)+" WHERE  fcTmpFArt = ? AND fiTmpFPress = "+cPress;
      db.execSQL(cQ, new Object[] { cArt });
    } else {
      Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha",null);
      if (d.moveToFirst()) {
        iUltimoID=d.getInt(0);
        d.close();
      }
      String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES ("+String.format(Locale.getDefault(),"%d",iUltimoID)+",?,"+String.format(Locale.getDefault(),"%03d",StringToInteger(cPress))+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(dYaCan,piDeciCan)+")";
      db.execSQL(cComm1, new Object[] { cArt });
    }
    return dYaCan;
  }

  private void ActuExistencias(String cArti,int iPres,float dCan,int iUnd,String cRecu,float dCanAntes,float dUndAntes,String cRecuAntes) {
    if (!cArti.trim().equals("***")) {
      if (pcShPedido.trim().equals("")) {
        gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
      } else {
        gestorALMA.ActuAlmacen(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
      }
    }
  }


  private void ActuExiUnLoteTRZ(String cArti,int iPres,float dCan,int iUnd,String cRecu,float dCanAntes,float dUndAntes,String cRecuAntes
    ,String cLote,String cFcad,String cFCon,String cFEnv,String cFab) {
    if (!cArti.trim().equals("***")) {
      if (pcShPedido.trim().equals("")) {
        gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0f,cRecu,dCanAntes,dUndAntes,0f,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0");
      } else {
        gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0f,cRecu,dCanAntes,dUndAntes,0f,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0");
      }
    }
  }


  //PARAMETROS**************************************
  private boolean LeeParamShared() {
    boolean lRes=false;
    SharedPreferences prefe;
    try {
      //Context.MODE_PRIVATE				0
      //Context.MODE_WORLD_READABLE		1
      //Context.MODE_WORLD_WRITEABLE	2
      prefe = getActivity().getSharedPreferences("ficha", 0);
      piSSpOrden = prefe.getInt("spOrden", 0);

      lRes = true;
    } catch (Exception e) {
      lRes = false;

    }
    return lRes;
  }

  private void GrabaParamShared() {
    SharedPreferences prefe;
    try {
      prefe = getActivity().getSharedPreferences("ficha", 0);
      prefe.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();
    } catch (Exception e) {
    }
  }
  private void ComprobarArt(String cPedidos) {
    String cQuery="";
    String[] aArgs;
    Cursor c;
    if (cPedidos.equals("")) {
      cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' AND fcArticulo = ? AND fiPress = "+ oArticulo.getPrese()+" AND fcTeleventa = '0'";
      aArgs = new String[] { oArticulo.getCodigo() };
    } else {
      cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? AND fcArticulo = ? AND fiPress = "+ oArticulo.getPrese() +" AND fcTeleventa = '0'";
      aArgs = new String[] { cPedidos, oArticulo.getCodigo() };
    }
    c=db.rawQuery(cQuery, aArgs);
    if (c.moveToFirst()) {
      plArtRepe=true;
      plYaAvisoArt=true;
      if (pcShLicencia.trim().equals("CHC") && (!pcProvNota.trim().equals(""))) {
        AvisoChulo("","Articulo ya en documento","");
        plArtRepe=true;
      } else {
        DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?",true);
      }
    } else {
      plArtRepe=false;
    }
  }
}
