/*
 * A fragment for an About screen that shows the installed version and, on a worker thread, asks
 * the server for the latest version details. When the reply succeeds, a runnable posted through
 * the handler fills in the support hotline and rebuilds the share text with the download address.
 * It also makes the update row clickable. Taps are routed through onClick: toggling the side menu,
 * opening feedback, dialling, sharing and updating. Updating goes showUpdate, then startDown, then
 * downloadApktoappDir, then installApkFromLocalPath. All of these read the shared versionTable
 * field that the request stored.
 */
package com.quavinix.cxtx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.entity.VersionTable;
import com.quavinix.service.VersionService;
import com.quavinix.sys.SystemUtil;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AboutActivity extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.about, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than the inflated view, so this must run
        // after the fragment's view is attached, as it is in onActivityCreated; any exception from
        // here or from init is only printed.
        try{
            TextView txtAboutUpdate=(TextView)getActivity().findViewById(R.id.txtAboutUpdate);
            txtAboutUpdate.setText("当前版本："+SystemUtil.getVersion(getActivity()));

            init();
        }catch(Exception e)
        {
            System.out.println("关于我们:"+e.getMessage());
        }
    }

    private void init()
    {
        ImageView imgAboutShowLeft=(ImageView)getActivity().findViewById(R.id.imgAboutShowLeft);
        imgAboutShowLeft.setOnClickListener(this);

        RelativeLayout rlAboutFeedback=(RelativeLayout)getActivity().findViewById(R.id.rlAboutFeedback);
        rlAboutFeedback.setOnClickListener(this);

        // Kept in fields because the runnable posted after a successful version reply fills them
        // in later.
        rlAboutPhone=(RelativeLayout)getActivity().findViewById(R.id.rlAboutPhone);
        rlAboutPhone.setOnClickListener(this);
        txtAboutPhone=(TextView)getActivity().findViewById(R.id.txtAboutPhone);

        RelativeLayout txtAboutSFriend=(RelativeLayout)getActivity().findViewById(R.id.txtAboutSFriend);
        txtAboutSFriend.setOnClickListener(this);

        getUpdateBB();
    }

    public void getUpdateBB()
    {
        // The dialog stays up until the worker's finally block dismisses it, whether the request
        // succeeds, fails or throws.
        ProgressDialogShow.showLoadDialog(this.getActivity(), false, "请稍等...");

        //获取手机的IMEI
        TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Read on the calling thread and captured as final so the worker runnable can put it in
        // the request.
        final String imei = telephonyManager.getDeviceId();
        Thread thread=new Thread(
                new Runnable() {
                    public void run() {
                        try
                        {
                            // The request is the JSON object sent as one form field, e.g.
                            // info={...} with devType "1", serviceType "0", plus city, client id,
                            // version and access token.
                            JSONObject param=new JSONObject();
                            param.put("cityCode", MyShared.getData(getActivity(), "cityCode"));
                            param.put("clientId", MyShared.getClientId(getActivity()));
                            param.put("devType", "1");
                            param.put("imei", imei);
                            param.put("serviceType", "0");
                            param.put("versionNo", SystemUtil.getVersion(getActivity()));
                            param.put("access_token", MyShared.getAccessToken(getActivity()));

                            String parmaStr="info="+param.toString();

                            // Stored in a field because showUpdate and startDown read the same
                            // reply later.
                            versionTable=new VersionService().getReturnMessage("tk_api.php?m=version&a=newVersion", parmaStr, getActivity());

                            if(versionTable.isSuccess())
                            {
                                // Widget changes are posted to the handler instead of being made
                                // on this worker thread.
                                handler.post(new Runnable(){
                                    public void run() {
                                        try {
                                            String rsPhone=versionTable.getData().getCsHotline();	//客服电话
                                            //分享内容附上下载地址(每次进入页面都重取, 地址只附一次)
                                            sendMsg=SHARE_TEXT+versionTable.getData().getUpdateUrl();
                                            // The hotline goes into the row's tag; onClick dials
                                            // only when that tag is non-null, so before this runs,
                                            // tapping the phone row does nothing.
                                            rlAboutPhone.setTag(rsPhone);
                                            txtAboutPhone.setText(rsPhone);
                                            RelativeLayout rlAboutUpdate=(RelativeLayout)getActivity().findViewById(R.id.rlAboutUpdate);
                                            // The update row only gets a listener here, so it
                                            // stays inert unless a version reply has succeeded;
                                            // this is what lets showUpdate assume versionTable
                                            // holds data.
                                            rlAboutUpdate.setOnClickListener(AboutActivity.this);
                                        } catch (Exception e) { }
                                    }
                                });
                            }
                            else
                            {
                                // When the server reports failure without a message, nothing is
                                // shown.
                                if(versionTable.getMessage()!=null)
                                    DisplayUtil.showMsg(handler, getActivity(), versionTable.getMessage());
                            }
                        }catch(Exception e)
                        {
                            System.out.println(e.getMessage()+"");
                        }
                        finally
                        {
                            ProgressDialogShow.dismissDialog();
                        }
                    }
                });
        thread.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the workers post view
     * updates and messages through it.
     */
    Handler handler=new Handler();
    TextView txtAboutPhone;
    RelativeLayout rlAboutPhone;
    VersionTable versionTable;
    static final String SHARE_TEXT="嗨，我正在使用123外卖网APP订餐，你也来试试，超级方便哦！";
    /**
     * Share text without a download address, used until a version reply succeeds.
     */
    String sendMsg=SHARE_TEXT;
    //设置按钮
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgAboutShowLeft:
                ((MainActivity)getActivity()).toggle();
                break;
            case R.id.rlAboutFeedback:	//意见反馈
                intent=new Intent(getActivity(),LeaveMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.rlAboutUpdate:	//升级更新
                this.showUpdate();
                break;
            case R.id.rlAboutPhone:
            {
                // The tag is null until the version reply has supplied a hotline.
                if(v.getTag()!=null)
                {
                    DisplayUtil.openCall(getActivity(),v.getTag().toString());
                }
                break;
            }
            case R.id.txtAboutSFriend:
                sendFriend();
                break;
        }
    }

    //分享
    private void sendFriend() {
        // A plain-text send intent wrapped in a chooser so the user picks the target app; the text
        // carries the download address only after a successful version reply.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sendMsg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "123外卖网"));
    }


    //显示更新页面
    private void showUpdate()
    {
        // A value of 1 opens the confirm dialog with the reply's detail text; any other value
        // shows the already-latest message.
        if (versionTable.getData().getIsCurrentVer()==1)
        {
            final Confirm3 confirm3 = new Confirm3(getActivity());
            confirm3.setContent(versionTable.getData().getDetail());
            confirm3.setOkText("立即更新");
            confirm3.setCancelText("下回更新");
            confirm3.show();
            // Only the OK button is given an action here, and it starts the download.
            confirm3
                    .setBtnOkClick(new Confirm3.MyBtnOkClick() {

                        @Override
                        public void btnOkClickMet() {
                            startDown();
                        }
                    });
        }
        else
        {
            DisplayUtil.showMsg(handler, getActivity(), "当前已经是最新版本");
        }
    }


    private void startDown()
    {
        // The worker dismisses this dialog once the download returns, before acting on the result.
        ProgressDialogShow.showLoadDialog(getActivity(), false, "更新中...");

        Thread thread=new Thread(new Runnable() {

            @Override
            public void run() {

                // Always written under the fixed name update.apk, which installApkFromLocalPath
                // looks up again.
                boolean isOk=downloadApktoappDir(versionTable.getData().getUpdateUrl(),"update.apk");
                ProgressDialogShow.dismissDialog();
                if(isOk)
                {
                    // Starting the installer is posted to the handler rather than done on the
                    // worker.
                    handler.post(new Runnable(){
                        public void run() {
                            installApkFromLocalPath("update.apk");
                        }
                    });
                }
                else
                {
                    DisplayUtil.showMsg(handler, getActivity(),"升级失败,请稍后在试");
                }
            }
        });
        thread.start();

    }

    /**
     * 将文件下载到data/data/包名/files/下面
     * @param path
     * @param apkname
     * @return
     */
    public boolean downloadApktoappDir(String path,String apkname) {
        FileOutputStream output=null;
        BufferedInputStream bufferedIn=null;
        InputStream input=null;
        try {
            // The connect timeout is 5*1000 ms, that is 5 seconds.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5*1000);
            conn.getContentLength();
            input = conn.getInputStream();
            output = getActivity().openFileOutput(apkname, Context.MODE_WORLD_READABLE);
            bufferedIn = new BufferedInputStream(input);
            byte[] buffer = new byte[1024];
            int len = -1;
            int total = 0;
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file arrives as 1024,
            // 1024 and 452, leaving total at 2500.
            while ((len = bufferedIn.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                total += len;
            }
            // True only after the whole stream is copied; any exception falls through to the false
            // at the end, and the finally block closes the streams in both cases.
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage()+"");
        }
        finally
        {
            try {
                if(output!=null)
                    output.close();
                if(bufferedIn!=null)
                    bufferedIn.close();
                if(input!=null)
                    input.close();
            } catch (IOException e) {
                System.out.println(e.getMessage()+"");
            }
        }
        return false;
    }

    /**
     * 安装应用
     * @param apkname
     */
    public void installApkFromLocalPath(String apkname) {
        // The address is the files directory path plus "/" plus apkname, e.g.
        // <filesDir>/update.apk, with the package-archive MIME type so the system installer
        // handles it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://"
                + getActivity().getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + apkname),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Drops the stored version reply, which showUpdate and startDown depend on.
        versionTable=null;
        super.onDestroy();
    }
}
