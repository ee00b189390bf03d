package jalvolix.uti;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

/**
 * Dialog that queries an article's stock from the SOAP web service and shows the returned
 * quantities in its fields.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener
{
    Button btAceptar;
    EditText etExDis;
    EditText etExFut;
    EditText etPedRec;
    EditText etPedRes;
    EditText etPedSer;
    TextView tvPedRes;

    public Articulo oArticulo;
    public int  piShEjercicio;
    public String pcShEmpresa;
    public String pcShURL;
    private String pcExi="";
    private String pcExiUnd;
    private String pcEXiD;
    private String pcExiDUnd;
    private String pcExiF;
    private String pcExiFUnd;
    private String pcEPDC;
    private String pcUnEPDC;
    private String pcEPDV;
    private String pcUnEPDV;
    private String pcTrasCan;
    private String pcTrasUnd;
    private String pcEDep;
    private String pcExiRes;
    private String pcExiResUnd;
    
    SoapObject request=null;
    SoapSerializationEnvelope envelope=null;
    HttpTransportSE androidHttpTransport = null;

    private String pcErrWS;
    private boolean plErrWS=false;

    // Consulta de existencias al web-service
	private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Void>
	{
       	@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected Void doInBackground(String... cTexto) {
			// Both tasks write to the shared request, envelope and transport fields, so each run
			// replaces the previous run's objects.
			request = new SoapObject(MdShared.NAMESPACE,"pleeexiwebserviceplus");
			esperarXsegundos(2);

			request.addProperty("lcUsuario","ADM");
			// The company code is sent as a string, while the year is sent as an int.
			request.addProperty("liEmpre",pcShEmpresa);
			request.addProperty("liDele",0);
			request.addProperty("liDeleArt",0);
			request.addProperty("liEjer",piShEjercicio);
			request.addProperty("lcArticulo",oArticulo.getCodigo());
			request.addProperty("liPre",oArticulo.getPrese());
			// liDeAlma and liHaAlma are both fixed to 1.
			request.addProperty("liDeAlma",1);
			request.addProperty("liHaAlma",1);
			request.addProperty("lcAccion","A");
			request.addProperty("lfFeaRecibir",pcFechaRecibir);
			request.addProperty("lfFeaServir", pcFechaServir);


			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// Set to false so ksoap2 serializes the request in its standard form, not the .NET
			// form.
			envelope.dotNet = false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug=false;

			//Manejo de excepciones
			try 
			{   
				androidHttpTransport.call(MdShared.SOAP_ACTION +"pleeexiwebserviceplus", envelope);
				// After call(), bodyIn holds either the parsed response or a SoapFault.
				if (envelope.bodyIn instanceof SoapFault) 
				{
					String str=((SoapFault)envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					// On a fault body, every field gets this marker, so the dialog shows it in
					// place of the values. plErrWS stays false, so no error notice appears.
					pcExi = "!!ERR CONNECT!!";
					pcExiUnd = "!!ERR CONNECT!!";
					pcEXiD = "!!ERR CONNECT!!";
					pcExiDUnd = "!!ERR CONNECT!!";
					pcExiF = "!!ERR CONNECT!!";
					pcExiFUnd = "!!ERR CONNECT!!";
					pcEPDC = "!!ERR CONNECT!!";
					pcUnEPDC = "!!ERR CONNECT!!";
					pcEPDV = "!!ERR CONNECT!!";
					pcUnEPDV = "!!ERR CONNECT!!";
					pcTrasCan = "!!ERR CONNECT!!";
					pcTrasUnd = "!!ERR CONNECT!!";
					pcEDep = "!!ERR CONNECT!!";
					pcExiRes = "!!ERR CONNECT!!";
					pcExiResUnd = "!!ERR CONNECT!!";
					// plTiempo is only ever set to true, never reset to false. From then on, a
					// later generic exception no longer raises plErrWS.
					plTiempo=true;
				} 
				else 
				{
					SoapObject response = (SoapObject) envelope.bodyIn;
					// Only an exact SoapObject is accepted. Any other result class is reported as
					// "SoapEnvelope Error".
					if (response.getClass() == SoapObject.class) {
						// Values are read from positions 1 to 15, and position 0 is skipped. A
						// reply with fewer than 16 properties throws, and the general catch below
						// handles it.
						pcExi=response.getProperty(1).toString().trim();
						pcExiUnd=response.getProperty(2).toString().trim();
						pcEXiD=response.getProperty(3).toString().trim();
						pcExiDUnd=response.getProperty(4).toString().trim();
						pcExiF=response.getProperty(5).toString().trim();
						pcExiFUnd=response.getProperty(6).toString().trim();
						pcEPDC=response.getProperty(7).toString().trim();
						pcUnEPDC=response.getProperty(8).toString().trim();
						pcEPDV=response.getProperty(9).toString().trim();
						pcUnEPDV=response.getProperty(10).toString().trim();
						pcTrasCan=response.getProperty(11).toString().trim();
						pcTrasUnd=response.getProperty(12).toString().trim();
						pcEDep=response.getProperty(13).toString().trim();
						pcExiRes=response.getProperty(14).toString().trim();
						pcExiResUnd=response.getProperty(15).toString().trim();
					}else
					{
						plErrWS=true;
						pcErrWS="SoapEnvelope Error";
					}
				}
			} catch (SoapFault e) {
				plErrWS=true;
				pcErrWS=e.getMessage().toString();
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				// This is gated by plTiempo, so after an earlier fault body, exceptions only
				// record the message.
				if (plTiempo==false)
				{		
					plErrWS=true;
				}
				pcErrWS=e.getMessage().toString();
				e.printStackTrace();
			}

			// This runs after success and after both caught failures, so the transport is always
			// reset before returning.
			androidHttpTransport.reset();       
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... cTexto) 
		{
		}
		@Override
		protected void onPostExecute(Void nada) 
		{			
			// The layout is re-enabled here, whatever the outcome of the call.
			lyPulsa.setEnabled(true);
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			// This variant always shows the reserved quantity, even when it is zero.
			etPedRes.setText(pcExiRes);

			// Results are cleared right after display, so the next run never shows stale values.
			// pcErrWS is not cleared.
			pcExi="";
			pcExiUnd="";
			pcEXiD="";
			pcExiDUnd="";
			pcExiF="";
			pcExiFUnd="";
			pcEPDC="";
			pcUnEPDC="";
			pcEPDV="";
			pcUnEPDV="";
			pcTrasCan="";
			pcTrasUnd="";
			pcEDep="";
			pcExiRes="";
			pcExiResUnd="";

			if (plErrWS)
			{
				// The flag is reset before the notice so that the next run starts without an
				// error.
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)"+pcErrWS);
				PonerFoco();
			}
		}


		 }

	    private String pcFechaRecibir, pcFechaServir;
	    public boolean plTiempo=false;
	    private android.app.Dialog DialogExistWS = null;

	    private LinearLayout lyPulsa;



	    /**
	     * This variant differs from AsyncExisFuturo3 in three ways: it uses a shorter wait, it
	     * hides the reservation field when the value is zero, and it relabels the accept button.
	     */
	    private class AsyncExisFuturo extends AsyncTask<String, Integer, Integer> {
	        @Override
		    protected void onPreExecute() {
	            
	        }

	        @Override
	        protected Integer doInBackground(String... cTexto) {
	            request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
	            esperarXsegundos(1);

	            request.addProperty("lcUsuario", "ADM");
	            request.addProperty("liEmpre", pcShEmpresa);
	            request.addProperty("liDele", 0);
	            request.addProperty("liDeleArt", 0);
	            request.addProperty("liEjer", piShEjercicio);
	            request.addProperty("lcArticulo", oArticulo.getCodigo());
	            request.addProperty("liPre", oArticulo.getPrese());
	            request.addProperty("liDeAlma", 1);
	            request.addProperty("liHaAlma", 1);
	            request.addProperty("lcAccion", "A");
	            request.addProperty("lfFeaRecibir", pcFechaRecibir);
	            request.addProperty("lfFeaServir", pcFechaServir);
	            
	            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	            envelope.dotNet = false;
	            envelope.bodyIn = true;
	            envelope.setOutputSoapObject(request);
	            androidHttpTransport = new HttpTransportSE(pcShURL);
	            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	            androidHttpTransport.debug = false;

				//Manejo de excepciones
	            try {
	                androidHttpTransport.call(MdShared.SOAP_ACTION + "pleeexiwebserviceplus", envelope);
	                if (envelope.bodyIn instanceof SoapFault) {
	                    String str = ((SoapFault) envelope.bodyIn).faultstring;
	                    envelope.setAddAdornments(false);
	                    pcExi = "!!ERR CONNECT!!";
						pcExiUnd = "!!ERR CONNECT!!";
						pcEXiD = "!!ERR CONNECT!!";
						pcExiDUnd = "!!ERR CONNECT!!";
						pcExiF = "!!ERR CONNECT!!";
						pcExiFUnd = "!!ERR CONNECT!!";
						pcEPDC = "!!ERR CONNECT!!";
						pcUnEPDC = "!!ERR CONNECT!!";
						pcEPDV = "!!ERR CONNECT!!";
						pcUnEPDV = "!!ERR CONNECT!!";
						pcTrasCan = "!!ERR CONNECT!!";
						pcTrasUnd = "!!ERR CONNECT!!";
						pcEDep = "!!ERR CONNECT!!";
						pcExiRes = "!!ERR CONNECT!!";
						pcExiResUnd = "!!ERR CONNECT!!";
						plTiempo = true;
	                } else {
		                SoapObject response = (SoapObject) envelope.bodyIn;
	                    if (response.getClass() == SoapObject.class) {
	                        pcExi = response.getProperty(1).toString().trim();
	                        pcExiUnd = response.getProperty(2).toString().trim();
	                        pcEXiD = response.getProperty(3).toString().trim();
	                        pcExiDUnd = response.getProperty(4).toString().trim();
	                        pcExiF = response.getProperty(5).toString().trim();
	                        pcExiFUnd = response.getProperty(6).toString().trim();
	                        pcEPDC = response.getProperty(7).toString().trim();
	                        pcUnEPDC = response.getProperty(8).toString().trim();
	                        pcEPDV = response.getProperty(9).toString().trim();
	                        pcUnEPDV = response.getProperty(10).toString().trim();
	                        pcTrasCan = response.getProperty(11).toString().trim();
	                        pcTrasUnd = response.getProperty(12).toString().trim();
	                        pcEDep = response.getProperty(13).toString().trim();
	                        pcExiRes = response.getProperty(14).toString().trim();
	                        pcExiResUnd = response.getProperty(15).toString().trim();
	                    }
						else
	                        {
	                        plErrWS = true;
	                        pcErrWS = "SoapEnvelope Error";
	                    	}
	                	}
	            } catch (SoapFault e) {
	                plErrWS = true;
	                pcErrWS = e.getMessage().toString();
	                e.printStackTrace();
	            } catch (Exception e) {
	                if (!plTiempo) {
	                    plErrWS = true;
						}
	                pcErrWS = e.getMessage().toString();
	                e.printStackTrace();
	            	}

	            androidHttpTransport.reset();
	            return null;
	        	}

	        @Override
	        protected void onProgressUpdate(Integer... progress) {
					int a=progress[0];
	            super.onProgressUpdate(progress);
	        	}

	        @Override
	        protected void onPostExecute(Integer result) {
	            lyPulsa.setEnabled(true);
	            etExDis.setText(pcEXiD);
	            etPedRec.setText(pcEPDC);
	            etPedSer.setText(pcEPDV);
	            etExFut.setText(pcExiF);

	            // Sin reservas: se ocultan el campo y su etiqueta
	            if (pcExiRes.trim().equals("0") || pcExiRes.trim().equals("0,00") || pcExiRes.trim().equals("0,000")) {
	                etPedRes.setVisibility(View.GONE);
	                tvPedRes.setVisibility(View.GONE);
	            } else {
	                etPedRes.setText(pcExiRes);
					}
	            // The button label is set only after the data has arrived.
	            btAceptar.setText("Aceptar");

	            pcExi = "";
	            pcExiUnd = "";
	            pcEXiD = "";
	            pcExiDUnd = "";
	            pcExiF = "";
	            pcExiFUnd = "";
	            pcEPDC = "";
	            pcUnEPDC = "";
	            pcEPDV = "";
	            pcUnEPDV = "";
	            pcTrasCan = "";
	            pcTrasUnd = "";
	            pcEDep = "";
	            pcExiRes = "";
	            pcExiResUnd = "";

	            if (plErrWS) {
	                DialogExistWS.dismiss();
	                plErrWS = false;
	                Aviso("(Error Web-Service)" + pcErrWS);
	                PonerFoco();
	            	}
	        	}
	    	}

	
	/**
	 * Callback that hands a parameter string, an order line and two flags back to the host.
	 */
	public interface onSubmitListener {

		void setOnSubmitListener(final String cPrm1, final PedidosLin oEnt, final boolean lPrm1, final boolean lPrm2);
	}


}
