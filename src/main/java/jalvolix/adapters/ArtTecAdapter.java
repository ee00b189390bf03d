/*
 * Binds a list of ArtTec records to list rows, showing each record's description, zero-padded
 * presentation, code, family and subfamily names, plus an icon chosen from the extension of its
 * attached file. _TestTipoFichero turns the file name into a type code from 0 to 12. getView uses
 * that code to pick the icon, and each row's click handler uses it to pick the MIME type and how
 * to open the file. On click, type 12 treats the name as a URL, type 11 goes to FrmVideoPlayer,
 * and every other type is handed to an external viewer through a FileProvider URI.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmVideoPlayer;
import jalvolix.app.R;
import jalvolix.beans.ArtTec;
import jalvolix.beans.MdShared;

public class ArtTecAdapter extends BaseAdapter {
    //Declaracion de variables
    protected Activity activity;
    /**
     * Kept as the reference the caller passed in, so the adapter always reads the caller's current
     * list; every accessor below indexes into it by row position.
     */
    protected ArrayList<ArtTec> articulo;

    /**
     * The activity supplies the inflater, the external files directory, the FileProvider context
     * and the startActivity calls, so it must stay live while rows are shown or clicked.
     */
    public ArtTecAdapter(Activity activity, ArrayList<ArtTec> articulo) {
        this.activity = activity;
        this.articulo = articulo;
    }

    public int getCount() {
         return articulo.size();
    }
    public Object getItem(int i) {
        return articulo.get(i);
     }
     public long getItemId(int i) {
            // Uses the record's own id, widened to long, rather than the row position, so the id
            // follows the record if the list is reordered.
            return articulo.get(i).get_idImt();
         }
     /**
      * These positional accessors throw IndexOutOfBoundsException for a position outside
      * 0..getCount()-1, as ArrayList.get does.
      */
     public String getCodigo(int i) {
                return articulo.get(i).getArtImtCod();
     }
     public int getPress(int i) {
                return articulo.get(i).getArtImtPrese();
     }
    public String getDescripcion(int i) {
            return articulo.get(i).getArtImtDes();
     }
    public String getFichero(int i) {
        return articulo.get(i).getArtImtFich();
    }
    public View getView(int i, View view, ViewGroup viewgroup) {
        View vi=view;
        int iTipo;

        try {
            // A recycled row view is reused as is and only inflated when none is given; every
            // field below is rebound on each call, so no text or icon from an earlier record is
            // left behind.
            if (view == null) {
                LayoutInflater inf = (LayoutInflater)
                        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inf.inflate(R.layout.item_articulotec, viewgroup, false);
            }

            ArtTec art = articulo.get(i);
            //Descripcion
            String cBusqueda = art.getArtImtDes();
            TextView nombre = (TextView)vi.findViewById(R.id.texto);
            nombre.setText(cBusqueda);
            //Presentacion
            TextView prese = (TextView)vi.findViewById(R.id.tvprese);
            // Pads the presentation to at least three digits, so 7 shows as "007" and 1234 stays
            // "1234".
            prese.setText(String.format(Locale.getDefault(),"%03d",art.getArtImtPrese()));
            //Imagen del tipo de informaciòn o fichero
            ImageButton iv1 = (ImageButton)vi.findViewById(R.id.imagen);
            //Código del libro
            TextView codigo = (TextView)vi.findViewById(R.id.tvCodigo);
            codigo.setText(art.getArtImtCod().trim());
            //Familia
            cBusqueda=art.getArtImtFamNom();
            TextView TextoCondi = (TextView)vi.findViewById(R.id.tvTexto);
            TextoCondi.setText(cBusqueda);
            //Subfamilia
            cBusqueda=art.getArtImtSubfNom();
            TextView TextoCondi2 = (TextView)vi.findViewById(R.id.tvTexto2);
            TextoCondi2.setText(cBusqueda);

            //Incluir iconos referentes al tipo de fichero
            iTipo = _TestTipoFichero(art);
            // Code 0, returned for an unrecognised name, falls to the default icon.
            switch (iTipo) {
                case 1:  //Word
                    iv1.setImageResource(R.drawable.file_word);
                    break;
                case 2:  //Pdf
                    iv1.setImageResource(R.drawable.file_pdf);
                    break;
                case 3:  //Power Point
                    iv1.setImageResource(R.drawable.file_ppt);
                    break;
                case 4: //Archivo EXCEL
                    iv1.setImageResource(R.drawable.file_excel);
                    break;
                case 5: //Archivo ZIP o RAR
                    iv1.setImageResource(R.drawable.file_zip);
                    break;
                case 6: //Archivo RTF
                    iv1.setImageResource(R.drawable.file_rtf);
                    break;
                case 7: //Archivo Audio
                    iv1.setImageResource(R.drawable.file_audio);
                    break;
                case 8: //Archivo Imagen Animada
                    iv1.setImageResource(R.drawable.file_gif);
                    break;
                case 9: //Archivo Imagen Estática (JPG-JPEG-PNG)
                    iv1.setImageResource(R.drawable.file_jpg);
                    break;
                case 10: //Archivo de texto TXT
                    iv1.setImageResource(R.drawable.file_txt);
                    break;
                case 11: //Archivo de Video (3GP - MPG - MPEG - MPE - MP4 - AVI)
                    iv1.setImageResource(R.drawable.file_video);
                    break;
                case 12: //Direccion URL (HTTP, HTTPS)
                    iv1.setImageResource(R.drawable.file_url);
                    break;
                default: //Archivo no reconocido
                    iv1.setImageResource(R.drawable.no);
                    break;
            }

            // A new listener is set on every bind and replaces the one left on a recycled button,
            // so the captured art is always the record this row now shows.
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cAux = "",filePath,fileName;
                    int iTipo;

                    // The type is recomputed when the button is clicked, from the same record that
                    // chose the icon.
                    iTipo = _TestTipoFichero(art);

                    // The full path joins the MdShared directory with the trimmed file name;
                    // pdfFile is only used in the FileProvider branch below.
                    filePath= MdShared.FormaPathIMG(v.getContext());
                    fileName= art.getArtImtFich().toString().trim();
                    File pdfFile = new File(filePath+"/"+fileName);
                    // This MIME type only reaches the FileProvider intent, because the URL and
                    // video branches below do not read cAux.
                    switch (iTipo) {
                        case 1:  //Word
                            cAux = "application/msword";
                            break;
                        case 2:  //Pdf
                            cAux = "application/pdf";
                            break;
                        case 3:  //Power Point
                            cAux = "application/vnd.ms-powerpoint";
                            break;
                        case 4: //Archivo EXCEL
                            cAux = "application/vnd.ms-excel";
                            break;
                        case 5: //Archivo ZIP o RAR
                            cAux = "application/zip";
                            break;
                        case 6: //Archivo RTF
                            cAux = "application/rtf";
                            break;
                        case 7: //Archivo Audio
                             cAux = "audio/x-wav";
                             break;
                        case 8: //Archivo Imagen Animada
                            cAux = "image/gif";
                            break;
                        case 9: //Archivo Imagen Estática (JPG-JPEG-PNG)
                            cAux = "image/jpeg";
                            break;
                        case 10: //Archivo de texto TXT
                            cAux = "text/plain";
                            break;
                        case 11: //Archivo de Video (3GP - MPG - MPEG - MPE - MP4 - AVI)
                             cAux = "video/*";
                            break;
                        case 12: //Direccion URL (HTTP, HTTPS)
                            cAux = "url/*";
                            break;
                        default: //Archivo no reconocido
                            cAux = "*/*";
                    }
                    if (iTipo==12) {
                        // El nombre del fichero es la propia URL a abrir
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(fileName));
                        activity.startActivity(intent);
                    }else {
                        // Video files skip the external viewer and go to the in-app player.
                        if (iTipo!=11) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                String packageName = "jalvolix.app.provider";
                                // The authority must match a FileProvider declared for the app,
                                // and the file must lie under one of that provider's configured
                                // paths, or getUriForFile throws IllegalArgumentException.
                                Uri path = FileProvider.getUriForFile(activity, packageName, pdfFile);

                                intent.setDataAndType(path, cAux);
                                activity.startActivity(intent);
                            }catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Intent videoPlaybackActivity=new Intent(v.getContext(),FrmVideoPlayer.class);
                            // The player receives the directory and the file name as separate
                            // extras, "filePath" and "fileRes".
                            videoPlaybackActivity.putExtra("filePath",filePath);
                            videoPlaybackActivity.putExtra("fileRes",fileName);
                            // Started for a result with request code 1, so the outcome comes back
                            // to the hosting activity's onActivityResult.
                            activity.startActivityForResult(videoPlaybackActivity,1);
                        }
                    }
                }
            });
        }catch(Exception e) {
            // A failure while binding is printed, and the possibly half-filled row is still
            // returned below. Exceptions thrown later inside onClick run outside this try.
            System.err.println( "Error occured: " + e.getMessage() );
            e.printStackTrace();
        }
        return vi;
    }

    public int _TestTipoFichero(ArtTec arti) {
        File pdfFile = new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/" + arti.getArtImtFich().toString().trim());
        // ".docx" already contains ".doc", and ".pptx" and ".xlsx" likewise contain ".ppt" and
        // ".xls", so the longer checks in these pairs never decide the result.
        if (pdfFile.toString().contains(".doc")  || pdfFile.toString().contains(".docx")) {
            // Word Document
            return 1;
        } else if (pdfFile.toString().contains(".pdf")) {
            // PDF file
            return 2;
        } else if (pdfFile.toString().contains(".ppt") || pdfFile.toString().contains(".pptx")) {
            // Power Point file
            return 3;
        } else if (pdfFile.toString().contains(".xls") || pdfFile.toString().contains(".xlsx")) {
            // EXCEL
            return 4;
        } else if (pdfFile.toString().contains(".zip") || pdfFile.toString().contains(".rar")) {
            // ZIP File
            return 5;
        } else if (pdfFile.toString().contains(".rtf")) {
            // RTF File
            return 6;
        } else if (pdfFile.toString().contains(".wav") || pdfFile.toString().contains(".mp3")) {
            // Audio File
            return 7;
        } else if (pdfFile.toString().contains(".gif")) {
            // Imagen GIF - Animada
            return 8;
        } else if (pdfFile.toString().contains(".jpg") || pdfFile.toString().contains(".jpeg") || pdfFile.toString().contains(".png")) {
            // Imagen
            return 9;
        } else if (pdfFile.toString().contains(".txt")) {
            // TXT File
            return 10;
        } else if (pdfFile.toString().contains(".3gp") || pdfFile.toString().contains(".mpg") || pdfFile.toString().contains(".mpeg") || pdfFile.toString().contains(".mpe") || pdfFile.toString().contains(".mp4") || pdfFile.toString().contains(".avi")) {
            // Video File
            return 11;
        } else if (pdfFile.toString().contains("http") || pdfFile.toString().contains("https")) {
            // URL
            return 12;
        } else {
            // Fichero no identificado
            return 0;
        }
    }
}
