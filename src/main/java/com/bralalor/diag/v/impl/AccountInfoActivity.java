/*
 * Shows the account's profile fields and lets the user edit them one at a time. onCreate gets the
 * presenter from PFactory, registers itself with setV, binds the row and label views, sets up the
 * toolbar and row click listeners, and finally calls loadAccountInfo; the presenter then hands the
 * loaded data back through showAccountInfo. Tapping a row opens a dialog. A non-empty confirmed
 * value is written straight into that row's label and sent through modifyAccount in the field's
 * own argument position, with empty strings in the other six.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IAccountInfoActivityP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.AccountInfoActivityP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IAccountInfoV;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.impl.ChangePwdDialogFragment;
import com.bralalor.diag.v.dialog.impl.CountrySelectDialogFragment;
import com.bralalor.diag.v.dialog.impl.TextInputDialogFragment;
import com.hh.diagapi.bean.AccountInfoResp;

/**
 * Serves as the view for the account-info presenter, the toolbar's menu listener and the click
 * handler for the editable rows.
 */
public class AccountInfoActivity extends AppCompatActivity implements IAccountInfoV,
        ToolbarWrapper.OnMenuItemClickListener, View.OnClickListener {
    private static Logger logger = LogManager.getLogger(AccountInfoActivity.class);
    private ToolbarWrapper toolbarWrapper;
    private LinearLayout modifyPwdItem, countryItem,
            cityItem, importersItem, dealersItem, dealersIdItem, vciSerialNumItem, mailBoxItem;
    private TextView countryText, cityText, importersText, dealersText, dealersIdText, vciSerialNumText, mailBoxText;
    /**
     * Set once in onCreate and used by every dialog callback in onClick, so it must exist before
     * any row can be tapped.
     */
    private IAccountInfoActivityP iAccountInfoActivityP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        iAccountInfoActivityP = (IAccountInfoActivityP) PFactory.getInstance()
                .getPresenter(AccountInfoActivityP.class.getName(), true);
        // Registering this activity before loadAccountInfo at the end of onCreate gives the
        // presenter a view to call showAccountInfo on.
        iAccountInfoActivityP.setV(this);
        modifyPwdItem = (LinearLayout) findViewById(R.id.modifyPwdItem);
        countryItem = (LinearLayout) findViewById(R.id.countryItem);
        cityItem = (LinearLayout) findViewById(R.id.cityItem);
        importersItem = (LinearLayout) findViewById(R.id.importersItem);
        dealersItem = (LinearLayout) findViewById(R.id.dealersItem);
        dealersIdItem = (LinearLayout) findViewById(R.id.dealersIdItem);
        vciSerialNumItem = (LinearLayout) findViewById(R.id.vciSerialNumItem);
        mailBoxItem = (LinearLayout) findViewById(R.id.mailBoxItem);
        countryText = (TextView) findViewById(R.id.countryText);
        cityText = (TextView) findViewById(R.id.cityText);
        importersText = (TextView) findViewById(R.id.importersText);
        dealersText = (TextView) findViewById(R.id.dealersText);
        dealersIdText = (TextView) findViewById(R.id.dealersIdText);
        vciSerialNumText = (TextView) findViewById(R.id.vciSerialNumText);
        mailBoxText = (TextView) findViewById(R.id.mailBoxText);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the account_info string; this activity is then set as the wrapper's
        // menu-click listener.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, getResources().getString(R.string.account_info), false);
        toolbarWrapper.setOnMenuItemClickListener(this);

        modifyPwdItem.setOnClickListener(this);
        cityItem.setOnClickListener(this);
        dealersItem.setOnClickListener(this);
        dealersIdItem.setOnClickListener(this);
        vciSerialNumItem.setOnClickListener(this);
        mailBoxItem.setOnClickListener(this);

        // Runs last, after every label has been looked up, so showAccountInfo can write to the
        // views even if the presenter answers immediately.
        iAccountInfoActivityP.loadAccountInfo();
    }

    @Override
    public void showAccountInfo(AccountInfoResp.AccountInfo accountInfo) {
        // A null result leaves every label as it was.
        if (accountInfo == null) {
            return;
        }
        String country = accountInfo.getCountry_en();
        // The stored "LANGUAGE" preference picks the country name, and an unset preference counts
        // as "zh". For example, "zh" gives getCountry_cn, while "en" or any other value such as
        // "fr" keeps getCountry_en from the line above.
        String lang = PreferenceUtils.getPrefString(AccountInfoActivity.this, "LANGUAGE", "zh");
        if ("zh".equals(lang)) {
            country = accountInfo.getCountry_cn();
        } else if ("en".equals(lang)) {
            country = accountInfo.getCountry_en();
        }
        String city = accountInfo.getCity();
        String importers = accountInfo.getImporters();
        String dealers = accountInfo.getDealers();
        String dealers_code = accountInfo.getDealers_code();
        String mobile = accountInfo.getMobile();
        String mail = accountInfo.getMail();
        countryText.setText(country);
        cityText.setText(city);
        importersText.setText(importers);
        dealersText.setText(dealers);
        dealersIdText.setText(dealers_code);
        vciSerialNumText.setText(mobile);
        mailBoxText.setText(mail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The level check means the two string lookups happen only when info logging is on.
        if (logger.isInfoEnabled())
            logger.info(getString(R.string.label_page) + getString(R.string.account_info));
    }

    @Override
    public void setP(IP iP) {
    }

    @Override
    public void onMoreMenu() {

    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, and an id with no case below is ignored.
        switch (v.getId()) {
            case R.id.countryItem:
                // The country dialog is shown without a cancel button. Its confirm result is a
                // country code, and the label shows that code rather than a translated name.
                CountrySelectDialogFragment.get().hideCancelBtn(true).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String country_code) {
                        if (!TextUtils.isEmpty(country_code)) {
                            countryText.setText(country_code);
                            // Going by the call sites, the seven positions are country, city,
                            // importers, dealers, dealers id, VCI serial number and mailbox. Each
                            // call fills only the edited field's position and leaves the rest as
                            // empty strings.
                            iAccountInfoActivityP.modifyAccount(country_code, "", "", "",
                                    "", "", "");

                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.cityItem:
                TextInputDialogFragment.get().title(getString(R.string.city)).setOnDialogClickListener(new OnDialogClickListener() {
                    // Cancelling leaves the label unchanged and makes no presenter call.
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        // Empty input is ignored: the label keeps its old text and modifyAccount
                        // is not called.
                        if (!TextUtils.isEmpty(text)) {
                            cityText.setText(text);
                            iAccountInfoActivityP.modifyAccount("", text, "", "",
                                    "", "", "");

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.importersItem:
                TextInputDialogFragment.get().title(getString(R.string.importers)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        if (!TextUtils.isEmpty(text)) {
                            importersText.setText(text);
                            // The importers value goes in the third position.
                            iAccountInfoActivityP.modifyAccount("", "", text, "",
                                    "", "", "");

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.dealersItem:
                TextInputDialogFragment.get().title(getString(R.string.dealers)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        if (!TextUtils.isEmpty(text)) {
                            dealersText.setText(text);
                            // The dealers value goes in the fourth position.
                            iAccountInfoActivityP.modifyAccount("", "", "", text,
                                    "", "", "");

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.dealersIdItem:
                TextInputDialogFragment.get().title(getString(R.string.dealers_id)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        if (!TextUtils.isEmpty(text)) {
                            dealersIdText.setText(text);
                             // The dealers id value goes in the fifth position.
                             iAccountInfoActivityP.modifyAccount("", "", "", "",
                                    text, "", "");

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.vciSerialNumItem:
                TextInputDialogFragment.get().title(getString(R.string.vci_serial_num)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        if (!TextUtils.isEmpty(text)) {
                            vciSerialNumText.setText(text);
                            // The VCI serial number value goes in the sixth position.
                            iAccountInfoActivityP.modifyAccount("", "", "", "",
                                    "", text, "");

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.mailBoxItem:
                TextInputDialogFragment.get().title(getString(R.string.mailbox)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(String text) {
                        if (!TextUtils.isEmpty(text)) {
                            mailBoxText.setText(text);
                            // The mailbox value goes in the seventh and last position.
                            iAccountInfoActivityP.modifyAccount("", "", "", "",
                                    "", "", text);

                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.modifyPwdItem:
                // Neither button of the password dialog updates a label or calls the presenter
                // from this screen.
                ChangePwdDialogFragment.get().title(getString(R.string.modify_pwd)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String result) {

                    }

                    @Override
                    public void cancel() {

                    }
                }).showDialog(getSupportFragmentManager());
                break;
        }
    }
}
