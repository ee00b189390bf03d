package jalvolix.carousel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Holds the screen density so that the carousel sizes, given in dp, become pixels.
 */
public class Singleton {
    private static Singleton m_Instance;
    private float m_Densidad = 1f;

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (m_Instance == null) {
            m_Instance = new Singleton();
        }
        return m_Instance;
    }

    public void InitGUIFrame(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        m_Densidad = dm.density;
    }

    public int Scale(int valor) {
        return Math.round(valor * m_Densidad);
    }
}
