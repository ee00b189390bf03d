/*
 * Runs a screen that takes one photo through the device camera app, processes it and files it
 * under a name that records what it belongs to. onCreate reads the intent extras and shared
 * preferences, opens the database and loads the reason spinner. Pressing the camera button builds
 * a temp file whose name embeds the currently selected reason code, then launches the capture.
 * onActivityResult downscales and recompresses that file, may stamp text and EXIF tags, and copies
 * it to the client folder. The OK button then renames the file(s) to mark the reason and closes
 * the screen. mCurrentPhotoPath is the state that links these steps.
 */
package jalvolix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.zoom.AlbumStorageDirFactory;
import jalvolix.zoom.FroyoAlbumDirFactory;

public class FrmCamara extends Activity{

	private ImageView mImageView;
	/**
	 * Last processed bitmap shown in mImageView; onSaveInstanceState stores only whether it is
	 * non-null.
	 */
	private Bitmap mImageBitmap;

	/**
	 * createImageFile picks one of these two prefixes from lVerCliente.
	 */
	private static final String JPEG_FILE_PREFIX_ART = "NEWART";
	private static final String JPEG_FILE_PREFIX_CLI = "NEWCLI";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * Absolute path of the capture in progress: null before a capture, set by setUpFoto, and
	 * replaced by the OK button after a successful rename.
	 */
	private String mCurrentPhotoPath;

	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private static final String CURRENT_DIRECTORY = "currentdirectory";

	Button picBtn,btnEmail;

	private EditText etTexto;
	
	/**
	 * piAge comes from the General record, and piDE from the extras. The pc fields come from
	 * preferences, and piImgMax is the largest side used by redimensionarMaximo.
	 */
	private int piAge;
	private int piDE;
	private String pcEmisor;
	private String pcLicencia;
	private String pcEmpresa;
	private String pcDelegacion;
	private String pcCodigo;
	private int piImgMax;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;
	Spinner spInci;
	private IncilinAdapter adapInc;
	private Combo oCombo;
	private ArrayList<Combo> arrInci = new ArrayList<Combo>();
	
	/**
	 * Three-digit reason code; "000" matches the spinner's fixed first entry "Sin motivo".
	 * pcInciNom becomes the EXIF Make tag.
	 */
	private String pcInci = "000";
	private String pcInciNom = "";
	
	/**
	 * When true, the spinner is limited to code 999 and locked.
	 */
	private boolean plObjeti = false;
	/**
	 * True when the selected reason's third column is "S". It shows the text box, and setImagen
	 * then paints the typed text on the photo.
	 */
	private boolean plSemi;
	private TextView tvCaracteres;
	/**
	 * Decides the album, the file prefix and whether a copy goes to the client folder.
	 */
	private boolean lVerCliente = true;
	
	private final int REQUEST_PERMISSION_CAMERA=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.pantalla_camara);
		try{
			// With no extras the bundle is null, so the catch below shows its toast and the
			// remaining setup is skipped.
			Bundle bundle = this.getIntent().getExtras();
			lVerCliente = bundle.getBoolean("EsCliente");
			pcCodigo = bundle.getString("Codigo");
			piDE = bundle.getInt("DE");
			plObjeti = bundle.getBoolean("obje");
	
			// Recoger parametros
			leeParametros();
			// piAge stays 0 unless the database opens and the General record loads, giving
			// "_AG_000" in the file name.
			if (AbrirBD()) {
				CargaGestores();
				if (CargaGenerales()) { 
					piAge = oGeneral.getAge();
				}
			}
			
			// The request is answered later in onRequestPermissionsResult, which enables or
			// disables picBtn.
			showCameraPermission();
			
			mImageView = (ImageView) findViewById(R.id.imageView1);
			mImageBitmap = null;
	
			picBtn = (Button)findViewById(R.id.btnIntend);
			// The listener is attached only if some activity can handle ACTION_IMAGE_CAPTURE;
			// otherwise the button is relabelled and made unclickable.
			setBtnListenerOrDisable( picBtn, mTakePicOnClickListener,
					MediaStore.ACTION_IMAGE_CAPTURE
					);
			
			tvCaracteres = (TextView)findViewById(R.id.tvCaracteres);
			
			etTexto = (EditText)findViewById(R.id.editText1);
			
			etTexto.setText("");
			
			// The text box and counter stay hidden until a reason with plSemi is chosen.
			etTexto.setVisibility(View.GONE);
			tvCaracteres.setVisibility(View.GONE);
			
			etTexto.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
	
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
	
				}
	
				@Override
				public void afterTextChanged(Editable e) {
					int i;
					i = e.toString().length();
					// Shows the typed length against the 40 in the label, e.g. "Hola" gives "4 de
					// 40 caracteres".
					tvCaracteres.setText(Integer.toString(i)+" de "+ "40 caracteres");
				}
			});
			
			etTexto.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus){
						InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);				
					} else{ 
						InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
					}
					
				}
			});
			
			btnEmail = (Button)findViewById(R.id.btnEmail);
			btnEmail.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					EnviarEmail();
				}
			});
	
			// Shown only after onActivityResult receives RESULT_OK.
			btnEmail.setVisibility(View.GONE);
			
			Button btnOk = (Button)findViewById(R.id.btnOK);
			btnOk.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					boolean correcto;
	
					// Reads the spinner again rather than relying on the values last set by its
					// listener.
					oCombo = (Combo) spInci.getSelectedItem();
					if (oCombo == null)
					{
						pcInci = "000";	
						pcInciNom = "";
					}
					else
					{
						pcInci = oCombo.getCod();
						pcInciNom = oCombo.getNom();
					}
					
					if (mCurrentPhotoPath!=null)
					{
						String cAux;
						// The file name holds "_MOTI_" + code. Dropping the underscore, e.g.
						// "_MOTI_012_AG_" to "_MOTI012_AG_", marks the reason as confirmed. If the
						// reason was changed after the capture, the pattern is not found and cAux
						// equals the old path.
						cAux = mCurrentPhotoPath.replace("MOTI_" + pcInci, "MOTI" + pcInci);
						File f = new File(mCurrentPhotoPath);
						File dest = new File(cAux);
	
						// Only a successful rename updates the client copy, the stored path and
						// the media scan.
						correcto = f.renameTo(dest);
						if (correcto)
						{
							if (lVerCliente)
							{
								// Derives the client copy's path the same way handleBigCameraPhoto
								// did; the result of this rename is not checked.
								String cAuxCli = mCurrentPhotoPath.replace("IMGCLIHIST", "IMGCLI");
								File fCli = new File(cAuxCli);
								String cAux2 = cAuxCli.replace("MOTI_" + pcInci, "MOTI" + pcInci);
	
								File destCli =  new File(cAux2);
								fCli.renameTo(destCli);
							}
							mCurrentPhotoPath = cAux;
							galleryAddPic();
						}
					}
						
					// The screen closes whether or not a photo exists or the rename worked.
					Salida();
				}
			});
	
			Button btCancelar = (Button)findViewById(R.id.btnSalir);
			btCancelar.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Salida();
				}
			});
	
			// getAlbumDir needs this factory, so it must be set before the first capture.
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
	
			// INICIO COMBO
			spInci = (Spinner) findViewById(R.id.spInci);
			// Fills the adapter before the listener exists, so the selection made inside
			// cargaSPMotivos is reported only once the listener is attached.
			cargaSPMotivos();
			spInci.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					oCombo = (Combo) spInci.getSelectedItem();
					if (oCombo == null)
					{
						pcInci = "000";	
						pcInciNom = "";
					}
					else
					{
						pcInci = oCombo.getCod();
						pcInciNom = oCombo.getNom();
					}
					// "000" or null skips the database lookup; any other code asks InciSemi.
					if (pcInci == null)plSemi = false;
					else
						if (pcInci.trim().equals("000")) plSemi = false;
						else plSemi = InciSemi(pcInci);
					
					if(plSemi){
						etTexto.setVisibility(View.VISIBLE);
						tvCaracteres.setVisibility(View.VISIBLE);
						etTexto.requestFocus();
					}else{
						// Clears the text so setImagen has nothing stale to paint.
						etTexto.setText("");
						etTexto.setVisibility(View.GONE);
						tvCaracteres.setVisibility(View.GONE);
						spInci.requestFocus();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {	
					spInci.requestFocus();
				}
			});
			// FIN COMBO
			
		}
		catch (Exception e2) {				
			Toast.makeText(FrmCamara.this, "14", Toast.LENGTH_SHORT).show();
		}
	}
	
	/* Photo album for this application */
	@SuppressLint("SimpleDateFormat")
	private String getAlbumName(boolean limg_cli) {
		String todev;

		try {
			if (limg_cli)
			{
				todev = getString(R.string.album_cli_hist);
			}
			else {
				todev = getString(R.string.album_art);

			}
			return todev;
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * mkdirs returns false also when the folder already exists, so exists() separates that case
	 * from a real failure. When storage is not mounted, storageDir stays null and null is
	 * returned.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				storageDir = mAlbumStorageDirFactory
						.getAlbumStorageDir(getAlbumName(lVerCliente));
				if (storageDir != null) {
					if (!storageDir.mkdirs()) {
						if (!storageDir.exists()) {
							Log.d("Camara", "No se pudo crear la carpeta "
									+ storageDir.getName());
							return null;
						}
					}
				}

			} else {
				Log.v(getString(R.string.app_name),
						"External storage is not mounted READ/WRITE.");
			}

			return storageDir;
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "2", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Same as getAlbumDir for the album_cli folder. createImageFile calls it only so that the
	 * folder exists, and ignores the result.
	 */
	private File getAlbumDirCli() {
		File storageDir = null;

		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				storageDir = mAlbumStorageDirFactory
						.getAlbumStorageDir(getString(R.string.album_cli));
				if (storageDir != null) {
					if (!storageDir.mkdirs()) {
						if (!storageDir.exists()) {
							Log.d("Camara", "No se pudo crear la carpeta "
									+ storageDir.getName());
							return null;
						}
					}
				}

			} else {
				Log.v(getString(R.string.app_name),
						"External storage is not mounted READ/WRITE.");
			}

			return storageDir;
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "3", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Example: pcCodigo " 123 ", piDE 5 and piAge 7 give "NEWCLI123005" + empresa + delegacion +
	 * licencia + timestamp + "_MOTI_000_AG_007_EM_" + emisor + "_". createTempFile adds random
	 * digits before ".jpg" and creates the empty file. A null albumF makes it use the default temp
	 * directory.
	 */
	private File createImageFile() throws IOException {
		try {
			// Create an image file name

			// Formato fecha = AnoMesDia_HoraMinSeg
			@SuppressLint("SimpleDateFormat")
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			String imageFileName ="";
			
			
			if (lVerCliente) {
				imageFileName = JPEG_FILE_PREFIX_CLI;
				// Crea también la carpeta de imágenes de cliente
				getAlbumDirCli();
			}else{
				imageFileName = JPEG_FILE_PREFIX_ART;
			}

			// The reason code is fixed here at capture time, so the spinner must be set before
			// pressing the camera button.
			imageFileName += pcCodigo.trim()
					     +  String.format(Locale.getDefault(), "%03d", piDE)
					     +  pcEmpresa +  pcDelegacion + pcLicencia 
					     +  timeStamp  
					     +"_MOTI_" + pcInci 
					     +"_AG_" + String.format(Locale.getDefault(),"%03d",piAge)
					     +"_EM_" + pcEmisor
					     +"_";

			File albumF = getAlbumDir();
			File imageF;
			imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		
			return imageF;
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Any failure returns null, and dispatchTakePictureIntent then fails on f.getAbsolutePath and
	 * does not start the camera.
	 */
	private File setUpFoto() throws IOException {
		File f;
		try {
			f = createImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			return f;
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "4", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private void setImagen() {
		try {
			int compresion = 80;
			
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		    
		    // The targets are the screen size in dp, e.g. 1080x2340 px at density 3 gives 360x780.
		    float dpHeight = ((displayMetrics.heightPixels) / displayMetrics.density);
		    float dpWidth = ((displayMetrics.widthPixels) / displayMetrics.density);
		    
		    int targetW = (int) dpWidth;
			int targetH = (int) dpHeight;
			
			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;
		    
			int scaleFactor;
			
			// Determine how much to scale down the image
			scaleFactor=1;
			// For these two licence values nothing is subsampled: quality drops to 30 and
			// redimensionarMaximo caps the size instead.
			if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")){
				compresion = 30;
			}else {
				// With a 360x780 target: a 4000x3000 photo gives max(11, 3) = 11; a 1200x900 photo
				// gives 3. A result below 2 becomes 4, and photos over 3000 px get at least 8.
				// Photos under 800 px on both sides keep factor 1.
				if ((photoW >= 800 ||photoH >= 800)) {
					if ((targetW > 0) || (targetH > 0)) {
						scaleFactor = Math.max(photoW / targetW, photoH / targetH);
						if (scaleFactor<2)scaleFactor= 4;
						
					}
					if (photoW>3000 || photoH>3000){
						if (scaleFactor<5)scaleFactor=8;
					}
				}else{
					scaleFactor=1;
				}
			}

			// Decode the image file into a Bitmap sized to fill the view
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			// The second decode applies inSampleSize to real pixels, after the first pass read
			// only the dimensions.
			Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			Bitmap bmpMutable;
			
			String cTexto = "";
			
			if (plSemi) {

				cTexto = etTexto.getText().toString();
				if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE"))
					bmpMutable = redimensionarMaximo(bmp,piImgMax);
				else{
					// A mutable copy is needed because the decoded bitmap cannot be drawn on. A
					// null config falls back to ARGB_8888.
					Bitmap.Config conf = bmp.getConfig();
					if (conf == null) {
						conf = Bitmap.Config.ARGB_8888;
					}
					
					bmpMutable = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), conf);
					Canvas canvas = new Canvas(bmpMutable);
					canvas.drawBitmap(bmp, 0,0, null);
					
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				    paint.setColor(Color.WHITE);
				    paint.setStyle(Paint.Style.FILL);
				   
				    // Text size follows density: 0.75 gives 22, 1.5 gives 15, 2.5 gives 20, and 3
				    // or more gives 30.
				    if(scale < 1){
				    	paint.setTextSize((int) (30 * scale));
				    }else if(scale < 2){//hdpi
				    	paint.setTextSize(15);
				    }else if(scale < 3){//xhdpi
				    	paint.setTextSize(20);
				    }else{
				    	paint.setTextSize(30);
				    }
				    paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
				    paint.setTextAlign(Paint.Align.LEFT);
				       
				    Rect bounds = new Rect();
				    paint.getTextBounds(cTexto, 0, cTexto.length(), bounds);
				   
				    // Centres the text horizontally. The baseline sits one text-height above the
				    // bottom edge.
				    int x = (bmpMutable.getWidth() - bounds.width())/2;
				    int y = (bmpMutable.getHeight() - bounds.height())/1;
				    canvas.drawText(cTexto, x , y, paint);
				}
				
				// The JPEG is written first and the EXIF tags after it, because writing the file
				// replaces its whole contents.
				File file = new File(mCurrentPhotoPath);

				try {	
				    FileOutputStream fos = new FileOutputStream(file);
				    bmpMutable.compress(Bitmap.CompressFormat.JPEG, compresion, fos);
				    fos.close();
				    ExifInterface exif = null;

					try {
						exif = new ExifInterface(mCurrentPhotoPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
		
					exif.setAttribute(ExifInterface.TAG_MAKE, pcInciNom.trim());
					// Model is set only for non-blank text. With the two special licence values
					// the text goes only into EXIF, since it is not painted.
					if (!cTexto.trim().equals("")) exif.setAttribute(ExifInterface.TAG_MODEL,cTexto.trim());
		
					try {
						exif.saveAttributes();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				} catch (FileNotFoundException e) {
				e.printStackTrace();
				}
			}else{
				
				// Here cTexto is still "", so only Make is written, and only for the two special
				// licence values.
				if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE"))
					bmpMutable = redimensionarMaximo(bmp,piImgMax);
				else bmpMutable = bmp;

				File file = new File(mCurrentPhotoPath);

				try {
					FileOutputStream fos = new FileOutputStream(file);
					bmpMutable.compress(Bitmap.CompressFormat.JPEG, compresion, fos);
					fos.close();
					if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")) {
						ExifInterface exif = null;

						try {
							exif = new ExifInterface(mCurrentPhotoPath);
						} catch (IOException e) {
							e.printStackTrace();
						}

						exif.setAttribute(ExifInterface.TAG_MAKE, pcInciNom.trim());
						if (!cTexto.trim().equals(""))
							exif.setAttribute(ExifInterface.TAG_MODEL,
									cTexto.trim());
						try {
							exif.saveAttributes();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

			mImageBitmap = bmpMutable;
			mImageView.setImageBitmap(bmpMutable);
			mImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "5", Toast.LENGTH_SHORT).show();
		}

	}
    
    /**
     * Keeps the aspect ratio with integer maths: 4000x3000 with max 3000 gives 3000x2250, and
     * 3000x4000 gives 2250x3000. A square image takes the else branch.
     */
    public Bitmap redimensionarMaximo(Bitmap mBitmap, int maxSize)
    {
    	int outWidth;
    	int outHeight;
    	try {
		   	int inWidth = mBitmap.getWidth();
		   	int inHeight = mBitmap.getHeight();
		   	Bitmap myBitmap; 
		   	if(inWidth <= maxSize && inHeight <= maxSize){
		   		outWidth = inWidth;
		   		outHeight = inHeight;
		    } else {
		       if(inWidth > inHeight){
		    	    outWidth = maxSize;
		            outHeight = (inHeight * maxSize) / inWidth; 
		       } else {
		            outHeight = maxSize;
		            outWidth = (inWidth * maxSize) / inHeight; 
		       }
		    }

		   	myBitmap = Bitmap.createScaledBitmap(mBitmap, outWidth, outHeight, false);         
	        return myBitmap;
    	} catch (Exception e) {
    		Toast.makeText(FrmCamara.this, "6", Toast.LENGTH_SHORT).show();
    		return null;
    	}
    }

    public Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float newMax)
	 {    
    	try {
			 int width = mBitmap.getWidth();    
			 int height = mBitmap.getHeight();   
			 float scaleWidth;
			 float scaleHeight; 
			 scaleHeight = (float) height;
			 scaleWidth = (float) width;
			 if(width > newMax){
			 	scaleWidth = newMax / width;
			 	scaleHeight = (float) height; 
			 }else 
		 		if(height > newMax){
			 		scaleWidth = (float) width;   
			 		scaleHeight = newMax / height; 
			 	}

		     // create a matrix for the manipulation  
		     Matrix matrix = new Matrix();    
		     // resize the bit map   
		     matrix.postScale(scaleWidth, scaleHeight);  
		     // recreate the new Bitmap
		     Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);    
		     return resizedBitmap; 
    	} catch (Exception e) {
    		Toast.makeText(FrmCamara.this, "7", Toast.LENGTH_SHORT).show();
    		return null;
    	}
	 }
    
    /**
     * Asks the media scanner to index the file at its final, renamed path.
     */
    private void galleryAddPic() {
    	try {
    	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	    mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	    File f = new File(mCurrentPhotoPath);
    	    // The media scanner only handles file URIs.
    	    Uri contentUri = Uri.fromFile(f);
    	    mediaScanIntent.setData(contentUri);
    	    this.sendBroadcast(mediaScanIntent);
    	} catch (Exception e) {
    		Toast.makeText(FrmCamara.this, "8", Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Launches the camera app to write into a file prepared here. The FileProvider authority must
     * match the provider declared for the app, and the grant flags let the camera app write
     * through the content Uri.
     */
    private void dispatchTakePictureIntent(int actionCode) {
		File f;
		try {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			switch (actionCode) {
			case ACTION_TAKE_PHOTO_B:
				try {
					f = setUpFoto();
					mCurrentPhotoPath = f.getAbsolutePath();
					
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "jalvolix.app.provider", f));
				} catch (IOException e) {
					e.printStackTrace();
					mCurrentPhotoPath = null;
				}
				break;
			
			}
			// Uses the action code as the request code, which onActivityResult switches on.
			startActivityForResult(takePictureIntent, actionCode);
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "9", Toast.LENGTH_SHORT).show();
		}
	}

	private static final int ACTION_TAKE_PHOTO_B = 1;

	/**
	 * Clears the path first so an earlier photo is not processed if setup of the new one fails.
	 */
	View.OnClickListener mTakePicOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
				mCurrentPhotoPath = null;
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}catch (Exception e2){
				Toast.makeText(v.getContext(), "11", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{
			outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY,
					(mImageBitmap != null));
			outState.putBoolean("plSemi",plSemi);
			outState.putString(CURRENT_DIRECTORY, mCurrentPhotoPath);
	
			super.onSaveInstanceState(outState);
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			super.onRestoreInstanceState(savedInstanceState);
			mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
			mImageView.setImageBitmap(mImageBitmap);
			mImageView.setVisibility(View.VISIBLE);
			plSemi = savedInstanceState.getBoolean("plSemi", false);
			mCurrentPhotoPath = savedInstanceState
					.getString(CURRENT_DIRECTORY);
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B: {
			if (resultCode == RESULT_OK) {
				try{
					handleBigCameraPhoto();
					btnEmail.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
				} 
			}
			break;
		} 
	} 

 }
	
	/**
	 * Both branches make the same request, so a rationale is never shown before asking.
	 */
	private void showCameraPermission(){
		int permissionCheck;
		try{
			permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
					requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
				}else{
					requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
				}
			}
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
		} 		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CAMERA:
				try{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   
						Toast.makeText(this,"Permission Granted!", Toast.LENGTH_SHORT).show();	
						picBtn.setEnabled(true);
					}else{
						picBtn.setEnabled(false);
						Toast.makeText(this,"Permission Denied!", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
				} 
		}
	}
	
	/**
	 * Shows a dialog whose OK button repeats the permission request.
	 */
	private void showExplanation(String title, String message, final String permission,final int permissionRequestCode) {
		AlertDialog.Builder builder;
		try{
			builder = new AlertDialog.Builder(this);
			builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							requestPermission(permission, permissionRequestCode);
						}
					});
			builder.create().show();
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "1", Toast.LENGTH_SHORT).show();
		} 
	}
	
	private void requestPermission(String permissionName, int permissionRequestCode) {
		try{
			ActivityCompat.requestPermissions(this, new String[]{permissionName},permissionRequestCode);
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "18", Toast.LENGTH_SHORT).show();
		} 
	}

	
	/**
	 * Hands the current path to FrmEnvioEmail under the key "Imagen"; a null path is passed as is.
	 */
	private void EnviarEmail() {
		try{
			Intent i = new Intent(this, FrmEnvioEmail.class);
			i.putExtra("Imagen", mCurrentPhotoPath);
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "17", Toast.LENGTH_SHORT).show();
		} 
	}

	/**
	 * Copies bytes in 1 KB chunks until read returns -1 at end of file.
	 */
	public void copiarFicheroCli(File FichOrigen,File FichDestino) throws IOException{
		try {
			InputStream in = new FileInputStream(FichOrigen);
			OutputStream out = new FileOutputStream(FichDestino);
	       
			byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0){
		        out.write(buf, 0, len);
		    }
		    in.close();
	        out.close();
			
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "11", Toast.LENGTH_SHORT).show();
		}	
	}

	
	/**
	 * setImagen runs first so the client copy receives the processed JPEG rather than the raw
	 * capture. The copy's path swaps "IMGCLIHIST" for "IMGCLI" in the original path.
	 */
	private void handleBigCameraPhoto() {

		try {
			if (mCurrentPhotoPath!=null) {
				setImagen();
				if (lVerCliente)
				{
					File fOrigen = new File(mCurrentPhotoPath);
					String cPathCli = mCurrentPhotoPath.replace("IMGCLIHIST", "IMGCLI");
					File fDestino = new File(cPathCli);
					try {
						copiarFicheroCli(fOrigen, fDestino);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		} catch (Exception e) {
			Toast.makeText(FrmCamara.this, "10", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * The writable database is kept open for the whole screen and closed in onDestroy.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getApplicationContext());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void leeParametros() {

		// Missing keys default to empty strings and to 3000 for imgmax.
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		pcEmisor = prefe.getString("emisor", "");
		pcLicencia = prefe.getString("licencia", "");
		pcEmpresa = prefe.getString("empresa", "");
		pcDelegacion = prefe.getString("delegacion", "");
		piImgMax = prefe.getInt("imgmax", 3000);

	}


	protected void Salida() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		if (db != null) db.close();
		super.onDestroy();
	}
	
	/**
	 * Asks the package manager whether any activity resolves the action, treating any failure as
	 * not available.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		try{
			final PackageManager packageManager = context.getPackageManager();
			final Intent intent = new Intent(action);
			List<ResolveInfo> list =
			packageManager.queryIntentActivities(intent,
			PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}catch(Exception e) {
			return false;
		}	
	}
	
	private void setBtnListenerOrDisable(Button btn,OnClickListener onClickListener,String intentName) {
		try{
			if (isIntentAvailable(this, intentName)) {
				btn.setOnClickListener(onClickListener);
			} else {
				// Prefixes the button label with the noSePuede text, leaving the button visible
				// but unclickable.
				btn.setText(getText(R.string.noSePuede).toString() + " "+ btn.getText());
				btn.setClickable(false);
			} 
		}catch (Exception e) {
			Toast.makeText(FrmCamara.this, "12", Toast.LENGTH_SHORT).show();
		} 
	}
	
	// ------------------------------------------------------------------
	// Carga spinner de incidencias
	// ------------------------------------------------------------------
	private void cargaSPMotivos() {
		// Builds the reason list: a fixed "000 Sin motivo" first, then rows from MOTIVOS. In
		// normal mode those are codes below 951; with plObjeti only code 999 is listed.
		Cursor rdr;
		String cQuery;
		String cCod;
		String cNom;
	
		int iPos = 0;
		int iPosSpinner = 0;
	
		
		try {
			if (plObjeti){
				cQuery="SELECT * FROM MOTIVOS WHERE fiMotCod = 999 ORDER BY fiMotCod";
			}
			else{
				cQuery="SELECT * FROM MOTIVOS WHERE fiMotCod < 951 ORDER BY fiMotCod";
			}
			
			oCombo = new Combo("000", "Sin motivo");
			arrInci.add(oCombo);
			iPos = iPos + 1;
	
			rdr = db.rawQuery(cQuery, null);
			// Recorrer los datos
			if (rdr.moveToFirst()) {
				do {
	
					// Column 0 is the numeric code, padded to three digits (7 becomes "007");
					// column 1 is the name. This relies on the column order of SELECT *.
					cCod = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
					cNom = rdr.getString(1);
					
					oCombo = new Combo(cCod, cNom);
					arrInci.add(oCombo);
					iPos = iPos + 1;
					
				} while (rdr.moveToNext());
			}
	
			rdr.close();
	
			adapInc = new IncilinAdapter(this, arrInci);
			spInci.setAdapter(adapInc);
			spInci.setSelection(iPosSpinner);
			
			// Selects the "999" entry and disables the spinner so the reason cannot change.
			if (plObjeti){
				String cCodMot;
				for (int i = 0; i < adapInc.getCount(); i++) {
					cCodMot = adapInc.getCodigo(i);
					if (cCodMot.toString().trim().equals("999")) {
						spInci.setSelection(i);
					}
				}
				spInci.setEnabled(false);
			}
	
		} catch (Exception e) {
	
		}
	}
	
	/**
	 * Returns true if any MOTIVOS row with this code has "S" in column 2. The code is added as a
	 * number, so "012" matches 12.
	 */
	private boolean InciSemi(String cInci) {

		Cursor rdr;
		String cQuery;
		boolean lRes;
	
		lRes = false;
		cQuery = "SELECT * FROM MOTIVOS WHERE fiMotCod = " + cInci;
	
		rdr = db.rawQuery(cQuery, null);
		// Recorrer los datos
		if (rdr.moveToFirst()) {
			do {
				if (rdr.getString(2).trim().equals("S"))
					lRes = true;
			} while (rdr.moveToNext());
		}
	
		rdr.close();
	
		return lRes;
	}
	
	/**
	 * Both managers share the one open database; this is called only after AbrirBD succeeds.
	 */
	private boolean CargaGestores() {

		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
	
			return true;
	
		} catch (Exception e) {
			return false;
		}
	}
		
	/**
	 * Returns false when the General record is missing or reading it fails, and piAge then stays
	 * 0.
	 */
	private boolean CargaGenerales() {

		try {
			oGeneral = gestorGEN.leeGeneral();
			return (oGeneral != null);
		} catch (Exception e) {
			return false;
		}

	}

}
