package jalvolix.app;

import android.app.Activity;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TmpIvas;

/**
 * Totals screen logic: splits line amounts across tax codes into temporary totals, and works out
 * handling and logistics charges from tiered tables.
 */
public class FrmTotales extends Activity{

	private String pcDos;
	private float pdPieLogPes=0, pdPieLogVol=0, pdPieLogImp=0;
	private int piDeciLin;
    private General oGeneral ;
    private TmpIvas oTmpIvas;
    private TabLogi oTabLogi ;
    private TabGesFac	oTabGesFac;
    private PedidosCab 	oPedidosCab ;
    private GestorTmpIvas gestorTMPIVAS;

/**
 * Splits ldImp across up to five tax codes in cTiV and adds each share, plus its PV, TR and
 * promotional bases, to that code's temporary totals.
 */
private void fxOrdenaDiva(
	boolean 	lFianza,
	float 	 	ldImp,
	String		cTiV,
	String  	cDtoPie,
	float 	 	dCantidad,
	float 	 	dValPV,
	String  	cDtopp,
	String	 	cFianza,
	int     	iTipTR,
	float 	 	dValTR,
	float 		dPre,
	float 		dPRTar)
{
	int		liV,liTiVL;
	float 	ldD,ldVal,ldS=0,ldP;
    float TmpSub = 0;
    float TmpBaD = 0;
    float TmpBasPV = 0;
    float TmpBasTR = 0;
    float TmpBasProm = 0;
    String	cVal;
	int iCodIni=0,iCodFin=0;

	try{
		if (lFianza )
		{
			// Characters 48-49 of getVarios() give the deposit code; only a non-negative code
			// replaces cTiV with one block at 100%, e.g. 7 becomes "07100000" padded to 40.
			int liIF=StringToInteger(oGeneral.getVarios().substring(48,50));
			if (liIF>=0)
				cTiV=MdShared.RPAD(String.format(Locale.getDefault(),"%02d",liIF)+"100000",40);
		}

		// Each 8-character block is a 2-digit code and a 6-digit percentage in thousandths, so
		// "21100000" is code 21 at 100.000%.
		for (liV=0;liV<5;liV++)
		{
			iCodIni=liV*8;
			iCodFin=liV*8+2;
			cVal=cTiV.substring(iCodIni,iCodFin);
			liTiVL=StringToInteger(cVal);
			cVal=cTiV.substring((liV*8)+2,(liV*8)+8);
			ldP=MdShared.bDivisionD(StringTofloat(cVal),1000,3);

			ldD=MdShared.Redondea(MdShared.bPorcen(ldImp, ldP),piDeciLin);
			// Blocks whose share rounds to zero are skipped, so the rounding remainder falls on
			// the last block with a non-zero share.
			if (ldD==0)
				continue;

			// Si es el último tramo, se le suma la diferencia de redondeo.
			ldS = MdShared.bSuma(ldS,ldD);
			cVal=cTiV.substring((liV+1)*8,((liV+1)*8)+8);
			if (cVal.trim().equals("") && ldS!=ldImp)
				ldD=MdShared.bSuma(ldD,MdShared.bResta(ldImp,ldS));

			// With pcDos "1" and the second GesDOS character "0", every share is booked under code
			// 0.
			if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
				liTiVL=0;

            oTmpIvas=gestorTMPIVAS.LeeTmpIvas(liTiVL);
            if (oTmpIvas != null)
            {
                TmpSub = oTmpIvas.getSub();
                TmpBaD = oTmpIvas.getBaD();
                TmpBasPV = oTmpIvas.getBasPV();
                TmpBasTR = oTmpIvas.getBasTR();
                TmpBasProm = oTmpIvas.getBasProm();
            }else{
                // A code with no temporary row is booked under code 0.
                liTiVL=0;
                oTmpIvas=gestorTMPIVAS.LeeTmpIvas(liTiVL);
            }

            TmpSub = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldD),piDeciLin);

			if (cDtoPie.trim().equals("1") && cFianza.trim().equals("0"))
			{
                TmpBaD = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(),ldD),piDeciLin);
			}
			// With Verde "2" the PV share is also taken out of the subtotal, and out of the
			// discount base when cDtopp is "1" and this is not a deposit.
			if ((!oGeneral.getVerde().trim().equals("0")) && oPedidosCab.getPV().trim().equals("1"))
			{
				ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad ,dValPV),2);
				ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(),ldVal),piDeciLin);
				if (oGeneral.getVerde().trim().equals("2"))
				{
                    TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub,ldVal),piDeciLin);
					if (cDtopp.trim().equals("1") && cFianza.trim().equals("0"))
                        TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
				}
			}
			if ((!oGeneral.getResiduos().trim().equals("0")) && iTipTR != 0)
			{
				if (oPedidosCab.getTR().trim().equals("1"))
				{
					if (iTipTR==1)
					{
						if (oGeneral.getResiduos().trim().equals("1"))
							ldVal=MdShared.Redondea(MdShared.bPorcen(ldImp,dValTR),piDeciLin);
						else
							ldVal=MdShared.bResta(ldImp,MdShared.bDivisionD(ldImp,MdShared.bDivisionD(MdShared.bSuma(100,dValTR),100,piDeciLin),piDeciLin));
					}
					else
					{
						// A per-unit charge, dropped when the line amount is zero.
						ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValTR),piDeciLin);
						if (ldImp==0)
							ldVal=0;
					}
					ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                    TmpBasTR = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(),ldVal),piDeciLin);
					if (oGeneral.getResiduos().trim().equals("2"))
					{
						TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub,ldVal),piDeciLin);
						if (cDtopp.trim().equals("1") && cFianza.trim().equals("0"))
                            TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
					}
				}
			}
			if (oPedidosCab.getIvaProm() != 0 && dPre==0)
			{
                ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dPRTar),piDeciLin);
                ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(),ldVal);
			}
			// All five totals are written back, so the branches not taken keep the values read for
			// this code.
			gestorTMPIVAS.Acumula(liTiVL, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
		}
	}
	catch (Exception e) {
		Aviso("ERROR (fxOrdenaDiva)");
	}
}

	private float CalGes(float dBase){
		float dImp=0;
		boolean lInv=false;
		if (dBase<0)
		{			
				lInv=true;
				dBase=0-dBase;				
		}

		// A limit of 0 closes the table, so that bracket takes any larger base. A base above ten
		// non-zero limits returns 0.
		if (dBase<=oTabGesFac.getHasta1() || oTabGesFac.getHasta1()==0)
			dImp=oTabGesFac.getValor1();
		else if (dBase<=oTabGesFac.getHasta2() || oTabGesFac.getHasta2()==0)
				dImp=oTabGesFac.getValor2();
			else if (dBase<=oTabGesFac.getHasta3() || oTabGesFac.getHasta3()==0)
					dImp=oTabGesFac.getValor3();
				else if (dBase<=oTabGesFac.getHasta4() || oTabGesFac.getHasta4()==0)
						dImp=oTabGesFac.getValor4();
					else if (dBase<=oTabGesFac.getHasta5() || oTabGesFac.getHasta5()==0)
							dImp=oTabGesFac.getValor5();
						else if (dBase<=oTabGesFac.getHasta6() || oTabGesFac.getHasta6()==0)
								dImp=oTabGesFac.getValor6();	
							else if (dBase<=oTabGesFac.getHasta7() || oTabGesFac.getHasta7()==0)
									dImp=oTabGesFac.getValor7();
								else if (dBase<=oTabGesFac.getHasta8() || oTabGesFac.getHasta8()==0)
										dImp=oTabGesFac.getValor8();
									else if (dBase<=oTabGesFac.getHasta9() || oTabGesFac.getHasta9()==0)
											dImp=oTabGesFac.getValor9();
										else if (dBase<=oTabGesFac.getHasta10() || oTabGesFac.getHasta10()==0)
												dImp=oTabGesFac.getValor10();

		// A negative base is looked up by its absolute value and gets a negative charge.
		if (lInv)
		{
			dImp=0-dImp;			
		}
		return dImp;
	}

	private float CalcuLogi()
	{
		float   dCalculo=0;
		float   dVal=0;
		String cTip="";
		float   dImp=0;
		boolean lOk;
		boolean lInv=false;

		if (pdPieLogPes<0)
		{			
			lInv=true;
			// The field itself is made positive, and it stays so after the call.
			pdPieLogPes=0-pdPieLogPes;			
		}
		// Acum picks the measure: "1" weight, "2" volume, "3" amount; any other value measures 0.
		if (oTabLogi.getAcum().trim().equals("1"))
			dCalculo=pdPieLogPes;
		if (oTabLogi.getAcum().trim().equals("2"))
			dCalculo=pdPieLogVol;
		if (oTabLogi.getAcum().trim().equals("3"))
			dCalculo=pdPieLogImp;

		lOk=true;
		// Type "D" documents get no charge unless Devol allows it.
		if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0"))
			lOk=false;
		if (lOk)
		{
			if (dCalculo<=oTabLogi.getHasta1() || oTabLogi.getHasta1()==0)
			{
				cTip=oTabLogi.getTipo1();
				dVal=oTabLogi.getValor1();
			}
			else if (dCalculo<=oTabLogi.getHasta2() || oTabLogi.getHasta2()==0)
			{
				cTip=oTabLogi.getTipo2();
				dVal=oTabLogi.getValor2();
			}
			else if (dCalculo<=oTabLogi.getHasta3() || oTabLogi.getHasta3()==0)
			{
				cTip=oTabLogi.getTipo3();
				dVal=oTabLogi.getValor3();
			}
			else if (dCalculo<=oTabLogi.getHasta4() || oTabLogi.getHasta4()==0)
			{
				cTip=oTabLogi.getTipo4();
				dVal=oTabLogi.getValor4();
			}
			else if (dCalculo<=oTabLogi.getHasta5() || oTabLogi.getHasta5()==0)
			{
				cTip=oTabLogi.getTipo5();
				dVal=oTabLogi.getValor5();
			}
			else if (dCalculo<=oTabLogi.getHasta6() || oTabLogi.getHasta6()==0)
			{
				cTip=oTabLogi.getTipo6();
				dVal=oTabLogi.getValor6();
			}
			else if (dCalculo<=oTabLogi.getHasta7() || oTabLogi.getHasta7()==0)
			{
				cTip=oTabLogi.getTipo7();
				dVal=oTabLogi.getValor7();
			}
			else if (dCalculo<=oTabLogi.getHasta8() || oTabLogi.getHasta8()==0)
			{
				cTip=oTabLogi.getTipo8();
				dVal=oTabLogi.getValor8();
			}
			else if (dCalculo<=oTabLogi.getHasta9() || oTabLogi.getHasta9()==0)
			{
				cTip=oTabLogi.getTipo9();
				dVal=oTabLogi.getValor9();
			}
			else if (dCalculo<=oTabLogi.getHasta10() || oTabLogi.getHasta10()==0)
			{
				cTip=oTabLogi.getTipo10();
				dVal=oTabLogi.getValor10();
			}
		}
		if (!cTip.trim().equals(""))
		{
			// Type "P" charges per unit of the measure; any other non-blank type is a fixed
			// amount.
			if (cTip.trim().equals("P"))
			{
				dImp=dCalculo*dVal;
			}
			else			
				dImp=dVal;				
		}

		dImp=MdShared.Redondea(dImp, piDeciLin);
		if (lInv)
		{
			dImp=0-dImp;			
		}
		return dImp;
	}

}
