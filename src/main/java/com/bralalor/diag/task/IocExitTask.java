/*
 * Sends each parameter's exit hex for one ECU in list order and reports through an optional
 * MsgSendListener. Parameters with an empty exit hex are skipped. A reply not starting with 6F
 * raises sendError for that parameter, and the loop goes on. A null ecu or a null or empty list
 * returns before anything is sent and without sendComplete.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.utils.StringResource;

import java.util.List;

public class IocExitTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(IocExitTask.class);

    private Ecu ecu;
    private String internalModel;
    private List<EcuIoParam> ecuIoParamGroup;
    private MsgSendListener sendListener;

    public IocExitTask(String internalModel, Ecu ecu, List<EcuIoParam> ecuIoParamGroup) {
        this.internalModel = internalModel;
        this.ecu = ecu;
        this.ecuIoParamGroup = ecuIoParamGroup;
    }

    @Override
    public void run() {
        if(ecu==null){
            return;
        }
        if(ecuIoParamGroup==null || ecuIoParamGroup.size()==0){
            return;
        }

        try {
            for(EcuIoParam param:ecuIoParamGroup){
                String exitHex = param.getExitIoHex();
                logger.trace("IoExitTask -> send msg hex:"+ exitHex);
                // The hex is traced before the empty check, so skipped parameters also appear in
                // the log.
                if(TextUtils.isEmpty(exitHex)){
                    continue;
                }

                DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), exitHex, false);
                if(diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage()) || !diagHexaResult.getMessage().startsWith("6F")){
                    //failed
                    if(null != sendListener){
                        sendListener.sendError(
                                StringResource.get().getString(R.string.io_control_fail,
                                        diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage())?"":diagHexaResult.getMessage()));
                    }
                    continue;
                }
            }
        }catch (Exception e){
            //ignore
            logger.trace(ExceptionTools.getStackTrace(e));
        }finally {
            // This sits in finally, so sendComplete follows all sendError calls, even when an
            // exception cuts the loop short. The exception itself produces no sendError.
            if(null!=sendListener) sendListener.sendComplete();
        }
    }

    public IocExitTask setMsgSendListener(MsgSendListener listener){
        this.sendListener = listener;
        return this;
    }

    public interface MsgSendListener {
        void sendError(String msg);

        void sendComplete();
    }
}
