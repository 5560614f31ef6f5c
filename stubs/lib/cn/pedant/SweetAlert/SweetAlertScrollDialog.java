// Stand-in for SweetAlertScrollDialog of the SweetAlert library (cn.pedant.SweetAlert), a class that the served
// com.github.f0ris.sweetalert:library:1.6.2 lacks: built on its SweetAlertDialog, only the members this app calls.
package cn.pedant.SweetAlert;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/**
 * A SweetAlertDialog whose content text is at most half the screen high and scrolls beyond that.
 */
public class SweetAlertScrollDialog extends SweetAlertDialog {

    public SweetAlertScrollDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = findViewById(R.id.content_text);
        content.setMaxHeight(getContext().getResources().getDisplayMetrics().heightPixels / 2);
        content.setVerticalScrollBarEnabled(true);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public SweetAlertScrollDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertScrollDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertScrollDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    /** The confirm button calls {@code listener} with this dialog (without one it closes the dialog). */
    public SweetAlertScrollDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                listener.onClick(SweetAlertScrollDialog.this);
            }
        });
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertScrollDialog sweetAlertDialog);
    }
}
