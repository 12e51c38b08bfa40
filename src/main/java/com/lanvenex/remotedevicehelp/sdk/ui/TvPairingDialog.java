/*
 * Shows a dialog where the user types a four-character pairing code into four EditText boxes and
 * hands the finished code to a listener. All four boxes share one TextWatcher and one key
 * listener. Both act on mCurrentInputIndex rather than on the view that fired, so the index,
 * mInputString and the enabled state of the boxes must move together. Typing appends to
 * mInputString and moves focus forward, and the delete key clears a box and steps back. After the
 * fourth character the input row is hidden, the listener gets the code and the dialog dismisses
 * itself one second later. onCreate must run before any text event, because it builds the box
 * array that the handlers index into.
 */
package com.lanvenex.remotedevicehelp.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenex.remotedevicehelp.R;
import com.lanvenex.remotedevicehelp.sdk.utils.Tools;

public class TvPairingDialog extends Dialog {

    private Context mContext;

    private ImageView mIcon;
    private ImageView mIconSuccess;
    private TextView mTipsOne;
    private TextView mTipsTwo;
    private LinearLayout mLayoutInputCode;

    private EditText mEditOne;
    private EditText mEditTwo;
    private EditText mEditThree;
    private EditText mEditFour;
    private EditText[] mEditArray;

    /**
     * Index, 0 to 3, of the box that takes the next character; the handlers briefly push it to -1
     * or 4 and then bring it back into range.
     */
    private int mCurrentInputIndex = 0;
    /**
     * Characters accepted so far, in box order; it stays null until the first text change sets it
     * to an empty string.
     */
    private String mInputString;

    private IOnPairingSuccessListener mOnPairingSuccessListener;
    private Handler mUiHandler = null;

    public TvPairingDialog(Context context) {
        super(context);
        // Bound to the main looper, so the delayed keyboard, reset and dismiss runnables all run
        // on the UI thread.
        mUiHandler = new Handler(context.getMainLooper());
        mContext = context ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.t_layout_dialog_tv_pairing);
        initWindow();
        initViews();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
            // Leaves a 44dp margin on each side; if Tools.dip2px turns 44dp into 132px, a
            // 1080px-wide screen gives a dialog 816px wide.
            lp.width = screenW - Tools.dip2px(44.0F, mContext) * 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            window.setWindowAnimations(R.style.T_DialogAnim);
        }
        // Taps outside the dialog do not close it; the close icon calls dismiss() instead.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTipsOne = findViewById(R.id.tv_tips_one);
        mIcon = findViewById(R.id.iv_icon);
        mIconSuccess = findViewById(R.id.iv_icon_success);
        mTipsTwo = findViewById(R.id.tv_tips_two);
        mLayoutInputCode = findViewById(R.id.layout_input_code);
        mEditOne = findViewById(R.id.et_input_one);
        mEditTwo = findViewById(R.id.et_input_two);
        mEditThree = findViewById(R.id.et_input_three);
        mEditFour = findViewById(R.id.et_input_four);

        // All four boxes share one watcher and one key listener, which tell the boxes apart only
        // through mCurrentInputIndex.
        mEditOne.addTextChangedListener(mEditTextWatcher);
        mEditOne.setOnKeyListener(mOnKeyListener);
        mEditTwo.addTextChangedListener(mEditTextWatcher);
        mEditTwo.setOnKeyListener(mOnKeyListener);
        mEditThree.addTextChangedListener(mEditTextWatcher);
        mEditThree.setOnKeyListener(mOnKeyListener);
        mEditFour.addTextChangedListener(mEditTextWatcher);
        mEditFour.setOnKeyListener(mOnKeyListener);

        mEditOne.requestFocus();

        mEditArray = new EditText[]{mEditOne, mEditTwo, mEditThree, mEditFour};

        // Only the first box starts enabled, so input always begins at box 0.
        enableEditText(0);

        // Waits 500ms before asking for the keyboard, so the dialog window has time to appear and
        // take focus first.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditOne, 0);
            }
        }, 500);

    }

    /**
     * On delete key down, clears the current box if it holds text and otherwise the previous box,
     * then steps the index back and trims mInputString to that many characters. For example, with
     * boxes "1","2","" at index 2 and mInputString "12", box 1 is cleared, the index becomes 1,
     * mInputString becomes "1", and box 1 gets focus while boxes 2 and 3 are disabled. Returning
     * true consumes the key.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!getEditTextAccordingIndex(mCurrentInputIndex).getText().toString().equals("")) {
                    // Clearing text fires the watcher, but the watcher sees an empty box at the
                    // current index and appends nothing.
                    getEditTextAccordingIndex(mCurrentInputIndex).setText("");
                } else {
                    if ((mCurrentInputIndex - 1) >= 0) {
                        getEditTextAccordingIndex(mCurrentInputIndex - 1).setText("");
                    }
                }
                mCurrentInputIndex--;
                // At -1 (a delete on the first box) there is nothing to trim; goNextEditText then
                // sets the index back to 0.
                if(mCurrentInputIndex >= 0){
                    mInputString = mInputString.substring(0, mCurrentInputIndex);
                }
                goNextEditText();
                return true;
            }
            return false;
        }
    };

    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(mInputString == null){
                mInputString = "";
            }
            if (!getEditTextAccordingIndex(mCurrentInputIndex).getText().toString().equals("")) {
                // The first character replaces any failure message with the normal input prompt
                // and colour.
                if (mCurrentInputIndex == 0) {
                    mTipsTwo.setText(R.string.t_pair_input_code);
                    mTipsTwo.setTextColor(mContext.getResources().getColor(R.color.c1));
                }
                mInputString = mInputString.concat(editable.toString());
                mCurrentInputIndex++;
                // After the fourth box the index is held at 3, so later lookups stay inside the
                // four-element array.
                if (mCurrentInputIndex == 4) {
                    mCurrentInputIndex = 3;
                    mIcon.setVisibility(View.INVISIBLE);
                    mTipsOne.setVisibility(View.VISIBLE);
                    mTipsTwo.setVisibility(View.INVISIBLE);
                    mLayoutInputCode.setVisibility(View.INVISIBLE);
                    // With a code present, the success icon and message replace the input row, the
                    // listener gets the code, and the dialog closes one second later.
                    if (!TextUtils.isEmpty(mInputString)) {
                        mIconSuccess.setVisibility(View.VISIBLE);
                        mTipsOne.setText(R.string.t_pair_tv_suc);
                        if (mOnPairingSuccessListener != null) {
                            mOnPairingSuccessListener.onEnter(mInputString);
                        }
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 1000);
                    } else {
                        // Otherwise the input row comes back with the failure message, and 200ms
                        // later every box is cleared and focus returns to the first box.
                        mIcon.setVisibility(View.VISIBLE);
                        mTipsOne.setVisibility(View.INVISIBLE);
                        mIconSuccess.setVisibility(View.INVISIBLE);
                        mTipsTwo.setVisibility(View.VISIBLE);
                        mTipsTwo.setText(R.string.t_pair_tv_fail);
                        mTipsTwo.setTextColor(mContext.getResources().getColor(R.color.pairing_fail));
                        mLayoutInputCode.setVisibility(View.VISIBLE);
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goFirstEditText();
                            }
                        }, 200);
                    }
                }
                // Focuses the box at the new index and enables only the boxes up to it.
                goNextEditText();
            }
        }
    };

    /**
     * Callers keep the index within 0 to 3; the delete handler and goNextEditText check or adjust
     * it before calling.
     */
    private EditText getEditTextAccordingIndex(int index) {
        return mEditArray[index];
    }

    private void goFirstEditText() {
        // The index is reset before the boxes are cleared, so each setText("") fires the watcher
        // against the now-empty first box and appends nothing.
        mInputString = "";
        mCurrentInputIndex = 0;
        for (int i = 0; i <= 3; i++) {
            getEditTextAccordingIndex(i).setText("");
        }
        goNextEditText();
    }

    private void goNextEditText() {
        // -1 is left by a delete on the first box.
        if (mCurrentInputIndex == -1) {
            mCurrentInputIndex = 0;
        }
        if (mCurrentInputIndex >= 0 && mCurrentInputIndex <= 3) {
            getEditTextAccordingIndex(mCurrentInputIndex).requestFocus();
            enableEditText(mCurrentInputIndex);
        }
    }

    /**
     * Enables boxes 0 through index and disables the rest. For index 1, boxes 0 and 1 are enabled
     * and boxes 2 and 3 are disabled, so the user cannot skip ahead.
     */
    private void enableEditText(int index) {
        for (int i = 0; i <= index; i++) {
            getEditTextAccordingIndex(i).setEnabled(true);
        }
        for (int i = 3; i > index; i--) {
            getEditTextAccordingIndex(i).setEnabled(false);
        }
    }

    /**
     * Receives the four characters joined in box order once the last box is filled.
     */
    public interface IOnPairingSuccessListener {
        void onEnter(String inputString);
    }

    public void setOnPairingSuccessListener(IOnPairingSuccessListener listener) {
        // A null listener is ignored, so a listener that is already set stays in place.
        if(listener != null){
            mOnPairingSuccessListener = listener;
        }
    }
}
