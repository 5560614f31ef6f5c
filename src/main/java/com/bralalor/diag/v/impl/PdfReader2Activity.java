/*
 * Shows a PDF stored in the app's assets, named by the "AssetsPath" intent extra, in a vertically
 * scrolling PDFView opened at the first page.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfReader2Activity extends AppCompatActivity {
    private Logger logger = LogManager.getLogger(PdfReader2Activity.class);
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader2);

        pdfView = findViewById(R.id.pdfView);

        String assetsPath = getIntent().getStringExtra("AssetsPath");
        // A missing or empty extra leaves the PDFView without a document.
        if (!TextUtils.isEmpty(assetsPath)) {
            displayFromAssets(assetsPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + "PDF Reader");
        }
    }

    private void displayFromAssets(String assetPath) {
        // Scrolls vertically with swipe and allows double-tap, starting from page 0.
        pdfView.fromAsset(assetPath)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .load();
    }
}
