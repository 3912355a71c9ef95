package com.fenvirex.ActivityGroupEditText;

import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText whose input connection removes the last character itself when the delete key goes down,
 * and passes the key on only when there is nothing to remove.
 */
public class ActivityGroupEditText extends EditText {

    public ActivityGroupEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActivityGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Every input connection the IME gets is wrapped, so all key events sent through it pass
        // the delete handling below.
        return new KeyInterceptingInputConnection(conn, true);
    }

    public class KeyInterceptingInputConnection extends InputConnectionWrapper {

        public KeyInterceptingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // 按下删除键时，手动删除末尾一个字符并把光标移到末尾
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // The last character is always removed, wherever the cursor is, and the delete
                // event is then consumed; it is forwarded below only when the text is empty.
                String text = ActivityGroupEditText.this.getText().toString();
                if(text.length() > 0) {
                    text = text.substring(0, text.length()-1) ;
                    ActivityGroupEditText.this.setText(text + "");
                    // Putting the cursor back at the end after setText, so the next delete again
                    // works from the tail.
                    Selection.setSelection(ActivityGroupEditText.this.getText(), text.length());
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

    }
}
