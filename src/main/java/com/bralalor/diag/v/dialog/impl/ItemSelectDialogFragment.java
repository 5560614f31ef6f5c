/*
 * Builds one spinner for each parameter described in an XML config and edits a hex-encoded
 * configuration string (sidDid) as the user picks values, returning the edited string on confirm.
 * data() supplies the config file name and, after a "|", the current configuration. onCreateView
 * loads RoutinesDataConfig/<name>.xml into a ConfigedDid, and initData seeds sidDid and each
 * spinner's current value. Each parameter locates its field by byteStart/byteLength and
 * bitPosition/bitLength; getCurValue reads a field out of sidDid and
 * updateSidDidBySelectedParaValue writes one back. Two hex characters stand for one byte
 * throughout.
 */
package com.bralalor.diag.v.dialog.impl;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.XmlUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.cust.TextSpinner;
import com.bralalor.diag.v.dialog.ISpinnerDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnItemSpinnerSelectListener;
import com.bralalor.diag.xmlbean.ConfigedDid;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

/**
 * des:选择字符配置弹窗，集成任意数量的下来框
 */
public class ItemSelectDialogFragment extends DialogFragment implements ISpinnerDialogFragment, View.OnClickListener, OnItemSpinnerSelectListener {
    private static Logger logger = LogManager.getLogger(ItemSelectDialogFragment.class);
    private String title;
    private String configFileName;
    /**
     * Hex string being edited, starting from the config template. It is null when the XML failed
     * to load, and confirm then passes null.
     */
    private String sidDid;

    private OnDialogClickListener onDialogClickListener;
    private ConfigedDid configedDid;
    /**
     * Current configuration taken from the part of data() after "|"; it is used only when its
     * length matches the template.
     */
    private String curConfigMsg;

    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private LinearLayout contentLayout;

    static public ISpinnerDialogFragment get(){
        return new ItemSelectDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //去除dialogFragment默认自带的标题
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_select_dialog_fragment,container,false);

        //初始化控件
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

        String filePath = "RoutinesDataConfig/" + configFileName + ".xml";
        try {
            // On a parse failure the exception is printed and configedDid stays null, so initData
            // returns at once and the dialog shows only its title and buttons.
            configedDid = (ConfigedDid) XmlUtils.parseFromXml(this.getContext(), ConfigedDid.class, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        initData();
        //设置标题
        titleText.setText(getLocalValue(TextUtils.isEmpty(title)?"":title));
        //设置点击事件
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        //设置外部否取消
        setCancelable(false);
        return view;
    }

    private void initData(){
        if(this.configedDid == null){
            return;
        }
        sidDid = configedDid.getSidDid();
        List<ConfigedDid.Para> parameteres = configedDid.getParaList();
        if(parameteres==null||parameteres.size()==0){
            return;
        }
        for(ConfigedDid.Para para:parameteres){
            if(para==null){
                continue;
            }
            TextSpinner textSpinner = new TextSpinner(getContext());
            contentLayout.addView(textSpinner);
            //排他的，初始化一次就可以了
            if(!TextUtils.isEmpty(curConfigMsg)&&curConfigMsg.length()==sidDid.length()){
                //！！！tips：若其中一个参数占了多个字节，对于不是第一个字节的，若有值变化，内容是不一样的
                sidDid = curConfigMsg;
                String curValue = getCurValue(sidDid,para);
                if(!TextUtils.isEmpty(curValue)){
                    // The spinner takes decimal, so the hex field is converted: "1F" becomes "31".
                    textSpinner.setCurValue(String.valueOf(Integer.parseInt(curValue,16)));
                }
            }
            textSpinner.setParaName(para.getName());
            textSpinner.setPara(para);
            textSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Reads one parameter's field out of configString as hex text. Byte-aligned fields are cut
     * directly; sub-byte and longer unaligned fields are cut at bit level. Any failure yields "".
     */
    private String getCurValue(String configString,ConfigedDid.Para para){
        String curValue = "";
        try {
            int byteStart = Integer.parseInt(para.getByteStart());
            int byteLength = Integer.parseInt(para.getByteLength());
            int bitPosition = Integer.parseInt(para.getBitPosition());
            int bitLength = Integer.parseInt(para.getBitLength());
            //case 1:正常以字节为单位
            if(bitLength%8==0) {
                // byteStart 1 and byteLength 2 on "0A1B2C3D" take characters 2 to 6, giving
                // "1B2C".
                curValue = configString.substring(byteStart*2,byteStart*2+byteLength*2);
                return curValue;
            }
            //case 2:不足一个字节
            if(bitLength<8){
                String hexStr = configString.substring(byteStart*2,byteStart*2+2);
                String binaryStr = HexString.hexStr2BinaryStr(hexStr);
                // Reversing before the cut makes bitPosition count from the opposite end of the
                // bit string, and reversing back restores the field's own bit order.
                binaryStr = HexString.reverseBinaryStr(binaryStr);
                binaryStr = binaryStr.substring(bitPosition,bitPosition+bitLength);
                binaryStr = HexString.reverseBinaryStr(binaryStr);
                String valueStr = HexString.binaryStr2HexStr(binaryStr);
                return valueStr;
            }
            //case 3:超过一个字节且不按字节对齐
            if(bitLength>8){
                // The field spans ceil(bitLength/8) bytes: bitLength 12 covers 2 bytes, or 4 hex
                // characters from byteStart*2.
                String hexStr = configString.substring(byteStart*2,(byteStart+(bitLength/8+(bitLength%8>0?1:0)))*2);
                String binaryStr = HexString.hexStr2BinaryStr(hexStr);
                binaryStr = HexString.reverseBinaryStr(binaryStr);
                binaryStr = binaryStr.substring(bitPosition,bitPosition+bitLength);
                binaryStr = HexString.reverseBinaryStr(binaryStr);
                String valueStr = HexString.binaryStr2HexStr(binaryStr);
                return valueStr;
            }

        } catch (Exception e) {
            // Empty bit fields make parseInt throw, and so does a cut past the end of the string;
            // both are logged and "" is returned, leaving the spinner without a current value.
            logger.error("ItemSelectDialogFragment: "+ExceptionTools.getStackTrace(e));
        }
        return curValue;
    }

    @Override
    public void onItemSelected(ConfigedDid.Para para, String curValue) {
        logger.info("para name:"+para.getName()+" value:"+curValue);
        // A selection is ignored unless both the value and sidDid are non-empty. An exception is
        // printed and leaves sidDid unchanged, because each branch assigns sidDid last.
        if(para!=null&&!TextUtils.isEmpty(curValue)&&!TextUtils.isEmpty(sidDid)){
            try {
                updateSidDidBySelectedParaValue(para,curValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * curValue is the spinner's decimal value. The result splices prevConfig, the rewritten field
     * and nextConfig, so the string keeps its length when the field width is kept.
     */
    private void updateSidDidBySelectedParaValue(ConfigedDid.Para para, String curValue) throws Exception {
        int byteStart = Integer.parseInt(para.getByteStart());
        int byteLength = Integer.parseInt(para.getByteLength());
        // Empty bit fields count as 0 here, so a whole-byte parameter without bit data takes the
        // bitLength < 8 branch.
        int bitPosition = TextUtils.isEmpty(para.getBitPosition())?0:Integer.parseInt(para.getBitPosition());
        int bitLength = TextUtils.isEmpty(para.getBitLength())?0:Integer.parseInt(para.getBitLength());
        String prevConfig = sidDid.substring(0,byteStart*2);
        if(bitLength<8){
            String nextConfig = sidDid.substring(byteStart*2+2);
            int originValue = HexString.hexToByte(sidDid.substring(byteStart*2,byteStart*2+2));
            //这个作为判断原bit位是否为1（&bit1）的判断
            byte bit1Position = getPositionBitZeroByte(bitPosition,bitLength);
            int mergeValue = originValue&bit1Position;
            int curValueInt = Integer.parseInt(curValue);
            //转换为二进制字符串
            String curBinaryStr = HexString.hexStr2BinaryStr(HexString.formatHex(Integer.toHexString(curValueInt)));
            //先做放缩，然后再左移（直接左移，右边会残留部分位
            String subCurBinaryStr = curBinaryStr.substring(8-bitLength,8);
            //动态拼接
            byte curValueByte = assembleBinaryStrOfLess1ByteTobyte(subCurBinaryStr,bitPosition);
            curValueInt = curValueByte|mergeValue;
            // The & 0xff keeps two hex digits when the OR is negative from sign extension: -9
            // becomes "f7", the result of original 0xFF with value 5 at bits 2 to 4.
            curValue = Integer.toHexString(curValueInt&0xff);
            curValue = HexString.fixWithEvenNumLength(curValue);
            //给字符串替换对应的byte
            sidDid = prevConfig+curValue+nextConfig;
        }else if(bitLength>=8&&bitLength%8==0){
            //例如 0-255，0-31
            String nextConfig = sidDid.substring(byteStart*2+byteLength*2);
            //byte低位补齐，高位掐头
            curValue = HexString.fixWithZeroInHigh(byteLength*2,Integer.toHexString(Integer.parseInt(curValue)));
            sidDid = prevConfig+curValue+nextConfig;
        }else if(bitLength>8){
            int len = bitLength/8+(bitLength%8>0?1:0);
            String nextConfig = sidDid.substring((byteStart+len)*2);
            BigInteger origin = new BigInteger(sidDid.substring(byteStart*2,(byteStart+len)*2),16);
            // For bitLength 12, bitPosition 4 and original "ABCD", mask = 0xFFF0. Value 0x123
            // shifted gives 0x1230, and 0xABCD with the mask bits removed, ORed with it, gives
            // "123d". Bits beyond bitLength are cut by the AND.
            BigInteger mask = BigInteger.ONE.shiftLeft(bitLength).subtract(BigInteger.ONE).shiftLeft(bitPosition);
            BigInteger value = new BigInteger(curValue).shiftLeft(bitPosition).and(mask);
            curValue = HexString.fixWithZeroInHigh(len*2,origin.andNot(mask).or(value).toString(16));
            sidDid = prevConfig+curValue+nextConfig;
        }else if(bitLength<8||bitLength%8==0){
            //之外是错误情况原理上不会出现，都是固定位置切割的
            if(logger.isTraceEnabled()){
                logger.trace("invalid bitLength: "+" name: "+para.getName()+" byteStart: "+byteStart+" byteLength: "+byteLength+" bitPosition: "+bitPosition+" bitLength: "+bitLength);
            }
        }
    }

    /**
     * Appends leftOffset zeros, a left shift, then pads with zeros on the left to 8 bits. "101"
     * with offset 2 gives 00010100, 0x14. A longer string keeps only its low 8 bits through the
     * byte cast.
     */
    public byte assembleBinaryStrOfLess1ByteTobyte(String inBinaryStr,int leftOffset){
        StringBuilder binaryStr = new StringBuilder();
        binaryStr.append(inBinaryStr);
        for(int index = 0; index < leftOffset; index++){
            binaryStr.append("0");
        }
        StringBuilder fullBinaryString = new StringBuilder();
        for (int index = 0; index < 8 - binaryStr.length(); index++) {
            fullBinaryString.append("0");
        }
        fullBinaryString.append(binaryStr);
        return (byte)Integer.valueOf(fullBinaryString.toString(), 2).intValue();
    }

    /**
     * Mirror of the method above that fills with ones instead; getPositionBitZeroByte uses it to
     * build the keep-mask.
     */
    public byte assembleBinary1OfLess1ByteTobyte(String inBinaryStr,int leftOffset){
        StringBuilder binaryStr = new StringBuilder();
        binaryStr.append(inBinaryStr);
        for(int index = 0; index < leftOffset; index++){
            binaryStr.append("1");
        }
        StringBuilder fullBinaryString = new StringBuilder();
        for (int index = 0; index < 8 - binaryStr.length(); index++) {
            fullBinaryString.append("1");
        }
        fullBinaryString.append(binaryStr);
        return (byte)Integer.valueOf(fullBinaryString.toString(), 2).intValue();
    }

    /**
     * Returns a byte whose bitLength bits starting at bitPosition are 0 and all other bits 1.
     * Invalid input gives -1 (all ones), which leaves the original byte unchanged when ANDed.
     */
    public byte getPositionBitZeroByte(int bitPosition,int bitLength){
        if(bitPosition<0||bitLength<=0){
            return -1;
        }
        StringBuilder builder = new StringBuilder();
        for(int index = 0;index < bitLength; index++){
            //（不足一个字节的情况，若左移，直接让高位的1往低位补会出现部分清空的情况，这样后续就不需要做掩饰的操作）
            builder.append("0");
        }
        byte result = assembleBinary1OfLess1ByteTobyte(builder.toString(),bitPosition);
        return result;
    }

    /**
     * Translates a key through the app presenter, which is fetched again on every call.
     */
    public String getLocalValue(String key){
        return ((IDiagTesterAppP)PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true)).getLocalValue(key);
    }

    @Override
    public void onClick(View v) {
        if(v==cancelBtn){
            // Cancel and confirm call onDialogClickListener only when it is set; it is not
            // restored after recreation.
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        }else if(v==confirmBtn){
            //返回修改之后的配置
            if (onDialogClickListener != null) {
                // Passes the edited hex string: the unchanged template if nothing was selected, or
                // null if the config never loaded.
                onDialogClickListener.confirm(sidDid);
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        //设置弹窗宽高
        Dialog dialog = getDialog();
        int dialogWidth = DensityUtil.dip2px(getContext(),getResources().getInteger(R.integer.dialog_width));
        // The height comes from dialog_height_390, unlike the other dialogs, which use
        // dialog_height.
        int dialogHeight = DensityUtil.dip2px(getContext(),getResources().getInteger(R.integer.dialog_height_390));
        dialog.getWindow().setLayout(dialogWidth,dialogHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentmanager) {
        super.show(fragmentmanager, this.getClass().getName());
    }

    @Override
    public ISpinnerDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ISpinnerDialogFragment data(String data) {
        // "Name|0102" sets both the file name and the current configuration, while text without
        // "|" is only the file name. Text that does not split into exactly two parts, such as
        // "a|b|c" or "a|", sets neither.
        if(!TextUtils.isEmpty(data)&&data.contains("|")){
            String[] splits = data.split("\\|");
            if(splits!=null&&splits.length==2){
                this.configFileName = splits[0];
                this.curConfigMsg = splits[1];
            }
        }else{
            this.configFileName = data;
        }
        return this;
    }

    @Override
    public ISpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
