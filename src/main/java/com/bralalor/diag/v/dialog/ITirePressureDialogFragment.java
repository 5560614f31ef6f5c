/*
 * Chainable contract: title and setOnDialogClickListener each return this interface, so both are
 * set before showDialog.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface ITirePressureDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    ITirePressureDialogFragment title(String title);

    ITirePressureDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

}
