/*
 * Compound view with a parameter label and a ReSpinner of choices. setPara turns the parameter's
 * case list into an ordered text-to-value map, fills the spinner with the texts and preselects the
 * case whose value equals curValue, so setCurValue must be called before setPara. When the user
 * picks an item, the parameter and the value mapped from the picked text go to the
 * OnItemSpinnerSelectListener. The first selection callback after construction is dropped through
 * isInit. The label text is translated through the app presenter's getLocalValue.
 */
package com.bralalor.diag.v.cust;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.adapter.ItemSelectSpinnerAdapter;
import com.bralalor.diag.v.dialog.OnItemSpinnerSelectListener;
import com.bralalor.diag.xmlbean.ConfigedDid;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述：参数名称跟Spinner下拉框
 */
public class TextSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private static Logger logger = LogManager.getLogger(TextSpinner.class);
    private TextView paraName;
    private ReSpinner paraSpinner;
    /**
     * A LinkedHashMap keeps case order, so spinner index i maps back to the i-th distinct text; a
     * repeated text keeps its first slot but takes the later value.
     */
    private Map<String, String> nameValueMap;
    private List<String> itemList;
    private ConfigedDid.Para para;
    private OnItemSpinnerSelectListener onItemSelectedListener;
    /**
     * Defaults to 0, so the first item shows when no case matches curValue; it is not reset
     * between setPara calls.
     */
    private int position;
    /**
     * Set true in initView, so the first onItemSelected the spinner delivers, usually the initial
     * selection, is not forwarded.
     */
    private boolean isInit;

    private String curValue;


    public TextSpinner(Context context) {
        super(context);
        initView(context);
    }

    public TextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //将布局文件中的控件添加至本LinearLayout中显示
        LayoutInflater.from(context).inflate(R.layout.text_spinner_view, this, true);//重点：必须加true

        setGravity(Gravity.CENTER);

        LayoutParams linearParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        linearParams.gravity = Gravity.CENTER;


        linearParams.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        // The top margin uses the activity_horizontal_margin dimension resource.
        linearParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        this.setLayoutParams(linearParams);


        paraName = findViewById(R.id.paraName);
        paraSpinner = findViewById(R.id.paraSpinner);
        isInit = true;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public void setParaName(String paraName) {
        this.paraName.setText(getLocalValue(paraName));
    }

    public void setCurValue(String value) {
        this.curValue = value;
    }


    public void setPara(ConfigedDid.Para inPara) {
        this.para = inPara;
        ConfigedDid.CaseListBean bean = inPara.getCaseListBean();
        // Without a case list the spinner is left without an adapter, and itemList stays null.
        if (bean == null)
            return;
        List<ConfigedDid.CaseEntity> list = bean.getCaseList();
        if (list != null && list.size() != 0) {
            nameValueMap = new LinkedHashMap<>();
            for (int i = 0; i < list.size(); i++) {
                ConfigedDid.CaseEntity caseEntity = list.get(i);
                String text = caseEntity.getText();
                String value = caseEntity.getJcase();
                nameValueMap.put(text, value);

                // Example: with cases ("Off","00") and ("On","01") and curValue "01", position
                // becomes 1 and the spinner starts on "On"; if values repeat, the last match wins.
                if (!TextUtils.isEmpty(curValue) && curValue.equals(value)) {

                    position = i;
                }


            }

            ItemSelectSpinnerAdapter adapter = new ItemSelectSpinnerAdapter(getContext(), getItemList(nameValueMap));
            paraSpinner.setAdapter(adapter);
            // Uses the non-re-firing selection, so setting up the spinner does not report a choice
            // the user never made.
            paraSpinner.setSelectionDefault(position);

        }
    }


    /**
     * Also stores the list in itemList, which onItemSelected uses to turn an index back into a
     * text.
     */
    private List<String> getItemList(Map<String, String> map) {
        itemList = new LinkedList<>();
        for (String s : map.keySet()) {
            itemList.add(s);
        }
        return itemList;
    }


    public void setOnItemSelectedListener(OnItemSpinnerSelectListener listener) {
        this.onItemSelectedListener = listener;
        // This view registers itself with the spinner only here, so no selection events are
        // handled until a listener is set.
        paraSpinner.setOnItemSelectedListener(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isInit) {
            isInit = false;
            return;
        }
        if (onItemSelectedListener != null) {
            // Index to text to value: in the example above, index 1 gives "On" and sends "01" with
            // the parameter.
            String name = itemList.get(position);
            onItemSelectedListener.onItemSelected(para, nameValueMap.get(name));

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

      /*** 获取国际化后数据 */
    public String getLocalValue(String value) {
        // Looks the presenter up through PFactory on every call rather than caching it.
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        return iDiagTesterAppP.getLocalValue(value);
    }
}
