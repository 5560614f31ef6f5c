/*
 * Shows a progress dialog that the user cannot dismiss by tapping outside it. It downloads an ECU
 * zip from the URL in an EcuDownloadBean, extracts it into a folder under BralalorFlash on
 * external storage, and reports that folder to the listener. Callers fill title, max, data and the
 * listener through the chained setters, then call showDialog; onCreateView reads those fields and
 * starts the download in init at once. FileDownloader callbacks drive the bar by byte counts. On
 * completion the zip entries are checked, the archive is unzipped, the dialog closes and finish
 * receives the folder. The cancel button sets a shared flag and pauses the task so a late
 * completion is ignored.
 */
package com.bralalor.diag.v.dialog.impl;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.blankj.utilcode.util.ZipUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IDownloadDialogFragment;
import com.bralalor.diag.v.dialog.OnDownloadDialogListener;
import com.bralalor.diag.vo.EcuDownloadBean;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadDialogFragment extends DialogFragment implements IDownloadDialogFragment, View.OnClickListener {
    private static Logger logger = LogManager.getLogger(DownloadDialogFragment.class);
    private String title;
    /**
     * Denominator for publishProgress only; the FileDownloader path computes its percentage from
     * byte counts instead.
     */
    private int maxProgress;
    private EcuDownloadBean ecuDownloadBean;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button cancelBtn;
    private OnDownloadDialogListener onDownloadDialogListener;
    /**
     * Stays 0 until init has started a task, so onClick pauses only a download that really began.
     */
    private int downloadId;
    /**
     * Set by the cancel button and read by completed, so a download that finishes after cancelling
     * neither unzips nor calls finish.
     */
    private boolean cancelled;

    /**
     * The setters must be called on the returned instance before showDialog, because onCreateView
     * reads title and data when the view is built.
     */
    static public IDownloadDialogFragment get(){
        return new DownloadDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //去除dialogFragment默认自带的标题
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_dialog_fragment,container,false);

        //初始化控件
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        //设置标题
        titleText.setText(TextUtils.isEmpty(title)?"":title);
        //设置点击事件
        cancelBtn.setOnClickListener(this);
        //设置外部否取消
        setCancelable(false);
        // Runs after the views are assigned, because the download callbacks write straight to
        // progressText and progressBar.
        init();
        return view;
    }

    private void init(){
        // With no bean or no URL the dialog shows only its title and an idle bar, and downloadId
        // stays 0.
        if (ecuDownloadBean==null ||  TextUtils.isEmpty(ecuDownloadBean.getDownloadUrl())){
            return;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.

        // The folder and the zip share the ECU name. For example, the name "ABC" gives
        // .../BralalorFlash/ABC and .../BralalorFlash/ABC.zip.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "BralalorFlash" + File.separator + ecuDownloadBean.getEcuName();
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "BralalorFlash" + File.separator + ecuDownloadBean.getEcuName() + ".zip";
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BralalorFlash");
        try {
            // The ECU name becomes part of both paths, so both are resolved and must stay under
            // BralalorFlash. A name such as "../x" is refused before any download starts.
            if (!isWithin(baseDir, new File(folder)) || !isWithin(baseDir, new File(fileName))) {
                logger.error("Invalid ecu name: " + ecuDownloadBean.getEcuName());
                return;
            }
        } catch (IOException e) {
            logger.error("Throwable: " + ExceptionTools.getStackTrace(e));
            return;
        }
        // setup receives this fragment's context before getImpl is used; the id returned by start
        // is kept so cancel can pause the same task.
        FileDownloader.setup(getContext());
        downloadId = FileDownloader.getImpl().create(ecuDownloadBean.getDownloadUrl())
                .setPath(fileName)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Whole-number percentage: 512 of 2048 bytes gives 0.25 * 100 = 25, shown
                        // as "25%".
                        int currentProgress = (int) ((float) soFarBytes / totalBytes * 100);
                        progressText.setText(currentProgress+"%");
                        progressBar.setProgress(currentProgress);
                        if(logger.isTraceEnabled()){
                            logger.trace("currentProgress:"+currentProgress+" soFarBytes:"+soFarBytes+" totalBytes:"+totalBytes);
                        }
                    }
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if (cancelled) {
                            return;
                        }
                        progressText.setText("100%");
                        progressBar.setProgress(100);
                        //解压下载的文件
                        try {
                            // Every entry is checked before anything is extracted, so no file is
                            // written when one entry would land outside the folder. An IOException
                            // here skips extraction, but the dialog still closes and finish still
                            // receives the folder path.
                            checkZipEntries(fileName, new File(folder));
                            ZipUtils.unzipFile(fileName, folder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dismiss();
                        if(onDownloadDialogListener!=null){
                            onDownloadDialogListener.finish(folder);
                        }
                    }
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Errors are only logged; the dialog stays open and the listener is not
                        // told, so the cancel button is the way out.
                        logger.error("Throwable: "+ ExceptionTools.getStackTrace(e));
                    }
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    }
                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                    }
                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                }).start();
    }

    /**
     * True when target equals base or lies below it after resolving "..". The separator is
     * appended so a sibling such as BralalorFlash2 does not pass as inside BralalorFlash.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Opens the zip, walks every entry name without extracting, and throws on the first one that
     * resolves outside destDir. Backslashes become slashes so a name like "a\..\..\x" is resolved
     * as parent steps too. With folder .../ABC, the entry "../../x" resolves to a path beside
     * BralalorFlash and throws.
     */
    private static void checkZipEntries(String zipPath, File destDir) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName().replace("\\", "/");
                if (!isWithin(destDir, new File(destDir, name))) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        } finally {
            // The finally block closes the zip whether the scan passes or throws.
            zipFile.close();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==cancelBtn){
            // The flag is set before pausing, so a completed callback racing with the click
            // already sees it.
            cancelled = true;
            if (downloadId != 0) {
                FileDownloader.getImpl().pause(downloadId);
            }
            if(onDownloadDialogListener!=null){
                onDownloadDialogListener.cancel();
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
        // Fixed size of 290 x 260 dp, converted to pixels for this device's density.
        int dialogWidth = DensityUtil.dip2px(getContext(),290);
        int dialogHeight = DensityUtil.dip2px(getContext(),260);
        dialog.getWindow().setLayout(dialogWidth,dialogHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentmanager) {
        // The class name is used as the fragment tag.
        super.show(fragmentmanager, this.getClass().getName());
    }

    @Override
    public void publishProgress(final int progress) {
        // Callable from any thread: the update is posted to the UI thread, and the call does
        // nothing once the fragment has no activity.
        if(this.getActivity()==null){
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressBar!=null) {
                    progressBar.setProgress(progress);
                }
                if(progressText!=null) {
                    // The bar gets the raw value while the text shows it against maxProgress:
                    // progress 50 with max 200 gives 0.25, shown as "25%".
                    float currentProgress= Float.valueOf(progress) / Float.valueOf(maxProgress);
                    String str = (int) (currentProgress * 100) + "%";
                    progressText.setText(str);
                }
            }
        });

    }

    @Override
    public IDownloadDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IDownloadDialogFragment max(int max) {
        this.maxProgress = max;
        return this;
    }

    @Override
    public IDownloadDialogFragment data(EcuDownloadBean ecuDownloadBean) {
        this.ecuDownloadBean = ecuDownloadBean;
        return this;
    }

    @Override
    public IDownloadDialogFragment setOnProgressDialogListener(OnDownloadDialogListener onDownloadDialogListener) {
        this.onDownloadDialogListener = onDownloadDialogListener;
        return this;
    }
}
