/*
 * EditText that acts as its own InputFilter: a pattern chosen by the regexType attribute or
 * setInputRegex is compiled, and the view appends itself to its filter list next to existing
 * filters such as length limits. Each edit is checked by rebuilding the full text it would produce
 * and matching it, and a failing edit is dropped whole.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.hjq.widget.R;

import java.util.regex.Pattern;

/**
 *    desc   : 正则输入限制编辑框：输入后的整段文字不符合正则时，这次输入不生效
 */
public final class RegexEditText extends AppCompatEditText implements InputFilter {

    /** 手机号（只能以 1 开头，最多 11 位） */
    public static final String REGEX_MOBILE = "[1]\\d{0,10}";

    /** 数量（只能输入非 0 开头的数字） */
    public static final String REGEX_COUNT = "[1-9]\\d*";

    /** 不能输入空格 */
    public static final String REGEX_NONNULL = "\\S+";

    /** 正则表达式规则 */
    private Pattern mPattern;

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RegexEditText);
        if (array.hasValue(R.styleable.RegexEditText_regexType)) {
            // Values 1, 2 and 3 select the mobile, count and non-whitespace patterns; any other
            // value leaves the field unrestricted.
            switch (array.getInt(R.styleable.RegexEditText_regexType, 0)) {
                case 1:
                    setInputRegex(REGEX_MOBILE);
                    break;
                case 2:
                    setInputRegex(REGEX_COUNT);
                    break;
                case 3:
                    setInputRegex(REGEX_NONNULL);
                    break;
                default:
                    break;
            }
        }
        array.recycle();
    }

    /**
     * 设置输入正则
     */
    public void setInputRegex(String regex) {
        // A null or empty regex is ignored and keeps any previous pattern.
        if (regex == null || regex.isEmpty()) {
            return;
        }
        mPattern = Pattern.compile(regex);
        // Calling this again only swaps the pattern; the filter is already present and is not
        // added twice.
        addFilters(this);
    }

    /**
     * 添加筛选规则
     */
    public void addFilters(InputFilter filter) {
        if (filter == null) {
            return;
        }
        InputFilter[] oldFilters = getFilters();
        for (InputFilter oldFilter : oldFilters) {
            // Identity comparison, so only the very same instance counts as a duplicate.
            if (oldFilter == filter) {
                return;
            }
        }
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = filter;
        super.setFilters(newFilters);
    }

    /**
     * 清空筛选规则（包括正则和长度限制），之后 setText 的内容原样显示
     */
    public void clearFilters() {
        // This also removes the view's own filter, so the stored pattern stays unused until the
        // filter is added back.
        super.setFilters(new InputFilter[0]);
    }

    /**
     * {@link InputFilter}
     *
     * @param source        新输入的字符串
     * @param start         新输入的字符串起始下标
     * @param end           新输入的字符串结束下标
     * @param dest          之前文本框内容
     * @param dstart        在原字符串中的替换起始位置
     * @param dend          在原字符串中的替换结束位置
     * @return              返回 null 表示接受这次输入，返回空字符串表示拒绝
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mPattern == null) {
            return null;
        }
        // The edit replaces dest from dstart to dend with the new characters: typing "5" after
        // "138" tests "1385", accepted under REGEX_MOBILE, while typing "2" before it tests
        // "2138", rejected.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // 删到空是允许的
        if (result.isEmpty() || mPattern.matcher(result).matches()) {
            return null;
        }
        return "";
    }
}
