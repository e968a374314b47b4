package uk.co.galravo.homebaseapp.util;

/**
 * Interface used in order to return checkbox and quantity status
 */
public interface QuantityAndCheckboxValueChangeListener {

    /**
     * catalogRef names the item whose quantity changed. position is its row in the list.
     */
    void quantityChanged(String catalogRef, int value, int position);

    void checkboxValueChanged(int position);
}
