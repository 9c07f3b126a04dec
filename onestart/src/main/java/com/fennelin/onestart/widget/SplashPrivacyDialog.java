/*
 * Shows a privacy-consent dialog that cannot be cancelled, built from an inflated layout inside an
 * AlertDialog. A caller creates it with newInstance and then calls show, which attaches it to the
 * stored activity's fragment manager. onCreateDialog wires the two buttons and fills the body with
 * HTML whose two links are rewritten into spans that open in-app browser pages. Accepting stores a
 * flag in AppDataManager and calls the caller's listener, declining finishes the host activity,
 * and onStart sizes the window.
 */
package com.fennelin.onestart.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.base.utils.ScreenUtils;
import com.hjq.shape.view.ShapeButton;
import com.fennelin.onestart.R;
import com.fennelin.onestart.manager.AppDataManager;
import com.fennelin.onestart.other.AppConfig;
import com.fennelin.onestart.ui.activity.BrowserActivity;

public class SplashPrivacyDialog extends DialogFragment {


    /**
     * View references are filled in onCreateDialog and stay null until then, which setEnabled
     * relies on.
     */
    private ShapeButton mBtn_sure;
    private ShapeButton mBtn_cancel;
    private TextView mTV_context;
    /**
     * Set only by newInstance and read only by show; the other methods use getActivity() instead.
     */
    private FragmentActivity activity;
    private TextView tvTitle;

    /**
     * The host activity and listener are kept only in plain fields, which a dialog that the system
     * restores lacks, so drawing reads the activity through getActivity().
     */
    public static SplashPrivacyDialog newInstance(FragmentActivity activity, View.OnClickListener okayListener) {
        SplashPrivacyDialog composeFragment = new SplashPrivacyDialog();
        composeFragment.activity = activity;
        composeFragment.okayListener = okayListener;
        return composeFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called after the dialog is dismissed when the user accepts; it may be null, in which case
     * accepting only records the flag.
     */
    private View.OnClickListener okayListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_splash_privacy, null);

        mBtn_sure = view.findViewById(R.id.btn_sure);
        mBtn_cancel = view.findViewById(R.id.btn_no_sure);
        mTV_context = view.findViewById(R.id.tv_context);
        tvTitle = view.findViewById(R.id.tv);

        //确定按钮
        mBtn_sure.setOnClickListener(view1 -> {
            // Dismisses first, then records consent, then notifies the caller; the flag is written
            // only while a host activity is attached.
            dismiss();
            if (getActivity() != null) {
                AppDataManager.INSTANCE.setShowLaunchPermission(true);
            }
            if (okayListener != null) {
                okayListener.onClick(view1);
            }
        });
        //取消按钮
        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the dialog and finishes the host activity, so that screen
                // closes rather than going on without consent.
                dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        loadHtmlContent();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PublicBottomDialog);
        // Back presses and outside touches do not dismiss it, which leaves the two buttons as the
        // only way out.
        setCancelable(false);
        builder.setView(view);
        return builder.create();
    }


    /**
     * Builds the notice as HTML with line breaks and two links, agreement.html and privacy.html,
     * then shows it with clickable links.
     */
    private void loadHtmlContent() {
        String htmlText =
                "亲爱的用户，欢迎您使用随行精灵APP，同时也感谢您对随行机灵的信任!<br/>" +
                        "<br/>" +
                        "我们非常重视您的个人信息和隐私保护，为了更好地保证您的个人权益，我们根据相关的法律制定了 <a href= \"agreement.html\">《用户协议》</a>和<a href= \"privacy.html\">《隐私政策》</a> 。请您充分阅读并了 解在使用本软件过程中我们可能会收集、使用您的个人信息，并希望您着重关注:" +
                        "<br/>" +
                        "<br/>" +
                        "1.为了给您提供服务，我们将根据您的授权收集一 些必要的信息 (例如您的位置等)。" +
                        "<br/>" +
                        "2.您可以对上述信息进行访问、更正、删除以及注销账户，我们也将采取网络安全保护等措施保障您的信息安全。" +
                        "<br/>" +
                        "3.未经您的授权同意，我们不会将以上信息共享给第三方或您未授权的其他用户" +
                        "<br/>" +
                        "4.为了保证您的账号安全，我们将根据您的授权获取本机识别码来保护您的账号安全。" +
                        "<br/>";

        mTV_context.setText(getClickableHtml(getActivity(), Html.fromHtml(htmlText)));
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, so
        // the links would do nothing.
        mTV_context.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 去掉超链接下划线
     */
    private SpannableStringBuilder getClickableHtml(Context context, Spanned spannableString) {
        // Copies the parsed HTML into a builder and swaps each URLSpan for a CustomURLSpan over
        // the same range. The copy has identical text, so start and end positions read from the
        // original apply unchanged to the builder.
        Spannable spannable = (Spannable) spannableString;
        URLSpan[] urlSpans = spannable.getSpans(0, spannableString.length(), URLSpan.class);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spannableString);
        for (URLSpan span : urlSpans) {
            //移除系统自带的下划线
            stringBuilder.removeSpan(span);
            CustomURLSpan urlSpan = new CustomURLSpan(context, span.getURL());
            // The replacement keeps the original href, which its onClick later matches to pick a
            // page.
            stringBuilder.setSpan(urlSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return stringBuilder;
    }


    /**
     * Does nothing before onCreateDialog has found the button, or when the button is already in
     * the requested state; disabled means alpha 0.5, enabled restores alpha 1.
     */
    public void setEnabled(boolean enabled) {
        if (mBtn_sure == null) {
            return;
        }
        if (enabled == mBtn_sure.isEnabled()) {
            return;
        }
        if (enabled) {
            mBtn_sure.setEnabled(true);
            mBtn_sure.setAlpha(1f);
        } else {
            mBtn_sure.setEnabled(false);
            mBtn_sure.setAlpha(0.5f);
        }
    }

    /**
     * 自定义 URLSpan
     * 如需点击后去掉下划线，只需要在 updateDrawState 中设置文本颜色，并设置 ds.setUnderlineText(false); 即可
     */
    private class CustomURLSpan extends ClickableSpan {
        /**
         * Holds the href from the HTML, such as agreement.html, and the context used to start the
         * browser and to resolve colors.
         */
        private String mUrl;
        private Context mContext;

        CustomURLSpan(Context context, String url) {
            mUrl = url;
            mContext = context;
        }

        @Override
        public void onClick(View widget) {
            //可以在这里实现跳转
            String pageUrl;
            // Chooses the page by substring: agreement.html contains agreement and opens the
            // user-agreement URL, while privacy.html or any other href falls through to the
            // privacy URL.
            if (mUrl.contains("agreement")) {
                pageUrl = AppConfig.INSTANCE.getUserUrl();
            } else {
                pageUrl = AppConfig.INSTANCE.getPrivacyUrl();
            }
            BrowserActivity.Companion.start(mContext, pageUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws links in the white color resource with no underline, overriding the link color
            // and underline set by the superclass.
            ds.setColor(ContextCompat.getColor(mContext, R.color.white));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog window exists; the transparent background removes the window's
        // default frame so only the inflated layout is drawn.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is 90 percent of the screen width, truncated to an int, so a 1080 px screen gives
        // 972 px; height follows the content.
        params.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

    public void show() {
        try {
            // Uses the activity passed to newInstance; any exception thrown while showing, such as
            // a commit after the activity saved its state, is printed and the dialog is not shown.
            this.show(activity.getSupportFragmentManager(), "SplashPrivacyDialog");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
