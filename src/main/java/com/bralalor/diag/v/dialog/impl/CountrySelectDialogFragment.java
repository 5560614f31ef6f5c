/*
 * Shows a modal, scrollable country list with a letter sidebar for jumping and a cancel button.
 * The list is loaded from a JSON file chosen by the saved app language. Tapping a country passes
 * its name to the listener's confirm and closes the dialog, using the Chinese or English name to
 * match the loaded file; cancel calls the listener's cancel and closes it. onCreateView finds the
 * views, loads the list, then wires the sidebar and item handlers, which share the list and the
 * isCN flag.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.CountryBean;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.utils.FileUtils;
import com.bralalor.diag.v.adapter.CountryAdapter;
import com.bralalor.diag.v.cust.SideBar;
import com.bralalor.diag.v.dialog.IAlertDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 描述：国家选择弹窗
 */
public class CountrySelectDialogFragment extends DialogFragment implements IAlertDialogFragment, View.OnClickListener {

    //adaptive mode
    public static final int MODE_SIZE_BIG = 1;
    public static final int MODE_SIZE_SMALL = 2;
    private int sizMode;

    //UI
    private IDiagTesterAppP iDiagTesterAppP;

    //Button
    private Button cancelBtn;
    private Button confirmBtn;

    //TextView
    private TextView titleText;
    private TextView contentText;

    //Text
    private String content;
    private OnDialogClickListener onDialogClickListener;

    //Country
    private List<CountryBean> list;
    private CountryAdapter adapter;

    private SideBar sideBar;
    private ListView listV;

    /**
     * Set once in initListView; it picks both the file that is loaded and the name field the
     * adapter and the item click use, keeping them in the same language.
     */
    private boolean isCN;

    public static IAlertDialogFragment get() {
        return new CountrySelectDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.country_dialog_fragment, container, false);
        //cannot cancel when user touch on the screen outside
        setCancelable(false);
        //UI
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        sideBar = rootView.findViewById(R.id.sidebar);
        listV = rootView.findViewById(R.id.listV);
        titleText = rootView.findViewById(R.id.titleText);
        // The title always comes from the country1 string resource; setContent does not change it.
        titleText.setText(getString(R.string.country1));
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        // initListView must follow the findViewById calls because it sets the adapter on listV,
        // and initEvent likewise needs sideBar and listV assigned.
        initListView();
        initEvent();

        return rootView;
    }

    private void initEvent() {
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {

            @Override
            public void onSelectStr(int index, String selectStr) {
                // list is null when the file content is empty, since Gson returns null for empty
                // input; a letter tap then does nothing.
                if (list == null) {
                    return;
                }

                // A linear scan finds the first country whose first letter matches, ignoring case;
                // e.g. with first letters A, A, B, a tap on "b" selects index 2, and no match
                // leaves the list where it is.
                for (int i = 0; i < list.size(); i++) {
                    if (selectStr.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                        listV.setSelection(i); // select corresponding location
                        return;
                    }
                }
            }
        });

        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //callback
                content = isCN?list.get(i).getCn():list.get(i).getEn();
                if (onDialogClickListener != null) {
                    onDialogClickListener.confirm(content);
                }
                dismiss();
            }
        });
    }

    private void initListView() {
        //CN
        String language = PreferenceUtils.getPrefString(getContext(), "LANGUAGE", "zh");
        isCN = "zh".equals(language);
        String fileName = isCN?"country.json":"country_en.json";
        //load country list
        list = getData(fileName);
        adapter = new CountryAdapter(getContext(), list, isCN);
        listV.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //adjust dialog size
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height_500)));
    }

    @Override
    public void onClick(View view) {
        if (view == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name is the FragmentManager tag, so findFragmentByTag with that name finds
        // this dialog.
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public IAlertDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public IAlertDialogFragment hideCancelBtn(boolean visibility) {
        return this;
    }

    @Override
    public IAlertDialogFragment setCancelText(String cancelText) {
        return this;
    }

    @Override
    public IAlertDialogFragment setConfirmText(String confirmText) {
        return this;
    }

    @Override
    public IAlertDialogFragment setSizeMode(int sizeMode) {
        this.sizMode = sizeMode;
        return this;
    }

    @Override
    public IAlertDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    private List<CountryBean> getData(String fileName) {
        // FileUtils.readJson supplies the text; the TypeToken keeps the generic List<CountryBean>
        // type Gson needs, and malformed JSON makes fromJson throw JsonSyntaxException.
        String json = FileUtils.readJson(getContext(), fileName);
        Gson gson = new Gson();
        List<CountryBean> list = gson.fromJson(json, new TypeToken<List<CountryBean>>() {
        }.getType());
        return list;
    }

}
