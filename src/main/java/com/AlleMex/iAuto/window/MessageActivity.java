/*
 * A message screen with two panels in one layout: a list of saved MovementList entries and a
 * WebView showing one message. curMode decides which panel onModeChanged shows. Tapping an item
 * switches to detail mode, shows its HTML, marks it read and saves the list. The delete button
 * asks for confirmation, removes curMsg and returns to the list. Back in detail mode returns to
 * the list instead of closing the screen.
 */
package com.AlleMex.iAuto.window;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CommonListAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.MovementList;

public class MessageActivity extends BaseActivity {
    private static final int VIEW_MODE_MSG_LIST = 0;
    private static final int VIEW_MODE_MSG_DETAIL = 1;

    MovementList movements;

    int curMode;
    /**
     * Set when an item is tapped; the delete button acts on this message.
     */
    MovementList.Movement curMsg;

    ViewGroup listLayout;
    TextView errInfo;
    ListView msgList;
    ViewGroup detailLayout;
    WebView msgDetail;
    ImageView msgDelBtn;

    @Override
    protected void setLayout() {
        setContentView(R.layout.message_list);
    }

    @Override
    protected void initParams() {
        movements = MovementList.load();
        curMode = VIEW_MODE_MSG_LIST;
    }

    @Override
    protected void findViews() {
        listLayout = (ViewGroup)findViewById(R.id.msg_list_layout);
        errInfo = (TextView)findViewById(R.id.msg_no_content);
        msgList = (ListView)findViewById(R.id.msg_list);


        detailLayout = (ViewGroup)findViewById(R.id.msg_detail_layout);
        msgDetail = (WebView)findViewById(R.id.msg_detail);
        msgDelBtn = (ImageView)findViewById(R.id.msg_delete_btn);

        msgDetail.getSettings().setDefaultTextEncodingName("gb2312");
        // Zero is a fully transparent colour, so the layout behind shows through the WebView.
        msgDetail.setBackgroundColor(0);

        // Without loaded messages the list gets no adapter, and onModeChanged shows the
        // empty-state text instead.
        if(movements != null) {
            msgList.setAdapter(new CommonListAdapter(this, movements.getmList()));
        }

        msgList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        curMode = VIEW_MODE_MSG_DETAIL;
                        curMsg = (MovementList.Movement)adapterView.getItemAtPosition(position);
                        msgDetail.loadDataWithBaseURL(null, curMsg.getListContent(), "text/html", "utf-8", null);

                        // Marks the read flag by list position, which relies on the adapter
                        // showing the list in the same order. A new adapter is set so the row is
                        // redrawn with its read state before the list is saved.
                        movements.getmList().get(position).setRead(true);
                        msgList.setAdapter(new CommonListAdapter(MessageActivity.this, movements.getmList()));
                        movements.save();

                        onModeChanged();
                    }
                });

        msgDelBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popEnsureMessage("您是否确认删除本条消息？",
                                new EnsureDialogListener() {
                                    @Override
                                    public void onOKClicked() {
                                        if (movements != null) {
                                            movements.deleteMovement(curMsg);
                                            curMode = VIEW_MODE_MSG_LIST;
                                            onModeChanged();
                                        }
                                    }
                                });
                    }
                });

        // Applies the initial list mode set in initParams.
        onModeChanged();
    }

    @Override
    public void onBackPressed() {
        if (curMode == VIEW_MODE_MSG_LIST) {
            finish();
        }else {
            curMode = VIEW_MODE_MSG_LIST;
            onModeChanged();
        }
    }

    /**
     * In list mode the empty-state text replaces the list when the messages are null or empty;
     * detail mode just swaps which panel is visible.
     */
    private void onModeChanged() {
        if ( curMode == VIEW_MODE_MSG_LIST ) {

            if( (movements != null) && (movements.getmList() != null)
                    && (movements.getmList().size() != 0)) {
                msgList.setVisibility(View.VISIBLE);
                errInfo.setVisibility(View.GONE);
            }else {
                msgList.setVisibility(View.GONE);
                errInfo.setVisibility(View.VISIBLE);
            }
            listLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        }else if ( VIEW_MODE_MSG_DETAIL == curMode) {
            listLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }
    }
}
