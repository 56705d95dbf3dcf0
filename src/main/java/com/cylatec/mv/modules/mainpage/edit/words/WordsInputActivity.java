/*
 * Lets the user edit the text of one PicOrWordItem received as an intent extra, and returns the
 * typed text under KEY_INPUT_TEXT. Chinese characters, as matched by regEx, count as two units
 * toward the item's maxLength. NameLengthFilter trims each insertion by that rule, getChineseCount
 * supplies the count to both the filter and the live counter, and onInputContentChanged redraws
 * "used/max" after every edit. onCreate must load the item before initViews, because initViews
 * reads the item's content, default text and limit.
 */
package com.cylatec.mv.modules.mainpage.edit.words;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.mainpage.edit.scene.PicOrWordItem;
import com.cylatec.mv.views.titlebar.TitlebarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑->输入文字页面
 */
public class WordsInputActivity extends BaseActivity {
    @BindView(R.id.et_input_content)
    EditText et_input_content;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;
    @BindView(R.id.tv_input_count)
    TextView tv_input_count;
    @BindView(R.id.tv_default_words)
    TextView tv_default_words;

    private PicOrWordItem picOrWordItem;
    String regEx = "[\\u4e00-\\u9fa5]";  //中文字符正则


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_input);

        // If the extra is missing, the activity shows a toast and skips title and view setup.
        picOrWordItem = (PicOrWordItem) getIntent().getSerializableExtra("KEY_PIC_WORD_ITEM");
        if (picOrWordItem == null) {
            showToast("选项为空");
            return;
        }
        // The caller's flag overrides the item's own hasInputWords; initViews uses it to pick
        // content or defaultCont as the starting text.
        boolean hasInputWords = getIntent().getBooleanExtra("KEY_WORDS_HAS_INPUTED", false);
        picOrWordItem.hasInputWords = hasInputWords;

        initTitleView();
        initViews();
    }

    private void initTitleView() {
        TitlebarUtils.initTitleBarWithNoBack(myActivity, "编辑-文字");
        TitlebarUtils.setStatusBarLightMode(myActivity, false);
    }

    private void initViews() {
        et_input_content.setText(picOrWordItem.hasInputWords ? picOrWordItem.content : picOrWordItem.defaultCont);
        et_input_content.setSelection(et_input_content.getText().toString().length());//光标移到末尾

        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE |
                            Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A match anywhere in the inserted text rejects the whole insertion. Returning ""
                // replaces the insertion with nothing, while returning null keeps the source as
                // typed.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    showToast("不支持输入表情");
                    return "";
                }
                return null;
            }
        };

        tv_default_words.setText("默认文案：" + picOrWordItem.defaultCont);
        // Filters run in array order, each one seeing the previous one's output. The weighted
        // NameLengthFilter trims first, and LengthFilter then caps the raw char count at the same
        // maxLength. Because they are installed after the initial setText, the starting text is
        // not passed through them.
        InputFilter[] filters = {new NameLengthFilter(picOrWordItem.maxLength), emojiFilter, new InputFilter.LengthFilter(picOrWordItem.maxLength)};
        et_input_content.setFilters(filters);
    }

    private boolean isChinest(String str) {
        return Pattern.matches(regEx, str);
    }

    private int getChineseCount(String editable) {

        Pattern p = Pattern.compile(regEx);//Pattern.compile()这个方法，传入的是一个正则表达式
        Matcher m = p.matcher(editable);//通过这个方法，对指定的字符串，用compile定义好的规则进行匹配

        // The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly one per
        // match. For "ab中文" the result is 2.
        int cont = 0;
        while (m.find()) {//查看指定的字符串中是否存在可以被正则表达式匹配的字符串（找的过程）
            for (int i = 0; i <= m.groupCount(); i++) {
                cont++;
            }
        }
        return cont;
    }


    @OnTextChanged(value = R.id.et_input_content)
    public void onInputContentChanged() {

        String content = et_input_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            iv_delete.setVisibility(View.GONE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
        }
        // Chinese characters are counted a second time so that each weighs two. "ab中文" gives
        // length 4 plus 2, shown as "6/20" when maxLength is 20.
        int cn = getChineseCount(content.toString());//中文个数
        int en = content.length();//字符长度
        int total = en + cn;
        tv_input_count.setText(String.format("%d/%d", total, picOrWordItem.maxLength));
    }

    //自定义长度筛选器，汉字按两个长度计算
    private class NameLengthFilter implements InputFilter {
        /**
         * Weighted limit, in which each Chinese character counts as two units.
         */
        int MAX_EN;//最大英文长度

        public NameLengthFilter(int max_en) {
            this.MAX_EN = max_en;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // dest is measured without the range being replaced, so replacing a selection frees
            // its room first.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            int destCount = kept.length() + getChineseCount(kept);
            int sourceCount = source.toString().length() + getChineseCount(source.toString());
            // Over the limit, the source is copied char by char while budget remains. With MAX_EN
            // 10, kept "abcdef" (6) and source "你好a" (5), remain is 4, so 你 and 好 are taken and
            // "你好" is returned. A Chinese char with only 1 unit left is dropped and ends the loop.
            // If kept already fills the limit, remain is at most 0 and "" rejects the insertion.
            // Since the source's weight exceeds remain on this path, index never passes the end of
            // source.
            if (destCount + sourceCount > MAX_EN) {
                int remain = MAX_EN - destCount;
                String result = "";
                int index = 0;
                while (remain > 0) {
                    char add = source.charAt(index);
                    boolean isChainese = isChinest("" + add);
                    if (isChainese) {
                        if (remain >= 2) {
                            if (sourceCount >= 2)
                                result = result + add;
                            remain = remain - 2;
                        } else {
                            remain = remain - 2;

                        }
                    } else {
                        result = result + add;
                        remain = remain - 1;
                    }
                    index++;
                }

                return result;


            } else {
                // Within the limit, the insertion is kept unchanged.
                return source;

            }

        }


    }

    @OnClick({R.id.iv_delete, R.id.tv_cancel, R.id.tv_complete, R.id.tv_click_clear, R.id.tv_click_default_input})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Clearing fires onInputContentChanged, which hides this icon and resets the
                // counter.
                et_input_content.setText("");
                break;

            case R.id.tv_cancel:
                // Finishing without setResult leaves the caller with the default cancelled result.
                finish();
                break;

            case R.id.tv_complete:
                Intent intent = new Intent();
                intent.putExtra("KEY_INPUT_TEXT", et_input_content.getText().toString());
                // Only this branch returns RESULT_OK, and it carries the current text.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.tv_click_clear:
                et_input_content.setText("");
                break;
            case R.id.tv_click_default_input:
                // Unlike the initial text, this default text passes through the installed filters,
                // so it is trimmed to maxLength.
                et_input_content.setText(picOrWordItem.defaultCont);
                et_input_content.setSelection(et_input_content.getText().toString().length());//光标移到末尾
                break;
        }
    }
}
