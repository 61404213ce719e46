/*
 * Shows a one-time privacy consent dialog and reports the user's choice through a CallBack. A
 * lazily created singleton is given a Context once through init, and every preference read or
 * write uses that context. handleFirstEnterApp then reads a stored first-entry flag: on first
 * entry it builds the dialog, otherwise it replays the stored agreement flag to the callback. Both
 * dialog buttons store the agreement flag and cancel the dialog before calling back. Only agreeing
 * clears the first-entry flag, so after a decline the next call shows the dialog again.
 */
package com.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdk.utils.CallBack;
import com.sdk.utils.SPUtils;

import mml.studio.brainsurvival.R;

/**
 * 首次进入APP同意隐私协议
 */
public class PrivacyUtils {
    /**
     * Preference key for the first-entry flag; it reads as true when absent and is cleared only by
     * enterApp.
     */
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    /**
     * Preference key for the user's last choice; it is read with default false, so a missing entry
     * counts as not agreed.
     */
    private static final String PRIVACY_AGREE = "PRIVACY_AGREE";
    /**
     * Created on the first getInstance call without any locking.
     */
    static PrivacyUtils instance;

    private Context context;
    private AlertDialog dialog;
    private boolean showDialog = true;
    private boolean isInit = false;
    private CallBack callBack = null;

    public static PrivacyUtils getInstance() {
        if (instance == null) {
            instance = new PrivacyUtils();
        }
        return instance;
    }

    /**
     * Only the first context is kept; later calls return early even when they pass a different
     * context.
     */
    public void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        this.context = context;


    }

    //判断app是否初次进入
    public boolean isFirstEnterApp() {
        // The cast unboxes what SPUtils returns, and the default true makes a fresh install count
        // as a first entry.
        return (boolean) SPUtils.get(context, SP_IS_FIRST_ENTER_APP, true);
    }


    //保存app初次进入的标识
    public void saveFirstEnterApp() {
        SPUtils.put(context, SP_IS_FIRST_ENTER_APP, false);
    }

    /**
     * The callback is stored before branching because the dialog path answers later, from a button
     * click through continueRun.
     */
    public void handleFirstEnterApp(CallBack callBack) {
        this.callBack = callBack;
        if (isFirstEnterApp()) {
            startDialog();
        } else {
            // This branch is reached only after enterApp has cleared the first-entry flag, and
            // enterApp also stores true, so this normally replays true; the default false covers a
            // missing entry.
            continueRun(((boolean) SPUtils.get(context, PRIVACY_AGREE, false)));
        }
    }

    /**
     * The result is set before the trigger so the callback already holds the flag when it fires;
     * with a null callback the result is dropped.
     */
    private void continueRun(boolean flag) {
        if (callBack != null) {
            callBack.setResult(flag);
            callBack.triggerCallback();
        }
    }

    private void startDialog() {
        // The dialog is shown first and its window content is then replaced by the custom layout,
        // so the views are looked up from the window below.
        dialog = new AlertDialog.Builder(context).show();
        dialog.setCancelable(false);//用户不可操作侧回键消除
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.privacy);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogBottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces all existing window flags with dim-behind alone, and a
            // dimAmount of 0.5 darkens what lies beneath at half strength.
            param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            param.dimAmount = 0.5f;
            window.setAttributes(param);


            TextView tv = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);

            // A single listener serves both buttons and dispatches on the clicked view's id.
            View.OnClickListener myListener = v -> {
                int id = v.getId();
                if (id == R.id.tv_cancel) {
                    startFinish();
                } else if (id == R.id.tv_agree) {
                    enterApp();
                }
            };

            tvCancel.setOnClickListener(myListener);
            tvAgree.setOnClickListener(myListener);

            String content = "感谢您选择壁纸制作APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; 2. 约定我们的限制责任、免责条款; 3.其他以颜色或加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过人工客服或发邮件至support@mail.example与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            tv.setText(content);
            SpannableStringBuilder ss;
            ss = new SpannableStringBuilder();
            ss.append(content);
            // These are fixed character indexes into content, so editing the text shifts which
            // characters become clickable; this pair and the pair at 143 must change with the
            // text.
            int privacyStart = 63;
            int privacyEnd = 69;
            ss.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               //跳转网页
                               Intent intent = new Intent();
                               // Opens a fixed web address in whatever app handles ACTION_VIEW.
                               intent.setAction(Intent.ACTION_VIEW);
                               Uri content_url = Uri.parse("https://www.baidu.com/");
                               intent.setData(content_url);
                               context.startActivity(intent);
                           }

                           @Override
                           public void updateDrawState(TextPaint ds) {
                               super.updateDrawState(ds);
                               // Gives the link its own colour and removes the underline that the
                               // super call applies.
                               ds.setColor(context.getResources().getColor(R.color.text_click_yellow));
                               ds.setUnderlineText(false);
                           }
                       }
                    , privacyStart, privacyEnd,
                    0);

            int agreementStart = 70;
            int agreementEnd = 76;
            ss.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               //跳转网页
                               Intent intent = new Intent();
                               intent.setAction(Intent.ACTION_VIEW);
                               Uri content_url = Uri.parse("https://www.baidu.com/");
                               intent.setData(content_url);
                               context.startActivity(intent);
                           }

                           @Override
                           public void updateDrawState(TextPaint ds) {
                               super.updateDrawState(ds);
                               ds.setColor(context.getResources().getColor(R.color.text_click_yellow));
                               ds.setUnderlineText(false);
                           }
                       }
                    , agreementStart, agreementEnd,
                    0);

            // Without LinkMovementMethod the spans still draw, but taps never reach their onClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The first-entry flag is cleared and agreement is stored before the callback runs, so a
     * callback that reads preferences sees the new values.
     */
    private void enterApp() {
        saveFirstEnterApp();
        dialog.cancel();
        SPUtils.put(context, PRIVACY_AGREE, true);
        continueRun(true);
    }

    /**
     * The first-entry flag is left set, so the next handleFirstEnterApp shows the dialog again.
     */
    private void startFinish() {
        SPUtils.put(context, PRIVACY_AGREE, false);
        dialog.cancel();
        continueRun(false);
    }
}
