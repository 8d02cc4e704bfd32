/*
 * Shares a web link with a title, text and thumbnail to WeChat Moments through the Umeng share
 * SDK, and has no layout of its own. onCreate starts the share and finishes the activity at once;
 * the result arrives later in shareListener. A successful share shows a toast, reports the share
 * to the server and sets share_calorimeter_unlock, while a failure or cancel only shows a toast.
 */
package com.zalterix.recommendstock.UserInfo;

import android.os.Bundle;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.IsBindingedBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareCalorimeterActivity extends BaseActivity{
	private final String shareEventTag = "SHAREENERGY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkBinding();
		// Finishing right after launching the share leaves no empty screen behind the share sheet.
		finish();
	}
	
	public void checkBinding() {
        String share_url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zalterix.recommendstock";  //分享跳转到应用宝的链接
        UMWeb web = new UMWeb(
                share_url);

        web.setTitle("炒股就用买卖时机，拉升信号早知道");
        UMImage image = new UMImage(ShareCalorimeterActivity.this, R.drawable.share_wechar_appicon);
        web.setThumb(image);
        ShareAction shareAction = new ShareAction(ShareCalorimeterActivity.this);
        shareAction.withText("炒股就用买卖时机，拉升信号早知道");
        shareAction.withMedia(web);

        // Only WeChat Moments is targeted, and the outcome goes to shareListener below.
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
	}
	
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ShareCalorimeterActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            checkBindingStatus();
            // The unlock flag is set as soon as the share reports success, without waiting for the
            // server's reply to checkBindingStatus.
            preferencesEditor.putBoolean("share_calorimeter_unlock", true);
            preferencesEditor.commit();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ShareCalorimeterActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ShareCalorimeterActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}
    };
    
    /**
     * Reports the share with the user number, falling back to the guest number when the user
     * number is empty. The request is not bound to this activity's lifecycle: the share usually
     * ends after onCreate has already finished the activity.
     */
    private void checkBindingStatus() {
		String tempNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
		String userNo = "".equals(tempNo)?preferences.getString(AppConfig.getInstance().guestNoKey, ""):tempNo;
		
		ApiClient.getInstance()
				.createApi()
				.updateShareEnergy(userNo)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<IsBindingedBean>() {

					@Override
					public void call(IsBindingedBean responseBody) {
						"1".equals(responseBody.getSign());
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
					}
				});
	}
}
