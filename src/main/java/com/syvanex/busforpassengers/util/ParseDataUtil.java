/*
 * Turns server responses into typed lists. Every parse method reads the JSON array under the
 * response's data key, converts each element with JSONHelper.parseObject into one entity class,
 * and returns the items in array order. All nine methods have this same shape and differ only in
 * the target class. getInstance hands out one lazily created instance, and the class keeps no
 * per-call state.
 */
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

	/**
	 * The unsynchronized first test skips the lock once the instance exists. The second test,
	 * inside the lock, stops two threads that both saw null from each creating an instance.
	 */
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
		// An empty data array yields an empty list, never null.
		List<QueryRouteEntity> list = new ArrayList<QueryRouteEntity>();
		// org.json's get throws JSONException when data is absent, and the cast throws
		// ClassCastException when data is not an array, for example an object or a string.
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			// Each element must itself be a JSON object; a number or JSON null entry fails this
			// cast.
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, QueryRouteEntity.class));
		}
		return list;
	}
	/**
	 * 解析上下城市点数据
	 */
	public List<QueryRouteNEntity> parseRouteNData(JSONObject res)
			throws JSONException {
		List<QueryRouteNEntity> list = new ArrayList<QueryRouteNEntity>();
		// This is the same data-array walk as parseRouteData, with the same exceptions when data
		// is missing or is not an array.
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, QueryRouteNEntity.class));
		}
		return list;
	}
	/**
	 * 解析定制服务城市点数据
	 */
	public List<QeryCustmRoutEntity> parseCustomRouteData(JSONObject res)
			throws JSONException {
		List<QeryCustmRoutEntity> list = new ArrayList<QeryCustmRoutEntity>();
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, QeryCustmRoutEntity.class));
		}
		return list;
	}


	/**
	 * 解析订单数据
	 */
	public List<OrderEntity> parseUpOnOrderData(JSONObject res)
			throws JSONException {
		List<OrderEntity> list = new ArrayList<OrderEntity>();
		// List order matches the server's array order. Any bad element aborts the whole parse by
		// exception, and no partial list is returned.
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, OrderEntity.class));
		}
		return list;
	}

	/**
	 * 解析包车订单
	 */
	public List<CharteredOrderEntity> parseCharteredOrderData(JSONObject res)
			throws JSONException {
		List<CharteredOrderEntity> list = new ArrayList<CharteredOrderEntity>();
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, CharteredOrderEntity.class));
		}
		return list;
	}

	/**
	 * 解析定制服务订单
	 */
	public List<MyCustomNeedEntity> parseMyCustomNeedData(JSONObject res) throws JSONException {
		List<MyCustomNeedEntity> list = new ArrayList<MyCustomNeedEntity>();
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, MyCustomNeedEntity.class));
		}
		return list;
	}

	/**
	 * 解析我的定制服务订单信息
	 */
	public List<MyCustomEntity> parseMyCustomLineNeedData(JSONObject res) throws JSONException {
		List<MyCustomEntity> list = new ArrayList<MyCustomEntity>();
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, MyCustomEntity.class));
		}
		return list;
	}

	/**
	 * 解析后台评论数据
	 */
	public List<EvaluationEntity> parseEvaluationData(JSONObject res) throws JSONException {
		List<EvaluationEntity> list = new ArrayList<EvaluationEntity>();
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, EvaluationEntity.class));
		}
		return list;
	}
	// 解析钱包信息
	public List<PayRecordEntity> parseUserWaterData(JSONObject res) throws JSONException {
		List<PayRecordEntity> list = new ArrayList<PayRecordEntity>();
		// Each PayRecordEntity is built on its own, so there is exactly one list entry per array
		// element, with no merging or deduplication.
		JSONArray data = (JSONArray) res.get("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = (JSONObject) data.get(i);
			list.add(JSONHelper.parseObject(json, PayRecordEntity.class));
		}
		return list;
	}

}
