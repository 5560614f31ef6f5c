// Stand-in for SweetAlertLeftDialog of the SweetAlert library (cn.pedant.SweetAlert), a class that the served
// com.github.f0ris.sweetalert:library:1.6.2 lacks: built on its SweetAlertDialog, only the members this app calls.
package cn.pedant.SweetAlert;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A SweetAlertDialog whose content text is left-aligned across the dialog's width.
 */
public class SweetAlertLeftDialog extends SweetAlertDialog {

    public SweetAlertLeftDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = findViewById(R.id.content_text);
        content.setGravity(Gravity.START);
        content.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        content.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public SweetAlertLeftDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertLeftDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertLeftDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertLeftDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    /** The confirm button calls {@code listener} with this dialog (without one it closes the dialog). */
    public SweetAlertLeftDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                listener.onClick(SweetAlertLeftDialog.this);
            }
        });
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertLeftDialog sweetAlertDialog);
    }
}
