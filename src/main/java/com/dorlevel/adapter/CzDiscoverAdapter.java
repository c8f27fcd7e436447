/*
 * Shows a list of ad configuration items as rows, each with a name, an image and a click target.
 * setData swaps in the caller's list and refreshes. getView reuses recycled rows through a view
 * holder and hands image loading and click binding to the shared CzAdManager instance.
 */
package com.dorlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.util.CzAdManager;
import com.quadalor.R;

import java.util.ArrayList;

/**
 * <p>
 * Description:发现适配器
 * </p>
 * 
 */
public class CzDiscoverAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 until setData supplies a list.
	 */
	private ArrayList<CzAdConfigItem> adList = new ArrayList<CzAdConfigItem>();
	private LayoutInflater inflater;

	public CzDiscoverAdapter(Context ctx) {
		this.mContext = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * 刷新数据源
	 * 
	 * @param data
	 */
	public void setData(ArrayList<CzAdConfigItem> data) {
		// A null list is ignored, and the rows already shown stay in place.
		if (data != null) {
			this.adList = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Object getItem(int position) {
		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow items across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hold h;
		// Inflates only when there is no recycled row, and caches the child views in the tag so
		// later calls skip findViewById.
		if (convertView == null) {
			h = new Hold();
			convertView = inflater.inflate(R.layout.cz_discover_item, null);
			h.discoverRl = convertView.findViewById(R.id.discover_item_rl);
			h.nameTv = (TextView) convertView.findViewById(R.id.discover_item_name);
			h.discover_img = (ImageView) convertView.findViewById(R.id.discover_item_icon);
			convertView.setTag(h);
		} else {
			h = (Hold) convertView.getTag();
		}
		CzAdConfigItem adItem = adList.get(position);
		h.nameTv.setText(adItem.name);
		// Runs for recycled rows as well, so a reused row shows the current item's image and click
		// target instead of the previous one's.
		CzAdManager.getInstance().initImageView(mContext, h.discover_img, adItem.img);
		CzAdManager.getInstance().setAdClickJump(mContext, h.discoverRl, adItem);
		return convertView;
	}

	private final class Hold {
		public TextView nameTv;
		public ImageView discover_img;
		public View discoverRl;
	}

}
