/*
 * Shows the user's devices in three purchase groups, lets each device be switched on or off, and
 * uploads the result. On create it either shows a notice to users with no stored transaction id or
 * fetches the device list. populateNonEmpty flattens the reply into items, where a section title
 * string comes before the maps of each non-empty group, and DeviceAdapter renders that list. The
 * same map objects sit in items and in proList, apnsList or teacherList, so toggles made through
 * the adapter change the group lists directly, and per-group alive counters cap each group at two
 * enabled devices. Pressing save serializes the three lists with Gson and finishes the activity
 * once the server returns sign "1".
 */
package com.zalterix.recommendstock.TabView.MyDeviceListView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.MyDeviceListBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AutoAjustSizeTextView;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyDeviceListActivity extends BaseActivity {
	
	/**
	 * Group codes written into every device map under the "tag" key, so the click handler can tell
	 * which group, and which alive counter, a row belongs to; they are also serialized with the
	 * maps on save.
	 */
	private static String TAG_PRO =     "0"; 
	private static String TAG_APNS =    "1"; 
	private static String TAG_TEACHER = "2"; 
	/**
	 * Values of a device map's "alive" entry; the display treats anything other than "0" as alive,
	 * but a click only toggles entries holding exactly one of these two strings.
	 */
	private static String STATUS_ALIVE =  "1";
	private static String STATUS_DEAD =   "0";
	
	private RelativeLayout titleBar; 
	private Button leftButton;
	private Button rightButton;
	private TextView titleText;
	private ListView listView;
	
	private MyDeviceListBean deviceBean;
	private Dialog loadingDialog; //保存设备时loading动画
	
	/**
	 * Flat adapter data of String section titles mixed with device maps; stays null until a reply
	 * with sign "1" is populated, and getCount reports null as zero rows.
	 */
	private List<Object> items = null; // 全部数据
	/**
	 * Header rows are recognised by equality against this list. Like the three group lists it is
	 * only appended to, so calling a populate method again would add duplicate headers and rows
	 * and recount alive devices.
	 */
	private List<String> sectionTitles = new ArrayList<String>(); // 标题索引
	private List<Map<String, String>> proList = new ArrayList<Map<String, String>>(); // 专业版设备列表
	private List<Map<String, String>> apnsList = new ArrayList<Map<String, String>>(); // 黑马会设备列表
	private List<Map<String, String>> teacherList = new ArrayList<Map<String, String>>(); // 老师设备列表
	
	/**
	 * Counted from the server data during populate, then kept in step by the status-icon clicks; a
	 * click may enable a device only while its group's count is below 2.
	 */
	private int proAliveCount = 0; // 存活的专业版设备数量计数器
	private int apnsAliveCount = 0; // 存活的黑马会设备数量计数器
	private int teacherAliveCount = 0 ; // 存活的老师设备数量计数器
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_listview);
        
		titleBar = (RelativeLayout) findViewById(R.id.title_bar); 
		leftButton  = (Button)titleBar.findViewById(R.id.title_btn_left);
		rightButton = (Button)titleBar.findViewById(R.id.title_btn_right);
		titleText   = (TextView) titleBar.findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.below_title_listView);
		
		// The list is left unloaded, and the save button is not made visible, only when all three
		// stored transaction ids are empty (missing ids read as empty); any one id is enough to
		// fetch.
		if("".equals(preferences.getString("transaction_id_apns", "")) 
				&& "".equals(preferences.getString("transaction_id", "")) 
				&& "".equals(preferences.getString("transaction_id_teacher", ""))){ // 未购用户没有任何多设备管理权限
			new PayDialog.Builder(this)
			.setTitle("提示")
			.setMessage("未购用户暂不支持多设备管理")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            })
            .create()
            .show();
		}else {
			loadDevices(); // 拉取设备列表
			rightButton.setVisibility(View.VISIBLE);
		}
	
		// Runs on both paths, so the back button and title work even for users who were shown the
		// notice.
		initTitleBar();
		listView = (ListView) findViewById(R.id.below_title_listView);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	private void initTitleBar(){
		leftButton.setBackgroundResource(R.drawable.public_return);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		rightButton.setText("保存");
		// The title text comes from the launching intent's "titleStr" extra.
		titleText.setText(this.getIntent().getStringExtra("titleStr"));
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.title_btn_right:
				// Kept in a field because saveDevices' callbacks dismiss it on both success and
				// failure.
				loadingDialog = LoadingDialog2.createDialog(MyDeviceListActivity.this,"");
				loadingDialog.show();
				saveDevices();
				break;
			default:
				break;
			}
		}
	};
    
	// 拉取数据后对设备列表进行填充
	private class DeviceAdapter extends BaseAdapter{
				
		/**
		 * Header rows are disabled so they cannot be selected; a device map never equals a title
		 * string, so only titles match.
		 */
		@Override
		public boolean isEnabled(int position) { // 去除分割线的点击效果
			if(sectionTitles.contains(this.getItem(position))){
				return false;
			}
			return super.isEnabled(position);
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// No null check: this is only reached while getCount is nonzero, which requires items
			// to be set.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			
			// Each call inflates a new row instead of reusing convertView, so the holder is built
			// fresh and the icon's listener and tag always match the current position.
			if(sectionTitles.contains(this.getItem(position))) { // 分割线空白处理
				HeaderHolder headerHolder = new HeaderHolder();
						view = LayoutInflater.from(MyDeviceListActivity.this.getApplicationContext()).inflate(R.layout.my_device_cell_header_layout, null);	
					headerHolder.headerTitle = (TextView)view.findViewById(R.id.my_device_header_title);
						view.setTag(headerHolder);
					headerHolder.headerTitle.setText((String)this.getItem(position));
					
			}else{ // cell设置
					CellHolder cellHolder = new CellHolder();
						view = LayoutInflater.from(MyDeviceListActivity.this.getApplicationContext()).inflate(R.layout.my_device_cell_layout, null);
					cellHolder.statusIcon = (ImageView)view.findViewById(R.id.device_Status);
					cellHolder.nameText = (AutoAjustSizeTextView)view.findViewById(R.id.device_Name);
					cellHolder.versionText = (TextView)view.findViewById(R.id.device_Version);
						view.setTag(cellHolder);
				
					Map<String,String> deviceMap = (Map<String,String>)this.getItem(position);
					// 设备名称
					cellHolder.nameText.setText(deviceMap.get("deviceName")); 
					// 系统版本判断
					if("0".equals(deviceMap.get("isAndroid"))){
						cellHolder.versionText.setText("iOS " + deviceMap.get("systemVersion") );
					}else{
						cellHolder.versionText.setText("Android " + deviceMap.get("systemVersion") );
					}
					// 状态显示判断
					if(STATUS_DEAD.equals(deviceMap.get("alive"))){
						cellHolder.statusIcon.setBackgroundResource(R.drawable.unalive);
					}else{
						cellHolder.statusIcon.setBackgroundResource(R.drawable.alive);
					}
					// 以位置作为按钮标记，点击时据此取出对应设备
					cellHolder.statusIcon.setTag(position);
					// 为按钮添加点击事件，点击按钮和点击cell是区分开的两个事件
					cellHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int currentPosition = (int) v.getTag();
							// This is the same map object held in proList, apnsList or
							// teacherList, so the put calls below change what saveDevices will
							// upload.
							Map<String,String> device = (Map<String,String>)getItem(currentPosition);
							
							if(TAG_PRO.equals(device.get("tag"))){ // 专业版设备状态设置
								
								// Example: with proAliveCount at 2, clicking a disabled pro device
								// matches neither branch and nothing changes; clicking an enabled
								// one sets it to "0", shows the unalive icon and drops the count
								// to 1, after which one disabled device can be enabled.
								if(STATUS_DEAD.equals(device.get("alive")) && proAliveCount < 2){ // 当前设备已禁用
									// 增加计数
									proAliveCount++;
									// 改变设备状态
									v.setBackgroundResource(R.drawable.alive); 
									device.put("alive", STATUS_ALIVE);
								}else if(STATUS_ALIVE.equals(device.get("alive"))){ // 当前设备已启用
									// 改变设备状态
									device.put("alive", STATUS_DEAD);
									v.setBackgroundResource(R.drawable.unalive); 
									// 减小计数
									if(proAliveCount > 0){
										proAliveCount--;
									}
								}
								
							}else if(TAG_APNS.equals(device.get("tag"))){ // 黑马会设备状态设置
								
								// Same toggle and limit of two as the pro group, using the apns
								// counter.
								if(STATUS_DEAD.equals(device.get("alive")) && apnsAliveCount < 2){ // 当前设备已禁用
									// 增加计数
									apnsAliveCount++;
									// 改变设备状态
									v.setBackgroundResource(R.drawable.alive);
									device.put("alive", STATUS_ALIVE);
								}else if(STATUS_ALIVE.equals(device.get("alive"))){ // 当前设备已启用
									// 改变设备状态
									device.put("alive", STATUS_DEAD);
									v.setBackgroundResource(R.drawable.unalive);
									// 减小计数
									if(apnsAliveCount > 0){
										apnsAliveCount--;
									}
								}
								
							}else if(TAG_TEACHER.equals(device.get("tag"))){ // 老师设备状态设置
								
								// Same toggle and limit of two, using the teacher counter.
								if(STATUS_DEAD.equals(device.get("alive")) && teacherAliveCount < 2){ // 当前设备已禁用
									// 增加计数
									teacherAliveCount++;
									// 改变设备状态
									v.setBackgroundResource(R.drawable.alive);
									device.put("alive", STATUS_ALIVE);
								}else if(STATUS_ALIVE.equals(device.get("alive"))){ // 当前设备已启用
									// 改变设备状态
									device.put("alive", STATUS_DEAD);
									v.setBackgroundResource(R.drawable.unalive);
									// 减小计数
									if(teacherAliveCount > 0){
										teacherAliveCount--;
									}
								}

							}
						}
					});
					
			}
			
			return view;
		}
		
	}
	
	/**
	 * Views of one device row, stored as that row's tag.
	 */
	public final class CellHolder{
		
		public AutoAjustSizeTextView nameText; 
		public TextView versionText;
		public ImageView statusIcon; // 状态图标
		
	}
	
	public final class HeaderHolder{
		
		public TextView headerTitle; // 分割线标题
		
	}
	
	/**
	 * Only shows a notice reading "保存"; it does not call saveDevices.
	 */
	public void checkBinding(){
		
		showNotice("保存");
		
	}
	
	/**
	 * Unlike populateNonEmpty, this always adds the pro header even when its array is empty, and
	 * it stops early: the apns group is skipped when transaction_id_apns is stored as empty (a
	 * missing value reads as "1"), and the teacher group when transaction_id_teacher is stored as
	 * "-0" (a missing value reads as "1"). Tagging, counting and list filling work the same way.
	 */
	public void populateAll() { // 传入三个数组—>三个list（proList、apnsList、teacherList）->items
		
		items = new ArrayList<Object>();
		
		sectionTitles.add("专业版"); // 填充专业版列表
		for (Map<String, String> proMap : deviceBean.getProArr()) {
			proMap.put("tag",TAG_PRO);
			if(STATUS_ALIVE.equals(proMap.get("alive"))){ // 计数存活设备数量
				proAliveCount++;
			}
			proList.add(proMap);
		}
		items.add("专业版");
		items.addAll(proList);
		
		if("".equals(preferences.getString("transaction_id_apns",TAG_APNS))){ // 检测是否还有黑马会权限
			return;
		}
		
		sectionTitles.add("黑马会"); // 填充黑马会列表
		for (Map<String, String> apnsMap : deviceBean.getApnsArr()) {
			apnsMap.put("tag",TAG_APNS);
			if(STATUS_ALIVE.equals(apnsMap.get("alive"))){
				apnsAliveCount++;
			}
			apnsList.add(apnsMap);
		}
		items.add("黑马会");
		items.addAll(apnsList);
		
		if("-0".equals(preferences.getString("transaction_id_teacher","1"))){ // 检测是否还有老师权限
			return;
		}
		
		sectionTitles.add(preferences.getString("teachText", "圈子")); // 填充老师列表
		for (Map<String, String> teacherMap : deviceBean.getTeacherArr()) {
			teacherMap.put("tag",TAG_TEACHER);
			if(STATUS_ALIVE.equals(teacherMap.get("alive"))){
				teacherAliveCount++;
			}
			teacherList.add(teacherMap);
		}
		items.add(preferences.getString("teachText", "圈子"));
		items.addAll(teacherList);
		
	}
	
	/**
	 * Builds items group by group in the order pro, apns, teacher, skipping any group whose array
	 * is empty so no header appears without rows. Each map is tagged, counted if alive and
	 * appended to its group list, and then the group is copied into items. Example: two pro maps,
	 * no apns maps and one teacher map give items ["专业版", p1, p2, teacherTitle, t1].
	 */
	public void populateNonEmpty() { // 传入三个数组—>三个list（proList、apnsList、teacherList）->items

		items = new ArrayList<Object>();
		
		if(deviceBean.getProArr().size() > 0 ){ // 若列表不为空则填充
			sectionTitles.add("专业版");
			for (Map<String, String> proMap : deviceBean.getProArr()) {
				proMap.put("tag",TAG_PRO);
				if(STATUS_ALIVE.equals(proMap.get("alive"))){
					proAliveCount++;
				}
				proList.add(proMap);
			}
			items.add("专业版");
			items.addAll(proList);
		}
		
		if(deviceBean.getApnsArr().size() > 0 ){
			sectionTitles.add("黑马会"); 
			for (Map<String, String> apnsMap : deviceBean.getApnsArr()) {
				apnsMap.put("tag",TAG_APNS);
				if(STATUS_ALIVE.equals(apnsMap.get("alive"))){
					apnsAliveCount++;
				}
				apnsList.add(apnsMap);
			}
			items.add("黑马会");
			items.addAll(apnsList);
		}
		
		if(deviceBean.getTeacherArr().size() > 0 ){
			// The header text is read from "teachText" separately for sectionTitles and for items;
			// both must hold the same string so isEnabled and getView treat that row as a header.
			sectionTitles.add(preferences.getString("teachText", "圈子")); // 填充老师列表
			for (Map<String, String> teacherMap : deviceBean.getTeacherArr()) {
				teacherMap.put("tag",TAG_TEACHER);
				if(STATUS_ALIVE.equals(teacherMap.get("alive"))){
					teacherAliveCount++;
				}
				teacherList.add(teacherMap);
			}
			items.add(preferences.getString("teachText", "圈子"));
			items.addAll(teacherList);
		}
		
	}
	
	/**
	 * Missing ids default to "1", "1" and "-0", and these defaults are sent as they are. The
	 * request runs on the io scheduler, results arrive on the main thread, and the subscription
	 * ends when the activity is destroyed, so neither callback runs after that.
	 */
	private void loadDevices(){ // 拉取数据 
	
		String proId   =  preferences.getString("transaction_id", "1");
		String apnsId  =  preferences.getString("transaction_id_apns","1");
		String theacherId  =  preferences.getString("transaction_id_teacher","-0");
		
		ApiClient.getInstance()
              .createApi()
              .getMyDevices(proId, apnsId, theacherId)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<MyDeviceListBean>() {
                  @Override
                  public void call(MyDeviceListBean deviceList) {
                	  
                		deviceBean = deviceList; // 取得设备列表数据
            			
                		// The adapter is set even when sign is not "1"; items then stays null and
                		// the list shows no rows.
                		if("1".equals(deviceBean.getSign())){ // 判断设备列表数据是否有效
	                		populateNonEmpty(); // 填充
                		}
                		
                		DeviceAdapter deviceAdapter = new DeviceAdapter();
            			listView.setAdapter(deviceAdapter);
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                	  showNotice("设备列表获取失败");
                  }
              });
	}
	
	/**
	 * Uploads the three group lists as JSON arrays of the device maps, including the "tag" entry
	 * added during populate and any "alive" values changed by clicks. A group that was never
	 * populated is sent as an empty array. The ids use the same defaults as loadDevices.
	 */
	private void saveDevices(){ // 保存和切换时发送数据至服务器
				
		Gson gson = new Gson();
		
		String proJson    = gson.toJson(proList);
		String apnsJson   = gson.toJson(apnsList);
		String teacherJson   = gson.toJson(teacherList);
		
		String proId   =  preferences.getString("transaction_id", "1");
		String apnsId  =  preferences.getString("transaction_id_apns","1");
		String teacherId  =  preferences.getString("transaction_id_teacher","-0");
		
		ApiClient.getInstance()
	        .createApi()
	        .uploadDeviceList(proId, apnsId, proJson, apnsJson,teacherId, teacherJson)
	        .compose(bindUntilEvent(ActivityEvent.DESTROY))
	        .subscribeOn(Schedulers.io())
	        .observeOn(AndroidSchedulers.mainThread())
	        .subscribe(new Action1<BaseBean>() {
	            @Override
	            public void call(BaseBean bean) {
	          		// Dismissed before the result is checked, so the loading dialog closes whether
	          		// the save succeeds or not.
	          		loadingDialog.dismiss();
	          	  	
	          	  	if("1".equals(bean.getSign())){
	          	  		finish();
	          	  	}else{
	          	  		showNotice("设备状态保存失败");
	          	  	}
	            }
	        }, new Action1<Throwable>() {
	            @Override
	            public void call(Throwable throwable) {
	          		loadingDialog.dismiss();
	          		showNotice("设备状态保存失败");
	            }
	        });
	}

	/** A "提示" dialog with the message and a 确定 button that closes it. */
	private void showNotice(String message) {
		new PayDialog.Builder(this)
		.setTitle("提示")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
}
