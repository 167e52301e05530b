package com.ralrorio.baseproject.gui.dialogs;

/**
 * What a dialog hands back when one of its buttons is pressed: the event of that button.
 */
public interface DialogListener {

    /**
     * Called once for each button press. The source is whatever that button's event is.
     */
    void onEvent(Object source);
}
