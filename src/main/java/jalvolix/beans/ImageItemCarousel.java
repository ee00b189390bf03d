/*
 * Bundles a Bitmap, a title and a file name. The Bitmap reference is stored as given, so later
 * changes to that Bitmap show through getImage.
 */
package jalvolix.beans;

import android.graphics.Bitmap;

public class ImageItemCarousel {

    private Bitmap image;
    private String title;
    private String fichero;

    public ImageItemCarousel(Bitmap image, String title, String fichero) {
        this.image = image;
        this.title = title;
        this.fichero = fichero;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getFichero() {
        return fichero;
    }
}
