/*
 * Chat row that shows a conference invite as plain text. It inflates em_row_conference_invite into
 * itself, caches the tv_chatcontent view, then fills that view from the message's text body.
 * onFindViewById depends on the layout inflated by onInflateView.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.tianyou.jinducon.R;

public class ConferenceInviteRow extends EaseChatRow {
    TextView contentText;

    public ConferenceInviteRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.em_row_conference_invite, this);
    }

    @Override
    public void onFindViewById() {
        contentText = (TextView) findViewById(R.id.tv_chatcontent);
    }

    /**
     * 设置数据并更新ui
     */
    @Override
    public void onSetUpView() {
        // The body is cast without a check, so this row only suits messages whose body is an
        // EMTextMessageBody; any other body type throws ClassCastException.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentText.setText(txtBody.getMessage());
    }

    /**
     * Nothing is redrawn on message updates; the text set in onSetUpView stays.
     */
    @Override
    public void onViewUpdate(EMMessage msg) {

    }
}
