/*
 * Shows a read-only catalogue card for one article, picked by the article code and presentation
 * number passed in the launching intent. onCreate binds the views and reads the shared
 * preferences. It then opens the SQLite database, builds the Gestor* helpers on that one
 * connection, loads the general settings and the agent they name, and fills the screen from the
 * article, its VAT rate and the lookup tables for division, family, subfamily, group, section,
 * maker and brand. The plVer* and plAgeTar* flags are state shared across methods: onCreate and
 * rellenarTV set them, and TestVisibilidades and the button handlers read them, so rellenarTV has
 * to run before the visibility pass. Buttons open the printable card, the kit breakdown or the
 * technical sheet list in other activities, passing the shown texts or the article keys as extras,
 * while AbrirFich and videoPlayer open a stored file in a matching viewer or the video player
 * activity.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAgrupaciones;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorArtTec;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Agrupaciones;
import jalvolix.beans.ArtTec;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmInfoArtCatalogo extends Activity {
    /**
     * Name and folder of the last file handed to AbrirFich; the folder is kept apart because
     * videoPlayer takes the two separately.
     */
    public String pcFileName;
    public String pcFilePath;
    /**
     * The plVer* flags start true and only ever turn sections off: rellenarTV may clear
     * plVerTarifas and set plVerCapas, and TestVisibilidades hides every section whose flag is
     * false. The plAgeTar* flags start false and are set only from the agent's VAR string in
     * onCreate.
     */
    private boolean plVerAgrupaciones=true,plVerTarifas=true,plVerAsignaciones=true,plVerIVA=true,plVerSituacion=true,plVerTipoArticulo=true,plVerCapas=true,plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6,plSdBD;
    /**
     * pcImgArticulo is the full image path built by verImagen and sent to the print screen;
     * pcUsuVAR holds the agent's VAR field, whose characters at index 14 to 19 are read as flags.
     */
    private String pcImgArticulo,pcUsuVAR;
    /**
     * Licence code from the shared preferences; it is never null because leeParametros falls back
     * to an empty string.
     */
    public String pcShLicencia;
    private GestorAgente gestorAGE;
    private GestorGeneral gesGeneral;
    private GestorArt gesArt;
    private GestorArtTec gesArtTec;
    private GestorAgrupaciones gesAGRU;
    /**
     * The single open database, shared by every Gestor* helper made in CargaGestores and by the
     * raw queries in rellenarTV, IvaArticulo and fichate; Salida and onDestroy close it.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private General oGeneral=null;
    private Articulo oArt=null;
    private Agente oAgente=null;
    private Agrupaciones oAgru=null;
    private ArtTec oArtTec=null;
    private Button btSalir,btnPdf,btnEmail,btnFichaTec,btnkitt;
    /**
     * Technical sheet rows gathered by fichate; it is never cleared, so each call adds its rows
     * after any already there.
     */
    private ArrayList<ArtTec> Lista_arttec = new ArrayList<>();

    private TextView  lblIva,tvIva, tvCodPres, tvDes, tvRes, tvFam, tvSubf, tvDiv, tvGru, tvSecc,tvFab, tvMar,lblTar1, tvTar1, lblTar2, tvTar2, lblTar3, tvTar3, lblTar4, tvTar4, lblTar5, tvTar5,lblTar6, tvTar6,lblA1, tvA1, lblA11, lblA2, tvA2, lblA22, lblA3, tvA3, lblA33,lblA4, tvA4, tvA4x, tvA44,tvSituacion, tvTipoArt,tvFraciones,tvFracT;
    private LinearLayout lyCabAsignaciones,lyAsignaciones,lyCabTarifas,lyTarifas,lyCabAgrupaciones,lyAgrupaciones,lyCabSituacion,lySituacion,lyCabIVA,lyIVA,lyCabTipoArt,lyTipoArt,lyFrac,lyLogotipo;
    private ImageView mImageView;
    private ImageView mImageLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the views must be bound before anything writes to them, the
        // preferences must be read before the licence check, and the database and managers must
        // exist before rellenarTV queries them.
        super.onCreate(savedInstanceState);

            setContentView(R.layout.pantalla_infoartcatalogo);

            lblIva = (TextView) findViewById(R.id.lblIva);
            tvIva = (TextView) findViewById(R.id.tvIva);
            tvCodPres = (TextView)findViewById(R.id.tvCodPres);
            tvDes = (TextView)findViewById(R.id.tvDes);
            tvRes = (TextView)findViewById(R.id.tvRes);
            tvFam = (TextView)findViewById(R.id.tvFam);
            tvSubf = (TextView)findViewById(R.id.tvSubf);
            tvDiv = (TextView)findViewById(R.id.tvDiv);
            tvGru = (TextView)findViewById(R.id.tvGru);
            tvSecc = (TextView)findViewById(R.id.tvSecc);
            tvFab = (TextView)findViewById(R.id.tvFabri);
            tvMar = (TextView)findViewById(R.id.tvMar);
            lyCabAsignaciones = (LinearLayout)findViewById(R.id.lyCabAsignaciones);
            lyAsignaciones = (LinearLayout)findViewById(R.id.lyAsignaciones);
            lyCabTarifas = (LinearLayout)findViewById(R.id.lyCabTarifas);
            lyTarifas = (LinearLayout)findViewById(R.id.lyTarifas);
            lyCabAgrupaciones = (LinearLayout)findViewById(R.id.lyCabAgrupaciones);
            lyAgrupaciones = (LinearLayout)findViewById(R.id.lyAgrupaciones);
            lyCabSituacion = (LinearLayout)findViewById(R.id.lyCabSituacion);
            lySituacion = (LinearLayout)findViewById(R.id.lySituacion);
            lyCabIVA = (LinearLayout)findViewById(R.id.lyCabIVA);
            lyIVA = (LinearLayout)findViewById(R.id.lyIVA);
            lyCabTipoArt = (LinearLayout)findViewById(R.id.lyCabTipoArt);
            lyTipoArt = (LinearLayout)findViewById(R.id.lyTipoArt);
            lyLogotipo= (LinearLayout)findViewById(R.id.lyLogotipo);

            lblTar1 = (TextView)findViewById(R.id.lblTar1);
            lblTar2 = (TextView)findViewById(R.id.lblTar2);
            lblTar3 = (TextView)findViewById(R.id.lblTar3);
            lblTar4 = (TextView)findViewById(R.id.lblTar4);
            lblTar5 = (TextView)findViewById(R.id.lblTar5);
            lblTar6 = (TextView)findViewById(R.id.lblTar6);
            tvTar1 = (TextView)findViewById(R.id.tvTar1);
            tvTar2 = (TextView)findViewById(R.id.tvTar2);
            tvTar3 = (TextView)findViewById(R.id.tvTar3);
            tvTar4 = (TextView)findViewById(R.id.tvTar4);
            tvTar5 = (TextView)findViewById(R.id.tvTar5);
            tvTar6 = (TextView)findViewById(R.id.tvTar6);
            lblA1 = (TextView)findViewById(R.id.lblA1);
            lblA2 = (TextView)findViewById(R.id.lblA2);
            lblA3 = (TextView)findViewById(R.id.lblA3);
            lblA4 = (TextView)findViewById(R.id.lblA4);
            lblA11 = (TextView)findViewById(R.id.lblA11);
            lblA22 = (TextView)findViewById(R.id.lblA22);
            lblA33 = (TextView)findViewById(R.id.lblA33);
            tvA1 = (TextView)findViewById(R.id.tvA1);
            tvA2 = (TextView)findViewById(R.id.tvA2);
            tvA3 = (TextView)findViewById(R.id.tvA3);
            tvA4 = (TextView)findViewById(R.id.tvA4);
            tvA4x = (TextView)findViewById(R.id.tvA4x);
            tvA44 = (TextView)findViewById(R.id.tvA44);
            tvFraciones = (TextView)findViewById(R.id.tvFrac);
            tvFracT=(TextView)findViewById(R.id.tvFracT);
            lyFrac=(LinearLayout)findViewById(R.id.lyFrac);
            tvSituacion = (TextView)findViewById(R.id.tvSituacion);
            tvTipoArt = (TextView)findViewById(R.id.tvTipoArt);

            mImageView=(ImageView)findViewById(R.id.imageViewArt);
            mImageLogo=(ImageView)findViewById(R.id.ImageLogo);

            btSalir=(Button)findViewById(R.id.btnSalir);
            btnPdf=(Button)findViewById(R.id.btnPdf);
            // The PDF button is always hidden on this screen, whatever the article.
            btnPdf.setVisibility(View.GONE);
            btnEmail=(Button)findViewById(R.id.btnEmail);
            btnkitt=(Button)findViewById(R.id.btnKitt);
            btnFichaTec=(Button)findViewById(R.id.btnFichaTec);

            // Fills pcShLicencia and plSdBD, so it must run before pcShLicencia is trimmed further
            // down.
            leeParametros();

            // When the database cannot be opened, the managers and settings are not loaded, and
            // rellenarTV then fails inside its own try block and shows its error dialog.
            if (AbrirBD()){
                CargaGestores();
                CargaGenerales();
                // The agent lookup depends on oGeneral, so CargaGenerales must run first; if no
                // agent is found, every plAgeTar flag stays false and rellenarTV hides all
                // tariffs.
                if (CargaAgente()) {
                pcUsuVAR=oAgente.getVAR();
                // Characters at index 14 to 19 of the agent's VAR field are the visibility flags
                // for tariffs 1 to 6, so index 14 is tariff 1 and index 19 is tariff 6. Only a "1"
                // turns a tariff on; a blank or any other character leaves it hidden. VAR must be
                // at least 20 characters long; with no agent every tariff stays hidden.
                if (pcUsuVAR.substring(14,15).trim().equals("1")){plAgeTar1=true;}
                if (pcUsuVAR.substring(15,16).trim().equals("1")){plAgeTar2=true;}
                if (pcUsuVAR.substring(16,17).trim().equals("1")){plAgeTar3=true;}
                if (pcUsuVAR.substring(17,18).trim().equals("1")){plAgeTar4=true;}
                if (pcUsuVAR.substring(18,19).trim().equals("1")){plAgeTar5=true;}
                if (pcUsuVAR.substring(19,20).trim().equals("1")){plAgeTar6=true;}
                }


            }else{
                Aviso("No existe BD");
            }
            // With licence code "GDT" the tax label is renamed to IGIC; the rate itself is still
            // read the same way by IvaArticulo.
            if (pcShLicencia.trim().equals("GDT")){
                lblIva.setText("Tipo IGIC:");
            }

            // rellenarTV must come before verImagen, which needs oArt, and before
            // TestVisibilidades, which reads the plVerTarifas value that rellenarTV may have
            // cleared.
            rellenarTV();
            verImagenLogo();
            verImagen();
            TestVisibilidades();
            Eventos();

    }

    /**
     * Loads logo.jpg from the database folder into the header image. A missing file shows the
     * placeholder and also hides the whole logo strip. A file that is too large shows the
     * placeholder but leaves the strip visible.
     */
    private void verImagenLogo() {

        String ruta_imagen = "logo.jpg";
        String cPath=MdShared.RutaBD(getApplicationContext());
        // Built only so it can be named in the error toast; the bitmap itself is read through the
        // File below.
        Uri fileuri = Uri.parse(cPath+ruta_imagen);
        File file = new File(cPath,ruta_imagen);
        if (file.exists()) {
            long tamanio=file.length();
            float fileSizeInMB;
            // An empty file is counted as 1 MB, so it fails the 0.9 MB test below and gets the
            // placeholder instead of being decoded.
            if (tamanio==0){
                fileSizeInMB=1;
            }else{
                // Bytes to megabytes, for example 512000 bytes / 1024 / 1024 = 0.49 MB, which
                // passes the 0.9 MB limit and is decoded at full size.
                fileSizeInMB = tamanio / 1024.0f / 1024.0f;
            }

            if (fileSizeInMB > 0.9) {
                mImageLogo.setImageResource(R.drawable.no);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sample size 1 decodes every pixel; the logo is never scaled down, only
                    // rejected when it is over the limit.
                    options.inSampleSize = 1;

                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    mImageLogo.setImageBitmap(myBitmap);
                } catch (Exception e) {
                    mImageLogo.setImageResource(R.drawable.no);
                    Toast.makeText(getBaseContext(), "setImageURI " + fileuri + "->" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            mImageLogo.setImageResource(R.drawable.no);
            lyLogotipo.setVisibility(View.GONE);
        }
    }

    /**
     * Hides each section, header and body together, whose plVer* flag is false. It only ever sets
     * GONE, so a section hidden earlier, for example by rellenarTV, is never shown again here.
     */
    private  void TestVisibilidades(){
        if (!plVerAgrupaciones){
            lyCabAgrupaciones.setVisibility(View.GONE);
            lyAgrupaciones.setVisibility(View.GONE);
        }
        if (!plVerAsignaciones){
            lyCabAsignaciones.setVisibility(View.GONE);
            lyAsignaciones.setVisibility(View.GONE);
        }
        if (!plVerIVA){
            lyCabIVA.setVisibility(View.GONE);
            lyIVA.setVisibility(View.GONE);
        }
        if (!plVerSituacion){
            lyCabSituacion.setVisibility(View.GONE);
            lySituacion.setVisibility(View.GONE);
        }
        if (!plVerTarifas){
            lyCabTarifas.setVisibility(View.GONE);
            lyTarifas.setVisibility(View.GONE);
        }
        if (!plVerTipoArticulo){
            lyCabTipoArt.setVisibility(View.GONE);
            lyTipoArt.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the article's default image, found by gesArt for the code and presentation, from the
     * image folder given by MdShared.FormaPathIMG. It uses the same size limits as the logo but
     * decodes at half resolution between 0.6 and 0.9 MB.
     */
    private void verImagen() {
        String ruta_imagen = "";
        // oArt must already be loaded by rellenarTV; otherwise the placeholder is shown.
        if (gesArt == null || oArt == null) {
            mImageView.setImageResource(R.drawable.no);
            return;
        }
        String imagen = gesArt.LeeIMGPredeterminada(oArt.getCodigo(),String.valueOf(oArt.getPrese()));

        // Se comprueba si la imagen esta vacia
        if (imagen != null && !imagen.trim().equals("")) {
            ruta_imagen+= imagen.toString().trim();
        } else {
            // With no image on record, the name becomes "no" and is looked up as a file like any
            // other; when no such file exists, the placeholder drawable is used.
            ruta_imagen="no";
        }

        String cPath=MdShared.FormaPathIMG(getApplicationContext());
        Uri fileuri = Uri.parse(cPath+ruta_imagen);

        // Saved before the existence check, so the print screen receives this path even when the
        // file is missing or too large.
        pcImgArticulo=cPath+ruta_imagen;
        File file = new File(cPath,ruta_imagen);
        if (file.exists()) {
            long tamanio=file.length();
            float fileSizeInMB;
            if (tamanio==0){
                fileSizeInMB=1;
            }else{
                fileSizeInMB = tamanio / 1024.0f / 1024.0f;
            }

            if (fileSizeInMB > 0.9) {
                mImageView.setImageResource(R.drawable.no);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Between 0.6 and 0.9 MB the bitmap is decoded at half width and half height.
                    // For example, 716800 bytes is 0.68 MB, which gives sample size 2 and a
                    // quarter of the pixels in memory.
                    if (fileSizeInMB > 0.6) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }

                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    mImageView.setImageBitmap(myBitmap);
                } catch (Exception e) {
                    mImageView.setImageResource(R.drawable.no);
                    Toast.makeText(getBaseContext(), "setImageURI " + fileuri + "->" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            mImageView.setImageResource(R.drawable.no);
        }

    }
    /**
     * Wires the four buttons. The handlers read the view texts and flags when they are clicked, so
     * they pass on whatever rellenarTV and TestVisibilidades left on screen.
     */
    public void Eventos() {
        // Despite its name, this button opens FrmImpriFichaCata and hands it the visibility flags,
        // the image path and the text of every field shown here, each under a key equal to the
        // field name.
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FrmImpriFichaCata.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("VerAgrupaciones", plVerAgrupaciones);
                bundle.putBoolean("VerTarifas", plVerTarifas);
                bundle.putBoolean("VerAsignaciones", plVerAsignaciones);
                bundle.putBoolean("VerIVA", plVerIVA);
                bundle.putBoolean("VerSituacion", plVerSituacion);
                bundle.putBoolean("VerTipoArticulo", plVerTipoArticulo);
                bundle.putBoolean("VerCapas", plVerCapas);
                bundle.putString("ImgArticulo", pcImgArticulo);

                bundle.putString("tvCodPres", tvCodPres.getText().toString());
                bundle.putString("tvDes", tvDes.getText().toString());
                bundle.putString("tvRes", tvRes.getText().toString());
                bundle.putString("tvDiv", tvDiv.getText().toString());
                bundle.putString("tvFam", tvFam.getText().toString());
                bundle.putString("tvSubf", tvSubf.getText().toString());
                bundle.putString("tvGru", tvGru.getText().toString());
                bundle.putString("tvSecc", tvSecc.getText().toString());
                bundle.putString("tvFab",tvFab.getText().toString());
                bundle.putString("tvMar",tvMar.getText().toString());

                bundle.putString("lblA1",lblA1.getText().toString());
                bundle.putString("tvA1",tvA1.getText().toString());
                bundle.putString("lblA11",lblA11.getText().toString());
                bundle.putString("lblA2",lblA2.getText().toString());
                bundle.putString("tvA2",tvA2.getText().toString());
                bundle.putString("lblA22",lblA22.getText().toString());
                bundle.putString("lblA3",lblA3.getText().toString());
                bundle.putString("tvA3",tvA3.getText().toString());
                bundle.putString("lblA33",lblA33.getText().toString());
                bundle.putString("lblA4",lblA4.getText().toString());
                bundle.putString("tvA4",tvA4.getText().toString());
                    bundle.putString("tvA4x", tvA4x.getText().toString());
                    bundle.putString("tvA44",tvA44.getText().toString());

                // The tariff texts are always sent; the plAgeTar flags tell the receiving screen
                // which of them the agent may see.
                bundle.putBoolean("plAgeTar1",plAgeTar1);
                bundle.putBoolean("plAgeTar2",plAgeTar2);
                bundle.putBoolean("plAgeTar3",plAgeTar3);
                bundle.putBoolean("plAgeTar4",plAgeTar4);
                bundle.putBoolean("plAgeTar5",plAgeTar5);
                bundle.putBoolean("plAgeTar6",plAgeTar6);
                bundle.putString("tvTar1",tvTar1.getText().toString());
                bundle.putString("tvTar2",tvTar2.getText().toString());
                bundle.putString("tvTar3",tvTar3.getText().toString());
                bundle.putString("tvTar4",tvTar4.getText().toString());
                bundle.putString("tvTar5",tvTar5.getText().toString());
                bundle.putString("tvTar6",tvTar6.getText().toString());

                bundle.putString("tvSituacion",tvSituacion.getText().toString());
                bundle.putString("tvIva",tvIva.getText().toString());
                bundle.putString("tvTipoArt",tvTipoArt.getText().toString());

                i.putExtras(bundle);
                startActivity(i);
            }
        });

        btSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Salida();
            }
        });
        // Opens the kit breakdown for this article; the button is only made visible for article
        // type "6". If oArt is null, the resulting exception is caught and its message is shown in
        // a toast.
        btnkitt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), FrmKittDes.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Articulo", oArt.getCodigo());
                    bundle.putInt("Press", oArt.getPrese());
                    bundle.putString("Des", oArt.getDes());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Opens the list of technical sheets for this article, keyed by code, presentation,
        // division, family and subfamily. Note that the code travels under "Art" here but under
        // "Articulo" for the kit screen.
        btnFichaTec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), FrmListaArtTec.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Art", oArt.getCodigo());
                    bundle.putInt("Press", oArt.getPrese());
                    bundle.putInt("Div", oArt.getDiv());
                    bundle.putInt("Fam", oArt.getfam());
                    bundle.putInt("Subf", oArt.getSubf());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Loads the article named in the intent extras and fills every field, section and unit row of
     * the card. Everything runs inside one try block, so the first failure, such as a missing
     * bundle, an unknown article or a non-numeric type, skips all later steps and only shows the
     * generic error dialog.
     */
    private void rellenarTV(){
        try {
            //Abrimos el bundle
            Intent i = getIntent();
            Bundle bundle = i.getExtras();
            String cCodigo = bundle.getString("ARTICULOS");
            // getInt gives 0 when the "Presentacion" extra is missing, so a call without it looks
            // up presentation 0.
            Integer iPress = bundle.getInt("Presentacion");

            // The boolean result is not checked; if no article is found, oArt is null and the next
            // oArt call throws into the catch below.
            leeArticulo(cCodigo, String.valueOf(iPress));
            IvaArticulo();
            // The code is trimmed and the presentation is zero-padded to three digits, so code
            // "A12 " with presentation 5 shows as "ARTICULO: A12/005".
            tvCodPres.setText("ARTICULO: " + oArt.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArt.getPrese()));
            tvDes.setText(oArt.getDes());
            tvRes.setText(oArt.getRes());
            String cNom="";
            // Each lookup below keeps only the first matching row and shows it as a three-digit
            // code, a slash and the name, for example 7 and "Bebidas" become "007/Bebidas". With
            // no match, the field is left empty.
            String cQuery ="SELECT * FROM DIVISIONES where fiDivCod= " + oArt.getDiv();
            Cursor crD = db.rawQuery(cQuery,null);
            if (crD.moveToFirst()) {
                    cNom = String.format(Locale.getDefault(), "%03d", crD.getInt(0)) + "/" + crD.getString(1);
            }
            crD.close();
            tvDiv.setText(cNom);

            cNom = "";
            cQuery = "SELECT * FROM FAMILIAS where fiFamCod= " + oArt.getfam();
            Cursor crFm = db.rawQuery(cQuery,null);
            if (crFm.moveToFirst()) {
                // In FAMILIAS the name is read from column 2, not column 1 as in the other tables.
                cNom = String.format(Locale.getDefault(), "%03d", crFm.getInt(0)) + "/" + crFm.getString(2);
            }
            crFm.close();
            tvFam.setText(cNom);

            cNom = "";
            // A subfamily is matched on both its own code and its family, and its shown code comes
            // from column 1.
            cQuery = "SELECT * FROM SUBFAMILIAS where fiSSubfCod= " + oArt.getSubf() + " and fiSFamCod=" + oArt.getfam();
            Cursor crSb = db.rawQuery(cQuery,null);
            if (crSb.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crSb.getInt(1)) + "/" + crSb.getString(2);
            }
            crSb.close();
            tvSubf.setText(cNom);

            cNom = "";
            // From here on, the keys are compared as quoted string literals instead of bare
            // numbers.
            cQuery= "SELECT * FROM Grupos WHERE fiGruCodigo = '" + oArt.getGru() + "'";
            Cursor crG = db.rawQuery(cQuery,null);
            if (crG.moveToFirst()) {
                    cNom = String.format(Locale.getDefault(), "%03d", crG.getInt(0)) + "/" + crG.getString(1);
            }
            crG.close();
            tvGru.setText(cNom);

            cNom = "";
            cQuery="SELECT * FROM Secciones WHERE fiSecCodigo = '" + oArt.getSecc() + "'";
            Cursor crS = db.rawQuery(cQuery,null);
            if (crS.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crS.getInt(0)) + "/" + crS.getString(1);
            }
            crS.close();
            tvSecc.setText(cNom);

            cNom = "";
            cQuery="SELECT * FROM Fabricantes WHERE fiFabCodigo = '" + oArt.getFab() + "'";
            Cursor crF = db.rawQuery(cQuery,null);
            if (crF.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crF.getInt(0)) + "/" + crF.getString(1);
            }
            crF.close();
            tvFab.setText(cNom);

            cNom = "";
            cQuery="SELECT * FROM Marcas WHERE fiMarCodigo = '" + oArt.getMar() + "'";
            Cursor crM = db.rawQuery(cQuery,null);
            if (crM.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crM.getInt(0)) + "/" + crM.getString(1);
            }
            crM.close();
            tvMar.setText(cNom);

                //Abrir Ficha tecnica
                if (!leeFicha(oArt.getCodigo(),oArt.getPrese(),oArt.getfam(),oArt.getSubf(),oArt.getDiv(),false)){
                    btnFichaTec.setVisibility(View.GONE);
                }

                //Miro que tarifas hay
                tvTar1.setText(MdShared.fFormataVer(oArt.getTar1(), oGeneral.getDeciPre()));
                tvTar2.setText(MdShared.fFormataVer(oArt.getTar2(), oGeneral.getDeciPre()));
                tvTar3.setText(MdShared.fFormataVer(oArt.getTar3(), oGeneral.getDeciPre()));
                tvTar4.setText(MdShared.fFormataVer(oArt.getTar4(), oGeneral.getDeciPre()));
                tvTar5.setText(MdShared.fFormataVer(oArt.getTar5(), oGeneral.getDeciPre()));
                tvTar6.setText(MdShared.fFormataVer(oArt.getTar6(), oGeneral.getDeciPre()));

                //Miro las tarifas que puede ver el agente
                if (!plAgeTar1){ lblTar1.setVisibility(View.GONE); tvTar1.setVisibility(View.GONE); }
                if (!plAgeTar2){ lblTar2.setVisibility(View.GONE); tvTar2.setVisibility(View.GONE); }
                if (!plAgeTar3){ lblTar3.setVisibility(View.GONE); tvTar3.setVisibility(View.GONE); }
                if (!plAgeTar4){ lblTar4.setVisibility(View.GONE); tvTar4.setVisibility(View.GONE); }
                if (!plAgeTar5){ lblTar5.setVisibility(View.GONE); tvTar5.setVisibility(View.GONE); }
                if (!plAgeTar6){ lblTar6.setVisibility(View.GONE); tvTar6.setVisibility(View.GONE); }

                // When the agent may see none of the six tariffs, the whole tariff section is
                // marked hidden; TestVisibilidades then removes it, and the print screen is told
                // through VerTarifas.
                if ( (plAgeTar1 || plAgeTar2 || plAgeTar3 || plAgeTar4 || plAgeTar5 || plAgeTar6 )==false ){
                    plVerTarifas=false;
                }

                // Type "6" is the one mapped to "Kit" further down, and only that type shows the
                // kit button.
                if (oArt.getTipArt().trim().equals("6")){
                    btnkitt.setVisibility(View.VISIBLE);
                }else{
                    btnkitt.setVisibility(View.GONE);
                }

                //Asignaciones
                int iAgAlm=oArt.getAgAlm();
                if (iAgAlm == 0) {
                        iAgAlm=oGeneral.getAgAlm();
                }
                int iAgBas=oArt.getAgBas();
                if (iAgBas == 0) {
                        iAgBas=oGeneral.getAgBas();
                }
                int iAgLog=oArt.getAgLog();
                if (iAgLog == 0) {
                        iAgLog=oGeneral.getAgLog();
                }
                int iAgCom=oArt.getAgCom();
                if (iAgCom == 0) {
                        iAgCom=oGeneral.getAgCom();
                }
                int iAgCsm=oArt.getAgCsm();
                if (iAgCsm == 0) {
                        iAgCsm=oGeneral.getAgCsm();
                }
                // Default labels, kept whenever the resolved grouping id is still 0 or gesAGRU.Lee
                // returns null for it.
                String cNomALM="Und.Alm";
                String cNomLOG="Und.Log";
                String cNomCOM="Und.Com";
                String cNomCSM="Und.Csm";
                String cNomBAS="Bases ";
                if (iAgAlm!=0){
                    // oAgru is reused for each lookup, so after this block it holds whichever
                    // grouping was read last.
                    oAgru=gesAGRU.Lee(iAgAlm);
                    if (oAgru!=null){cNomALM=oAgru.getcNombre().trim();}
                }
                if (iAgBas!=0){
                    oAgru=gesAGRU.Lee(iAgBas);
                    if (oAgru!=null){cNomBAS=oAgru.getcNombre().trim();}
                }
                if (iAgLog!=0){
                    oAgru=gesAGRU.Lee(iAgLog);
                    if (oAgru!=null){cNomLOG=oAgru.getcNombre().trim();}
                }
                if (iAgCom!=0){
                    oAgru=gesAGRU.Lee(iAgCom);
                    if (oAgru!=null){ cNomCOM=oAgru.getcNombre().trim(); }
                }
                if (iAgCsm!=0){
                    oAgru=gesAGRU.Lee(iAgCsm);
                    if (oAgru!=null){ cNomCSM=oAgru.getcNombre().trim(); }
                }

                // The portions row shows only for a nonzero count; otherwise its title, value and
                // layout are all hidden.
                if (oArt.getdUndConPorciones()!=0){
                    tvFraciones.setText(MdShared.fFormataVer(oArt.getdUndConPorciones(),0));
                }else{
                    tvFracT.setVisibility(View.GONE);
                    tvFraciones.setVisibility(View.GONE);
                    lyFrac.setVisibility(View.GONE);
                }


                // Each unit row shows a quantity between two labels: its own grouping on the left
                // and the next grouping on the right. Storage units are counted against the
                // logistic label here.
                if (oArt.getUndAlm()!=0) {
                    lblA1.setText(cNomALM);
                    tvA1.setText(MdShared.fFormataVer(oArt.getUndAlm(),0));
                    lblA11.setText(cNomLOG);
                } else {
                    lblA1.setVisibility(View.GONE);
                    tvA1.setVisibility(View.GONE);
                    lblA11.setVisibility(View.GONE);
                }
                if (oArt.getUndLog()!=0) {
                    lblA2.setText(cNomLOG);
                    tvA2.setText(MdShared.fFormataVer(oArt.getUndLog(),0));
                    // When UndComF is "1", the logistic quantity is labelled against the
                    // consumption unit, and the commercial row below is dropped entirely.
                    if (oArt.getUndComF().trim().equals("1")){
                        lblA22.setText(cNomCSM);
                    }else{
                        lblA22.setText(cNomCOM);
                    }
                } else {
                    lblA2.setVisibility(View.GONE);
                    tvA2.setVisibility(View.GONE);
                    lblA22.setVisibility(View.GONE);
                }
                if (oArt.getUndComF().trim().equals("1")) {
                    lblA3.setVisibility(View.GONE);
                    tvA3.setVisibility(View.GONE);
                    lblA33.setVisibility(View.GONE);
                }else {
                    // When UndComF is not "1", the commercial row appears only if UndCom is
                    // nonzero, and it is labelled against the consumption unit.
                    if (oArt.getUndCom() != 0) {
                        lblA3.setText(cNomCOM);
                        tvA3.setText(MdShared.fFormataVer(oArt.getUndCom(), 0));
                        lblA33.setText(cNomCSM);
                    } else {
                        lblA3.setVisibility(View.GONE);
                        tvA3.setVisibility(View.GONE);
                        lblA33.setVisibility(View.GONE);
                    }
                }


                // The product is nonzero only when both base values are nonzero; for example 5 and
                // 0 give 0, which hides the row and clears plVerCapas for the print screen.
                if (oArt.getAlmBase()*oArt.getLogBase()!=0) {
                    lblA4.setText(cNomBAS);
                    tvA4.setText(MdShared.fFormataVer(oArt.getAlmBase(),0));
                    tvA44.setText(MdShared.fFormataVer(oArt.getLogBase(),0));
                    plVerCapas=true;
                } else {
                    lblA4.setVisibility(View.GONE);
                    tvA4.setVisibility(View.GONE);
                    tvA4x.setVisibility(View.GONE);
                    tvA44.setVisibility(View.GONE);
                    plVerCapas=false;
                }

                String cSitu="";
                // Only the codes 0, 1 and 2 have a label; any other status leaves the field empty.
                switch (oArt.getSituacion()){
                    case 0: cSitu="Inactivo"; break;
                    case 1: cSitu="Activo"; break;
                    case 2: cSitu="Baja"; break;
                }
                tvSituacion.setText(cSitu);
                // TipArt must hold a number once trimmed, or parseInt throws into the catch below.
                // Numbers outside 1 to 6 show as an empty type.
                int iTipoArt=Integer.parseInt(oArt.getTipArt().trim());
                String cTipoArt;
                switch (iTipoArt){
                    case 1: cTipoArt="Normal"; break;
                    case 2: cTipoArt="Peso"; break;
                    case 3: cTipoArt="Comodín"; break;
                    case 4: cTipoArt="Envase"; break;
                    case 5: cTipoArt="Tallas y Colores"; break;
                    case 6: cTipoArt="Kit"; break;
                    default: cTipoArt=""; break;
                }
                tvTipoArt.setText(cTipoArt);
        }catch (Exception e){
          Aviso("Error dibujando pantalla");
        }
    }

    /**
     * Shows the VAT rate for the article's tax code. Because the rows are read in ascending
     * fcIvaFec order and each one overwrites dIva, the rate from the latest-dated row wins: rows
     * of 18 and then 21 show 21. When there is no row or the query fails, 0 is shown.
     */
    private void IvaArticulo (){
        float dIva;
        String cQuery;
        try{
            cQuery ="SELECT * FROM Ivas WHERE fiIvaCod = " + oArt.getTiva() + " ORDER BY Ivas.fcIvaFec ASC";
            Cursor rdr = db.rawQuery(cQuery,null);
            dIva=0;
            if (rdr.moveToFirst()) {
                do{
                    // The rate is read from column 1 of Ivas as a float and shown with 2 as the
                    // format argument.
                    dIva=rdr.getFloat(1);
                }while (rdr.moveToNext());
            }
            rdr.close();
        }catch(Exception e){
            dIva=0;
        }
        tvIva.setText(MdShared.fFormataVer(dIva,2));
    }


    //Metodo para cargar los datos de la empresa/configuracion principal de la bbdd
    private boolean CargaGenerales(){
        // Returns true only when leeGeneral gives a row. onCreate ignores the result, so a null
        // oGeneral makes later calls on it throw inside their own try blocks.
        boolean lOk=false;
        try{
            oGeneral = gesGeneral.leeGeneral();
            if (oGeneral != null) {
                lOk=true;
            }
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    private boolean CargaAgente(){
        boolean lOk=false;
        try{
            // The agent code is taken from the general settings, so a null oGeneral throws here;
            // the exception is caught, shown as a toast, and the method returns false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                lOk=true;
            }
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    private boolean leeArticulo(String cCodigo, String cPresentacion) {
        boolean lOk = false;
        try {
            // The third argument is passed as true on this screen; a null result or an exception
            // both leave the method returning false.
            oArt = gesArt.leeArt(cCodigo,cPresentacion,true);
            if (oArt != null) {
                lOk = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    /**
     * Returns true when gesArtTec finds a technical sheet for the given keys, and keeps that sheet
     * in oArtTec. Exceptions are reported in a toast and count as no sheet.
     */
    private boolean leeFicha(String cCodigo, int iPrese, int iFamilia, int iSubf, int iDivision, boolean lPDF){
        boolean lOk = false;
        try {
            oArtTec = gesArtTec.leerFicha(cCodigo,iPrese,iFamilia,iSubf,iDivision,lPDF);
            if (oArtTec != null) {
                lOk = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    /**
     * Creates the open helper and opens the database for writing. Any exception is shown as a
     * toast and gives false, leaving db null.
     */
    public boolean AbrirBD(){
        boolean Abierto;
        try {
            myBDAdapter = new GestorBD(this);
            db= myBDAdapter.getWritableDatabase();
            Abierto=true;
        } catch (Exception e) {
            Abierto=false;
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return Abierto;
    }
    /**
     * Every manager wraps the same db, so this must run after AbrirBD succeeds.
     */
    private void CargaGestores(){
        gesGeneral=new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gesArt = new GestorArt(db);
        gesArtTec = new GestorArtTec(db);
        gesAGRU = new GestorAgrupaciones(db);
    }
    //Funcion para volver atras y salir de la pantalla
    private void Salida(){
        if (db != null) db.close();
        myBDAdapter.close();
        finish(); //cerrar la actividad o finalizar
    }
    @Override
    protected void onDestroy() {
        // Also covers leaving the screen by other means than the exit button, where Salida never
        // ran.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
    // Abrir un fichero con la aplicacion adecuada segun su extension
    public void AbrirFich(String Ficha) {
        try{
        boolean lEsVideo=false;
        pcFilePath =this.getExternalFilesDir(null)+ "/MiBaseDeDatos/Pictures/";
        pcFileName=Ficha;
        File pdfFile = new File(this.getExternalFilesDir(null)+ "/MiBaseDeDatos/Pictures/"
                + Ficha );//File path

            // The authority string must match the provider declared in the app manifest, or
            // getUriForFile throws.
            Uri path = FileProvider.getUriForFile(this, "jalvolix.app.provider",pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);

            if (pdfFile.toString().contains(".doc") || pdfFile.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(path, "application/msword");
        } else if(pdfFile.toString().contains(".pdf")) {
                // PDF file
            intent.setDataAndType(path, "application/pdf");
        } else if(pdfFile.toString().contains(".ppt") || pdfFile.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
        } else if(pdfFile.toString().contains(".xls") || pdfFile.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(path, "application/vnd.ms-excel");
        } else if(pdfFile.toString().contains(".zip") || pdfFile.toString().contains(".rar")) {
            // Compressed file
            intent.setDataAndType(path, pdfFile.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if(pdfFile.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(path, "application/rtf");
        } else if(pdfFile.toString().contains(".wav") || pdfFile.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(path, "audio/x-wav");
        } else if(pdfFile.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(path, "image/gif");
        } else if(pdfFile.toString().contains(".jpg") || pdfFile.toString().contains(".jpeg") || pdfFile.toString().contains(".png")) {
            // JPG file
            intent.setDataAndType(path, "image/jpeg");
        } else if(pdfFile.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(path, "text/plain");
        }else if (pdfFile.toString().contains(".3gp") || pdfFile.toString().contains(".mpg") ||
                pdfFile.toString().contains(".mpeg") || pdfFile.toString().contains(".mpe") || pdfFile.toString().contains(".mp4") || pdfFile.toString().contains(".avi")) {
            // Video files
            lEsVideo=true;
        } else {
            // Other unknown extensions: Android will show all applications installed on the device
            // so you can choose which application to use
            intent.setDataAndType(path, "*/*");
        }
        // The read grant lets the receiving app open the content URI; without any app that can
        // handle it, ActivityNotFoundException is caught and a toast is shown.
        if (!lEsVideo){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Dar permisos a Intent
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
        }else{
            videoPlayer(pcFilePath,pcFileName,true);
        }

        }catch(Exception e){
            Aviso(""+e);
        }
    }

    /**
     * Starts FrmVideoPlayer with the folder and the file name as separate extras and request code
     * 1; the autoplay argument is not passed on.
     */
    public void videoPlayer(String path, String file, boolean autoplay) {
        Intent videoPlaybackActivity = new Intent(this,FrmVideoPlayer.class);
        videoPlaybackActivity.putExtra("filePath",path);
        videoPlaybackActivity.putExtra("fileRes",file);
        startActivityForResult(videoPlaybackActivity, 1);
    }


    /**
     * Reads the "parametros" preferences; a missing key gives false for sdBD and an empty string
     * for licencia.
     */
    public void leeParametros(){
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plSdBD=prefe.getBoolean("sdBD",false);
        pcShLicencia=prefe.getString("licencia","");
    }


    /**
     * Collects every technical sheet row for the loaded article into Lista_arttec. The code is
     * bound as a query argument, and division, family and subfamily are concatenated as numbers.
     * It needs db open and oArt set, and each row also replaces oArtTec.
     */
    public void fichate (){
        String cQuery = "SELECT * FROM ARTTEC where fcArtImtCod= ? and fiArtImtDiv=" + oArt.getDiv()
                + " and fiArtImtFam=" + oArt.getfam() + " and fiArtImtSubf= " + oArt.getSubf();
        Cursor crART = db.rawQuery(cQuery, new String[]{oArt.getCodigo()});
        if (crART.moveToFirst()) {
            do {
                // The ArtTec is built from columns 0 to 7 in table order, so the column positions
                // in ARTTEC must match the constructor's parameters.
                oArtTec = new ArtTec(crART.getInt(0), crART.getString(1), crART.getInt(2), crART.getInt(3), crART.getInt(4), crART.getInt(5), crART.getString(6), crART.getString(7));
                Lista_arttec.add(oArtTec);
            } while (crART.moveToNext());
        }
        crART.close();

    }


    /**
     * Shows a modal message that cannot be dismissed with back or by tapping outside; only the
     * Aceptar button closes it.
     */
    public void Aviso(String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Softdemo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        // add the buttons
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }



}
