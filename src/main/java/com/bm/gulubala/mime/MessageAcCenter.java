package com.bm.gulubala.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.MessageCount;
import com.bm.gulubala.R;
import com.bm.gulubala.SystemMessageAc;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.HashMap;

/**
 * 消息：@我的、评论、赞、私信和通知的入口，各带未读数。
 */
public class MessageAcCenter extends BaseActivity implements View.OnClickListener {

    private TextView tv_at_count, tv_comment_count, tv_like_count, tv_private_count, tv_notice_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_message_center);
        setTitleName("消息");
        tv_at_count = findTextViewById(R.id.tv_at_count);
        tv_comment_count = findTextViewById(R.id.tv_comment_count);
        tv_like_count = findTextViewById(R.id.tv_like_count);
        tv_private_count = findTextViewById(R.id.tv_private_count);
        tv_notice_count = findTextViewById(R.id.tv_notice_count);
        findViewById(R.id.ll_at).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_like).setOnClickListener(this);
        findViewById(R.id.ll_private).setOnClickListener(this);
        findViewById(R.id.ll_notice).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNotReadCount();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_at:
                intent = new Intent(this, AtMineAc.class);
                break;
            case R.id.ll_comment:
                intent = new Intent(this, CommentAcNew.class);
                intent.putExtra("type", "received");
                break;
            case R.id.ll_like:
                intent = new Intent(this, ClickFavorateAc.class);
                break;
            case R.id.ll_private:
                intent = new Intent(this, PrivateMessageAc.class);
                break;
            case R.id.ll_notice:
                intent = new Intent(this, SystemMessageAc.class);
                intent.putExtra("types", "0");
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    private void getNotReadCount() {
        if (App.getInstance().getUser_2() == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().getnotReadCount(this, map, new ServiceCallback<CommonResult<MessageCount>>() {
            @Override
            public void done(int what, CommonResult<MessageCount> obj, String res) {
                if (obj.data == null) {
                    return;
                }
                showCount(tv_at_count, obj.data.mentionCount);
                showCount(tv_comment_count, obj.data.commentCount);
                showCount(tv_like_count, obj.data.likeCount);
                showCount(tv_private_count, obj.data.privateCount);
                showCount(tv_notice_count, obj.data.systemCount);
            }

            @Override
            public void error(String msg) {
                dialogToast(msg);
            }
        });
    }

    /** 未读数为 0 时不显示。 */
    private void showCount(TextView tv, String count) {
        tv.setText(count);
        tv.setVisibility(count == null || "0".equals(count) ? View.GONE : View.VISIBLE);
    }
}
