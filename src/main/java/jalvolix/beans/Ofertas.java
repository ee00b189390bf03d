/*
 * Carries one offer record as a read-only value: the single 50-argument constructor copies each
 * argument into the private field of the same name, and the getters return the stored values
 * unchanged. There are no setters, so an offer cannot be altered once built. A different value
 * means a new instance, with all 50 arguments supplied again in declared order.
 */
package jalvolix.beans;

public class Ofertas {

    /**
     * Field names match the constructor parameters exactly and start with a capital, so inside the
     * constructor the parameters shadow the fields. That is why every assignment there is written
     * with this.; dropping it would assign a parameter to itself and leave the field at 0, 0.0f or
     * null.
     */
    private int Ord;
    /**
     * Art and Cli are String while the other codes are int, so text in them is kept character for
     * character, including leading zeros; in the int codes 7 and 007 are the same value.
     */
    private String Art;
    private int Pres;
    private int Div;
    private int Fam;
    private int Sub;
    private int Gru;
    private int Secc;
    private int Fab;
    private int Mar;
    private String Cli;
    private int DE;
    private int Zon;
    private int Canal;
    private int Estab;
    private int RutRep;
    private int RutMov;
    private int Age;
    private int Agencia;
    private int Tipo;
    private int Nivel;
    private String Desc;
    private String Unico;
    /**
     * SiFec, DeFec and HaFec, like Unico, Obs and Otros, are stored as plain text; no parsing,
     * format or range check happens here.
     */
    private String SiFec;
    private String DeFec;
    private String HaFec;
    private int Tari;
    private float Can;
    private float Adi;
    /**
     * Dto1 to Dto6 and Pre1 to Pre6 are six independent floats each, and this class applies no
     * rule or ordering between them.
     */
    private float Dto1;
    private float Dto2;
    private float Dto3;
    private float Dto4;
    private float Dto5;
    private float Dto6;
    private int Red;
    private float Pre1;
    private float Pre2;
    private float Pre3;
    private float Pre4;
    private float Pre5;
    private float Pre6;
    private int ObsPres;
    private String Obs;
    private String Otros;
    private int Apli;
    private int Cas;
    private String Tipolo;
    private int Fide;
    private int Vendedor;

    /**
     * Runs of same-typed parameters mean a shifted or swapped argument still compiles and lands in
     * the wrong field. Examples are the ints Div through Mar, and the floats Dto1 through Pre6
     * with the int Red between them.
     */
    public Ofertas(int Ord, String Art, int Pres, int Div, int Fam, int Sub, int Gru, int Secc, int Fab,
            int Mar, String Cli, int DE, int Zon, int Canal, int Estab, int RutRep, int RutMov, int Age,
            int Agencia, int Tipo, int Nivel, String Desc, String Unico, String SiFec, String DeFec,
            String HaFec, int Tari, float Can, float Adi, float Dto1, float Dto2, float Dto3, float Dto4,
            float Dto5, float Dto6, int Red, float Pre1, float Pre2, float Pre3, float Pre4, float Pre5,
            float Pre6, int ObsPres, String Obs, String Otros, int Apli, int Cas, String Tipolo, int Fide,
            int Vendedor) {
        this.Ord = Ord;
        this.Art = Art;
        this.Pres = Pres;
        this.Div = Div;
        this.Fam = Fam;
        this.Sub = Sub;
        this.Gru = Gru;
        this.Secc = Secc;
        this.Fab = Fab;
        this.Mar = Mar;
        this.Cli = Cli;
        this.DE = DE;
        this.Zon = Zon;
        this.Canal = Canal;
        this.Estab = Estab;
        this.RutRep = RutRep;
        this.RutMov = RutMov;
        this.Age = Age;
        this.Agencia = Agencia;
        this.Tipo = Tipo;
        this.Nivel = Nivel;
        this.Desc = Desc;
        this.Unico = Unico;
        this.SiFec = SiFec;
        this.DeFec = DeFec;
        this.HaFec = HaFec;
        this.Tari = Tari;
        this.Can = Can;
        this.Adi = Adi;
        this.Dto1 = Dto1;
        this.Dto2 = Dto2;
        this.Dto3 = Dto3;
        this.Dto4 = Dto4;
        this.Dto5 = Dto5;
        this.Dto6 = Dto6;
        this.Red = Red;
        this.Pre1 = Pre1;
        this.Pre2 = Pre2;
        this.Pre3 = Pre3;
        this.Pre4 = Pre4;
        this.Pre5 = Pre5;
        this.Pre6 = Pre6;
        this.ObsPres = ObsPres;
        this.Obs = Obs;
        this.Otros = Otros;
        this.Apli = Apli;
        this.Cas = Cas;
        this.Tipolo = Tipolo;
        this.Fide = Fide;
        this.Vendedor = Vendedor;
    }

    public int getTipo() {
        return Tipo;
    }

    public String getDesc() {
        return Desc;
    }

    public String getUnico() {
        return Unico;
    }

    public String getSiFec() {
        return SiFec;
    }

    public String getDeFec() {
        return DeFec;
    }

    public String getHaFec() {
        return HaFec;
    }

    public int getTari() {
        return Tari;
    }

    /**
     * Can and Adi are float, so values beyond about seven significant digits come back rounded.
     */
    public float getCan() {
        return Can;
    }

    public float getAdi() {
        return Adi;
    }

    public float getDto1() {
        return Dto1;
    }

    public float getDto2() {
        return Dto2;
    }

    public float getDto3() {
        return Dto3;
    }

    public float getDto4() {
        return Dto4;
    }

    public float getDto5() {
        return Dto5;
    }

    public float getDto6() {
        return Dto6;
    }

    public float getPre1() {
        return Pre1;
    }

    public float getPre2() {
        return Pre2;
    }

    public float getPre3() {
        return Pre3;
    }

    public float getPre4() {
        return Pre4;
    }

    public float getPre5() {
        return Pre5;
    }

    public float getPre6() {
        return Pre6;
    }

    public int getObsPres() {
        return ObsPres;
    }

    public String getObs() {
        return Obs;
    }

    public int getApli() {
        return Apli;
    }
}
