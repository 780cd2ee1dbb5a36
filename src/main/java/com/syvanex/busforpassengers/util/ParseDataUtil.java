package com.syvanex.busforpassengers.util;

import com.syvanex.busforpassengers.mode.CharteredOrderEntity;
import com.syvanex.busforpassengers.mode.EvaluationEntity;
import com.syvanex.busforpassengers.mode.MyCustomEntity;
import com.syvanex.busforpassengers.mode.MyCustomNeedEntity;
import com.syvanex.busforpassengers.mode.OrderEntity;
import com.syvanex.busforpassengers.mode.PayRecordEntity;
import com.syvanex.busforpassengers.mode.QeryCustmRoutEntity;
import com.syvanex.busforpassengers.mode.QueryRouteEntity;
import com.syvanex.busforpassengers.mode.QueryRouteNEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDataUtil {

	private static final String TAG = "ParseDataUtil";

	private static ParseDataUtil instance = null;

	public static ParseDataUtil getInstance() {
		if (instance == null) {
			synchronized (ParseDataUtil.class) {
				if (instance == null) {
					instance = new ParseDataUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 解析上下城市点数据
	 */
	public List<QueryRouteEntity> parseRouteData(JSONObject res)
			throws JSONException {
		List<QueryRouteEntity> appList = new ArrayList<QueryRouteEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, QueryRouteEntity.class));
		}
		return appList;
	}
	/**
	 * 解析上下城市点数据
	 */
	public List<QueryRouteNEntity> parseRouteNData(JSONObject res)
			throws JSONException {
		List<QueryRouteNEntity> appList = new ArrayList<QueryRouteNEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, QueryRouteNEntity.class));
		}
		return appList;
	}
	/**
	 * 解析定制服务城市点数据
	 */
	public List<QeryCustmRoutEntity> parseCustomRouteData(JSONObject res)
			throws JSONException {
		List<QeryCustmRoutEntity> appList = new ArrayList<QeryCustmRoutEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, QeryCustmRoutEntity.class));
		}
		return appList;
	}


	/**
	 * 解析订单数据
	 */
	public List<OrderEntity> parseUpOnOrderData(JSONObject res)
			throws JSONException {
		List<OrderEntity> appList = new ArrayList<OrderEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, OrderEntity.class));
		}
		return appList;
	}

	/**
	 * 解析包车订单
	 */
	public List<CharteredOrderEntity> parseCharteredOrderData(JSONObject res)
			throws JSONException {
		List<CharteredOrderEntity> appList = new ArrayList<CharteredOrderEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, CharteredOrderEntity.class));
		}
		return appList;
	}

	/**
	 * 解析定制服务订单
	 */
	public List<MyCustomNeedEntity> parseMyCustomNeedData(JSONObject res) throws JSONException {
		List<MyCustomNeedEntity> appList = new ArrayList<MyCustomNeedEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, MyCustomNeedEntity.class));
		}
		return appList;
	}

	/**
	 * 解析我的定制服务订单信息
	 */
	public List<MyCustomEntity> parseMyCustomLineNeedData(JSONObject res) throws JSONException {
		List<MyCustomEntity> appList = new ArrayList<MyCustomEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, MyCustomEntity.class));
		}
		return appList;
	}

	/**
	 * 解析后台评论数据
	 */
	public List<EvaluationEntity> parseEvaluationData(JSONObject res) throws JSONException {
		List<EvaluationEntity> appList = new ArrayList<EvaluationEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, EvaluationEntity.class));
		}
		return appList;
	}
	// 解析钱包信息
	public List<PayRecordEntity> parseUserWaterData(JSONObject res) throws JSONException {
		List<PayRecordEntity> appList = new ArrayList<PayRecordEntity>();
		JSONArray st = (JSONArray) res.get("data");
		for (int i = 0; i < st.length(); i++) {
			JSONObject json = (JSONObject) st.get(i);
			appList.add(JSONHelper.parseObject(json, PayRecordEntity.class));
		}
		return appList;
	}

}
