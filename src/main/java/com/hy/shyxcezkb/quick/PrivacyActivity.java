/*
 * Shows a one-time privacy consent dialog at launch and forwards to MainActivity once consent is
 * stored. onCreate reads a boolean flag from private SharedPreferences and skips the dialog when
 * it is already true. Otherwise startDialog builds a non-cancelable dialog whose body text carries
 * two tappable titles that open web pages. Agree saves true and moves on to MainActivity. Cancel
 * saves false and closes the activity, so the dialog returns on the next launch.
 */
package com.hy.shyxcezkb.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
    /**
     * Preferences file and key that startDialog's two buttons write and onCreate reads; all three
     * places must use the same names.
     */
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String IS_Agree_Privacy = "hasAgreedPrivacyPolicy";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so a first install always sees the dialog.
        if (!sharedPreferences.getBoolean(IS_Agree_Privacy,false)) {
            startDialog();
        }
        else {
            // Consent was already given, so this activity only passes control to MainActivity and
            // finishes, leaving nothing of its own on the back stack.
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void startDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() runs before the window content is set, so the custom layout replaces the content
        // the dialog builds while showing rather than being replaced by it.
        alertDialog.show();
        // Back presses and touches outside the dialog are ignored, so only the two buttons can
        // close it.
        alertDialog.setCancelable(false);
        Window mDialogWindow = alertDialog.getWindow();
        // All layout and listener setup sits inside this check, because it needs the dialog's
        // window.
        if (mDialogWindow != null) {
            mDialogWindow.setContentView(R.layout.dialog_privacy);
            mDialogWindow.setGravity(Gravity.CENTER);
            final TextView tv_content = mDialogWindow.findViewById(R.id.tv_content);
            final TextView tv_cancel = mDialogWindow.findViewById(R.id.tv_cancel);
            final TextView tv_agree = mDialogWindow.findViewById(R.id.tv_agree);
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append("欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，请您务必打开链接并谨慎阅读《用户协议》和《隐私政策》全部内容，为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可选择同意或拒绝权限申请，如果拒绝可能会导致部分游戏体验异常。权限和信息包括: \n设备信息:读取唯一设备识别符，保障账号使用安全\n电话权限:为实现查询历史帐号功能，及读取设备唯一标识用于保护账号安全\n储存空间:实现应用程序对游戏资源及相关文件的缓存与取用");
                String clickableUser = "《用户协议》";
                // indexOf returns the first match; the title appears once in the text. If it were
                // absent, the start would be -1 and setSpan would throw.
                int userStart = style.toString().indexOf(clickableUser);
                // The span end is exclusive: the six-character title starting at index s covers s
                // to s+6.
                int userEnd = userStart + clickableUser.length();
                int userColor = getResources().getColor(R.color.colorPrimary);
                ClickableSpan clickableSpanUser = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent it1 = new Intent();
                        it1.setAction(Intent.ACTION_VIEW);
                        Uri uri1 = Uri.parse("https://docs.example/doc/user-agreement");
                        it1.setData(uri1);
                        startActivity(it1);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link in the primary colour with no underline, after the
                        // default link styling is applied.
                        ds.setColor(userColor);
                        ds.setUnderlineText(false);
                    }
                };

                style.setSpan(clickableSpanUser, userStart, userEnd, 0);
                String clickablePrivacy = "《隐私政策》";
                // lastIndexOf finds the same place as indexOf here, because this title also occurs
                // only once.
                int privacyStart = style.toString().lastIndexOf(clickablePrivacy);
                int privacyEnd = privacyStart + clickablePrivacy.length();
                int privacyColor = getResources().getColor(R.color.colorPrimary);
                ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent it1 = new Intent();
                        it1.setAction(Intent.ACTION_VIEW);
                        Uri uri1 = Uri.parse("https://docs.example/doc/privacy-policy");
                        it1.setData(uri1);
                        startActivity(it1);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(privacyColor);
                        ds.setUnderlineText(false);
                    }
                };

                style.setSpan(clickableSpanPrivacy, privacyStart, privacyEnd, 0);
                // Without LinkMovementMethod, taps on the text never reach the ClickableSpans.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                // SPANNABLE keeps the spans attached to the text that the TextView shows.
                tv_content.setText(style, TextView.BufferType.SPANNABLE);
                tv_cancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes false rather than removing the key; both read back as
                                // false, so the next launch shows the dialog again. apply() saves
                                // asynchronously but updates the in-memory value at once.
                                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                        .putBoolean(IS_Agree_Privacy,false).apply();
                                alertDialog.cancel();
                                finish();
                            }
                        }
                );
                tv_agree.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Agreeing stores the flag and opens MainActivity; finish()
                                // drops this activity from the back stack.
                                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                        .putBoolean(IS_Agree_Privacy,true).apply();
                                // Closes the dialog before finish() so it does not stay attached
                                // to a finishing activity.
                                alertDialog.cancel();
                                Intent intent = new Intent(PrivacyActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                );
            }
    }
}
