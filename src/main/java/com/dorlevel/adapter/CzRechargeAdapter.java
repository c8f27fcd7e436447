/*
 * Lists recharge packages, shows each package's price, name, converted price, description and
 * gifts, and opens the payment-type screen when one is tapped. Rows are hidden past the fourth one
 * unless the static ismore flag is set. A tap passes the fast-double-click, network and login
 * checks, then packageClickListener builds an Intent for CzRechargePayTypes from the item, records
 * the action with CzAction and sends an analytics event.
 */
package com.dorlevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.db.provider.CzAction;
import com.dorlevel.item.ChargePackageItem;
import com.dorlevel.recharge.CzRechargePayTypes;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * <p>
 * Description:套餐列表适配器
 * </p>
 * 
 */
public class CzRechargeAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<ChargePackageItem> data = null;
    private LayoutInflater mInflater;
    /**
     * Static, so it is shared by every instance: true shows all rows, false hides each row from
     * position 4 on. Changing it takes effect only on the next redraw.
     */
    public static boolean ismore = false;

    public CzRechargeAdapter(Context ctx) {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Keeps the given list as is and does not call notifyDataSetChanged; the caller has to request
     * the redraw.
     */
    public void setData(ArrayList<ChargePackageItem> data) {
        this.data = data;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cz_recharge_package_item, null);
            viewHolder.chargeListItemLy = (LinearLayout) convertView.findViewById(R.id.charge_list_item_ly);
            viewHolder.ll_recharge_money = (LinearLayout) convertView.findViewById(R.id.ll_recharge_money);
            viewHolder.charge_money_tv_item = (TextView) convertView.findViewById(R.id.charge_money_tv_item);
            viewHolder.tv_recharge_money_now = (TextView) convertView.findViewById(R.id.tv_recharge_money_now);
            viewHolder.tv_recharge_money_minute = (TextView) convertView.findViewById(R.id.tv_recharge_money_minute);
            viewHolder.tv_rechage_des = (TextView) convertView.findViewById(R.id.tv_rechage_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (ismore) {
            viewHolder.chargeListItemLy.setVisibility(View.VISIBLE);
        } else {

            // Positions 0 to 3 stay visible. The inner layout is set to GONE, but the row itself
            // is still counted by getCount.
            if (position < 4) {
                viewHolder.chargeListItemLy.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chargeListItemLy.setVisibility(View.GONE);
            }
        }

        final ChargePackageItem item = data.get(position);

        // The price string is in hundredths and must be an integer string, or parseInt throws. For
        // example, "1000" shows as "10", while "1050" is not a whole amount and becomes 10.5f,
        // shown as "10.5".
        if (Integer.parseInt(item.getPrice()) % 100 == 0) {
            viewHolder.charge_money_tv_item.setText(Integer.parseInt(item.getPrice()) / 100 + "");
        } else {
            float f = Float.parseFloat(item.getPrice()) / 100f;
            viewHolder.charge_money_tv_item.setText(f + "");
        }
        String pure_name;
        if (TextUtils.isEmpty(item.getPure_name())) {
            pure_name = "";
        } else {
            pure_name = item.getPure_name();
        }

        // On screens narrower than 640 pixels, names of 10 or more characters are cut to the first
        // 9. For example, a 12-character name shows 9 characters.
        if (GlobalVariables.width < 640) {

            if (pure_name.length() < 10) {
                viewHolder.tv_recharge_money_now.setText(pure_name);
            } else {
                viewHolder.tv_recharge_money_now.setText(pure_name.substring(0, 9));
            }
        } else {
            viewHolder.tv_recharge_money_now.setText(pure_name);
        }

        if (TextUtils.isEmpty(item.getConvert_price())) {
            viewHolder.tv_recharge_money_minute.setText("");
        } else {
            // The converted price is wrapped in an HTML font tag and drawn through Html.fromHtml.
            viewHolder.tv_recharge_money_minute.setText(Html.fromHtml("<font color='#ff5a20'>"
                    + item.getConvert_price() + "</font>"));
        }

        String des = item.getDes();
        // An empty description hides the view. It is shown again when present, because the view
        // may be recycled from a row without one.
        if (TextUtils.isEmpty(des)) {
            viewHolder.tv_rechage_des.setVisibility(View.GONE);
        } else {
            viewHolder.tv_rechage_des.setVisibility(View.VISIBLE);
            viewHolder.tv_rechage_des.setText(Html.fromHtml(des));
        }

        CustomLog.i("PRESENT", "NAME====" + item.getName() + "\n" + "item.getPresent()===" + item.getPresent());
        String give_something = "";
        String present = item.getPresent();
        // The gift list comes as a JSON-like array string. For example, ["A","B"] loses its
        // brackets and quotes, becomes A,B, and is joined as "A" then a grey "|" padded with two
        // non-breaking spaces on each side, then "B". Both "[]" and empty give an empty string.
        if (!"[]".equals(present) && !TextUtils.isEmpty(present)) {
            present = present.replace("[", "");
            present = present.replace("]", "");
            present = present.replace("\"", "");
            present = present.replace("\"", "");
            String[] content = present.split(",");
            for (int i = 0; i < content.length; i++) {
                if (i == 0) {
                    give_something = content[i];
                } else {
                    give_something += "&nbsp;&nbsp;<font color='#a9a9a9'>|</font>&nbsp;&nbsp;" + content[i];
                }
            }

        }
        // Copied into a final variable so the click listener can capture it; the same HTML text is
        // passed to the payment screen as "present".
        final String something = give_something;

        // A new listener is set on every bind so it captures this position's item. Without a
        // network a toast is shown, and when CzUtil.isLogin returns false nothing further happens
        // here.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CzUtil.isFastDoubleClick()) {
                    if (CzNetWorkTools.isNetworkAvailable(mContext)) {
                        if (CzUtil.isLogin(mContext)) {
                            packageClickListener(item, something);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.not_network_connon_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The flag is compared as "y"; getRecommend_flag must not return null. Both branches set
        // the colour and background because recycled rows keep the previous package's style.
        if (item.getRecommend_flag().equals("y")) {
            viewHolder.tv_recharge_money_now.setTextColor(DfineAction.RES.getColor(R.color.recharge_recommended_color));
            viewHolder.ll_recharge_money.setBackgroundResource(R.drawable.recharge_money_yellow_bg);
        } else {
            viewHolder.tv_recharge_money_now.setTextColor(DfineAction.RES.getColor(R.color.black));
            viewHolder.ll_recharge_money.setBackgroundResource(R.drawable.recharge_bg_color);
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout chargeListItemLy;
        private LinearLayout ll_recharge_money;
        private TextView charge_money_tv_item;
        private TextView tv_recharge_money_now;
        private TextView tv_recharge_money_minute;
        private TextView tv_rechage_des;
    }

    /**
     * Sends the package fields as string extras; goodsvalue is the raw hundredths price, not the
     * formatted one.
     */
    private void packageClickListener(ChargePackageItem item, String present) {
        Intent intent = new Intent();
        intent.putExtra("brandid", item.getBid());
        intent.putExtra("goodsid", item.getGoods_id());
        intent.putExtra("goodsvalue", item.getPrice());
        intent.putExtra("goodsname", item.getName());
        intent.putExtra("goodsdes", item.getDes());
        intent.putExtra("recommend_flag", item.getRecommend_flag());
        intent.putExtra("convert_price", item.getConvert_price());
        intent.putExtra("present", present);
        intent.putExtra("pure_name", item.getPure_name());

        intent.setClass(mContext, CzRechargePayTypes.class);
        mContext.startActivity(intent);
        // 记录充值
        CzAction.insertAction(2000, "004", String.valueOf(System.currentTimeMillis() / 1000), "0", mContext);
        // Runs after the payment screen is started, so it is recorded even if the user backs out
        // of payment; the CzAction record above stores the time in seconds.
        MobclickAgent.onEvent(mContext, "RechageGoodsClick");
    }

}
