/*
 * Holds one recharge package as strings set once in the constructor and exposed only through
 * getters, so an instance never changes after creation.
 */
package com.dorlevel.item;

/**
 * 充值套餐
 */
public class ChargePackageItem {
	private int sort_id;
	private String bid;
	private String goods_id;
	/** "y" 为推荐套餐 */
	private String recommend_flag;
	private String name;
	private String des;
	/** 价格（分） */
	private String price;
	private String buy_limit;
	private String goods_type;
	private String total_flag;
	private String convert_price;
	private String pure_name;
	private String present;

	/**
	 * After sort_id, the parameters follow the column order of DfineAction.defaultPackage, so a
	 * row like { brandid, "1002", "y", ... } passes "y" as recommend_flag.
	 */
	public ChargePackageItem(int sort_id, String bid, String goods_id, String recommend_flag, String name, String des,
			String price, String buy_limit, String goods_type, String total_flag, String convert_price,
			String pure_name, String present) {
		this.sort_id = sort_id;
		this.bid = bid;
		this.goods_id = goods_id;
		this.recommend_flag = recommend_flag;
		this.name = name;
		this.des = des;
		this.price = price;
		this.buy_limit = buy_limit;
		this.goods_type = goods_type;
		this.total_flag = total_flag;
		this.convert_price = convert_price;
		this.pure_name = pure_name;
		this.present = present;
	}

	public int getSort_id() {
		return sort_id;
	}

	public String getBid() {
		return bid;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getRecommend_flag() {
		return recommend_flag;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	/**
	 * A string in fen, e.g. "3000" is 30 yuan; callers must parse it before doing arithmetic.
	 */
	public String getPrice() {
		return price;
	}

	public String getConvert_price() {
		return convert_price;
	}

	public String getPure_name() {
		return pure_name;
	}

	public String getPresent() {
		return present;
	}
}
