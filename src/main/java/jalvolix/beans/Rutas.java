/*
 * A mutable bean that starts empty and is filled through setters. Cod, Nom and the OrdRutas list
 * can be read back through getters, but Ord has a setter only.
 */
package jalvolix.beans;

import java.util.ArrayList;

public class Rutas {

    private int Cod;
    private String Nom;
    private int Ord;
    private ArrayList<OrdRutas> ArrOrdRuta;

    public Rutas() {
    }

    public int getCod() {
        return Cod;
    }

    public void setCod(int cod) {
        Cod = cod;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    public void setOrd(int ord) {
        Ord = ord;
    }

    public ArrayList<OrdRutas> getArrOrdRuta() {
        return ArrOrdRuta;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through getArrOrdRuta. The getter returns null until this is called.
     */
    public void setArrOrdRuta(ArrayList<OrdRutas> arrOrdRuta) {
        ArrOrdRuta = arrOrdRuta;
    }
}
