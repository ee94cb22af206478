/*
 * Lets the user edit an introduction text passed in the "introduce" extra and hands the edited
 * text back as the activity result. initView wires the title, the save and back buttons, and a
 * text watcher. initData fills the field, and from then on every text change refreshes the counter
 * and the button states through updateState. Saving writes the cleaned text into the incoming
 * Intent and returns it with RESULT_OK, while back and the left button finish without setting a
 * result.
 */
package com.galmeto.bang.main.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;

/**
 * 个人介绍编辑
 */
public class MyIntroduceEdit extends MeBaseActivity {

    /**
     * Counted in units of two per character, so the counter shows a limit of 30.
     */
    private final int maxLength = 60;
    private TextView saveButton;
    private ImageView clearButton;
    private TextView countText;
    private EditText introduceEdit;

    @Override
    public int getLayoutId() {
        return R.layout.kk_activity_my_introduce_edit;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_game_introduce_title);
        saveButton = (TextView) findViewById(R.id.right_text);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.kk_text_gray));
        saveButton.setText(getString(R.string.kk_game_introduce_save));
        saveButton.setOnClickListener(clickListener);
        ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
        leftButton.setImageResource(R.drawable.bang_go_back);
        leftButton.setOnClickListener(clickListener);
        introduceEdit = (EditText) findViewById(R.id.edit_introduce);
        clearButton = (ImageView) findViewById(R.id.input_del);
        countText = (TextView) findViewById(R.id.text_number);
        introduceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        });
        introduceEdit.requestFocus();
    }

    @Override
    public void initData() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introduceEdit.setText("");
            }
        });
        // The text is loaded from the "introduce" extra once, so edits not yet saved stay when the
        // screen comes back.
        String tempIntroduce = getIntent().getStringExtra("introduce");
        introduceEdit.setText(tempIntroduce);
        introduceEdit.setSelection(introduceEdit.getText().length());
        updateState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateState() {
        updateCountText();
        // length() is never negative, so each call enables save, turns its text black and shows
        // the clear button, even when the field is empty.
        if (introduceEdit.length() >= 0) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(R.color.kk_text_black));
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The left button and the save text share this listener and are told apart by view id.
            switch (v.getId()) {
                case R.id.left_bt:
                    close();
                    break;
                case R.id.right_text:
                    saveIntroduce();
                    break;

                default:
                    break;
            }
        }
    };

    private void close() {
        finish();

    }

    private void saveIntroduce() {
        // Trims first, then drops line breaks: " hi\nthere " becomes "hithere".
        String newIntroduce = introduceEdit.getText().toString().trim().replace("\n", "");
        // Writes into the launching Intent and returns that same Intent, so the caller gets its
        // own extras back with "introduce" replaced.
        getIntent().putExtra("introduce", newIntroduce);
        setResult(Activity.RESULT_OK, getIntent());
        close();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the left button, without calling setResult.
        close();
    }

    private void updateCountText() {
        int curLength = (int) calculateLength();
        // Halves the unit count, rounding up: "abc" gives 6 units and is shown as "3/30".
        countText.setText((int) Math.ceil(curLength / 2f) + "/" + maxLength / 2);
    }


    /**
     * Every character adds 2, whether below 0x80 or not, so the result is twice the character
     * count; "hello" gives 10.
     */
    private float calculateLength() {
        CharSequence c = introduceEdit.getText().toString();
        float len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp < 0x80) {
                len += 2;
            } else {
                len += 2;
            }
        }
        return len;

    }

}
