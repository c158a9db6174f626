/*
 * Click callback that hands over both the Dialog and the clicked View.
 */
package com.daldavan.shenzhenheadline.interfaces;

import android.app.Dialog;
import android.view.View;

public interface IDialogOnClickListener {
    void onClick(Dialog mDialog, View view);
}
