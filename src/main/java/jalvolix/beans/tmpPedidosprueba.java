/*
 * Declares an empty class with no fields or methods.
 */
package jalvolix.beans;

public class tmpPedidosprueba {

}
