/*
 * Lets the user move channels between a selected grid and an unselected grid, and stores both
 * lists on leaving. Both lists are read through ChannelManager by their selected flag, 1 or 0. A
 * click adds the channel to the opposite adapter and flies a bitmap snapshot of the tapped cell
 * over a decor-view overlay to the other grid's last cell. When the animation ends, the target's
 * last item is shown and the hidden source entry is removed. isAnimating blocks clicks during a
 * move, and onBackPressed saves both lists and signals a change with result code 10.
 */
package com.zalterix.recommendstock.NewsMessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目管理Activity
 *
 */
public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static String TAG = "ChannelActivity";

	//标题栏
	private RelativeLayout titleBar;
	private TextView titleText;
	private Button titleLeftButton;

	private DragGrid userGridView; // 用户栏目的GRIDVIEW
	private OtherGridView otherGridView; // 其它栏目的GRIDVIEW
	UserChannelAdapter userAdapter;
	ChannelAdapter otherAdapter;
	
	//数据源
	List<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
	/**
	 * Both lists are replaced in initAdapters by the database query results; the empty lists here
	 * are only initial values.
	 */
	List<ChannelItem> userChannels = new ArrayList<ChannelItem>();
	
	/**
	 * Set when a move starts and cleared when the animation ends or when the end cell cannot be
	 * measured; while it is true, onItemClick ignores clicks, so only one channel moves at a time.
	 */
	boolean isAnimating = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		// initViews must run before initAdapters, which uses titleText, titleLeftButton and both
		// grids.
		initViews();
		initAdapters();
	}

	/**
	 * 获取已选择的频道
	 */
	private List<ChannelItem> checkBinding() {
		// A selected flag of 1 marks the channels shown in the upper, user grid.
		List<ChannelItem> channelItems = ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).queryChannels("selected=?",
				new String[] { String.valueOf(1) });
		return channelItems;
	}

	//获取其他频道
	private List<ChannelItem> queryOtherChannels() {
		// A selected flag of 0 marks the channels listed in the lower grid.
		List<ChannelItem> channelItems = ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).queryChannels("selected=?",
				new String[] { String.valueOf(0) });
		return channelItems;
	}

	private void initAdapters() {
		titleText.setText("栏目编辑");
		titleLeftButton.setVisibility(View.VISIBLE);
		userChannels = checkBinding();
		otherChannels = queryOtherChannels();
		userAdapter = new UserChannelAdapter(this,userChannels);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new ChannelAdapter(this, otherChannels);
		otherGridView.setAdapter(otherAdapter);
		//设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
		// The title back button goes through onBackPressed, so channels are saved the same way as
		// with the system back key.
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	// GRIDVIEW对应的ITEM点击监听接口
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
		//如果动画没结束 点击无效
		if(isAnimating)  {
			return;
		}
		ImageView moveImageView = null;
		final int[] start_location = new int[2];
		final ChannelItem channel;
		int id1 = parent.getId();

		switch(id1) {
			case R.id.otherGridView:  // 点击的是其他频道
				// 获取点击控件的图片即将显示的位置
				moveImageView = createDragImage(view);
				if(moveImageView != null){
					isAnimating = true;
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					newTextView.getLocationInWindow(start_location);
					// setLastShown(false) is called before addChannel, and onAnimationEnd later
					// calls setLastShown(true) and refreshes the adapter once the snapshot has
					// arrived.
					channel = ((ChannelAdapter)parent.getAdapter()).getChannelItem(position);
					userAdapter.setLastShown(false);
					userAdapter.addChannel(channel);
					final ImageView finalMoveImageView = moveImageView;
					// The 50 ms delay gives the grid time to lay out the added item before its
					// last visible child is measured as the end point. Any exception there, such
					// as a null child, clears isAnimating so later clicks are not blocked.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							try{
								//获取上方栏目中最后一项的位置,画图的终点
								int[] location = new int[2];
								userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(location);
								animateMove(finalMoveImageView,start_location,location,channel,otherGridView);
								// The source position is marked here so removeHiddenChannel can
								// drop that entry when the animation ends.
								otherAdapter.setHiddenPosition(position);
							}catch(Exception e){
								isAnimating = false;
							}
						}
					}, 50L);
				}
				break;
			case R.id.userGridView:
				// More than two channels are needed before one can be removed: with 3 the move
				// leaves 2, and with 2 the dialog below is shown instead.
				if(userAdapter.getCount()>2)
				{// 已经选择的频道不能小于两个
					//设置切换的图片
					moveImageView = createDragImage(view);
					if(moveImageView != null){
						isAnimating = true;
						TextView newTextView = (TextView) view.findViewById(R.id.text_item);
						newTextView.getLocationInWindow(start_location);
						channel = ((UserChannelAdapter)parent.getAdapter()).getChannelItem(position);//获取点击的频道内容
						otherAdapter.setLastShown(false);
						otherAdapter.addChannel(channel);
						final ImageView finalMoveImageView = moveImageView;
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								try{
									//获取下方栏目中最后一项的位置,画图的终点
									int[] location = new int[2];
									otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(location);
									// Passing userGridView as the clicked grid makes
									// onAnimationEnd update the adapters the other way round from
									// the branch above.
									animateMove(finalMoveImageView, start_location, location, channel, userGridView);
									userAdapter.setHiddenPosition(position);
								}catch(Exception e){
									isAnimating = false;
								}
							}
						}, 50L);
					}
				} else{//如果仅剩两个频道了，就不能再操作了
					new PayDialog.Builder(ChannelActivity.this).setTitle("提示").setMessage("至少保留两个栏目！").setPositiveButton(""
									+ "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
				break;
			default :
				break;
		}
	}

	//点击gridview中item的视觉效果,补间动画
	private void animateMove(View moveView,int[] startLocation , int[] endLocation ,final ChannelItem moveChannel, final GridView clickGridView) {
		// startLocatio is the snapshot's own window position and sets its margins in the overlay,
		// while startLocation and endLocation, both window coordinates of grid cells, drive the
		// translation.
		final int[] startLocatio = new int[2] ;
		moveView.getLocationInWindow(startLocatio);//获得移动view的起始位置
		final ViewGroup moveViewGroup = addOverlayLayer();
		final View mMoveView = placeView(moveViewGroup,moveView, startLocatio);
		// The offsets are absolute pixels from the view's laid-out spot: for a start of (40, 900)
		// and an end of (200, 300), the snapshot slides from offset (40, 900) to (200, 300) over
		// 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// Removing the overlay from the decor view is posted rather than done at once, so
				// the hierarchy is not changed inside the animation callback.
				final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
				decorView.post(new Runnable() {
					@Override
					public void run() {
						decorView.removeView(moveViewGroup);
					}
				});
				// A DragGrid source means the channel left the user grid, so the other adapter
				// shows its new last item and the user adapter drops its hidden one; otherwise the
				// roles swap.
				if(clickGridView instanceof DragGrid){
					otherAdapter.setLastShown(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeHiddenChannel();
				}else{
					userAdapter.setLastShown(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeHiddenChannel();
				}
				isAnimating = false;
			}
		});

	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup addOverlayLayer() {
		// A full-size layout added to the decor view lets the snapshot draw above both grids and
		// the title bar.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		moveLayout.setLayoutParams(layoutParams);
		decorView.addView(moveLayout);
		return moveLayout;
	}

	/**
	 * 将在AbsListView中选中的view的视图添加到布局容器中
	 */
	private View placeView(ViewGroup moveViewGroup , View view, int[] location) {
		int x = location[0];
		int y = location[1];
		// The margins place the view at the given window coordinates inside the full-size overlay.
		moveViewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 初始化界面中的相关组件
	 */
	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleText = (TextView) titleBar.findViewById(R.id.title_text);
		titleLeftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);

	}

	/**
	 * 创建拖动的图像（实质是在AbsListView中选中的view的快照）
	 * @param itemView 在AbsListView中选中的view
	 * @return 拖动的图像（实质是个ImageView）
	 */
	private ImageView createDragImage(View itemView) {
		// 重建绘图缓存
		itemView.destroyDrawingCache();
		// The cache is destroyed first so the snapshot reflects the cell's current look, and the
		// bitmap is created before the cache is turned off again.
		itemView.setDrawingCacheEnabled(true);
		Bitmap bm1 = Bitmap.createBitmap(itemView.getDrawingCache());// 根据一个Bitmap创建一个新的位图
		// 关闭绘图缓存
		itemView.setDrawingCacheEnabled(false);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bm1);
		return imageView;
	}
	
	// 退出时候保存选择后数据库的设置
	private void saveChannels() {
		// Clearing first and then saving both adapters' current lists makes the stored selected
		// and unselected channels match what the screen shows.
		ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).clearChannels();
		ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).saveSelected(userAdapter.getChannels());
		ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).saveUnselected(otherAdapter.getChannels());
	}
	
	@Override
	public void onBackPressed() {
		saveChannels();
		// Result code 10 with finish tells the caller that the user list changed; without a
		// change, the default back handling runs. The slide transition is applied in both cases.
		if (userAdapter.isChanged()) {
			setResult(10,new Intent(this,MainFragmentActivity.class));			finish();
		}else {
			super.onBackPressed();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
