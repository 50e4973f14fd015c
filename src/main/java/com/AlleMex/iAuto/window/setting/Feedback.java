/*
 * Collects free-text feedback and sends it, together with the saved user info, to the server in a
 * background task. Blank input is rejected with a prompt before any task starts. Otherwise a
 * loading dialog covers the request until onSubmitFinished closes it and reports success or
 * failure.
 */
package com.AlleMex.iAuto.window.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.GeneralResponse;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.webservice.WebIF;

public class Feedback extends BaseActivity {

    EditText feedbackContent;
    Button   submit;
    Button   back;

    UserInfo userInfo;

    @Override
    protected void setLayout() {
        setContentView(R.layout.setting_feedback);
    }

    @Override
    protected void initParams() {
        // Loaded once per activity and passed unchanged to every FeedbackTask.
        userInfo = UserInfo.load();
    }

    @Override
    protected void findViews() {
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        back = (Button) findViewById(R.id.feedback_btn_back);
        submit = (Button) findViewById(R.id.feedback_btn_submit);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Feedback.this.finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    private void onSubmit() {
        String content = feedbackContent.getText().toString();
        // isNullString stops empty input here, so no request or loading dialog is created for it.
        if (UtilTools.isNullString(content)) {
            popInfoDialog("请填写您的宝贵建议！");
        } else {
            new FeedbackTask(userInfo, content).execute();
            // The task starts first, then the dialog; onSubmitFinished is the only place that
            // closes it.
            popLoadingDialog(R.string.app_name, "提交中。。。");
        }
    }

    private void onSubmitFinished(boolean success) {
        dismissLoadingDialog();
        if (success) {
            popInfoDialog("谢谢您的宝贵意见，我们将尽快做出反馈！");
        } else {
            popInfoDialog("提交失败，请稍后再试");
        }
    }

    private class FeedbackTask extends
            ActivityTask<Void, Void, GeneralResponse> {

        UserInfo info;
        String content;

        FeedbackTask(UserInfo info, String content) {
            this.info = info;
            this.content = content;
        }

        public GeneralResponse doInBackground(Void... params) {
            return WebIF.userFeedBack(info, content);
        }

        @Override
        public void onPostExecute(GeneralResponse result) {
            // A null response counts as failure along with any non-zero error code, so the user
            // always gets one of the two messages.
            boolean success = (result != null && result.getErrorCode() == WebIF.ERROR_CODE_NOERR);
            onSubmitFinished(success);
        }
    }
}
