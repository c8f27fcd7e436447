/*
 * Shows a small overflow menu as a popup anchored below a tapped view, with one row per map in the
 * supplied list. The constructor inflates the menu layout, sizes the window from the list length
 * and the screen size in GlobalVariables, and attaches an adapter that reads the same list.
 * Callers then call moreTap with the anchor view to display it. Touches above the menu's inner
 * layout dismiss the popup.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.dataprovider.GlobalVariables;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPopuhWindow extends PopupWindow{
	/** 存储子项中的对应的名字和图标 */
	private ArrayList<HashMap<String, Object>> dataList;
	private View mMenuView;
	/**
	 * Each row map uses these keys: the name (any object, shown via toString), an optional Integer
	 * drawable resource id, and the row's View.OnClickListener.
	 */
	public static final String ITEM_IMGID = "item_imgid";
	public static final String ITEM_NAME = "item_Name";
	public static final String ITEM_ONCLICK = "item_onclick";
	private ListView popListview;
	private Context context;
	
	
	public MyPopuhWindow(Context context,ArrayList<HashMap<String, Object>> dataList){
		super(context);
		this.context = context;
		this.dataList = dataList;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.cz_more_dialog, null);
		//设置overFlow显示内容
		setContentView(mMenuView);
		
		int size = dataList.size();
		//设置overFlow宽度
		setWidth(GlobalVariables.width / 4);
		//设置overFlow高度
		int height = (GlobalVariables.height / 14)*size;
		setHeight(height);
		//设置获取焦点
		setFocusable(true);
		setAnimationStyle(R.style.cz_more_dialogstyle);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		//find list
		popListview = (ListView) mMenuView.findViewById(R.id.pop_listview);
		popListview.setAdapter(new MyAdapter());
		//event listener
		mMenuView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// On ACTION_UP, a touch whose y lies above the top of pop_layout dismisses the
				// popup; returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		
	}
	
	public void moreTap(View v){
		//设置PopupWindow显示在父窗口的对齐方式、偏移位移
		//showAtLocation:父布局view
		//gravity: 右上角
		//x	:离屏幕右边的位移
		//y : 锚点view底部在屏幕上的纵坐标
		showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 15, getViewLocationOnScreen(v)[1] + v.getHeight());
	}
	
	/**
	 * get view position on screen
	 */
	private int[] getViewLocationOnScreen(View v){
		int[] location = new int[2];
		int[] locations=new int[2];
		v.getLocationOnScreen(location);
		locations[0] = location[0];
		locations[1] = location[1];
		return locations;
	}
	
	
	
	
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater Inflater = LayoutInflater.from(context);
			hold h;
			// A newly inflated row gets a holder stored as its tag; recycled rows reuse it instead
			// of looking up the views again.
			if(convertView==null){
				h = new hold();
				convertView = Inflater.inflate(R.layout.more_dialog_item, null );
				h.nameTv=(TextView) convertView.findViewById(R.id.tv_pop_item);
				h.popItemLayout=(RelativeLayout) convertView.findViewById(R.id.pop_item_layout);
				convertView.setTag(h);
				h.popImg=(ImageView) convertView.findViewById(R.id.pop_item_img);
			}else
				h=(hold) convertView.getTag();			
			h.nameTv.setText(dataList.get(position).get(ITEM_NAME).toString());
			// Rows with an icon show it with start-aligned text; rows without hide it and center
			// the text. Recycled rows need both branches to reset all three settings.
			if(dataList.get(position).get(ITEM_IMGID)!=null){
				int imageid=(Integer) dataList.get(position).get(ITEM_IMGID);
				h.popImg.setImageResource(imageid);
				h.popItemLayout.setGravity(Gravity.CENTER_VERTICAL);
				h.nameTv.setGravity(Gravity.TOP | Gravity.START);
				h.popImg.setVisibility(View.VISIBLE);
			}else{
				h.popItemLayout.setGravity(Gravity.CENTER);
				h.nameTv.setGravity(Gravity.CENTER);
				h.popImg.setVisibility(View.GONE);
			}
			// The stored value must be a View.OnClickListener, otherwise the cast throws
			// ClassCastException.
			h.popItemLayout.setOnClickListener((View.OnClickListener) dataList.get(position).get(ITEM_ONCLICK));
			return convertView;
		}
		
	}
	class hold{
		RelativeLayout popItemLayout;
		TextView nameTv;
		ImageView popImg;
	}
}
