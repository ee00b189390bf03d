package jalvolix.beans;

/**
 * Fila de GENERAL2 (fiGen2Cod, fcGen2Reserva) que lee GestorGeneral2.
 */
public class General2 {

    private String cReserva;

    public General2(int fiGen2Cod, String fcGen2Reserva) {
        this.cReserva = fcGen2Reserva;
    }

    public String getReserva() {
        return cReserva;
    }
}
