/*
 * Shows update settings: a checkbox for the update-notification flag, the running app version, and
 * the newest known version from the saved VersionCheck. When the saved version code is higher than
 * the app's, details and a download button replace the check button. Checking runs UpdateTask,
 * which saves the server result only when its code differs from the saved one; onCheckFinished
 * then reloads the saved record and redraws. Download passes the saved apk path to
 * iAutoUtil.appUpdate and closes the screen.
 */
package com.AlleMex.iAuto.window.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

public class OnlineUpdate extends BaseActivity {

    ViewGroup update_layout;
    ImageView update_enable;
    TextView cur_version;
    TextView latest_version;
    Button update_check;
    Button update_download;

    /**
     * The last saved version record, null when none exists; onCheckFinished replaces it after each
     * check.
     */
    VersionCheck version;

    @Override
    protected void setLayout() {
        setContentView(R.layout.setting_update);
    }

    @Override
    protected void initParams() {
        version = VersionCheck.load();
    }

    @Override
    protected void findViews() {
        // Views must be found before onCreateFinished at the end of this method fills them in.
        super.findViews();

        update_layout = (ViewGroup) findViewById(R.id.setting_update_layout);
        update_enable = (ImageView) findViewById(R.id.setting_update_enable);
        cur_version = (TextView) findViewById(R.id.setting_curversion);
        latest_version = (TextView) findViewById(R.id.setting_latest_version);
        update_check = (Button) findViewById(R.id.setting_update_check);
        update_download = (Button) findViewById(R.id.setting_update_download);

        update_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                iAutoSetup setup = iAutoSetup.load();
                // Flips the stored flag, saves it, and redraws the image from the stored value,
                // not from a local copy.
                setup.setUpdateNotifyEnable(!setup.isUpdateNotifyEnable());
                setup.save();
                updateCheckBoxImage();
            }

        });

        update_check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCheckLatestVersion();
            }
        });

        update_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the apk path of the record loaded at the most recent refresh.
                iAutoUtil.appUpdate(version.getApkPath());
                OnlineUpdate.this.finish();
            }
        });

        onCreateFinished();
    }

    private class UpdateTask extends ActivityTask<Void, Void, VersionCheck> {

        public VersionCheck doInBackground(Void... params) {
            return WebIF.VersionCheck();
        }

        @Override
        public void onPostExecute(VersionCheck result) {
            // Failed or erroneous responses skip saving but still reach onCheckFinished, which
            // then shows the previously saved record.
            if (result != null && result.getErrorCode() == WebIF.ERROR_CODE_NOERR) {
                VersionCheck lastVersion = VersionCheck.load();
                // Saves when nothing is stored or the code differs in either direction; for
                // example saved 5 and server 6 gets saved, while saved 6 and server 6 keeps the
                // old record.
                if (lastVersion == null
                        || lastVersion.getVersionCode() != result.getVersionCode()) {
                    result.save();
                }
            }

            onCheckFinished();
        }
    }

    private void onCreateFinished() {
        updateCheckBoxImage();

        cur_version.setText("当前程序版本："
                + UtilTools.getAppVersionName()
                + iAutoUtil.getAppStatus());

        // For example, with a saved code of 12 and app version 11 this shows the details and
        // download button; a saved code of 11 shows the check button with empty text.
        if (version != null && version.getVersionCode() > UtilTools.getAppVersion()) {
            String content = "发现一个新的版本，请点击下方按钮在线升级。\n"
                    + "最新版本号：" + version.getVersionName()
                    + "\n新版特性：\n" + version.getVersionSummary();
            latest_version.setText(content);
            update_check.setVisibility(View.GONE);
            update_download.setVisibility(View.VISIBLE);
        } else {
            latest_version.setText("");
            update_check.setVisibility(View.VISIBLE);
            update_download.setVisibility(View.GONE);
        }
    }

    private void updateCheckBoxImage() {
        iAutoSetup setup = iAutoSetup.load();

        if (setup.isUpdateNotifyEnable()) {
            update_enable.setImageResource(R.drawable.choice_on);
        } else
            update_enable.setImageResource(R.drawable.choice_off);
    }

    private void onCheckLatestVersion() {
        new UpdateTask().execute();
        // The task starts before the dialog appears; onCheckFinished closes it whether or not the
        // check succeeded.
        popLoadingDialog(R.string.app_name, "检测新版本中。。。");
    }

    private void onCheckFinished() {
        dismissLoadingDialog();

        // Reloads from storage instead of using the task result, so an unsaved same-code result
        // still shows the stored record.
        version = VersionCheck.load();
        if (version != null && version.getVersionCode() > UtilTools.getAppVersion()) {
            String content = "发现一个新的版本，请点击下方按钮在线升级。\n"
                    + "最新版本号：" + version.getVersionName()
                    + "\n新版特性：\n" + version.getVersionSummary();
            latest_version.setText(content);
            update_check.setVisibility(View.GONE);
            update_download.setVisibility(View.VISIBLE);
        } else {
            latest_version.setText("当前程序已为最新版本，无需升级！");
            update_check.setVisibility(View.VISIBLE);
            update_download.setVisibility(View.GONE);
        }
    }
}
