/*
 * Maps a tapped menu icon's view id to a page switch. It fetches presenters from the PFactory
 * singleton and asks the view-manager presenter to show a numbered view. For the ECU info, fault
 * code and routine entries, the target page's presenter is told it was opened from page 3, and
 * this happens before showView is called. Any other id falls through to default and changes
 * nothing.
 */
package com.bralalor.diag.v.vtools;

import com.bralalor.diag.R;
import com.bralalor.diag.p.IDtcReadP;
import com.bralalor.diag.p.IEcuInfoP;
import com.bralalor.diag.p.IIoParamsControlP;
import com.bralalor.diag.p.IRoutineP;
import com.bralalor.diag.p.IViewManagerP;
import com.bralalor.diag.p.impl.DtcReadP;
import com.bralalor.diag.p.impl.EcuInfoP;
import com.bralalor.diag.p.impl.IoParamsControlP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.RoutineP;
import com.bralalor.diag.p.impl.ViewManagerP;

public class OperateMenuPageHelper {
    public static void switchEcuOperatePage(int operaIconId) {
        // Fetched once up front, since every non-default case uses it to show a view or an
        // activity.
        IViewManagerP viewManagerPresenter = (IViewManagerP) PFactory.getInstance().getPresenter(ViewManagerP.class.getName(), true);
        switch (operaIconId) {
            case R.id.spaceView1: {//ECU信息
                IEcuInfoP ecuInfoPresenter = (IEcuInfoP) PFactory.getInstance().getPresenter(EcuInfoP.class.getName(), true);
                // Records page 3 as the origin before view 4 is shown; the fault code and routine
                // cases repeat this pattern with views 5 and 8.
                ecuInfoPresenter.setComeFromPageNo(3);
                viewManagerPresenter.showView(4);
                break;
            }
            case R.id.spaceView2: {//故障码
                IDtcReadP dtcReadPresenter = (IDtcReadP) PFactory.getInstance().getPresenter(DtcReadP.class.getName(), true);
                dtcReadPresenter.setComeFromPageNo(3);
                viewManagerPresenter.showView(5);
                break;
            }
            case R.id.spaceView4: {//数据流
                // No origin page is recorded here; view 6 is shown directly.
                viewManagerPresenter.showView(6);
                break;
            }
            case R.id.spaceView5: {//IO控制
                IIoParamsControlP ioParamsConyrolPresenter = (IIoParamsControlP) PFactory.getInstance().getPresenter(IoParamsControlP.class.getName(), true);
                // Unlike the ECU info case, no origin page is set before view 7 is shown.
                viewManagerPresenter.showView(7);
                break;
            }
            case R.id.spaceView6: {//程序控制
                IRoutineP routinePresenter = (IRoutineP) PFactory.getInstance().getPresenter(RoutineP.class.getName(), true);
                routinePresenter.setComeFromPageNo(3);
                viewManagerPresenter.showView(8);
                break;
            }
            case R.id.spaceView8: {//退出
                // Leaves the menu by opening the login screen, addressed by its fully qualified
                // class name string rather than by a view number.
                viewManagerPresenter.showActivity("com.bralalor.diag.v.impl.LoginActivity");
                break;
            }
            // Unmatched ids are ignored without any feedback.
            default: {
                break;
            }
        }
    }
}
