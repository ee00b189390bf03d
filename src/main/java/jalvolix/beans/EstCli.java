/*
 * Keeps one row's worth of fields named after the Estcli columns, plus three extra Strings, and
 * adds a static SQLite check over that table. The three constructors fill different subsets of the
 * fields, and the accessors only read or assign them. artSinConsum builds a cutoff date from today
 * and places it, with the DE number, into one nested SQL query. It binds the client code three
 * times, counts the returned rows and reports whether there were any; database errors are shown as
 * a toast instead of being thrown.
 */
package jalvolix.beans;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EstCli {
	/**
	 * Leaves every field at 0 or null; values are then filled through setters.
	 */
	public EstCli(){
		
	}

	/**
	 * Fills all 27 fields, one per parameter in the same order.
	 */
	public EstCli(int fiEstCli_Ind, String fcEstCli, int fiEstDE,
			String fcEstFecha, int fiEstFam, int fiEstSubf, String fcEstArt,
			int fiEstPre, String fcEstDocum, int fiEstLin, int fiEstSubl,
			float fdEstCan, float fdEstPrec, String fcEstTipDto, float fdEstDto,
			int fiEstUni, float fdEstAlm, float fdEstBas, float fdEstLog,
			float fdEstCom, float fdEstCsm, String fcEstCom, float fdEstNeto,
			int fiEstAge, String descripcion, String resumida, String comodin ) {
		this.fiEstCli_Ind = fiEstCli_Ind;
		this.fcEstCli = fcEstCli;
		this.fiEstDE = fiEstDE;
		this.fcEstFecha = fcEstFecha;
		this.fiEstFam = fiEstFam;
		this.fiEstSubf = fiEstSubf;
		this.fcEstArt = fcEstArt;
		this.fiEstPre = fiEstPre;
		this.fcEstDocum = fcEstDocum;
		this.fiEstLin = fiEstLin;
		this.fiEstSubl = fiEstSubl;
		this.fdEstCan = fdEstCan;
		this.fdEstPrec = fdEstPrec;
		this.fcEstTipDto = fcEstTipDto;
		this.fdEstDto = fdEstDto;
		this.fiEstUni = fiEstUni;
		this.fdEstAlm = fdEstAlm;
		this.fdEstBas = fdEstBas;
		this.fdEstLog = fdEstLog;
		this.fdEstCom = fdEstCom;
		this.fdEstCsm = fdEstCsm;
		this.fcEstCom = fcEstCom;
		this.fdEstNeto = fdEstNeto;
		this.fiEstAge = fiEstAge;
		this.Descripcion = descripcion;
		this.Resumida = resumida;
		this.Comodin = comodin;
	}
	
	/**
	 * Sets 23 fields. fcEstCli, fiEstDE, Resumida and Comodin stay null or 0, and the last
	 * argument cSW is stored in Descripcion, so it is read back through getDescripcion.
	 */
	public EstCli(int fiEstCli_Ind, String fcEstFecha, int fiEstFam, int fiEstSubf,
			String fcEstArt, int fiEstPre, String fcEstDocum, int fiEstLin, int fiEstSubl, 
			float fdEstCan, float fdEstPrec, String fcEstTipDto, float fdEstDto,
			int fiEstUni, float fdEstAlm, float fdEstBas, float fdEstLog, float fdEstCom,
			float fdEstCsm, String fcEstCom, float fdEstNeto, int fiEstAge, String cSW) {
		this.fiEstCli_Ind = fiEstCli_Ind;
		this.fcEstFecha = fcEstFecha;
		this.fiEstFam = fiEstFam;
		this.fiEstSubf = fiEstSubf;
		this.fcEstArt = fcEstArt;
		this.fiEstPre = fiEstPre;
		this.fcEstDocum = fcEstDocum;
		this.fiEstLin = fiEstLin;
		this.fiEstSubl = fiEstSubl;
		this.fdEstCan = fdEstCan;
		this.fdEstPrec = fdEstPrec;
		this.fcEstTipDto = fcEstTipDto;
		this.fdEstDto = fdEstDto;
		this.fiEstUni = fiEstUni;
		this.fdEstAlm = fdEstAlm;
		this.fdEstBas = fdEstBas;
		this.fdEstLog = fdEstLog;
		this.fdEstCom = fdEstCom;
		this.fdEstCsm = fdEstCsm;
		this.fcEstCom = fcEstCom;
		this.fdEstNeto = fdEstNeto;
		this.fiEstAge = fiEstAge;
		this.Descripcion = cSW;
	}

	public int getCli_Ind() {
		return fiEstCli_Ind;
	}
	public void setCli_Ind(int fiEstCli_Ind) {
		this.fiEstCli_Ind = fiEstCli_Ind;
	}
	public String getCli() {
		return fcEstCli;
	}
	public void setCli(String fcEstCli) {
		this.fcEstCli = fcEstCli;
	}
	public int getDE() {
		return fiEstDE;
	}
	public void setDE(int fiEstDE) {
		this.fiEstDE = fiEstDE;
	}
	public String getFecha() {
		return fcEstFecha;
	}
	public void setFecha(String fcEstFecha) {
		this.fcEstFecha = fcEstFecha;
	}
	public int getFam() {
		return fiEstFam;
	}
	public void setFam(int fiEstFam) {
		this.fiEstFam = fiEstFam;
	}
	public int getSubf() {
		return fiEstSubf;
	}
	public void setSubf(int fiEstSubf) {
		this.fiEstSubf = fiEstSubf;
	}
	public String getArt() {
		return fcEstArt;
	}
	public void setArt(String fcEstArt) {
		this.fcEstArt = fcEstArt;
	}
	public int getPre() {
		return fiEstPre;
	}
	public void setPre(int fiEstPre) {
		this.fiEstPre = fiEstPre;
	}
	public String getDocum() {
		return fcEstDocum;
	}
	public void setDocum(String fcEstDocum) {
		this.fcEstDocum = fcEstDocum;
	}
	public int getLin() {
		return fiEstLin;
	}
	public void setLin(int fiEstLin) {
		this.fiEstLin = fiEstLin;
	}
	public int getSubl() {
		return fiEstSubl;
	}
	public void setSubl(int fiEstSubl) {
		this.fiEstSubl = fiEstSubl;
	}
	public float getCan() {
		return fdEstCan;
	}
	public void setCan(float fdEstCan) {
		this.fdEstCan = fdEstCan;
	}
	public float getPrec() {
		return fdEstPrec;
	}
	public void setPrec(float fdEstPrec) {
		this.fdEstPrec = fdEstPrec;
	}
	public String getTipDto() {
		return fcEstTipDto;
	}
	public void setTipDto(String fcEstTipDto) {
		this.fcEstTipDto = fcEstTipDto;
	}
	public float getDto() {
		return fdEstDto;
	}
	public void setDto(float fdEstDto) {
		this.fdEstDto = fdEstDto;
	}
	public int getUni() {
		return fiEstUni;
	}
	public void setUni(int fiEstUni) {
		this.fiEstUni = fiEstUni;
	}
	public float getAlm() {
		return fdEstAlm;
	}
	public void setAlm(float fdEstAlm) {
		this.fdEstAlm = fdEstAlm;
	}
	public float getBas() {
		return fdEstBas;
	}
	public void setBas(float fdEstBas) {
		this.fdEstBas = fdEstBas;
	}
	public float getLog() {
		return fdEstLog;
	}
	public void setLog(float fdEstLog) {
		this.fdEstLog = fdEstLog;
	}
	/**
	 * fdEstCom (float) and fcEstCom (String) are separate fields: getdCom and setdCom reach the
	 * float, while getcCom and setsCom reach the String.
	 */
	public float getdCom() {
		return fdEstCom;
	}
	public void setdCom(float fdEstCom) {
		this.fdEstCom = fdEstCom;
	}
	public float getCsm() {
		return fdEstCsm;
	}
	public void setCsm(float fdEstCsm) {
		this.fdEstCsm = fdEstCsm;
	}
	public String getcCom() {
		return fcEstCom;
	}
	public void setsCom(String fcEstCom) {
		this.fcEstCom = fcEstCom;
	}
	public float getNeto() {
		return fdEstNeto;
	}
	public void setNeto(float fdEstNeto) {
		this.fdEstNeto = fdEstNeto;
	}
	public int getAge() {
		return fiEstAge;
	}
	public void setAge(int fiEstAge) {
		this.fiEstAge = fiEstAge;
	}
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}
	public String getResumida() {
		return Resumida;
	}
	public void setResumida(String resumida) {
		Resumida = resumida;
	}
	public String getComodin() {
		return Comodin;
	}
	public void setComodin(String comodin) {
		Comodin = comodin;
	}

	/*****************************************************************************************
	 * artSinConsum(SQLiteDatabase db, Activity activity, String cCodigoCli, int iDeCli, int iDias):
	 * indica si el cliente cCodigoCli (DE iDeCli) tiene artículos consumidos hace más de iDias días
	 * que no ha vuelto a consumir desde entonces y que no figuran en sus pedidos.
	 ******************************************************************************************/
	public static boolean artSinConsum(SQLiteDatabase db, Activity activity, String cCodigoCli, 
		int iDeCli, int iDias) {
		
		// Row counter; it stays 0 if rawQuery fails, and the method then returns false.
		int iHay=0;
		// fAnterior será la fecha de hoy menos iDias días
		
		Calendar calendar=Calendar.getInstance();
		// Calendar.add rolls across month and year ends: iDias 30 gives the day thirty days before
		// today, 0 gives today, and a negative value gives a future day.
		calendar.add(Calendar.DAY_OF_MONTH, -iDias);
		Date fAnterior = calendar.getTime();
		// yyyyMMdd yields eight digits that sort in date order both as text and as a number, so if
		// fcEstFecha holds the same form, the unquoted cutoff below can be compared with it using
		// <= and >.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String cAnterior=sdf.format(fAnterior);

		String cOrden=" ORDER BY e1.fcEstArt, e1.fiEstPre ";
		// Consumos del mismo artículo posteriores a fAnterior:
		String cQueryCom="SELECT * FROM Estcli e2 WHERE e2.fcEstCli=? "+"AND e2.fiEstDE="+iDeCli+" AND e2.fcEstArt = e1.fcEstArt AND "
				+"e2.fiEstPre = e1.fiEstPre AND e2.fcEstFecha > "+cAnterior;
		// Líneas de pedidos del cliente con el mismo artículo:
		String cQueryLin="SELECT * FROM PedidosCab, PedidosLin WHERE PedidosCab.fdNumero = PedidosLin.fdNum AND "
				+"PedidosCab.fcCliente =? AND PedidosCab.fiDE="+iDeCli+" AND "
						+"PedidosLin.fcArticulo = e1.fcEstArt AND PedidosLin.fiPress = e1.fiEstPre";
		// Keeps rows for the client and DE dated on or before the cutoff that match ARTICULOS on
		// fcEstArt and fiEstPre. A row is dropped if a row with the same pair is dated strictly
		// after the cutoff, so the cutoff day counts as old, or if a PedidosLin line under a
		// PedidosCab of that client and DE has the same pair. Grouping by fcEstArt alone leaves
		// one row per code. The three '?' fall in the outer filter, cQueryCom and cQueryLin, in
		// that order.
		String cQuery="SELECT e1.fiEstCli_Ind, e1.fcEstCli, e1.fiEstDE, e1.fcEstFecha,"
				+"e1.fiEstFam, e1.fiEstSubf, e1.fcEstArt, e1.fiEstPre,"
				+"e1.fcEstDocum, e1.fiEstLin, e1.fiEstSubl, e1.fdEstCan,"
				+"e1.fdEstPrec, e1.fcEstTipDto, e1.fdEstDto, e1.fiEstUni,"
				+"e1.fdEstAlm, e1.fdEstBas, e1.fdEstLog, e1.fdEstCom, e1.fdEstCsm,"
				+"e1.fcEstCom, e1.fdEstNeto, e1.fiEstAge, e1.fcEstDOS,"
				+"a1.fcArtDes, a1.fcArtRes, a1.fiArtFam, a1.fiArtSubf, MAX(e1.fcEstFecha)" 
				+" FROM Estcli e1, ARTICULOS a1 WHERE e1.fcEstCli=? AND "
				+"e1.fiEstDE="+iDeCli+" AND e1.fcEstArt = a1.fcArtCodigo AND e1.fiEstPre = a1.fiArtPrese AND e1.fcEstFecha <= "+cAnterior
				+" AND NOT EXISTS ( " +cQueryCom+" ) AND NOT EXISTS ( " +cQueryLin +" ) group by e1.fcEstArt "+ cOrden;
		try{
			Cursor c;
			// String.valueOf turns a null code into the text "null", so a null argument binds that
			// literal.
			String cCli=String.valueOf(cCodigoCli);
			// The same code fills all three placeholders; iDeCli and the cutoff are already part
			// of the SQL text.
			c=db.rawQuery(cQuery,new String[]{cCli, cCli, cCli});
			if (c.moveToFirst()){
				// Column values are never read; the loop only counts rows, so one match is enough
				// for a true result.
				do{
					iHay++;
				}while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			// Any failure, such as a missing table or column, is shown as a long toast with the
			// exception message through the activity's application context and is not rethrown;
			// the result then depends on the rows counted so far.
			Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}	
		if(iHay==0)
			return false;
		else
			return true;
	} // fin public static boolean artSinConsum(SQLiteDatabase db, Activity activity, String cCodigoCli, int iDeCli, int iDias)
	
	/**
	 * fcEstFecha is a String kept in whatever format the caller supplied.
	 */
	private int fiEstCli_Ind;
	private String fcEstFecha;
	private int fiEstFam;
	private int fiEstSubf;
	private String fcEstArt;
	private int fiEstPre;
	private String fcEstDocum;
	private int fiEstLin;
	private int fiEstSubl;
	private float fdEstCan;
	private float fdEstPrec;
	private String fcEstTipDto;
	private float fdEstDto;
	private int fiEstUni;
	private float fdEstAlm;
	private float fdEstBas;
	private float fdEstLog;
	private float fdEstCom;
	private float fdEstCsm;
	private String fcEstCom;
	private float fdEstNeto;
	private int fiEstAge;
	private String Descripcion;
	private String Resumida;
	private String Comodin;
	private String fcEstCli;
	private int fiEstDE;

}
