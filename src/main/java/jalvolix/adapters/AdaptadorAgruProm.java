/*
 * Binds promotional groupings, or the lines inside one grouping, to list rows, and picks a display
 * mode according to which of the four constructors built it. Grouping mode shows the code, name,
 * date range, external percentage, a picture and a value computed from the local SQLite database.
 * Info mode lists a grouping's lines in the grouping layout. The two line modes fill the line
 * layout, one read-only and one with plus, minus and delete buttons. In the editable mode each
 * button updates the quantity field and the row colour, then reports the new quantity and the row
 * position to the host activity through ModificaLinea. The database is opened by AbrirBD only in
 * the grouping and info constructors; ImagenAgru and ValoraAgProm read it while getView builds
 * grouping rows.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jalvolix.app.FrmGaleria;
import jalvolix.app.R;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.AgruPromLin;
import jalvolix.beans.AgruPromocional;
import jalvolix.beans.MdShared;

public class AdaptadorAgruProm extends BaseAdapter {
    /**
     * Mode flags set by the constructors and read by getCount, getItem and getView. plAgProm
     * decides which list is the data source; the other three decide which section of getView fills
     * a row. plSimple hides the item picture in the line modes.
     */
    protected boolean plSimple = false, plAgProm = false, plAgPromLin = false, plAgPromLinSelec = false, plInfo = false;
    protected Activity activity;
    /**
     * Data source in grouping mode only; it stays null in the line and info modes.
     */
    protected ArrayList<AgruPromocional> arrAgProm;
    /**
     * Data source in every mode except grouping mode. The per-line getters below read it directly,
     * so calling them in grouping mode hits a null list.
     */
    protected ArrayList<AgruPromLin> arrAgPromLin;
    private GestorBD myBDAdapter;
    /**
     * Opened only by AbrirBD, so it stays null for adapters built with the second or fourth
     * constructor.
     */
    private SQLiteDatabase db;
    /**
     * Holds the row most recently returned by getView. It is overwritten on every call, so
     * listeners capture their own local views instead.
     */
    private View vi;

    /**
     * Callback target for the editable line mode; only the second constructor assigns it.
     */
    private ModificaLinea modLinea;

    /**
     * Grouping mode: rows use the grouping layout, pictures are hidden from line logic, and the
     * database is opened for the image and value lookups.
     */
    public AdaptadorAgruProm(Activity a, ArrayList<AgruPromocional> items) {
        activity = a;
        arrAgProm = items;
        plSimple = true;
        plAgProm = true;
        AbrirBD();
    }

    /**
     * Editable line mode with plus, minus and delete buttons. The activity must implement
     * ModificaLinea, or the cast throws ClassCastException here. No database is opened.
     */
    public AdaptadorAgruProm(Activity a, ArrayList<AgruPromLin> items, boolean plSimple) {
        activity = a;
        arrAgPromLin = items;
        this.plSimple = plSimple;
        plAgPromLinSelec = true;
        modLinea = (ModificaLinea) a;
    }

    /**
     * Info mode, which lists a grouping's lines in the grouping layout. The two string parameters
     * are not used. If plinfo is false, no content section runs and rows only get their
     * background.
     */
    public AdaptadorAgruProm(Activity a, ArrayList<AgruPromLin> items, boolean plinfo, String cRes, String cRes2) {
        activity = a;
        arrAgPromLin = items;
        plSimple = true;
        plAgProm = false;
        plInfo = plinfo;
        AbrirBD();
    }

    /**
     * Read-only line mode. The flag is set to true whatever the fourth argument says, and no
     * database is opened.
     */
    public AdaptadorAgruProm(Activity a, ArrayList<AgruPromLin> items, boolean plSimple, boolean plAgPromLin) {
        activity = a;
        arrAgPromLin = items;
        this.plSimple = plSimple;
        this.plAgPromLin = true;
    }

    /**
     * Counts the grouping list in grouping mode and the line list in every other mode.
     */
    public int getCount() {
        if (plAgProm) {
            return arrAgProm.size();
        } else {
            return arrAgPromLin.size();
        }
    }

    public Object getItem(int position) {
        if (plAgProm) {
            return arrAgProm.get(position);
        } else {
            return arrAgPromLin.get(position);
        }
    }

    /**
     * The id comes from iInd for groupings and from iID for lines, so ids from the two modes are
     * not comparable.
     */
    public long getItemId(int position) {
        if (plAgProm) {
            return arrAgProm.get(position).getiInd();
        } else {
            return arrAgPromLin.get(position).getiID();
        }
    }

    /**
     * In grouping mode this returns the grouping code, the same value as getAgrupacion; only line
     * modes give the quantity type.
     */
    public String getTipoCAn(int position) {
        if (plAgProm) {
            return arrAgProm.get(position).getcAgrupacion();
        } else {
            return arrAgPromLin.get(position).getcTipoCant();
        }
    }

    public String getAgrupacion(int position) {
        if (plAgProm) {
            return arrAgProm.get(position).getcAgrupacion();
        } else {
            return arrAgPromLin.get(position).getcAgrupacion();
        }
    }

    /**
     * Lines carry no name here, so every line mode returns an empty string.
     */
    public String getNombre(int position) {
        if (plAgProm) {
            return arrAgProm.get(position).getcNombre();
        } else {
            return "";
        }
    }

    /**
     * This and the following per-position getters read the line list only, so they are meant for
     * the line and info modes.
     */
    public int getLinea(int position) {
        return arrAgPromLin.get(position).getiLinea();
    }

    public int getSubLinea(int position) {
        return arrAgPromLin.get(position).getiSubLin();
    }

    public int getPres(int position) {
        return arrAgPromLin.get(position).getiMas();
    }

    public String getCodigo(int position) {
        return arrAgPromLin.get(position).getcCodigo();
    }

    public float getCan(int position) {
        return arrAgPromLin.get(position).getdCantidad();
    }

    public float getCanObli(int position) {
        return arrAgPromLin.get(position).getdCantObli();
    }

    public void setCan(int position, float dCan) {
        arrAgPromLin.get(position).setdCantidad(dCan);
    }

    /**
     * Returns the mandatory quantity, the same value as getCanObli.
     */
    public float getSub(int position) {
        return arrAgPromLin.get(position).getdCantObli();
    }

    public float getCanMax(int position) {
        return arrAgPromLin.get(position).getdCanMax();
    }

    public String getTdt(int position) {
        return arrAgPromLin.get(position).getcTdt();
    }

    public float getDto(int position) {
        return arrAgPromLin.get(position).getdDto();
    }

    /**
     * Builds one row by inflating the layout if needed, applying the base background, then running
     * whichever mode sections are enabled. Any exception in this method is caught at the end, so a
     * failing row shows a toast and comes back only partly filled.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        try {
            if (convertView == null) {
                LayoutInflater lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Grouping and info modes share the grouping layout; both line modes use the line
                // layout. A recycled row always matches, because one adapter never switches mode.
                if (plAgProm || plInfo)
                    vi = lInflater.inflate(R.layout.item_agruprom, null);
                else
                    vi = lInflater.inflate(R.layout.item_agrupromlin, null);
            }
            final EditText etCant = (EditText) vi.findViewById(R.id.etCant);

            final LinearLayout lyfondo = (LinearLayout) vi.findViewById(R.id.lyfondo);
            // On first inflation the layout's original background is stored in its tag, so
            // recycled rows can later restore it at the next step.
            if (convertView == null) lyfondo.setTag(lyfondo.getBackground());

            // Lines whose type is "O" get the light red gradient; other lines go back to the
            // stored original. Groupings skip this, since the line list is null in that mode.
            if (arrAgPromLin != null) {

                if (arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                    lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                else
                    lyfondo.setBackgroundDrawable((Drawable) lyfondo.getTag());
            }
            // Grouping rows: value, code, name, default picture, optional date range and optional
            // external-promotion percentage.
            if (plAgProm) {
                //Agrupaciones de Promociones
                TextView tvCodProm = (TextView) vi.findViewById(R.id.tvCodProm);
                TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                TextView tvdFecha = (TextView) vi.findViewById(R.id.tvdfecha);
                TextView tvBarra = (TextView) vi.findViewById(R.id.textView85);
                TextView tvhFecha = (TextView) vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE = (TextView) vi.findViewById(R.id.tvPorcPE);
                TextView tvVal = (TextView) vi.findViewById(R.id.tvAPVal);
                tvVal.setVisibility(View.VISIBLE);
                AgruPromocional oAgProm = arrAgProm.get(position);
                // The value is recomputed from the database on every bind. The %.2f format uses
                // the default locale, so the decimal separator follows the device, and a euro sign
                // is appended.
                tvVal.setText(String.format("%.2f",ValoraAgProm(oAgProm.getcAgrupacion())) + "\u20ac");
                tvCodProm.setText(oAgProm.getcAgrupacion());
                tvDescripcion.setText(oAgProm.getcNombre());
                ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);

                //Cargo Imagen

                String cPath = MdShared.FormaPathIMGAGR(vi.getContext());
                String ruta_imagen;
                String nom = this.ImagenAgru(oAgProm.getcAgrupacion());
                // A grouping with no default image, or a blank one, falls back to the file name
                // no.jpg inside the grouping image folder.
                if (nom == null || nom.trim().equals("")) {
                    ruta_imagen = "no.jpg";

                } else {

                    ruta_imagen = this.ImagenAgru(oAgProm.getcAgrupacion());

                }

                File imagenArchivo = new File(cPath + ruta_imagen.trim());


                if (imagenArchivo.exists()) {
                    // Length in bytes is divided twice by 1024. For example 1,048,576 bytes gives
                    // 1.0 MB, above 0.9, so the placeholder is shown; 512,000 bytes gives about
                    // 0.49 MB and is decoded.
                    float fileSizeInMB = imagenArchivo.length() / 1024.0F / 1024.0F;
                    if (fileSizeInMB > (float) 0.9) {
                        iv1.setImageResource(R.drawable.no);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, so the decoded bitmap holds a
                        // quarter of the pixels.
                        options.inSampleSize = 2;
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
                        iv1.setImageBitmap(myBitmap);
                    }

                } else {
                    iv1.setImageResource(R.drawable.no);
                }
                // Tapping the picture opens FrmGaleria with the grouping code under the key
                // "CodigoAgru".
                iv1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImageButton btn = (ImageButton) v;
                        Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("CodigoAgru", oAgProm.getcAgrupacion());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
                // A flag of "0" hides both dates and the separator. Otherwise both dates are read
                // as yyyyMMdd by character position and rewritten as dd/MM/yyyy. A string shorter
                // than 8 characters throws and ends the row through the outer catch.
                if (oAgProm.getlFecha().trim().equals("0")) {
                    tvdFecha.setVisibility(View.GONE);
                    tvBarra.setVisibility(View.GONE);
                    tvhFecha.setVisibility(View.GONE);
                } else {
                    String cFechaD = oAgProm.getcDFecha();
                    String cFechaH = oAgProm.getcHFecha();
                    String cyear, cmes, cdia;
                    cyear = cFechaD.substring(0, 4);
                    cmes = cFechaD.substring(4, 6);
                    cdia = cFechaD.substring(6, 8);
                    cFechaD = cdia + "/" + cmes + "/" + cyear;

                    cyear = cFechaH.substring(0, 4);
                    cmes = cFechaH.substring(4, 6);
                    cdia = cFechaH.substring(6, 8);
                    cFechaH = cdia + "/" + cmes + "/" + cyear;

                    tvdFecha.setVisibility(View.VISIBLE);
                    tvBarra.setVisibility(View.VISIBLE);
                    tvhFecha.setVisibility(View.VISIBLE);

                    tvdFecha.setText(cFechaD);
                    tvhFecha.setText(cFechaH);


                }
                // The external-promotion percentage is shown only when positive, as "Prom.Ext: "
                // followed by the float value and %.
                if (oAgProm.getdPExterna() > 0) {

                    tvPorcPE.setVisibility(View.VISIBLE);
                    String cTxtVer1 = "Prom.Ext: " + String.valueOf(oAgProm.getdPExterna()) + "%";
                    tvPorcPE.setText(cTxtVer1);
                } else {
                    tvPorcPE.setVisibility(View.GONE);
                }


            }
            // Read-only line rows: line, subline, code, presentation, description, quantity, unit
            // type and the discount summary.
            if (plAgPromLin) {

                // ******************* Linea de Agrupacion **************
                TextView tvCantidad, tvUndventa, tvTdt, tvDto, tvBarra;
                final TextView tvlinea, tvSubL, tvCodigo, tvPres, tvDescrip;

                tvlinea = (TextView) vi.findViewById(R.id.tvlin);
                tvSubL = (TextView) vi.findViewById(R.id.tvsunlin);
                tvCodigo = (TextView) vi.findViewById(R.id.tvcodigo);
                tvPres = (TextView) vi.findViewById(R.id.tvprese);
                tvDescrip = (TextView) vi.findViewById(R.id.tvdescripcion);

                ImageButton Imagen = (ImageButton) vi.findViewById(R.id.imagen);
                final AgruPromLin oAgPromLin = arrAgPromLin.get(position);
                LinearLayout lyCant = (LinearLayout) vi.findViewById(R.id.lyCant);

                tvCantidad = (TextView) vi.findViewById(R.id.tvcantidad);
                tvUndventa = (TextView) vi.findViewById(R.id.tvUndventa);
                tvTdt = (TextView) vi.findViewById(R.id.tvTdt);
                tvDto = (TextView) vi.findViewById(R.id.tvDto);
                tvBarra = (TextView) vi.findViewById(R.id.tvbarra1);


                lyCant.setVisibility(View.VISIBLE);
                tvlinea.setVisibility(View.VISIBLE);
                tvSubL.setVisibility(View.VISIBLE);
                tvCodigo.setVisibility(View.VISIBLE);
                tvPres.setVisibility(View.VISIBLE);
                tvDescrip.setVisibility(View.VISIBLE);

                tvlinea.setText(String.valueOf(oAgPromLin.getiLinea()));
                if ((oAgPromLin.getiLinea()) % 2 == 0) { //Par
                    tvlinea.setBackgroundResource(R.color.amarillo);
                    tvSubL.setBackgroundResource(R.color.amarillo);
                    tvBarra.setBackgroundResource(R.color.amarillo);
                } else {
                    tvlinea.setBackgroundResource(R.color.azul2);
                    tvSubL.setBackgroundResource(R.color.azul2);
                    tvBarra.setBackgroundResource(R.color.azul2);

                }
                tvSubL.setText(String.valueOf(oAgPromLin.getiSubLin()));
                tvCodigo.setText(oAgPromLin.getcCodigo());
                tvPres.setText(String.valueOf(oAgPromLin.getiMas()));
                tvDescrip.setText(oAgPromLin.getcDescripcion());
                etCant.setText(String.valueOf(oAgPromLin.getdCantidad()));

                final String cArt = oAgPromLin.getcCodigo();
                final int iPres = oAgPromLin.getiMas();
                tvCantidad.setText(String.valueOf(oAgPromLin.getdCantidad()));


                tvUndventa.setText(oAgPromLin.getcTipoCant());

                String cTxtVer1 = "", cTxtVer2 = "";


                // Builds the discount summary. For discount 10 with type "%", max 5 and mandatory
                // 2, the first view shows "(%) " and the second "10.0 (Max) 5.0 (Oblig) 2.0". With
                // no discount, the first view ends up empty and the second may still show the max
                // and mandatory parts.
                if (oAgPromLin.getdDto() == 0) {
                    tvTdt.setText("");
                    tvDto.setText("");

                } else {
                    cTxtVer1 = "(" + oAgPromLin.getcTdt() + ") ";
                    cTxtVer2 = String.valueOf(oAgPromLin.getdDto());
                }

                if (oAgPromLin.getdCanMax() != 0) {
                    cTxtVer2 += " (Max) " + String.valueOf(oAgPromLin.getdCanMax());
                }
                if (oAgPromLin.getdCantObli() != 0) {
                    cTxtVer2 += " (Oblig) " + String.valueOf(oAgPromLin.getdCantObli());
                }
                tvTdt.setText(cTxtVer1);
                tvDto.setText(cTxtVer2);


                // With plSimple the picture is hidden. Otherwise it loads from the article image
                // folder, using the same fallback name, size limit and sampling as the grouping
                // picture.
                if (plSimple)
                    Imagen.setVisibility(View.GONE);
                else {
                    String cRutaImg;
                    String cPath = MdShared.FormaPathIMG(vi.getContext());

                    String nom = oAgPromLin.getcImg();
                    if (nom == null || nom.trim().equals("")) {
                        cRutaImg = "no.jpg";

                    } else {

                        cRutaImg = oAgPromLin.getcImg().trim();
                    }
                    File imagenArchivo = new File(cPath + cRutaImg);
                    if (imagenArchivo.exists()) {
                        float fileSizeInMB = imagenArchivo.length() / 1024.0F / 1024.0F;
                        if (fileSizeInMB > (float) 0.9) {
                            Imagen.setImageResource(R.drawable.no);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
                            Imagen.setImageBitmap(myBitmap);
                        }

                    } else {
                        Imagen.setImageResource(R.drawable.no);
                    }
                }
                // The listener is attached even when the picture is hidden. It opens FrmGaleria
                // with the article code and presentation.
                Imagen.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ImageButton btn = (ImageButton) v;

                        Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ARTICULOS", cArt);
                        bundle.putInt("Presentacion", iPres);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            }
            // Declared at method scope and then reset inside the editable section before use.
            String cTxtVer1 = "", cTxtVer2 = "";
            // Editable line rows: the same fields as the read-only mode, plus quantity buttons, a
            // delete button, and a background that reflects the quantity.
            if (plAgPromLinSelec) {

                // ******************* Linea de Agrupacion **************
                TextView tvCantidad, tvUndventa, tvTdt, tvDto, tvBarra;
                final TextView tvlinea, tvSubL, tvCodigo, tvPres, tvDescrip;
                tvlinea = (TextView) vi.findViewById(R.id.tvlin);
                tvSubL = (TextView) vi.findViewById(R.id.tvsunlin);
                tvCodigo = (TextView) vi.findViewById(R.id.tvcodigo);
                tvPres = (TextView) vi.findViewById(R.id.tvprese);
                tvCantidad = (TextView) vi.findViewById(R.id.tvcantidad);
                tvUndventa = (TextView) vi.findViewById(R.id.tvUndventa);
                tvDescrip = (TextView) vi.findViewById(R.id.tvdescripcion);
                LinearLayout lyCant = (LinearLayout) vi.findViewById(R.id.lyCant);
                tvTdt = (TextView) vi.findViewById(R.id.tvTdt);
                tvDto = (TextView) vi.findViewById(R.id.tvDto);
                TextView tvPromExt = (TextView) vi.findViewById(R.id.tvPorcPE);
                LinearLayout lyBotones = (LinearLayout) vi.findViewById(R.id.lyBotones);
                Button btnBorrar = (Button) vi.findViewById(R.id.btnBorrar);
                final ImageButton Imagen = (ImageButton) vi.findViewById(R.id.imagen);

                final AgruPromLin oAgPromLin = arrAgPromLin.get(position);
                Button btnMas = (Button) vi.findViewById(R.id.btnmas);
                Button btnMenos = (Button) vi.findViewById(R.id.btnmenos);

                btnBorrar.setVisibility(View.VISIBLE);
                lyBotones.setVisibility(View.VISIBLE);
                tvlinea.setVisibility(View.VISIBLE);
                tvSubL.setVisibility(View.VISIBLE);
                tvCodigo.setVisibility(View.VISIBLE);
                tvPres.setVisibility(View.VISIBLE);
                tvDescrip.setVisibility(View.VISIBLE);


                // A non-zero discount swaps the quantity and unit texts for the discount views.
                // The block further down also does this when only a max or mandatory quantity
                // exists.
                if (oAgPromLin.getdDto() != 0) {
                    lyCant.setVisibility(View.VISIBLE);
                    tvTdt.setVisibility(View.VISIBLE);
                    tvCantidad.setVisibility(View.GONE);
                    tvUndventa.setVisibility(View.GONE);
                    tvDto.setVisibility(View.VISIBLE);
                    tvTdt.setText(oAgPromLin.getcTdt());
                    tvDto.setText(String.valueOf(oAgPromLin.getdDto()));
                }
                //Formamos el texto para mostrar el descuento (TDT, Cant,Can Max, Cant.Oblig)
                cTxtVer1 = "";
                cTxtVer2 = "";
                //Mostramos el descuento y cantidad
                if (oAgPromLin.getdDto() == 0) {
                } else {
                    cTxtVer1 = "(" + oAgPromLin.getcTdt() + ") ";
                    cTxtVer2 = String.valueOf(oAgPromLin.getdDto());
                }
                if (oAgPromLin.getdCanMax() != 0) {
                    cTxtVer2 += " (Max) " + String.valueOf(oAgPromLin.getdCanMax());
                }
                if (oAgPromLin.getdCantObli() != 0) {
                    cTxtVer2 += " (Oblig) " + String.valueOf(oAgPromLin.getdCantObli());
                }
                //Ahora fin de formar el descuento cantidad
                if (!cTxtVer2.trim().equals("")) {
                    lyCant.setVisibility(View.VISIBLE);
                    tvTdt.setVisibility(View.VISIBLE);
                    tvCantidad.setVisibility(View.GONE);
                    tvUndventa.setVisibility(View.GONE);
                    tvDto.setVisibility(View.VISIBLE);

                    tvTdt.setText(cTxtVer1);
                    tvDto.setText(cTxtVer2);
                }
                //Fin
                tvlinea.setText(String.valueOf(oAgPromLin.getiLinea()));
                tvSubL.setText(String.valueOf(oAgPromLin.getiSubLin()));
                tvCodigo.setText(oAgPromLin.getcCodigo());

                tvPres.setText(String.valueOf(oAgPromLin.getiMas()));
                tvDescrip.setText(oAgPromLin.getcDescripcion());


                etCant.setText(String.valueOf(oAgPromLin.getdCantidad()));

                final String cArt = oAgPromLin.getcCodigo();

                // The quantity is read back from the text field rather than from the line object,
                // so the button works from what is displayed.
                btnMas.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The text is parsed as a float; this runs on click, outside the try in
                        // getView, so a parse error is handled here.
                        Float fCant;
                        try {
                            fCant = Float.parseFloat(etCant.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Incrementing from "2.0" gives 3.0, turns the row blue, and passes 3.0
                        // (the new total, not the change) with the position to the host. The
                        // adapter does not store the quantity in the line itself.
                        fCant++;
                        if (fCant > 0) {
                            lyfondo.setBackgroundResource(R.drawable.degradado_azulclaro);
                        }
                        etCant.setText(String.valueOf(fCant));
                        modLinea.sumarLinea(fCant, position);
                    }
                });

                btnMenos.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Float fCant;
                        try {
                            fCant = Float.parseFloat(etCant.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The quantity never goes below zero. From "1.0" it drops to 0.0, the
                        // background reverts to red for "O" lines or green for others, and
                        // restarLinea receives 0.0. At zero it stays zero and the host is still
                        // called.
                        if (fCant != 0)
                            fCant--;
                        if (fCant == 0) {
                            if (arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                                lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                            else
                                lyfondo.setBackgroundResource(R.drawable.degradado_verdeclaro);

                        }
                        etCant.setText(String.valueOf(fCant));

                        modLinea.restarLinea(fCant, position);
                    }
                });
                // Delete resets the field to "0.0", applies the same zero-quantity colours as the
                // minus button, and reports 0 through restarLinea.
                btnBorrar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Float fCant = 0.0f;
                        etCant.setText("0.0");

                        if (arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                            lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                        else
                            lyfondo.setBackgroundResource(R.drawable.degradado_verdeclaro);


                        modLinea.restarLinea(fCant, position);
                    }
                });

                // Boxed so the click listener below can capture it as a final value.
                final Integer iPres = oAgPromLin.getiMas();
                // A non-zero stored quantity shows blue; otherwise "O" lines are red and the rest
                // green. This replaces the base background chosen at the top of getView.
                if (oAgPromLin.getdCantidad() != 0)
                    lyfondo.setBackgroundResource(R.drawable.degradado_azulclaro);
                else {
                    if (arrAgPromLin != null) {
                        if (arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                            lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                        else
                            lyfondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                    }
                }
                // Picture handling matches the read-only line mode: hidden with plSimple,
                // otherwise loaded from the article folder with the no.jpg fallback, the 0.9 MB
                // limit and half-size sampling.
                if (plSimple)
                    Imagen.setVisibility(View.GONE);
                else {
                    String cRutaImg;
                    String cPath = MdShared.FormaPathIMG(vi.getContext());

                    String nom = oAgPromLin.getcImg();
                    if (nom == null || nom.trim().equals("")) {
                        cRutaImg = "no.jpg";

                    } else {

                        cRutaImg = oAgPromLin.getcImg();
                    }
                    File imagenArchivo = new File(cPath + cRutaImg.trim());


                    if (imagenArchivo.exists()) {
                        float fileSizeInMB = imagenArchivo.length() / 1024.0F / 1024.0F;
                        if (fileSizeInMB > (float) 0.9) {
                            Imagen.setImageResource(R.drawable.no);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
                            Imagen.setImageBitmap(myBitmap);
                        }

                    } else {
                        Imagen.setImageResource(R.drawable.no);
                    }
                }

                // Opens the gallery for this article and presentation, even when the picture is
                // hidden.
                Imagen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImageButton btn = (ImageButton) v;

                        Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ARTICULOS", cArt);
                        bundle.putInt("Presentacion", iPres);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            }
            // Info rows reuse the grouping layout: the code view shows "line/subline", and the
            // description stacks the code type, trimmed code and description on three lines.
            if (plInfo) {
                //Lineas de la agrupacion (informativo)
                TextView tvCodProm = (TextView) vi.findViewById(R.id.tvCodProm);
                TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                TextView tvdFecha = (TextView) vi.findViewById(R.id.tvdfecha);
                TextView tvBarra = (TextView) vi.findViewById(R.id.textView85);
                TextView tvhFecha = (TextView) vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE = (TextView) vi.findViewById(R.id.tvPorcPE);
                AgruPromLin oAgPromLin = arrAgPromLin.get(position);

                tvCodProm.setText(oAgPromLin.getiLinea() + "/" + oAgPromLin.getiSubLin());
                tvDescripcion.setText(oAgPromLin.getcTipoCod()+"\n"+(oAgPromLin.getcCodigo().trim())+"\n"+(oAgPromLin.getcDescripcion()));
                // Info rows get the grey gradient whatever their line type.
                if (oAgPromLin.getcTipoLinea().trim().equals("V"))
                    lyfondo.setBackgroundResource(R.drawable.degradado_grisfin);
                else
                    lyfondo.setBackgroundResource(R.drawable.degradado_grisfin);

            }


        } catch (Exception e) {
            // Any failure while building the row ends here; the row is returned as far as it was
            // filled.
            Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
        }
        return vi;
    }

    /**
     * Returns the file name of the grouping's default image (fcAgImgPredet = 1), taking the first
     * match only. With no match, or any error, it returns an empty string; an unopened database
     * also ends up here, through the caught exception.
     */
    public String ImagenAgru(String cAgru) {
        String cImagen = "";
        try {
            String cQuery = "SELECT fcAgImgFich FROM AGIMG where fcAgImgCod = ? and fcAgImgPredet = 1";

            Cursor cursor;

            cursor = db.rawQuery(cQuery, new String[]{String.valueOf(cAgru)});
            if (cursor.moveToFirst()) {
                cImagen = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            cImagen = "";
        }
        return cImagen;
    }

    /**
     * Adds up the value of every "V" line of the grouping, using article tariff 1 and the line's
     * discount. Columns are read by position: 5 article, 6 presentation, 7 quantity type, 8
     * quantity, 11 discount type, 12 discount. Errors are not caught here; they reach getView's
     * catch.
     */
    public float ValoraAgProm(String pcAgNum) {
        DecimalFormat formateador = new DecimalFormat("0.00");
        float dImp = 0, dPre = 0, dRes = 0, dCan = 0, dDto = 0;
        String lcArt, lcDto, lcTip;
        int liPre;
        String cQuery;
        cQuery = "SELECT * FROM AGPROMOSADEF WHERE fcAgPDfAgrupacion = ? AND TRIM(fcAgPDfTipoLinea) = 'V'";
        Cursor cur, cur2;
        cur = db.rawQuery(cQuery, new String[]{String.valueOf(pcAgNum)});
        if (cur.moveToFirst()) {
            do {
                lcArt = cur.getString(5);
                lcTip = cur.getString(7);
                liPre = cur.getInt(6);
                lcDto = cur.getString(11);
                dDto = cur.getFloat(12);
                dCan = cur.getFloat(8);
                // The presentation is an int from the cursor, so concatenating it adds only
                // digits; the article code is bound as a parameter.
                cQuery = "SELECT fdArtTar1, fdArtUndCom, fdArtUndLog, fdArtUndAlm FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + liPre;
                cur2 = db.rawQuery(cQuery, new String[]{String.valueOf(lcArt)});
                if (cur2.moveToFirst()) {
                    do {
                        dPre = cur2.getFloat(0);
                        // Type C, L or A multiplies the quantity by the article's unit factor from
                        // column 1, 2 or 3. Any other type leaves the quantity unchanged.
                        switch (lcTip.trim()) {
                            case "C":
                                dCan = dCan * cur2.getFloat(1);
                                break;
                            case "L":
                                dCan = dCan * cur2.getFloat(2);
                                break;
                            case "A":
                                dCan = dCan * cur2.getFloat(3);
                                break;
                        }
                        // For 2 boxes with a factor of 6 at 1.50 each, the value is 12 × 1.50 =
                        // 18.00. A "%" discount of 10 gives 18.00 − 1.80 = 16.20; any other
                        // discount type subtracts a per-unit amount, so 0.25 gives 18.00 − 12 ×
                        // 0.25 = 15.00.
                        dImp = dCan * dPre;
                        if (dDto != 0) {
                            if (!lcDto.equals("%"))
                                dImp = dImp - (dCan * dDto);
                            else
                                dImp = dImp - (dImp * dDto / 100);
                        }
                        dRes = dRes + dImp;
                    }
                    while (cur2.moveToNext());
                }

                cur2.close();
            } while (cur.moveToNext());
        }
        cur.close();
        return dRes;
    }



    /**
     * Implemented by the host activity of the editable mode. Both methods receive the quantity now
     * shown in the row, not the amount it changed by, plus the row position.
     */
    public interface ModificaLinea {
        public void sumarLinea(float dCant, int position);

        public void restarLinea(float dCant, int position);
    }

    /**
     * Opens a writable database through GestorBD. On failure it shows the exception message in a
     * long toast, leaves db unset and returns false; the constructors ignore this result.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(activity);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
