/*
 * Feeds a list of rich messages into a ListView, one row per message, with four alternative blocks
 * in one inflated layout and only the block matching the message style shown. Each row of the
 * backing list pairs a CzRichMsgItem header at index 0 with a list of CzRichMsgContentItem entries
 * at index 1. The first entry fills the chosen block, and in the multi-image block each later
 * entry becomes an extra tile. Long-pressing a row asks for confirmation, then passes the message
 * id and the shared Handler to CzRichMessage for deletion. Taps open an entry through
 * CzUtil.jumpTo while CzUtil.isRight accepts the message's valid time.
 */
package com.dorlevel.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzUtil;
import com.dorlevel.widgets.SmartImageView;
import com.quadalor.R;

import java.util.ArrayList;

/**
 * <p>
 * Description:资讯
 * </p>
 * 
 */
public class CzInformationAdapter extends BaseAdapter {

    /**
     * Log tag used for the jump-button title and sub-entry jump URL messages below.
     */
    public final String TAG = "KcInformationAdapter";

    private Activity mContext = null;
    private LayoutInflater mInflater;
    /**
     * Each element is one row: index 0 holds the CzRichMsgItem, index 1 an ArrayList of its
     * CzRichMsgContentItem entries. getView casts both without checks, so other shapes fail at
     * runtime.
     */
    private ArrayList<ArrayList<Object>> data = null;
    private Resources resource;
    private Handler mHandler;

    /**
     * The Handler is not used for drawing; it is only handed to CzRichMessage.deleteContact when
     * the user confirms a delete.
     */
    public CzInformationAdapter(Activity ctx, ArrayList<ArrayList<Object>> data, Handler handler) {
        this.mContext = ctx;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        this.mHandler = handler;
        this.resource = this.mContext.getResources();
    }

    /**
     * 刷新数据源
     * 
     * @param data
     */
    public void refresh(ArrayList<ArrayList<Object>> data) {
        // The new rows are copied into the list given to the constructor instead of replacing the
        // reference, so the caller's list is changed too. A null argument keeps the current rows
        // but still triggers a redraw.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // A row whose inner list is null or empty gets no view of its own; the recycled view, or
        // null, is returned as is.
        ArrayList<Object> arg = data.get(position);
        if (null == arg || arg.size() <= 0) {
            return convertView;
        }

        // Element 0 must be the header and element 1 the content list; a list with only one
        // element reaches arg.get(1) and throws.
        final CzRichMsgItem richmsg = (CzRichMsgItem) arg.get(0);
        final ArrayList<Object> kclist = (ArrayList<Object>) arg.get(1);
        int what;
        String time = CzUtil.getDateFormat(richmsg.getCreateTime());
        // Style 0 is treated as style 1, so a message without a style draws as single text. For
        // example, style 0 gives what = 1, and style 3 gives what = 3 (single image). Any value
        // other than 1 to 4 leaves the blocks as the recycled view had them.
        if (richmsg.getMsgStyle() == 0) {
            what = 1;
        } else {
            what = richmsg.getMsgStyle();
        }

        ViewHolder viewHolder = null;
        // Built on each call so it captures this row's richmsg. It is set on the whole row and,
        // for style 3, also on the image, because that image has its own click listener.
        View.OnLongClickListener delLongListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String msg = "您确定要删除此条消息吗？";
                CzDialogManager.getInstance().showDialog(mContext,
                        resource.getString(R.string.information_activity_isdelete), msg, "确定", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // An id of -1 means there is nothing to delete, so the dialog only
                                // closes.
                                if (richmsg.getMsgId() != -1) {
                                    CzRichMessage.deleteContact("" + richmsg.getMsgId(), mHandler, mContext);
                                }
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                return true;
            }
        };

        // One layout holds all four blocks, so any recycled row can serve any style; the switch
        // below picks which block is visible.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cz_information_content, null);
            // 单条文字
            viewHolder.ll_information_single_text = (LinearLayout) convertView
                    .findViewById(R.id.ll_information_single_text);
            viewHolder.tv_information_type_name1 = (ImageView) convertView
                    .findViewById(R.id.tv_information_type_name1);
            viewHolder.tv_information_time1 = (TextView) convertView.findViewById(R.id.tv_information_time1);
            viewHolder.tv_information_content1 = (TextView) convertView.findViewById(R.id.tv_information_content1);
            // The time set here only covers a fresh inflation; each switch case sets its time
            // again, because recycled rows still hold the previous message's time.
            viewHolder.tv_information_time1.setText(time);
            // 文字链接,短信
            viewHolder.ll_information_text = (LinearLayout) convertView.findViewById(R.id.ll_information_text);
            viewHolder.tv_information_type_name2 = (ImageView) convertView
                    .findViewById(R.id.tv_information_type_name2);
            viewHolder.tv_information_time2 = (TextView) convertView.findViewById(R.id.tv_information_time2);
            viewHolder.tv_information_content2 = (TextView) convertView.findViewById(R.id.tv_information_content2);
            viewHolder.tv_information_title2 = (TextView) convertView.findViewById(R.id.tv_information_title2);
            viewHolder.tv_information_time2.setText(time);
            // 单条图文链接
            viewHolder.ll_information_singleicon_item = (LinearLayout) convertView
                    .findViewById(R.id.ll_information_singleicon_item);
            viewHolder.tv_information_type_name3 = (ImageView) convertView
                    .findViewById(R.id.tv_information_type_name3);
            viewHolder.tv_information_time3 = (TextView) convertView.findViewById(R.id.tv_information_time3);
            viewHolder.tv_information_content3 = (TextView) convertView.findViewById(R.id.tv_information_content3);
            viewHolder.tv_information_title3 = (TextView) convertView.findViewById(R.id.tv_information_title3);
            viewHolder.tv_information_time_now3 = (TextView) convertView.findViewById(R.id.tv_information_time_now3);
            viewHolder.btn_jumpbtn_title3 = (Button) convertView.findViewById(R.id.tv_jumpbtn_title3);

            viewHolder.tv_information_image3 = (SmartImageView) convertView.findViewById(R.id.tv_information_image3);
            viewHolder.information_image_out = (SmartImageView) convertView.findViewById(R.id.information_image_out);
            viewHolder.tv_information_time3.setText(time);
            // 多图文链接
            viewHolder.ll_information_multiicon_item = (LinearLayout) convertView
                    .findViewById(R.id.ll_information_multiicon_item);
            viewHolder.tv_information_type_name4 = (ImageView) convertView
                    .findViewById(R.id.tv_information_type_name4);
            viewHolder.tv_information_time4 = (TextView) convertView.findViewById(R.id.tv_information_time4);
            viewHolder.tv_information_title4 = (TextView) convertView.findViewById(R.id.tv_information_title4);
            viewHolder.tv_information_image4 = (ImageView) convertView.findViewById(R.id.tv_information_image4);
            viewHolder.ll_information_icons4 = (LinearLayout) convertView.findViewById(R.id.ll_information_icons4);
            viewHolder.tv_information_time4.setText(time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The overlay is shown when CzUtil.isRight rejects the valid time and hidden otherwise. It
        // is set on every call because the view may be recycled from a row in the other state.
        if (CzUtil.isRight(richmsg.getValidTime())) {
            viewHolder.information_image_out.setVisibility(View.GONE);
        } else {
            viewHolder.information_image_out.setVisibility(View.VISIBLE);
        }
        // The delete listener is set before the empty-content check, so a row with no entries can
        // still be deleted.
        convertView.setOnLongClickListener(delLongListener);

        // With no content entries, nothing below runs, so the type icon, texts and block
        // visibility stay as the recycled view left them.
        if (kclist.size() <= 0) {
            return convertView;
        }

        // Only the first entry drives the single-text, text and single-image blocks and the main
        // image of the multi-image block.
        final CzRichMsgContentItem kc = (CzRichMsgContentItem) kclist.get(0);
        // CzUtil.isFastDoubleClick filters repeated taps. When the valid time fails, a toast
        // replaces the jump.
        View.OnClickListener jumpToListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CzUtil.isFastDoubleClick()) {
                    if (CzUtil.isRight(richmsg.getValidTime())) {
                        CzUtil.jumpTo(kc, mContext);
                    } else {
                        Toast.makeText(mContext, "活动已结束，赶快去参加其他活动吧", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // 类型
        String msgType = richmsg.getMsgTypeName();
        // Any type name other than the three compared below keeps this default icon.
        int imgid = R.drawable.activity_icon;

        if ("活动".equals(msgType)) {
            imgid = R.drawable.activity_icon;
        } else if ("广告".equals(msgType)) {
            imgid = R.drawable.ad_icon;
        } else if ("游戏".equals(msgType)) {
            imgid = R.drawable.game_icon;
        }

        // Each case makes its own block visible and hides the other three; without the hiding, a
        // recycled row would show two blocks at once.
        switch (what) {
        // Single text shows only the summary and gets no jump listener, so the row only answers
        // long presses.
        case 1:
            viewHolder.ll_information_single_text.setVisibility(View.VISIBLE);

            viewHolder.ll_information_text.setVisibility(View.GONE);
            viewHolder.ll_information_singleicon_item.setVisibility(View.GONE);
            viewHolder.ll_information_multiicon_item.setVisibility(View.GONE);

            viewHolder.tv_information_type_name1.setImageResource(imgid);
            viewHolder.tv_information_content1.setText(kc.getSummary());
            viewHolder.tv_information_time1.setText(time);
            break;
        // The whole block is tappable. The jump-button title is read only for logging and is not
        // shown.
        case 2:
            viewHolder.tv_information_type_name2.setImageResource(imgid);
            viewHolder.ll_information_text.setVisibility(View.VISIBLE);

            viewHolder.ll_information_single_text.setVisibility(View.GONE);
            viewHolder.ll_information_singleicon_item.setVisibility(View.GONE);
            viewHolder.ll_information_multiicon_item.setVisibility(View.GONE);

            viewHolder.tv_information_title2.setText(kc.getMsgTitle());
            viewHolder.tv_information_content2.setText(kc.getSummary());
            viewHolder.tv_information_time2.setText(time);
            String jumpBtnTitle2 = kc.getJumpBtnTitle();
            CustomLog.i(TAG, "jumpBtnTitle2=============" + jumpBtnTitle2);
            viewHolder.ll_information_text.setOnClickListener(jumpToListener);
            break;
        // Single image with title, summary, effective date and a jump button.
        case 3:
            viewHolder.tv_information_type_name3.setImageResource(imgid);
            viewHolder.tv_information_time3.setText(time);
            viewHolder.ll_information_singleicon_item.setVisibility(View.VISIBLE);

            viewHolder.ll_information_text.setVisibility(View.GONE);
            viewHolder.ll_information_single_text.setVisibility(View.GONE);
            viewHolder.ll_information_multiicon_item.setVisibility(View.GONE);

            // The effective time is read as "yyyy-MM-dd…": characters 5–6 give the month and 8–9
            // the day, joined with the two Chinese suffixes. The trimmed string must have at least
            // 10 characters, or substring throws.
            String effectTime = richmsg.getEffectTime().trim();
            viewHolder.tv_information_time_now3.setText(effectTime.substring(5, 7) + "月"
                    + effectTime.substring(8, 10) + "日");
            viewHolder.tv_information_title3.setText(kc.getMsgTitle());
            viewHolder.tv_information_content3.setText(kc.getSummary());

            String url = kc.getImgUrl();
            // A fixed aspect ratio of 2.2 applied to the image view; the URL is loaded afterwards
            // through CzAdManager.
            viewHolder.tv_information_image3.setRatio(2.2f);

            viewHolder.tv_information_image3.setOnClickListener(jumpToListener);
            viewHolder.tv_information_image3.setOnLongClickListener(delLongListener);
            CzAdManager.getInstance().initImageView(mContext, viewHolder.tv_information_image3, url);
            String jumpBtnTitle3 = kc.getJumpBtnTitle();
            // A null or empty title gives the default label and clears the listener. Without the
            // null listener, a recycled button would keep jumping to an earlier message's entry.
            if (null != jumpBtnTitle3 && !"".equals(jumpBtnTitle3)) {
                viewHolder.btn_jumpbtn_title3.setText(jumpBtnTitle3);
                viewHolder.btn_jumpbtn_title3.setOnClickListener(jumpToListener);
            } else {
                viewHolder.btn_jumpbtn_title3.setText("查看详情");
                viewHolder.btn_jumpbtn_title3.setOnClickListener(null);
            }
            break;
        // Multi image: the first entry fills the large image and title, and each later entry is
        // added as a small tile.
        case 4:
            viewHolder.tv_information_type_name4.setImageResource(imgid);
            viewHolder.ll_information_multiicon_item.setVisibility(View.VISIBLE);

            viewHolder.ll_information_singleicon_item.setVisibility(View.GONE);
            viewHolder.ll_information_text.setVisibility(View.GONE);
            viewHolder.ll_information_single_text.setVisibility(View.GONE);
            viewHolder.tv_information_time4.setText(time);
            viewHolder.tv_information_title4.setText(kc.getMsgTitle());
            // Tiles from a recycled row are removed first; otherwise every rebind would add more
            // tiles to the list.
            viewHolder.ll_information_icons4.removeAllViews();

            String url1 = kc.getImgUrl();
            CzAdManager.getInstance().initImageView(mContext, viewHolder.tv_information_image4, url1);

            // Starts at 1 because index 0 is already shown in the large image. With three entries,
            // two tiles are inflated.
            for (int i = 1; i < kclist.size(); i++) {
                final CzRichMsgContentItem krmci = (CzRichMsgContentItem) kclist.get(i);
                View view = mInflater.inflate(R.layout.cz_information_multiicon_item_smale, null);
                ImageView iv_information_img = (ImageView) view.findViewById(R.id.iv_information_img);
                TextView tv_information_content = (TextView) view.findViewById(R.id.tv_information_content);

                tv_information_content.setText(krmci.getMsgTitle());

                String url2 = krmci.getImgUrl();
                CzAdManager.getInstance().initImageView(mContext, iv_information_img, url2);
                viewHolder.ll_information_icons4.addView(view);

                // Each tile jumps to its own entry. When the valid time fails, it opens the target
                // named "2000" through CzUtil.startActivity instead of showing the toast used by
                // the other blocks.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CzUtil.isFastDoubleClick()) {
                            if (CzUtil.isRight(richmsg.getValidTime())) {
                                CustomLog.i(TAG, "view _ jumpurl ====== " + krmci.getJumpUrl());
                                CzUtil.jumpTo(krmci, mContext);
                            } else {
                                CzUtil.startActivity(mContext, "2000", null);
                            }
                        }
                    }
                });
            }

            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Caches the views of all four blocks so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {

        private ImageView tv_information_type_name1;
        private LinearLayout ll_information_single_text;
        private TextView tv_information_time1; // 时间
        private TextView tv_information_content1; // 描述

        private ImageView tv_information_type_name2;
        private LinearLayout ll_information_text;
        private TextView tv_information_title2; // 标题
        private TextView tv_information_time2; // 时间
        private TextView tv_information_content2; // 描述

        private ImageView tv_information_type_name3;
        private LinearLayout ll_information_singleicon_item;
        private TextView tv_information_time3; // 时间
        private TextView tv_information_content3; // 描述
        private TextView tv_information_title3; // 标题
        private TextView tv_information_time_now3;// 活动时间
        private SmartImageView tv_information_image3;
        private Button btn_jumpbtn_title3;
        private SmartImageView information_image_out;

        private ImageView tv_information_type_name4;
        private LinearLayout ll_information_multiicon_item;
        private TextView tv_information_time4; // 时间
        private TextView tv_information_title4; // 标题
        private ImageView tv_information_image4;
        private LinearLayout ll_information_icons4;
    }
}
