/*
 * Shows a text chat message inside the chat SDK's row framework: the base class calls the inflate,
 * find and set-up hooks in turn, and the message's direction picks the received or sent layout.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.tianyou.jinducon.R;

/**
 * 文字消息行：收到的靠左，发出的靠右。
 */
public class ChatRow extends EaseChatRow {
    TextView contentText;

    public ChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_received_message : R.layout.em_row_sent_message, this);
    }

    @Override
    public void onFindViewById() {
        contentText = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onSetUpView() {
        // The cast assumes a text body; any other body type throws ClassCastException.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentText.setText(txtBody.getMessage());
    }

    /**
     * Left empty, so a later update to the message does not redraw the text set up earlier.
     */
    @Override
    public void onViewUpdate(EMMessage msg) {

    }
}
