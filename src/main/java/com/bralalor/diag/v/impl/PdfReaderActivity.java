/*
 * Shows a bundled user-manual PDF from the app's assets in a full-screen viewer. On creation it
 * reads the saved language preference and the current account from the shared app presenter, picks
 * one of four asset file names, and passes that name to the viewer setup.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfReaderActivity extends AppCompatActivity {
    private PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        pdfView = findViewById(R.id.pdfView);
        // Defaults to "zh" when no language has been saved, and any value other than "en" opens
        // the same file as "zh".
        String language = PreferenceUtils.getPrefString(this, "LANGUAGE", "zh");
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true);
        Account account = iDiagTesterAppP.getAccount();

        // Only an account whose flag is exactly the string "true" gets the US manuals. A null
        // account or any other value falls through to the general ones.
        if (account != null && !TextUtils.isEmpty(account.getIsUSorNULL()) && "true".equals(account.getIsUSorNULL())) {
            if ("zh".equals(language)) {
                displayFromAssets("US-User_Manual.pdf");
            } else if ("en".equals(language)) {
                displayFromAssets("US-User_Manual_EN.pdf");
            } else {
                displayFromAssets("US-User_Manual.pdf");
            }
        } else {
            // 从assets加载PDF
            if ("zh".equals(language)) {
                displayFromAssets("User_Manual.pdf");
            } else if ("en".equals(language)) {
                displayFromAssets("User_Manual_EN.pdf");
            } else {
                displayFromAssets("User_Manual.pdf");
            }
        }
    }

    private void displayFromAssets(String pdfname) {
        // Sets up vertical page swiping with double-tap zoom and opens at the first page (index
        // 0). load() then starts reading and rendering the asset.
        pdfView.fromAsset(pdfname)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .load();
    }

}
