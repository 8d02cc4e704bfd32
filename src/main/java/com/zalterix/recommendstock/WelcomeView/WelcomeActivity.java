/*
 * Shows a five-page swipeable introduction built from image resources, with skip, login and
 * register buttons that appear only on the final page. Each button first calls checkBinding, which
 * sets the firstOpen preference to false through the preferencesEditor inherited from
 * BaseActivity. It then starts its target activity and finishes this one, so back does not return
 * here. Login and register also pass the AppConfig guest flag as true, while skip goes straight to
 * MainFragmentActivity.
 */
package com.zalterix.recommendstock.WelcomeView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.UserInfo.LoginActivity;
import com.zalterix.recommendstock.UserInfo.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    /**
     * The page count and order come from this array, and updateButtonVisibility treats its last
     * index (4 here) as the final page.
     */
    private static final int[] pageImages = {R.drawable.page1,R.drawable.page2,R.drawable.page3,R.drawable.page4,R.drawable.page5};
    private List<View> pageViews;
    private ViewPager viewPager;
    private Button skipButton;
    private Button loginButton;
    private Button registerButton;
    private WelcomeViewPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_viewpage);

        skipButton = (Button)findViewById(R.id.skip_button);
        skipButton.setText("<---  先去看一看  --->");
        loginButton = (Button)findViewById(R.id.login_button);
        registerButton = (Button)findViewById(R.id.reg__button);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                checkBinding();

                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this,MainFragmentActivity.class);
                startActivity(intent);
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                checkBinding();

                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this,LoginActivity.class);
                intent.putExtra(AppConfig.getInstance().guestSignKey, true);
                startActivity(intent);
                finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                checkBinding();

                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this,RegisterActivity.class);
                intent.putExtra(AppConfig.getInstance().guestSignKey, true);
                startActivity(intent);
                finish();
            }
        });


        // Hidden from the start because the pager reports no selection for its first page.
        // Visibility changes only when onPageSelected fires after a swipe.
        skipButton.setVisibility(View.INVISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        registerButton.setVisibility(View.INVISIBLE);

        pageViews = new ArrayList<View>();

        LinearLayout.LayoutParams imageLayout =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < pageImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(imageLayout);
            iv.setImageResource(pageImages[i]);
            iv.setTag(Integer.valueOf(i));
            pageViews.add(iv);
        }

        viewPager = (ViewPager)findViewById(R.id.welcome_viewpager);
        // The adapter keeps these prebuilt views and adds or removes them as pages scroll in and
        // out, and none are recreated.
        pagerAdapter = new WelcomeViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // This activity receives the page callbacks, and only onPageSelected does any work.
        viewPager.setOnPageChangeListener(this);
    }

    // Buttons are only shown on the last page
    private void updateButtonVisibility(int position){

        // Positions outside the array are ignored and leave the buttons as they were. With five
        // pages only position 4 shows them, and positions 0 to 3 hide them.
        if(position < pageImages.length && position >= 0) {

            if (position == pageImages.length - 1) {
                skipButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.INVISIBLE);
                registerButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int i) {

        // Swiping back from the last page hides the buttons again.
        updateButtonVisibility(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    private void checkBinding(){

        // commit() writes synchronously before returning, so the value is persisted before the
        // next activity is started.
        preferencesEditor.putBoolean("firstOpen", false);
        preferencesEditor.commit();
    }

}
