/*
 * Lets the user turn three push options and four chart indicators (MACD, KDJ, RSI, CCI) on or off
 * and edit the indicator periods, keeping everything in the inherited shared preferences. onCreate
 * binds the views and loads the saved periods, then restores each switch from storage before
 * attaching the shared listeners, so restoring state saves nothing. Each push switch change is
 * written locally, and then syncSettingsToServer uploads all three push flags together; indicator
 * switches only show or hide their parameter rows. One push switch depends on a purchase flag.
 * When there is no purchase, that switch is reverted under suppressSwitchEvent and a payment
 * dialog offers Alipay or a WeChat web page.
 */
package com.zalterix.recommendstock.UserInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.alipay.AlipayHelper;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {
	private RelativeLayout titleBar;
	private Button leftTitleButton;
	private Button rightTitleButton;
	private TextView titleText;
	private ImageView pushIcon;
	private ImageView darkHorseIcon;
	private ImageView stockNoticeIcon;
	private SwitchButton signalPushSwitch;
	private SwitchButton darkHorsePushSwitch;
	private SwitchButton stockNoticePushSwitch;
	
	private LinearLayout macdParamsLayout;
	private LinearLayout kdjParamsLayout;
	private LinearLayout rsiParamsLayout;
	private LinearLayout cciParamsLayout;
	
	private ImageView cciIcon;
	private ImageView rsiIcon;
	private ImageView macdIcon;
	private ImageView kdjIcon;
	
	private SwitchButton macdSwitch;
	private SwitchButton kdjSwitch;
	private SwitchButton rsiSwitch;
	private SwitchButton cciSwitch;
	
	private EditText macdParam1Edit;
	private EditText macdParam2Edit;
	private EditText macdParam3Edit;

	private EditText kdjParam1Edit;
	private EditText kdjParam2Edit;
	private EditText kdjParam3Edit;
	
	private EditText rsi6Edit;
	private EditText rsi12Edit;
	private EditText rsi24Edit;
	
	private EditText cci14Edit;
	
	// Set before a switch is reverted programmatically so that the resulting callback is ignored
	private Boolean suppressSwitchEvent = false;
	/**
	 * Push flags held as "1"/"0" strings. syncSettingsToServer rebuilds them from preferences on
	 * each call and sends them as the sign, exclusive and feedback_replay parameters.
	 */
	private String apnsState = "0";
	private String darkHorseState = "0";
	private String stockNoticeState = "0";
	/**
	 * Set by syncSettingsToServer to the stored userNo, or to guestNo when userNo is empty.
	 */
	private String userNo;
	private String deviceToken;
	private boolean paynotifyBool = false;
	private boolean paysignalBool = false;
	private boolean switchStat1 = false;
	private boolean switchStat2 = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run first: initSwitchesAndListeners uses the views that checkBinding looks up.
		checkBinding();
		initSwitchesAndListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records the Setting_push event each time the screen comes to the front and starts the
		// page timing that onPause closes with onPageEnd.
		MobclickAgent.onEvent(SettingActivity.this,"Setting_push");
		MobclickAgent.onPageStart("Setting_push");
		MobclickAgent.onResume(SettingActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Setting_push");
		MobclickAgent.onPause(SettingActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Looks up every view and fills the period fields from stored ints, falling back to MACD
	 * 12/26/9, KDJ 9/3/3, RSI 6/12/24 and CCI 14. The text is set here, before
	 * initSwitchesAndListeners adds the watcher, so loading the values neither writes them back
	 * nor shows the range toast.
	 */
	private void checkBinding() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		leftTitleButton = (Button) titleBar.findViewById(R.id.title_btn_left);
		rightTitleButton = (Button) titleBar.findViewById(R.id.title_btn_right);
		titleText = (TextView) titleBar.findViewById(R.id.title_text);
		
		pushIcon = (ImageView) findViewById(R.id.image_push);
		darkHorseIcon = (ImageView) findViewById(R.id.iamge_heima_push);
		stockNoticeIcon = (ImageView) findViewById(R.id.iamge_stock_notice_push);
		ImageLoader.loadImageRes(pushIcon, R.drawable.setting_apns_icon);
		ImageLoader.loadImageRes(darkHorseIcon, R.drawable.setting_darkhorse_icon);
		ImageLoader.loadImageRes(stockNoticeIcon, R.drawable.fankui_icon);
		
		signalPushSwitch = (SwitchButton) findViewById(R.id.switchbtn_signalpush);
		darkHorsePushSwitch = (SwitchButton) findViewById(R.id.switchbtn_heimapush);
		stockNoticePushSwitch = (SwitchButton) findViewById(R.id.switchbtn_noticepush);
		
		macdParamsLayout = (LinearLayout) findViewById(R.id.linearLayout_MACD_Parameters);
		kdjParamsLayout = (LinearLayout) findViewById(R.id.linearLayout_KDJ_Parameters);
		rsiParamsLayout = (LinearLayout) findViewById(R.id.linearLayout_RSI_Parameters);
		cciParamsLayout = (LinearLayout) findViewById(R.id.linearLayout_CCI_Parameters);
		
		macdIcon = (ImageView) findViewById(R.id.image_MACD);
		kdjIcon = (ImageView) findViewById(R.id.image_KDJ);
		ImageLoader.loadImageRes(macdIcon, R.drawable.setting_macd_icon);
		ImageLoader.loadImageRes(kdjIcon, R.drawable.setting_kdj_icon);
		rsiIcon = (ImageView) findViewById(R.id.image_RSI);
		cciIcon = (ImageView) findViewById(R.id.image_CCI);
		ImageLoader.loadImageRes(rsiIcon, R.drawable.rsi_icon);
		ImageLoader.loadImageRes(cciIcon, R.drawable.cci_icon);
		
		macdSwitch = (SwitchButton) findViewById(R.id.switchbtn_MACD);
		kdjSwitch = (SwitchButton) findViewById(R.id.switchbtn_KDJ);
		rsiSwitch = (SwitchButton) findViewById(R.id.switchbtn_RSI);
		cciSwitch = (SwitchButton) findViewById(R.id.switchbtn_CCI);
		
		macdParam1Edit = (EditText) findViewById(R.id.edit_MACD_Parameters1);
		macdParam2Edit = (EditText) findViewById(R.id.edit_MACD_Parameters2);
		macdParam3Edit = (EditText) findViewById(R.id.edit_MACD_Parameters3);
		
		macdParam1Edit.setText(""+preferences.getInt("MACD_Parameters1", 12));
		macdParam2Edit.setText(""+preferences.getInt("MACD_Parameters2", 26));
		macdParam3Edit.setText(""+preferences.getInt("MACD_Parameters3", 9));
		
		kdjParam1Edit = (EditText) findViewById(R.id.edit_KDJ_Parameters1);
		kdjParam2Edit = (EditText) findViewById(R.id.edit_KDJ_Parameters2);
		kdjParam3Edit = (EditText) findViewById(R.id.edit_KDJ_Parameters3);
		
		kdjParam1Edit.setText(""+preferences.getInt("KDJ_Parameters1", 9));
		kdjParam2Edit.setText(""+preferences.getInt("KDJ_Parameters2", 3));
		kdjParam3Edit.setText(""+preferences.getInt("KDJ_Parameters3", 3));
		rsi6Edit = (EditText) findViewById(R.id.edit_RSI6);
		rsi12Edit = (EditText) findViewById(R.id.edit_RSI12);
		rsi24Edit = (EditText) findViewById(R.id.edit_RSI24);
		
		rsi6Edit.setText(""+preferences.getInt("RSI6", 6));
		rsi12Edit.setText(""+preferences.getInt("RSI12", 12));
		rsi24Edit.setText(""+preferences.getInt("RSI24", 24));
		
		cci14Edit = (EditText) findViewById(R.id.edit_CCI14);
		cci14Edit.setText(""+preferences.getInt("CCI14", 14));
	}
	
	/**
	 * Restores each switch and then attaches the listeners. The listeners go on last so the
	 * setChecked calls above don't reach switchChangeListener and nothing is saved or uploaded
	 * during setup.
	 */
	private void initSwitchesAndListeners() {
		leftTitleButton.setVisibility(View.VISIBLE);
		leftTitleButton.setOnClickListener(backClickListener);
		titleText.setText("设置");
		
		// Indicator switches are stored as "1" or "0" strings. A missing value reads as "", falls
		// into the last branch and is saved as "0", so a fresh install starts with RSI off and its
		// row hidden. For "1", the row keeps the visibility the layout gives it.
		if ("1".equals(preferences.getString("setting_RSI_switch", ""))) {
			rsiSwitch.setChecked(true);
		} else if ("0".equals(preferences.getString("setting_RSI_switch", ""))) {
			rsiParamsLayout.setVisibility(View.GONE);
		} else {
			rsiSwitch.setChecked(false);
			rsiParamsLayout.setVisibility(View.GONE);
			preferencesEditor.putString("setting_RSI_switch", "0");
			preferencesEditor.commit();
		}
		
		if ("1".equals(preferences.getString("setting_CCI_switch", ""))) {
			cciSwitch.setChecked(true);
		} else if ("0".equals(preferences.getString("setting_CCI_switch", ""))) {
			cciParamsLayout.setVisibility(View.GONE);
		} else {
			cciSwitch.setChecked(false);
			cciParamsLayout.setVisibility(View.GONE);
			preferencesEditor.putString("setting_CCI_switch", "0");
			preferencesEditor.commit();
		}
		
		if ("1".equals(preferences.getString("setting_KDJ_switch", ""))) {
			kdjSwitch.setChecked(true);
		} else if ("0".equals(preferences.getString("setting_KDJ_switch", ""))) {
			kdjParamsLayout.setVisibility(View.GONE);
		} else {
			kdjSwitch.setChecked(false);
			preferencesEditor.putString("setting_KDJ_switch", "0");
			kdjParamsLayout.setVisibility(View.GONE);
			preferencesEditor.commit();
		}
		
		if ("1".equals(preferences.getString("setting_MACD_switch", ""))) {
			macdSwitch.setChecked(true);
		} else if ("0".equals(preferences.getString("setting_MACD_switch", ""))) {
			macdSwitch.setChecked(false);
			macdParamsLayout.setVisibility(View.GONE);
		} else if ("".equals(preferences.getString("setting_MACD_switch", ""))) {
			macdSwitch.setChecked(false);
			preferencesEditor.putString("setting_MACD_switch", "0");
			macdParamsLayout.setVisibility(View.GONE);
			preferencesEditor.commit();
		}
		
		// Push switches are stored as booleans and default to off.
		if (preferences.getBoolean("setting_apns_switch", false)) {
			signalPushSwitch.setChecked(true);
		} else {
			signalPushSwitch.setChecked(false);
		}
		
		if (preferences.getBoolean("setting_darkhorse_switch", false)) {
			darkHorsePushSwitch.setChecked(true);
		} else {
			darkHorsePushSwitch.setChecked(false);
		}
		
		if (preferences.getBoolean("setting_stocknotice_switch", false)) {
			stockNoticePushSwitch.setChecked(true);
		} else {
			stockNoticePushSwitch.setChecked(false);
		}
		
		// All seven switches share one listener, which tells them apart by view id.
		signalPushSwitch.setOnCheckedChangeListener(switchChangeListener);
		darkHorsePushSwitch.setOnCheckedChangeListener(switchChangeListener);
		stockNoticePushSwitch.setOnCheckedChangeListener(switchChangeListener);
		macdSwitch.setOnCheckedChangeListener(switchChangeListener);
		kdjSwitch.setOnCheckedChangeListener(switchChangeListener);
		cciSwitch.setOnCheckedChangeListener(switchChangeListener);
		rsiSwitch.setOnCheckedChangeListener(switchChangeListener);
		
		// One watcher serves all ten period fields, and a change in any one of them saves all of
		// them together.
		macdParam1Edit.addTextChangedListener(paramTextWatcher);
		macdParam2Edit.addTextChangedListener(paramTextWatcher);
		macdParam3Edit.addTextChangedListener(paramTextWatcher);
		
		kdjParam1Edit.addTextChangedListener(paramTextWatcher);
		kdjParam2Edit.addTextChangedListener(paramTextWatcher);
		kdjParam3Edit.addTextChangedListener(paramTextWatcher);
		
		cci14Edit.addTextChangedListener(paramTextWatcher);
		
		rsi6Edit.addTextChangedListener(paramTextWatcher);
		rsi12Edit.addTextChangedListener(paramTextWatcher);
		rsi24Edit.addTextChangedListener(paramTextWatcher);
	}
	
	/**
	 * Push switches save their boolean and then upload all three push flags. Indicator switches
	 * save "1"/"0" and show or hide their parameter row, with no upload.
	 */
	CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A programmatic revert sets this flag just before calling setChecked. The callback
			// that follows lands here, clears the flag and stops, so the revert is neither saved
			// nor answered with a second dialog.
			if (suppressSwitchEvent) {
				suppressSwitchEvent = false;
				return;
			}
			
			switch (buttonView.getId()) {
			case R.id.switchbtn_signalpush:
				if (!buttonView.isChecked()) {
					preferencesEditor.putBoolean("setting_apns_switch", false);
					preferencesEditor.commit();
				} else {
					preferencesEditor.putBoolean("setting_apns_switch", true);
					preferencesEditor.commit();
				}
				syncSettingsToServer();
				break;
			case R.id.switchbtn_heimapush:
				// Without the purchase the switch is reverted and the pay dialog is shown instead
				if (preferences.getBoolean("setting_apns_sign", true)) {
					if (buttonView.isChecked()) {
						if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
							preferencesEditor.putBoolean("setting_darkhorse_switch", true);
							preferencesEditor.commit();
						} else {
							// Example: with setting_apns_sign true (its default) and
							// isBuyAPNS_EXCLUSIVE false, turning the switch on shows the dialog.
							// The setChecked(false) call then re-enters this listener, the flag
							// swallows that call, and setting_darkhorse_switch keeps its old
							// value.
							suppressSwitchEvent = true;
							showPayDialog(2);
							buttonView.setChecked(false);
						}
					} else {
						if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
							preferencesEditor.putBoolean("setting_darkhorse_switch", false);
							preferencesEditor.commit();
						} else {
							suppressSwitchEvent = true;
							showPayDialog(2);
							buttonView.setChecked(true);
						}
					} 
				} else {
					// When setting_apns_sign is stored as false, the switch is saved in either
					// direction with no purchase check.
					if (!buttonView.isChecked()) {
						preferencesEditor.putBoolean("setting_darkhorse_switch", false);
						preferencesEditor.commit();
					} else {
						preferencesEditor.putBoolean("setting_darkhorse_switch", true);
						preferencesEditor.commit();
					}
				}
				// This also runs after a revert. The stored value is then unchanged, so the upload
				// resends the current state.
				syncSettingsToServer();
				break;
			case R.id.switchbtn_noticepush:
				if (!buttonView.isChecked()) {
					preferencesEditor.putBoolean("setting_stocknotice_switch", false);
					preferencesEditor.commit();
				} else {
					preferencesEditor.putBoolean("setting_stocknotice_switch", true);
					preferencesEditor.commit();
				}				
				syncSettingsToServer();
				break;
			case R.id.switchbtn_MACD:
				if (!buttonView.isChecked()) {
					macdParamsLayout.setVisibility(View.GONE);
					preferencesEditor.putString("setting_MACD_switch", "0");
					preferencesEditor.commit();
				} else {
					macdParamsLayout.setVisibility(View.VISIBLE);
					preferencesEditor.putString("setting_MACD_switch", "1");
					preferencesEditor.commit();
				}
				break;
			case R.id.switchbtn_KDJ:
				if (!buttonView.isChecked()) {
					kdjParamsLayout.setVisibility(View.GONE);
					preferencesEditor.putString("setting_KDJ_switch", "0");
					preferencesEditor.commit();
				} else {
					kdjParamsLayout.setVisibility(View.VISIBLE);
					preferencesEditor.putString("setting_KDJ_switch", "1");
					preferencesEditor.commit();
				}
				break;
			case R.id.switchbtn_RSI:
				if (!buttonView.isChecked()) {
					rsiParamsLayout.setVisibility(View.GONE);
					preferencesEditor.putString("setting_RSI_switch", "0");
					preferencesEditor.commit();
				} else {
					rsiParamsLayout.setVisibility(View.VISIBLE);
					preferencesEditor.putString("setting_RSI_switch", "1");
					preferencesEditor.commit();
				}
				break;
			case R.id.switchbtn_CCI:
				if (!buttonView.isChecked()) {
					cciParamsLayout.setVisibility(View.GONE);
					preferencesEditor.putString("setting_CCI_switch", "0");
					preferencesEditor.commit();
				} else {
					cciParamsLayout.setVisibility(View.VISIBLE);
					preferencesEditor.putString("setting_CCI_switch", "1");
					preferencesEditor.commit();
				}
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Attached only to the left title button, which closes the screen.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.title_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	}; 
	
	/**
	 * Only the text just typed is range-checked; the save then rereads every field. Typing 150
	 * into an empty field saves 1, then 15, then shows the toast for 150 without saving, so 15
	 * stays stored. An empty field returns early, so clearing a field saves nothing.
	 */
	TextWatcher paramTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "onTextChanged--------------->");
			if ("".equals(String.valueOf(s))) {
				return;
			}
			int number = Integer.parseInt(String.valueOf(s));
			if (number<1 || number>99) {
				Toast.makeText(SettingActivity.this, "请输入1~99之间的数字", Toast.LENGTH_SHORT).show();
			} else {
				try {
					preferencesEditor.putInt("MACD_Parameters1", Integer.parseInt(macdParam1Edit.getText().toString()));
					preferencesEditor.putInt("MACD_Parameters2", Integer.parseInt(macdParam2Edit.getText().toString()));
					preferencesEditor.putInt("MACD_Parameters3", Integer.parseInt(macdParam3Edit.getText().toString()));
					
					preferencesEditor.putInt("KDJ_Parameters1", Integer.parseInt(kdjParam1Edit.getText().toString()));
					preferencesEditor.putInt("KDJ_Parameters2", Integer.parseInt(kdjParam2Edit.getText().toString()));
					preferencesEditor.putInt("KDJ_Parameters3", Integer.parseInt(kdjParam3Edit.getText().toString()));
					
					// The MACD and KDJ numbers are also stored under a second set of keys (EMA1,
					// EMA2, DEM and kdj_cycle, kdj_k_day, kdj_d_day), with the same values.
					preferencesEditor.putInt("EMA1", Integer.parseInt(macdParam1Edit.getText().toString()));
					preferencesEditor.putInt("EMA2", Integer.parseInt(macdParam2Edit.getText().toString()));
					preferencesEditor.putInt("DEM", Integer.parseInt(macdParam3Edit.getText().toString()));
					
					preferencesEditor.putInt("kdj_cycle", Integer.parseInt(kdjParam1Edit.getText().toString()));
					preferencesEditor.putInt("kdj_k_day", Integer.parseInt(kdjParam2Edit.getText().toString()));
					preferencesEditor.putInt("kdj_d_day", Integer.parseInt(kdjParam3Edit.getText().toString()));
					
					preferencesEditor.putInt("CCI14", Integer.parseInt(cci14Edit.getText().toString()));
					
					preferencesEditor.putInt("RSI6", Integer.parseInt(rsi6Edit.getText().toString()));
					preferencesEditor.putInt("RSI12", Integer.parseInt(rsi12Edit.getText().toString()));
					preferencesEditor.putInt("RSI24", Integer.parseInt(rsi24Edit.getText().toString()));
					preferencesEditor.commit();
				} catch (NumberFormatException e) {
					// Another parameter field is still empty; nothing is saved until all of them are filled in
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
			
		}
	};
	
	/**
	 * Builds the upload from stored preferences rather than from the switches, so it must run
	 * after the listener has committed the change. Each flag becomes "1" or "0". The user number
	 * falls back to guestNo when empty, and the check code is the id from Tools.getDeviceUniqueId.
	 */
	private void syncSettingsToServer() {
		if (preferences.getBoolean("setting_apns_switch", false)) {
			apnsState = "1";
		} else {
			apnsState = "0";
		}
		if (preferences.getBoolean("setting_darkhorse_switch", false)) {
			darkHorseState = "1";
		} else {
			darkHorseState = "0";
		}
		if (preferences.getBoolean("setting_stocknotice_switch", false)) {
			stockNoticeState = "1";
		} else {
			stockNoticeState = "0";
		}
		
		
		userNo = preferences.getString("userNo", "");
		if (userNo.length() <= 0) {
			userNo = preferences.getString("guestNo", "");
		}
		deviceToken = preferences.getString("deviceToken", "");
		String user_no = userNo;
		String checkCode = Tools.getDeviceUniqueId(this);
		String signal = deviceToken;
		String sign = apnsState;
		String exclusive = darkHorseState;
		String feedback_replay = stockNoticeState;
		// Runs on the io scheduler, delivers on the main thread and is dropped once the activity
		// is destroyed. Both the response and any error are ignored, so a failed upload leaves the
		// setting saved locally but not sent.
		ApiClient.getInstance()
				.createApi()
				.uploadApnsSetting(user_no, checkCode, signal,
						sign, exclusive,
						feedback_replay)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<BaseBean>() {
					@Override
					public void call(BaseBean responseBody) {
						
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
						
					}
				});
	}
	
	private void showPayDialog(final int signal){
		// Uses the description stored under product_describe_apns when there is one, otherwise the
		// built-in text.
		String message = preferences.getString("product_describe_apns","加入黑马会，股票的最新信号、最佳买卖时机以及最新咨询，只为您个人打造。");

		PayDialog.Builder builder = new PayDialog.Builder(
				SettingActivity.this);
		builder.setTitle("黑马会")
		.setMessage(message)
		.setAlipayButton("支付宝支付（立减10元）",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Pays through AlipayHelper with the user number, or with the guest number
						// when the user number is empty.
						String refUser = "";
						String tempId = preferences.getString(AppConfig.getInstance().userNoKey,"");
						if(tempId.length() <= 0){
							tempId = preferences.getString(AppConfig.getInstance().guestNoKey,"");
						}
						refUser = tempId;						
						AlipayHelper.getInstance().pay(SettingActivity.this, "黑马会", refUser);
					}
				})
		.setWeChatButton("微信支付（立减10元）",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Builds commonUrl plus wechat.php and appends ?userNo= only when a user
						// or guest number exists. The URL is then handed to whichever app handles
						// ACTION_VIEW, and the dialog is closed.
						StringBuffer buffer = new StringBuffer();
						buffer.append(AppConfig.getInstance().commonUrl+"wechat.php");
						String userNo = preferences.getString(AppConfig.getInstance()
								.userNoKey, "");
						if (userNo.length() <= 0) {
							userNo = preferences.getString(AppConfig.getInstance()
									.guestNoKey, "");
						}
	
						if (userNo.length() > 0) {
							buffer.append("?userNo=" + userNo);
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(buffer.toString()));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
}
