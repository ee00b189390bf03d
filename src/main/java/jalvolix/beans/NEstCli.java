/*
 * Holds the values of a row from the SQLite table NEstCli, whose columns read in artSinConsum are
 * named like these fields with a leading f (iNEstDE as fiNEstDE), and adds that static check over
 * the table. Only artSinConsum touches the database. It builds one SQL query from three pieces,
 * binds the client code three times, runs it on the given database and returns whether any row
 * came back, showing a toast on the given activity if the query throws.
 */
package jalvolix.beans;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NEstCli {
	
	private int iNEstCli_Ind;
	private String cNEstCli;
	private int iNEstDE;
	private String cNEstProv;
	private String cNEstFecha;
	private int iNEstFam;
	private int iNEstSubf;
	private String cNEstArt;
	private int iNEstPre;
	private String cNEstDocum;
	private int iNEstLin;
	private int iNEstSubl;
	private float dNEstCan;
	private float dNEstPrec;
	private float cNEstTipDto;
	private float dNEstDto;
	private int iNEstUni;	
	private float dNEstAlm;
	private float dNEstBas;
	private float dNEstLog;
	private float dNEstCom;
	private float dNEstCsm;
	private String cNEstCom;
	private float dNEstNeto;
	private int iNEstAge;
	private String cNEstDOS;
	private String cNEstTipoCad;

	/**
	 * Only the index is stored. Every other field keeps its Java default (0, 0.0f or null).
	 */
	public NEstCli(int iNEstCli_Ind) {
		super();		
		this.iNEstCli_Ind = iNEstCli_Ind;
	}
	/**
	 * Takes all twenty-seven values positionally; many neighbouring parameters share the type
	 * float or int, so argument order must match the parameter list exactly or values land in the
	 * wrong fields without any error.
	 */
	public NEstCli(int iNEstCli_Ind, String cNEstCli, int iNEstDE,
			String cNEstProv, String cNEstFecha, int iNEstFam, int iNEstSubf,
			String cNEstArt, int iNEstPre, String cNEstDocum, int iNEstLin,
			int iNEstSubl, float dNEstCan, float dNEstPrec, float cNEstTipDto,
			float dNEstDto, int iNEstUni, float dNEstAlm, float dNEstBas,
			float dNEstLog, float dNEstCom, float dNEstCsm, String cNEstCom,
			float dNEstNeto, int iNEstAge, String cNEstDOS, String cNEstTipoCad) {
		super();
		this.iNEstCli_Ind = iNEstCli_Ind;
		this.cNEstCli = cNEstCli;
		this.iNEstDE = iNEstDE;
		this.cNEstProv = cNEstProv;
		this.cNEstFecha = cNEstFecha;
		this.iNEstFam = iNEstFam;
		this.iNEstSubf = iNEstSubf;
		this.cNEstArt = cNEstArt;
		this.iNEstPre = iNEstPre;
		this.cNEstDocum = cNEstDocum;
		this.iNEstLin = iNEstLin;
		this.iNEstSubl = iNEstSubl;
		this.dNEstCan = dNEstCan;
		this.dNEstPrec = dNEstPrec;
		this.cNEstTipDto = cNEstTipDto;
		this.dNEstDto = dNEstDto;
		this.iNEstUni = iNEstUni;
		this.dNEstAlm = dNEstAlm;
		this.dNEstBas = dNEstBas;
		this.dNEstLog = dNEstLog;
		this.dNEstCom = dNEstCom;
		this.dNEstCsm = dNEstCsm;
		this.cNEstCom = cNEstCom;
		this.dNEstNeto = dNEstNeto;
		this.iNEstAge = iNEstAge;
		this.cNEstDOS = cNEstDOS;
		this.cNEstTipoCad = cNEstTipoCad;
	}
	
	
	public int getiNEstCli_Ind() {
		return iNEstCli_Ind;
	}
	public void setiNEstCli_Ind(int iNEstCli_Ind) {
		this.iNEstCli_Ind = iNEstCli_Ind;
	}
	public String getcNEstCli() {
		return cNEstCli;
	}
	public void setcNEstCli(String cNEstCli) {
		this.cNEstCli = cNEstCli;
	}
	public int getiNEstDE() {
		return iNEstDE;
	}
	public void setiNEstDE(int iNEstDE) {
		this.iNEstDE = iNEstDE;
	}
	public String getcNEstProv() {
		return cNEstProv;
	}
	public void setcNEstProv(String cNEstProv) {
		this.cNEstProv = cNEstProv;
	}
	public String getcNEstFecha() {
		return cNEstFecha;
	}
	public void setcNEstFecha(String cNEstFecha) {
		this.cNEstFecha = cNEstFecha;
	}
	public int getiNEstFam() {
		return iNEstFam;
	}
	public void setiNEstFam(int iNEstFam) {
		this.iNEstFam = iNEstFam;
	}
	public int getiNEstSubf() {
		return iNEstSubf;
	}
	public void setiNEstSubf(int iNEstSubf) {
		this.iNEstSubf = iNEstSubf;
	}
	public String getcNEstArt() {
		return cNEstArt;
	}
	public void setcNEstArt(String cNEstArt) {
		this.cNEstArt = cNEstArt;
	}
	public int getiNEstPre() {
		return iNEstPre;
	}
	public void setiNEstPre(int iNEstPre) {
		this.iNEstPre = iNEstPre;
	}
	public String getcNEstDocum() {
		return cNEstDocum;
	}
	public void setcNEstDocum(String cNEstDocum) {
		this.cNEstDocum = cNEstDocum;
	}
	public int getiNEstLin() {
		return iNEstLin;
	}
	public void setiNEstLin(int iNEstLin) {
		this.iNEstLin = iNEstLin;
	}
	public int getiNEstSubl() {
		return iNEstSubl;
	}
	public void setiNEstSubl(int iNEstSubl) {
		this.iNEstSubl = iNEstSubl;
	}
	public float getdNEstCan() {
		return dNEstCan;
	}
	public void setdNEstCan(float dNEstCan) {
		this.dNEstCan = dNEstCan;
	}
	public float getdNEstPrec() {
		return dNEstPrec;
	}
	public void setdNEstPrec(float dNEstPrec) {
		this.dNEstPrec = dNEstPrec;
	}
	public float getcNEstTipDto() {
		return cNEstTipDto;
	}
	public void setcNEstTipDto(float cNEstTipDto) {
		this.cNEstTipDto = cNEstTipDto;
	}
	public float getdNEstDto() {
		return dNEstDto;
	}
	public void setdNEstDto(float dNEstDto) {
		this.dNEstDto = dNEstDto;
	}
	public int getiNEstUni() {
		return iNEstUni;
	}
	public void setiNEstUni(int iNEstUni) {
		this.iNEstUni = iNEstUni;
	}
	public float getdNEstAlm() {
		return dNEstAlm;
	}
	public void setdNEstAlm(float dNEstAlm) {
		this.dNEstAlm = dNEstAlm;
	}
	public float getdNEstBas() {
		return dNEstBas;
	}
	public void setdNEstBas(float dNEstBas) {
		this.dNEstBas = dNEstBas;
	}
	public float getdNEstLog() {
		return dNEstLog;
	}
	public void setdNEstLog(float dNEstLog) {
		this.dNEstLog = dNEstLog;
	}
	public float getdNEstCom() {
		return dNEstCom;
	}
	public void setdNEstCom(float dNEstCom) {
		this.dNEstCom = dNEstCom;
	}
	public float getdNEstCsm() {
		return dNEstCsm;
	}
	public void setdNEstCsm(float dNEstCsm) {
		this.dNEstCsm = dNEstCsm;
	}
	public String getcNEstCom() {
		return cNEstCom;
	}
	public void setcNEstCom(String cNEstCom) {
		this.cNEstCom = cNEstCom;
	}
	public float getdNEstNeto() {
		return dNEstNeto;
	}
	public void setdNEstNeto(float dNEstNeto) {
		this.dNEstNeto = dNEstNeto;
	}
	public int getiNEstAge() {
		return iNEstAge;
	}
	public void setiNEstAge(int iNEstAge) {
		this.iNEstAge = iNEstAge;
	}
	public String getcNEstDOS() {
		return cNEstDOS;
	}
	public void setcNEstDOS(String cNEstDOS) {
		this.cNEstDOS = cNEstDOS;
	}
	public String getcNEstTipoCad() {
		return cNEstTipoCad;
	}
	public void setcNEstTipoCad(String cNEstTipoCad) {
		this.cNEstTipoCad = cNEstTipoCad;
	}
	
	// True if the client has articles last consumed iDias or more days ago,
	// not consumed since and not present in any of the client's orders
	public static boolean artSinConsum(SQLiteDatabase db, Activity activity, String cCodigoCli, int iDeCli, int iDias)
	{
		boolean lRet = false;
		// Counts the rows the query returns; lRet only becomes true when this count is above zero.
		int iHay = 0;	
		
		// The cutoff is now minus iDias days; Calendar.add with a negative amount rolls back
		// across month and year ends, so iDias 0 gives today and a negative iDias a future day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, (iDias * (-1)));
		Date fAnterior = calendar.getTime();
		
		// The cutoff is written as eight digits (year, month, day), so the comparisons with
		// fcNEstFecha below order by date only if that column holds the same yyyyMMdd form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String cAnterior = sdf.format(fAnterior);
		
		// Ordering is applied after grouping and does not change how many rows come back, which is
		// all the method looks at.
		String cOrden = " ORDER BY n1.fcNEstArt, n1.fiNEstPre ";
		
		// Correlated subquery that finds rows of the same client, the same iDeCli and the outer
		// row's fcNEstArt and fiNEstPre dated strictly after the cutoff; its ? is the second bound
		// argument, while iDeCli and cAnterior are pasted in as unquoted literals.
		String cQueryCom = "SELECT * FROM NEstCli n2 WHERE "
				+ " n2.fcNEstCli=? AND n2.fiNEstDE=" + iDeCli
				+ " AND n2.fcNEstArt = n1.fcNEstArt AND n2.fiNEstPre = n1.fiNEstPre"
				+ " AND n2.fcNEstFecha > " + cAnterior;

		// Correlated subquery joining order headers to their lines on fdNumero = fdNum; it finds
		// any line of this client and iDeCli whose fcArticulo and fiPress equal the outer row's
		// article and fiNEstPre, whatever the order's date. Its ? is the third bound argument.
		String cQueryLin = "SELECT * FROM PedidosCab, PedidosLin WHERE"
				+ " PedidosCab.fdNumero = PedidosLin.fdNum"
				+ " AND PedidosCab.fcCliente =?"
				+ " AND PedidosCab.fiDE=" + iDeCli	
				+ " AND PedidosLin.fcArticulo = n1.fcNEstArt AND PedidosLin.fiPress = n1.fiNEstPre";
	
		// Outer rows are this client's rows for iDeCli dated on or before the cutoff whose article
		// and fiNEstPre exist in ARTICULOS (the inner join drops rows with no match) and for which
		// neither subquery finds anything. With iDias 30, an article with one row older than 30
		// days and another within the last 30 days is dropped by the first NOT EXISTS; one with
		// only older rows and no order line survives, and the method returns true. GROUP BY
		// fcNEstArt folds all surviving rows of one article code into one row.
		String cQuery = "SELECT n1.fiNEstCli_Ind, n1.fcNEstCli, n1.fiNEstDE, "
				+ "n1.fcNEstFecha, n1.fiNEstFam, n1.fiNEstSubf, "
				+ "n1.fcNEstArt, n1.fiNEstPre, n1.fcNEstDocum, n1.fiNEstLin, "
				+ "n1.fiNEstSubl, n1.fdNEstCan, n1.fdNEstPrec, n1.fcNEstTipDto, "
				+ "n1.fdNEstDto, n1.fiNEstUni, n1.fdNEstAlm, n1.fdNEstBas, "
				+ "n1.fdNEstLog, n1.fdNEstCom, n1.fdNEstCsm, n1.fcNEstCom, "
				+ "n1.fdNEstNeto, n1.fiNEstAge, n1.fcNEstDOS, "
				+ "a1.fcArtDes, a1.fcArtRes, a1.fiArtFam, a1.fiArtSubf, "			
				+ "MAX(n1.fcNEstFecha) "
				+ "FROM NEstCli n1, ARTICULOS a1 "
				+ "WHERE n1.fcNEstCli=? AND "
				+ "n1.fiNEstDE=" + iDeCli + " AND "
				+ "n1.fcNEstArt = a1.fcArtCodigo AND "
				+ "n1.fiNEstPre = a1.fiArtPrese AND "				
				+ "n1.fcNEstFecha <= "+ cAnterior + " AND "
				+ "NOT EXISTS ( " + cQueryCom + " ) AND "
				+ "NOT EXISTS ( " + cQueryLin + " ) "
				+ "group by n1.fcNEstArt " + cOrden;

		// String.valueOf turns a null code into the text "null" instead of throwing, so a null
		// client is looked up under that text. The ? marks appear in the order outer query,
		// cQueryCom, cQueryLin, and each takes the same client code; the array length must stay
		// equal to the number of ? marks.
		String cCliArg = String.valueOf(cCodigoCli);
		String[] aArgs = new String[] { cCliArg, cCliArg, cCliArg };
			
		Cursor c;	
		try 
		{
			c = db.rawQuery(cQuery, aArgs);
			// moveToFirst returns false on an empty result, leaving iHay at 0; otherwise each row
			// adds one, and no column is read.
			if (c.moveToFirst()){
				do {
					iHay += 1;
				} while(c.moveToNext());
			}
			c.close();  
		}  catch (Exception e) {
			// On an exception the message is shown as a long toast through the activity's
			// application context, and the method returns false unless rows were counted before
			// the failure; activity must be non-null here, or this line throws.
			Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();  
		}

		// Any returned row at all makes the result true; with zero rows it stays false.
		if (iHay != 0)
			lRet = true;
		
		return lRet;
	}
	
}
