/*
 * Lets a passenger pick a ride date and buy a ticket for either a commute line (target 0) or a
 * custom line (target 1). initRecourse reads the route details from the launching intent's extras
 * and wires an AccountsFactory whose replies come back through backResult. The date picker allows
 * a seven-day window. A chosen date is checked against the departure time and the weekday, then a
 * seat query confirms that tickets remain before the date is shown. Each request first sets the
 * shared method field, and backResult branches on that field. Creating an order leads to a pay
 * prompt and OrderPayActivity, and any activity result closes this screen.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.TaskDetailEnitity;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 上下班订单支付
 */
public class LinePayTicketActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
	private View view;
	private TextView mTitle;
	private TextView applyName;
	private TextView startTime;
	private TextView endTime;
	private TextView ic_startpoint;
	private TextView ic_endpoint;
	private TextView startDate;
	private com.rey.material.widget.Button apply;
	private static final String TAG = LinePayTicketActivity.class.getSimpleName();
	private AccountsFactory mFactory;
	private Dialog progressDialog = null;
	private AccountsFactory.GenericAccount mAccount;
	
	/**
	 * Set to an endpoint path before each request and read again in backResult to choose how the
	 * reply is handled, so it must still hold the path of the request whose reply arrives; it
	 * starts as the "method" extra.
	 */
	private String method = "";// 请求方法
	private String routeType = "";// 线路类型
	private int target;// 0为上下班，1为定制巴士
	/**
	 * An empty string means no usable date: the buy button refuses to continue while it is empty,
	 * and every rejection path resets it to empty.
	 */
	private String departureDate = "";// 选择的乘车日期
	/**
	 * The last picked date in zero-padded yyyy-MM-dd form; when non-empty it becomes the picker's
	 * default date the next time it opens.
	 */
	private String selectDate = "";// 字符串选择的乘车日期
	private String orderNum;
	/**
	 * Captured once in initRecourse and never advanced, so the picker window and the default
	 * departure date count from the moment the screen opened.
	 */
	private Calendar calendar;
	private int oYear;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Shared by the date picker and the success dialog; each of them replaces whatever builder was
	 * stored before.
	 */
	private com.rey.material.app.Dialog.Builder builder = null;
	private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0 ? true : false;
	/**
	 * Produced by a Locale.CHINESE "EEEE" format and compared verbatim against literal weekday
	 * names elsewhere, so the locale must match those literals.
	 */
	private String weeks;// 所选日期的星期
	private int startperiod=7;
	private Date currentDate=null;

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.pay_ticket, null);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("车票购买");
		((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
		applyName = (TextView) findView(R.id.applyName, view);
		startTime = (TextView) findView(R.id.startTime, view);
		endTime = (TextView) findView(R.id.endTime, view);
		ic_startpoint = (TextView) findView(R.id.ic_startpoint, view);
		ic_endpoint = (TextView) findView(R.id.ic_endpoint, view);
		startDate = (TextView) findView(R.id.rideDate, view);
		apply = (com.rey.material.widget.Button) findView(R.id.apply, view);
		startDate.setOnClickListener(this);
		apply.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initRecourse() {
		// 将当前活动添加到活动链表中
		mUtil.AddActivityList(this);
		poolManager.start();
		calendar = Calendar.getInstance();
		// Every extra is read through getExtras(), so the screen must be started with an extras
		// bundle that holds the route data.
		method = getIntent().getExtras().getString("method");
		target = getIntent().getExtras().getInt("target");
		// The listener is registered before requestData so that replies reach backResult; the
		// returned mAccount is reused by every later request through init().
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		mAccount = mFactory.requestData();
		String stime = getIntent().getExtras().getString("stime");
		String etime = getIntent().getExtras().getString("etime");
		String sPoint = getIntent().getExtras().getString("sPoint");
		String ePoint = getIntent().getExtras().getString("ePoint");
		applyName.setText(mUtil.queryData(this, "mobile"));
		startTime.setText(stime);
		endTime.setText(etime);
		ic_startpoint.setText(sPoint);
		ic_endpoint.setText(ePoint);
		if (0 == target) {
			startperiod= getIntent().getExtras().getInt("startperiod") - 1  ; 
		} else if (1 == target) {
			startperiod--;
		}
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:// 车票购买
			// Only a date that survived the time, weekday and seat checks leaves departureDate
			// non-empty, so this guard blocks ordering without one.
			if (!"".equals(departureDate)) {
				intent = new Intent(LinePayTicketActivity.this, DetermineOrderActivity.class);
				String price = getIntent().getExtras().getString("price");
				String rid = getIntent().getExtras().getString("rid");
				String pos = getIntent().getExtras().getString("pos");
				String onBusTime = getIntent().getExtras().getString("onBusTime");
				bundle.putString("name", applyName.getText().toString());
				bundle.putString("startTime", startTime.getText().toString());
				bundle.putString("endTime", endTime.getText().toString());
				bundle.putString("ic_endpoint", ic_endpoint.getText().toString());
				bundle.putString("ic_startpoint", ic_startpoint.getText().toString());
				bundle.putString("startDate", startDate.getText().toString());
				bundle.putString("rid", rid);
				bundle.putString("pos", pos);
				bundle.putString("price", price);
				bundle.putString("onBusTime", onBusTime);
				bundle.putString("method", method);
				bundle.putInt("target", target);
				intent.putExtras(bundle);
				// Whatever result this activity returns, onActivityResult finishes this screen.
				startActivityForResult(intent, 0);
			} else {
				showToast("请选择乘车日期");
			}
			break;
		case R.id.rideDate:// 选择乘车日期
			try {
				selectdepartureDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.toolbar_back:// 返回
			finish();
			break;
		}
	}

	@Override
	protected void executeReq() {
		// Builds the order-creation request. Commute lines send rid and pos, while custom lines
		// send the same values as lineid and takepos; both send departureDate as date and the
		// onBusTime extra as time.
		String rid = getIntent().getExtras().getString("rid");
		String pos = getIntent().getExtras().getString("pos");
		String price = getIntent().getExtras().getString("price");
		String onBusTime = getIntent().getExtras().getString("onBusTime").toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		if (0 == target) {
			routeType = "上下班线";
			method = "Constline/User/put_order";
			params.add(new BasicNameValuePair("rid", rid));
			params.add(new BasicNameValuePair("date", departureDate));
			params.add(new BasicNameValuePair("time", onBusTime));
			params.add(new BasicNameValuePair("pos", pos));
		} else if (1 == target) {
			routeType = "定制班线";
			method = "Customline/User/put_custom_order/";
			params.add(new BasicNameValuePair("lineid", rid));
			params.add(new BasicNameValuePair("date", departureDate));
			params.add(new BasicNameValuePair("time", onBusTime));
			params.add(new BasicNameValuePair("takepos", pos));
		}
		// Cookie, method and params are all set on the factory before mAccount.init() starts the
		// request; backResult later relies on method matching one of the two order paths.
		mFactory.setCookieValue("");
		mFactory.setMethod(method);
		mFactory.setParams(params);
		mAccount.init();
	}

	/**
	 * 查票
	 */
	private void executeInspectTicket() {
		// Seat query for the chosen date. Commute lines send rid and date, while custom lines send
		// lineid and plandate.
		String rid = getIntent().getExtras().getString("rid");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		if (0 == target) {
			method = "Constline/User/get_task_detail/";
			params.add(new BasicNameValuePair("rid", rid));
			params.add(new BasicNameValuePair("date", departureDate));
		} else if (1 == target) {
			method = "Customline/User/get_task_detail";
			params.add(new BasicNameValuePair("lineid", rid));
			params.add(new BasicNameValuePair("plandate", departureDate));
		}
		mFactory.setMethod(method);
		mFactory.setCookieValue("");
		mFactory.setParams(params);
		mAccount.init();
	}

	@Override
	public void backResult(String res, int target) throws JSONException, Exception {
		// Assumes loadingProgressDialog ran before the request; every request path shown here does
		// that first.
		progressDialog.dismiss();
		// The parameter shadows the field target, and only replies tagged 0 are handled at all.
		if (0 == target) {
			// An empty reply or a bare integer counts as a failed request and falls through to the
			// generic failure alert.
			if (!"".equals(res) && !Validator.isInteger(res)) {
				JSONObject json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				if (true == success) {// 成功，请求数据
					if (method.equals("Constline/User/put_order")) {// 生成订单码
						// The "data" value is kept as the order number, which the pay dialog later
						// forwards as "oid".
						orderNum = json.get("data").toString();
						applySuccessDialog("生成订单成功，是否支付？");
					} else if (method.equals("Customline/User/put_custom_order/")) {// 生成订单码
						orderNum = json.get("data").toString();
						applySuccessDialog("生成订单成功，是否支付？");
					} else if (method.equals("Constline/User/get_task_detail/")) {// 查询是否有票
						TaskDetailEnitity mEnitity = JSONHelper.parseObject(json.get("data").toString(), TaskDetailEnitity.class);
						String temp = mEnitity.getRestseat();
						// restseat must be numeric, because Integer.valueOf throws otherwise and
						// the exception propagates out of backResult.
						int ticketNum = Integer.valueOf(temp);
						if (ticketNum > 0) {
							startDate.setText(departureDate);
						} else {//上下班
								departureDate = "";
								startDate.setText("请选择乘车日期");
								showToast("很抱歉，" + weeks + "没有票");
						}
					} else if (method.equals("Customline/User/get_task_detail")) {// 查询是否有票
						TaskDetailEnitity mEnitity = JSONHelper.parseObject(json.get("data").toString(), TaskDetailEnitity.class);
						// The weekday and seat checks run only when the screen was opened to place
						// a custom order; otherwise the date is accepted as picked.
						if (getIntent().getExtras().getString("method").equals("Customline/User/put_custom_order/")) {
							// isTicketVlidate returns the weekday flag extra for the chosen day,
							// and only "1" counts as the line running that day.
							if ("1".equals(isTicketVlidate(weeks))) {
								String temp = mEnitity.getRestseat();
								int ticketNum = Integer.valueOf(temp);
								if (ticketNum > 0) {
									startDate.setText(departureDate);
								} else {
									departureDate = "";
									startDate.setText("");
									showToast("很抱歉，" + weeks + "没有票");
								}
							} else {
								departureDate = "";
								startDate.setText("");
								showToast("很抱歉，" + weeks + "没有票");
							}
						} else {
							startDate.setText(departureDate);
						}
					}
				} else {// 失败，返回异常
					// A failed seat query shows a retry alert, while a failed order shows the
					// server's errorMsg text.
					int errorCode = json.getInt("errorCode");
					String errorMsg = json.get("errorMsg").toString();
					if (method.equals("Constline/User/get_task_detail/")) {
						mUtil.genericAlertDialg(this, "网络异常，请重试", -1);
					} else if (method.equals("Customline/User/get_task_detail")) {
						mUtil.genericAlertDialg(this, "网络异常，请重试", -1);
					} else {
						showToast(errorMsg);
						Log.i(TAG, "errorMsg->" + errorMsg);
					}
				}
			} else {// 请求异常，返回为空
				mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			}
		}
	}

	private void selectdepartureDate() throws ParseException {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.CHINESE);
		oYear = calendar.get(Calendar.YEAR);
		// monthOfYear is one-based, so monthOfYear - 1 below is the zero-based current month and
		// monthOfYear itself is the zero-based next month.
		monthOfYear = calendar.get(Calendar.MONTH) + 1;
		dayOfMonth = calendar.get(Calendar.DATE) - 1;
		//从dayOfMonth到月末
		int lastDayOfMonth=calendar.getActualMaximum(Calendar.DATE);// 当前月份最大天数
		int remainder=lastDayOfMonth-dayOfMonth;
		int minMonth, maxMonth;
		int minDay, maxDay;
		Log.i(TAG,"lastDayOfMonth->"+lastDayOfMonth);
		Log.i(TAG,"dayOfMonth->"+dayOfMonth);
		Log.i(TAG,"remainder->"+remainder);
		// The window is seven days starting at dayOfMonth. For example, with 31 days in the month
		// and today being the 10th, dayOfMonth is 9, remainder is 22, and the range is day 9 to 15
		// of the same month. When fewer than 7 days remain, the upper bound moves into the next
		// month (in December, January of the next year).
		if(remainder<6){
			minMonth=monthOfYear-1;
			maxMonth=monthOfYear;
			minDay=dayOfMonth;
			maxDay=7-remainder-1;
		}else{
			minMonth=monthOfYear-1;
			maxMonth=monthOfYear-1;
			minDay=dayOfMonth;
			maxDay=dayOfMonth+6;
		}
		if ("".equals(selectDate)) {
			// Formatting and then parsing drops the time of day, so the default picker date is
			// midnight of the screen-open day.
			currentDate = sdf.parse(sdf.format(calendar.getTime()));
		} else {
			currentDate = sdf.parse(selectDate);
		}
		builder = new DatePickerDialog.Builder(isLightTheme ? R.style.Material_App_Dialog_DatePicker_Light : R.style.Material_App_Dialog_DatePicker) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				// The departure date starts as the screen-open day; the picked date replaces it
				// only when mUtil.compareDate returns a positive value.
				departureDate = sdf.format(calendar.getTime());
				weeks = dayFormat.format(calendar.getTime());
				DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
				Calendar mCalendar = dialog.getCalendar();
				// The Chinese DEFAULT form carries 年, 月 and 日; replacing these gives
				// dash-separated year-month-day, and the parse/format round trip pads it to
				// yyyy-MM-dd so it compares like departureDate.
				selectDate = dialog.getFormattedDate(SimpleDateFormat.getDateInstance(SimpleDateFormat.DEFAULT, Locale.CHINESE));
				selectDate = selectDate.replace("年", "-");
				selectDate = selectDate.replace("月", "-");
				selectDate = selectDate.replace("日", "");
				try {
					selectDate = sdf.format(sdf.parse(selectDate));
					int tempResult = mUtil.compareDate(departureDate, selectDate);
					if (tempResult > 0) {
						departureDate = selectDate;
						weeks = dayFormat.format(mCalendar.getTime());
					}
					// Result 1 allows a seat query; -1, 0, 2 and -3 reset the date and explain
					// why; any other value leaves the date unchanged and starts no query.
					int currentState=	mUtil.compareTime(startTime.getText().toString(), departureDate, LinePayTicketActivity.this);
					Log.i(TAG,"currentState->"+currentState);
						// The loading dialog is shown before executeInspectTicket so that
						// backResult has a dialog to dismiss.
						if (1 == currentState&&upAndOffVliateIsTicket()) {
							if (upAndOffVliateIsTicket()) {// 星期一~星期五
								loadingProgressDialog("加载中...");
								executeInspectTicket();
							}
						}else if(-1==currentState){
							initDateInfo();
							showToast("很抱歉，你选择的出行时间错误");
						}else if(0==currentState){
							initDateInfo();
							showToast("很抱歉，该班车已经发车");
						}else if(2==currentState){
							initDateInfo();
							showToast("很抱歉，该次班车已经发车");
						}else if(-3==currentState){
							initDateInfo();
							showToast("很抱歉，出发30分钟之前停止购票服务");
						}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);

				// Cancelling the picker clears both the date and the weekday, so the buy button is
				// blocked again.
				departureDate = "";
				weeks = "";
				startDate.setText("请选择乘车日期");
			}
		}.dateRange(minDay, minMonth, oYear, maxDay, maxMonth % 12, oYear + maxMonth / 12).date(currentDate.getTime());// 设置默认日期
		builder.positiveAction("确定").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * 是否可以查票
	 */
	private boolean upAndOffVliateIsTicket() {
		// Commute lines reject Saturday and Sunday, resetting the date and showing a toast; custom
		// lines always pass.
		boolean flag = false;
		Log.i(TAG, "weeks->" + weeks);
		if (0 == target) {
			if (weeks.equals("星期六")) {
				initDateInfo();
				showToast("很抱歉，" + weeks + "没有票");
			} else if (weeks.equals("星期日")) {
				initDateInfo();
				showToast("很抱歉，" + weeks + "没有票");
			} else {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 确认订单信息
	 */
	private void confirOrderDialog() {
		boolean isLightTheme;
		if (ThemeManager.getInstance().getCurrentTheme() == 0) {
			isLightTheme = true;
		} else {
			isLightTheme = false;
		}
		com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				// Copies the text already shown on this screen into the summary, together with the
				// price extra.
				dialog.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				TextView applyNameDialog = (TextView) dialog.findViewById(R.id.applyName);
				TextView startTimeDialog = (TextView) dialog.findViewById(R.id.startTime);
				TextView endTimeDialog = (TextView) dialog.findViewById(R.id.endTime);
				TextView ic_startpointDialog = (TextView) dialog.findViewById(R.id.ic_startpoint);
				TextView ic_endpointDialog = (TextView) dialog.findViewById(R.id.ic_endpoint);
				TextView startDateDialog = (TextView) dialog.findViewById(R.id.rideDate);
				TextView priceDialog = (TextView) dialog.findViewById(R.id.conPrice);
				String price = getIntent().getExtras().getString("price");
				applyNameDialog.setText(applyName.getText());
				startTimeDialog.setText(startTime.getText());
				endTimeDialog.setText(endTime.getText());
				ic_endpointDialog.setText(ic_endpoint.getText());
				ic_startpointDialog.setText(ic_startpoint.getText());
				startDateDialog.setText(startDate.getText());
				priceDialog.setText("支付金额：￥" + price);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
				loadingProgressDialog("加载中...");
				executeReq();
			}
		};
		// The negative button carries the submit label, so the order is placed in
		// onNegativeActionClicked (loading dialog, then executeReq), while the positive "cancel"
		// button only dismisses.
		builder.contentView(R.layout.confir_order_dialog).title("确认订单信息").negativeAction("提交订单").positiveAction("取消");
		DialogFragment mFragment = DialogFragment.newInstance(builder);
		mFragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * 加载dialog
	 */
	private void loadingProgressDialog(String msg) {
		// Kept in a field so that backResult can dismiss it when the reply arrives.
		progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}

	/**
	 * 申请成功后的弹框
	 */
	private void applySuccessDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				String price = getIntent().getExtras().getString("price");
				intent = new Intent(LinePayTicketActivity.this, OrderPayActivity.class);
				// Forwards the line type as "type", together with the price and the order number
				// stored by backResult.
				bundle.putInt("type", target);
				bundle.putString("price", price);
				bundle.putString("oid", orderNum);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
				// Declining payment leaves the screen, because onBackPressed simply finishes.
				onBackPressed();
			}
		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("支付").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private String isTicketVlidate(String msg) {
		// Names from 星期一 to 星期六 map to w1 through w6; any other value, including 星期日 or an empty
		// string, reads w7, and a null weeks throws.
		String onBusTime = msg.equals("星期一") ? getIntent().getExtras().getString("w1") : msg.equals("星期二") ? getIntent().getExtras().getString("w2") : msg.equals("星期三") ? getIntent().getExtras().getString("w3") : msg
				.equals("星期四") ? getIntent().getExtras().getString("w4") : msg.equals("星期五") ? getIntent().getExtras().getString("w5") : msg.equals("星期六") ? getIntent().getExtras().getString("w6") : getIntent().getExtras().getString("w7");
		return onBusTime;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// Finishes regardless of request or result code, so returning from the order or payment
		// screen always closes this one.
		finish();
	}

	/**
	 * 初始化选择时间信息
	 */
	private void initDateInfo() {
		// Shared rejection step: it clears the date so the buy guard blocks again and restores the
		// placeholder text.
		departureDate = "";
		startDate.setText("请选择乘车日期");
	}
}
