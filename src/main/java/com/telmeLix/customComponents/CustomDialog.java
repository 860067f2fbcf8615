package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/** The editors' grid dialog (to be completed under the free-edit issue). */
public class CustomDialog extends Dialog {
    public static int numOfColumns = 4;
    private final DialogInterface mDialogInterface;

    public interface DialogInterface {
        boolean onDismiss();
    }

    public CustomDialog(Activity context, EditorActivity editorActivity, int type, boolean artStickerButton, DialogInterface dialogInterface) {
        super(context, R.style.AppCombatDialog);
        mDialogInterface = dialogInterface;
    }

    @Override
    public void dismiss() {
        TelmeLix.isDialogUp = false;
        super.dismiss();
        mDialogInterface.onDismiss();
    }
}
