package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import jalvolix.beans.Agente;

public class FrmImpriEntInv extends Activity {
    private Agente oAgente;
	private Integer piERROR_CODE = 0; // Codigo de error Bluetooth
	private String pcERROR_MENS = ""; // Mensaje de error Bluetooth
	private boolean plFind = false;   // Localizado dispositivo Bluetooth
	private boolean plOpen = false;   // Abierta comunicación Bluetooth
	private boolean plBT = false;     // Informe bluetooth
	private boolean plPDF = false;     // Informe PDF
	private boolean plExcell = false;     // Informe Excel
    private ProgressDialog progress2;
    private int piRetardoBT;
    /**
     * Loads the report data off the UI thread, then dispatches to Bluetooth, PDF or Excel output
     * or shows the error.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

		@Override
		    protected void onPreExecute() {			
				progress2.setTitle("leyendo información....");
				progress2.setMessage("Por favor espere.......");
				// Not cancelable, so the dialog stays until onPostExecute dismisses it.
				progress2.setCancelable(false);//hago que no se cierre más adelante
				progress2.setIndeterminate(true);			
				progress2.show();
			}
  
		protected Integer doInBackground(String... params) {
			
			   // Bluetooth takes precedence over PDF and Excel; with no mode set, nothing is
			   // loaded.
			   if (plBT) {
					 plFind = findBT();
					 if (plFind) {
						   // Con la impresora tipo 3 no se abre el puerto
						   if (oAgente.getImpresora() != 3) {
						       plOpen = openBT();
						   } else {
							   // Printer type 3 needs no open port, so the link is treated as open
							   // and the data is still loaded.
							   plOpen = true;
						   };	
						   if (plOpen) {
							   CargaDatos();	
						   } else {
							   piERROR_CODE = 3;
							   pcERROR_MENS = "No se ha podido establecer conexion";
						   }
					 } else {
						   piERROR_CODE = 4;
						   pcERROR_MENS = "No encuentra dispositivo"; 
					 }
			   } else {
					 if (plPDF || plExcell) {
						 CargaDatos(); 
					 }
			   }
		       return null;
		} // fin doInBackground 
			
		@Override
	    protected void onPostExecute(Integer bytes) {
		
		     progress2.dismiss();
		     String cMensa = "";
		     String cMensa1 = "";
		     
		     Retardo(piRetardoBT);
		     
		     cMensa = pcERROR_MENS;
		     
		     switch (piERROR_CODE) {
		       case 3:
		    	   cMensa1 = "(Error en la conexion bluetooth)";
		    	   break;
		       case 4:
		    	   cMensa1 = "(Buscando dispositivo)";
		    	   break;
		       case 5:
		       case 6:
		    	   cMensa1 = "(Abriendo dispositivo)";
		    	   break;
		       case 7:
		       case 8:
		    	   cMensa1 = "(Imprimiendo en dispositivo)";
		    	   break;
		       case 9:
		    	   cMensa1 = "(Cerrando dispositivo)";
		    	   break;
		     }
		     
		     // An error is detected by a non-blank message, not by the code, so every error code
		     // must be set together with its message.
		     if (!cMensa.trim().equals("")) {
		    	 AvisoSale("ERROR IMPRESION",cMensa1, cMensa);  
		     } else {
		    	 
		         if (plBT) {
		    	     //Envia comandos imprimir por bluetooth
		    	     ImpresionBT();
		    	 } else {
		    		 if (plPDF) {
		    		     //Envia comandos imprimir por PDF
		    			 new CreandoPDF().execute();
		    		 } else if (plExcell = true) {
		    		     //Envia comandos imprimir por Excel
		    			 try {
							writeExcel();
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		 }
		    	 }
		    	 // The mode flags are cleared only on the success path; after an error they keep
		    	 // their values.
		    	 plPDF = false;
		    	 plBT = false;
		    	 plExcell = false;
		     }	    	   
	      }
	}
    //------------------------------------------------------------------------------------------------------------------------------	     
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

    	@Override
	    protected void onPostExecute(Integer bytes) {	    	   
	         String cMensa = "";
	         String cMensa1 = "";
            		   
	         Retardo(piRetardoBT);
	         cMensa = pcERROR_MENS;
		     // Here code 3 gets the same subtitle as code 4, unlike in Hilo; codes with no case
		     // leave the subtitle empty.
		     switch (piERROR_CODE) {
		       case 3:
		       case 4:
		    	   cMensa1 = "(Buscando dispositivo)";
		    	   break;
		       case 5:
		       case 6:
		    	   cMensa1 = "(Abriendo dispositivo)";
		    	   break;
		       case 7:
		       case 8:
		    	   cMensa1 = "(Imprimiendo en dispositivo)";
		    	   break;
		       case 9:
		    	   cMensa1 = "(Cerrando dispositivo)";
		    	   break;
		     }
		     
		     // An error is detected by a non-blank message, not by the code, so every error code
		     // must be set together with its message.
		     if (!cMensa.trim().equals("")) {
		    	 AvisoSale("ERROR IMPRESION",cMensa1, cMensa);  
		     } else {
		    	 // Pregunta confirmación de impresión finalizada
		    	 DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
	    	 }
         }
	} //Fin Asyntask ImprimiendoBT     

}
