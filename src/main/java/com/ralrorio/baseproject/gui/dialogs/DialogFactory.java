package com.ralrorio.baseproject.gui.dialogs;

import com.ralrorio.baseproject.gui.activities.BaseActivity;

public class DialogFactory {

    /**
     * Returns the dialog of that name ("main_dialog" gives Main_dialogDialogFragment), or null when there is none.
     */
    public static BaseDialogFragment createDialog(String name, BaseActivity activity) {
        try {
            String className = name.substring(0, 1).toUpperCase() + name.substring(1) + "DialogFragment";
            return (BaseDialogFragment) Class.forName("com.ralrorio.baseproject.gui.dialogs." + className).getMethod("newInstance").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
