/*
 * Chat row that shows a notice in place of a recalled message. It inflates em_row_recall_message
 * and caches its text view. It picks the notice by message direction: one fixed string for
 * messages this device sent, and another for received ones that fills in the sender's id.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.tianyou.jinducon.R;

public class RecallRow extends EaseChatRow{
    TextView contentText;

    public RecallRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.em_row_recall_message, this);
    }

    @Override
    public void onFindViewById() {
        contentText = (TextView) findViewById(R.id.text_content);
    }

    /**
     * Set data and update ui of view components.<br>
     */
    @Override
    public void onSetUpView() {
        String contText;
        // SEND marks a message sent from this side, so the self string is formatted with no
        // arguments.
        if(message.direct() == EMMessage.Direct.SEND){
            contText = String.format(context.getString(R.string.msg_recall_by_self));
        }else{
            // For received messages the id from getFrom() fills the format argument of
            // msg_recall_by_user.
            contText = String.format(context.getString(R.string.msg_recall_by_user), message.getFrom());
        }
        contentText.setText(contText);
    }

    /**
     * Updates leave the notice as it was first set.
     */
    @Override
    public void onViewUpdate(EMMessage msg) {

    }
}
