/*
 * Shows a leaderboard screen with a three-slot podium above a pager of three list pages, one per
 * ranking period held in the D30, D60 and D180 lists of the fetched bean. onCreateView inflates
 * the layout once, wires the podium and tab views, builds the pager through setupPager and
 * setupTabs, then calls fetchLeaderBoard. Each successful fetch stores the bean in leaderBoard,
 * redraws the podium for currentPage and broadcasts the three lists locally. Switching pages
 * updates currentPage and redraws the podium from that page's list, while a podium click opens a
 * detail screen for the entry at that rank on the pager's current page.
 */
package com.zalterix.recommendstock.TabView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.FYLeaderBoardBean;
import com.zalterix.recommendstock.Bean.FYLeaderBoardObject;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardDesActivity;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardListFragment;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardList_D180Fragment;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardList_D60Fragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.MyIndexActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FYLeaderBoardFragment extends BaseFragment {

    /**
     * Host activity captured on the first onCreateView; it is the context for detail intents, the
     * device id lookup and the local broadcast, so it must be set before fetchLeaderBoard runs.
     */
    private Activity activity;
    /**
     * Index of the selected pager page, 0 to 2; onPageSelected keeps it in step so a fetch result
     * redraws the podium for the page the user is on.
     */
    private int currentPage = 0 ;
    private final String darkHorseApi = "getDarkHorse";
    private final String darkHorseApiAlt = "getDarkHorse";

    private View rootView;

    private ImageView tab1Image,tab2Image,tab3Image;

    private ImageView myIndexButton;
    private ImageView rank1Image,rank2Image,rank3Image;
    private TextView rank1IndexName,rank2IndexName,rank3IndexName;
    private TextView rank1OwnerName,rank2OwnerName,rank3OwnerName;
    private NumberTextView rank1Percent,rank2Percent,rank3Percent;
    private RelativeLayout rank1Layout,rank2Layout,rank3Layout;
    private ViewPager pager;

    /**
     * Last bean from the server, or null until the first response arrives; showRankForPage and
     * RankClickListener both return early while it is null.
     */
    private FYLeaderBoardBean leaderBoard;

    private ArrayList<Fragment> fragments;

    public FYLeaderBoardFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is cached in the field, so on later onCreateView calls the views, pager and
        // listeners are not rebuilt and no new fetch starts here; the cached view is returned as
        // it is.
        if(rootView == null){

            activity = getActivity();
            // Inflated with attachToRoot false because the fragment framework adds the returned
            // view to the container itself.
            rootView = inflater.inflate(R.layout.fragment_fy_leaderboard, container, false);

            myIndexButton = (ImageView) rootView.findViewById(R.id.fy_leader_my_index);
            myIndexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyIndexActivity.class);
                    intent.putExtra("titleStr", "我的指标");

                    getActivity().startActivity(intent);
                }
            });

            rank1Image = (ImageView) rootView.findViewById(R.id.user_rank_no_1_image);
            rank1IndexName = (TextView) rootView.findViewById(R.id.user_rank_no_1_index_name);
            rank1OwnerName = (TextView) rootView.findViewById(R.id.user_rank_no_1_name);
            rank1Percent = (NumberTextView)rootView.findViewById(R.id.user_rank_no_1_index_percent);

            rank2Image = (ImageView) rootView.findViewById(R.id.user_rank_no_2_image);
            rank2IndexName = (TextView) rootView.findViewById(R.id.user_rank_no_2_index_name);
            rank2OwnerName = (TextView) rootView.findViewById(R.id.user_rank_no_2_name);
            rank2Percent = (NumberTextView)rootView.findViewById(R.id.user_rank_no_2_index_percent);

            rank3Image = (ImageView) rootView.findViewById(R.id.user_rank_no_3_image);
            rank3IndexName = (TextView) rootView.findViewById(R.id.user_rank_no_3_index_name);
            rank3OwnerName = (TextView) rootView.findViewById(R.id.user_rank_no_3_name);
            rank3Percent = (NumberTextView)rootView.findViewById(R.id.user_rank_no_3_index_percent);

            // The tab indicator images must be looked up before setupPager, because setupTabs sets
            // their visibility right away.
            tab1Image = (ImageView) rootView.findViewById(R.id.tv_tab1_image);
            tab2Image = (ImageView) rootView.findViewById(R.id.tv_tab2_image);
            tab3Image = (ImageView) rootView.findViewById(R.id.tv_tab3_image);

            rank1Layout = (RelativeLayout) rootView.findViewById(R.id.user_rank_no_1_linerlayout);
            rank2Layout = (RelativeLayout) rootView.findViewById(R.id.user_rank_no_2_linerlayout);
            rank3Layout = (RelativeLayout) rootView.findViewById(R.id.user_rank_no_3_linerlayout);

            // Each listener carries the zero-based rank it stands for, which indexes into
            // whichever period list matches the pager page at click time.
            rank1Layout.setOnClickListener(new RankClickListener(0));
            rank2Layout.setOnClickListener(new RankClickListener(1));
            rank3Layout.setOnClickListener(new RankClickListener(2));

            pager = (ViewPager) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
            setupPager();

            fetchLeaderBoard();
        }



        return rootView;
    }

    @Override
    public  void onHiddenChanged(boolean visibility){
        super.onHiddenChanged(visibility);

        // The flag is true when the fragment becomes hidden, so this refetches only when it is
        // shown again.
        if (!visibility) {
            fetchLeaderBoard();
        }
    }

    /**
     * Opens the detail screen for one podium slot, passing that entry's index id and name as
     * extras.
     */
    public class RankClickListener implements View.OnClickListener{
        private int position = 0;

        public  RankClickListener(int pos){
            this.position = pos;
        }
        @Override
        public void onClick(View v) {

            if (leaderBoard != null){
                Intent intent = new Intent();
                intent.setClass(activity, FYLeaderBoardDesActivity.class);

                // Reads the pager directly rather than currentPage; the two normally agree because
                // onPageSelected updates currentPage.
                switch (pager.getCurrentItem()){
                    case 0:
                        // Returns without starting anything when the list has fewer entries than
                        // this rank needs; for example position 2 with a two-entry list gives 2 <
                        // 3, so the third slot does nothing.
                        if (leaderBoard.getD30Arr().size() < (position+1)){
                            return;
                        }
                        intent.putExtra("index_no",leaderBoard.getD30Arr().get(position).getIndex_id());
                        intent.putExtra("index_name", leaderBoard.getD30Arr().get(position).getIndex_name());
                        break;
                    case 1:
                        if (leaderBoard.getD60Arr().size() < (position+1)){
                            return;
                        }
                        intent.putExtra("index_no",leaderBoard.getD60Arr().get(position).getIndex_id());
                        intent.putExtra("index_name", leaderBoard.getD60Arr().get(position).getIndex_name());
                        break;
                    case 2:
                        if (leaderBoard.getD180Arr().size() < (position+1)){
                            return;
                        }
                        intent.putExtra("index_no",leaderBoard.getD180Arr().get(position).getIndex_id());
                        intent.putExtra("index_name", leaderBoard.getD180Arr().get(position).getIndex_name());
                        break;
                    default:
                        break;
                }

                activity.startActivity(intent);
            }
        }
    }
    /**
     * Copies the first three entries of the selected page's list into the podium slots, one slot
     * per index. Slots past the list size are left untouched, so a two-entry list shown after a
     * three-entry one keeps the old third entry on screen. Page numbers outside 0 to 2 leave arr
     * null and change nothing.
     */
    private void showRankForPage(int page){
        List<FYLeaderBoardObject> arr = null;

        if (leaderBoard == null){
            return;
        }

        switch (page){
            case 0:
                arr = leaderBoard.getD30Arr();
                break;
            case 1:
                arr = leaderBoard.getD60Arr();
                break;
            case 2:
                arr = leaderBoard.getD180Arr();
                break;
            default:
                break;
        }
        if (arr == null){
            return;
        }

        if (arr.size() > 0) {
            rank1IndexName.setText(arr.get(0).getIndex_name());
            rank1OwnerName.setText(arr.get(0).getOwner_name());
            rank1Percent.setText(arr.get(0).getPercent());

            // An empty image URL falls back to the bundled head icon; the URL must not be null,
            // since length() is called on it.
            if (arr.get(0).getOwner_image_url().length()>0)
                ImageLoader.loadImageUrl(rank1Image, arr.get(0).getOwner_image_url());
            else
                ImageLoader.loadImageRes(rank1Image,R.drawable.head_icon);
        }

        if (arr.size() > 1) {
            rank2IndexName.setText(arr.get(1).getIndex_name());
            rank2OwnerName.setText(arr.get(1).getOwner_name());
            rank2Percent.setText(arr.get(1).getPercent());
            if (arr.get(1).getOwner_image_url().length()>0)
                ImageLoader.loadImageUrl(rank2Image, arr.get(1).getOwner_image_url());
            else
                ImageLoader.loadImageRes(rank2Image,R.drawable.head_icon);
        }

        if (arr.size() > 2) {
            rank3IndexName.setText(arr.get(2).getIndex_name());
            rank3OwnerName.setText(arr.get(2).getOwner_name());
            rank3Percent.setText(arr.get(2).getPercent());

            if (arr.get(2).getOwner_image_url().length()>0)
                ImageLoader.loadImageUrl(rank3Image, arr.get(2).getOwner_image_url());
            else
                ImageLoader.loadImageRes(rank3Image,R.drawable.head_icon);

        }
    }

    /**
     * Serves the fragments from the list passed in, in order, so that list sets both the page
     * count and each page's position.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragmentList = null;

        public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> fr) {
            super(fm);

            fragmentList = fr;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

    }

    public void setupPager(){
        fragments = new ArrayList<>();

        // Each list page starts with an empty list; its data arrives only after fetchLeaderBoard
        // gets a response.
        FYLeaderBoardListFragment d30 = FYLeaderBoardListFragment.newInstance(new ArrayList<FYLeaderBoardObject>());

        FYLeaderBoardList_D60Fragment d60 = FYLeaderBoardList_D60Fragment.newInstance(new ArrayList<FYLeaderBoardObject>());

        FYLeaderBoardList_D180Fragment d180 = FYLeaderBoardList_D180Fragment.newInstance(new ArrayList<FYLeaderBoardObject>());

        fragments.add(d30);
        fragments.add(d60);
        fragments.add(d180);

        // A limit of 2 with three pages keeps every page alive beside the current one, so none is
        // torn down while the user swipes across them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(),fragments));

        pager.setCurrentItem(0);
        setupTabs();
    }

    /**
     * Wires the tab strip: each child of ly_tab becomes a button that moves the pager to its own
     * index, and each page change recolors the tab texts, moves the indicator image and redraws
     * the podium.
     */
    public void setupTabs(){
        final List<TextView> list = new ArrayList<>();
        final LinearLayout ly_tab = (LinearLayout) rootView.findViewById(R.id.ly_tab);

        // The touch listener that returns true, together with the empty click listener and
        // setClickable, makes the strip itself consume touches that land on it outside a tab;
        // FOCUS_BLOCK_DESCENDANTS keeps focus off the tab children.
        ly_tab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ly_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ly_tab.setClickable(true);
        ly_tab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Every child of ly_tab must be a TextView, since each is cast; a child's position in the
        // strip is the page it selects.
        for (int i = 0; i < ly_tab.getChildCount(); i++) {
            TextView textView = (TextView) ly_tab.getChildAt(i);
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {//页卡点击跳转
                @Override
                public  void onClick(View v){
                    // The count check ignores a tab whose index has no matching page, for example
                    // a fourth tab when the adapter holds three pages.
                    if(pager != null && pager.getAdapter().getCount() > index){
                        pager.setCurrentItem(index);
                    }
                }
            });
            list.add(textView);
        }

        // Set by hand for page 0, since no page change event fires for the page shown first.
        tab1Image.setVisibility(View.VISIBLE);
        tab2Image.setVisibility(View.INVISIBLE);
        tab3Image.setVisibility(View.INVISIBLE);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public  void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){}
            @Override
            public  void onPageScrollStateChanged(int state){}

            @Override
            public void onPageSelected(int position) {

                // list must hold a tab for every page, since the selected position indexes into it
                // directly.
                for (TextView item : list) {
                    item.setTextColor(getResources().getColor(R.color.darker_gray));
                }
                list.get(position).setTextColor(getResources().getColor(R.color.color_red));

                // Stored before redrawing so a later fetch result also redraws this page rather
                // than the previous one.
                currentPage = position;
                showRankForPage(currentPage);

                switch (position){
                    case 0:
                        tab1Image.setVisibility(View.VISIBLE);
                        tab2Image.setVisibility(View.INVISIBLE);
                        tab3Image.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tab1Image.setVisibility(View.INVISIBLE);
                        tab2Image.setVisibility(View.VISIBLE);
                        tab3Image.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        tab1Image.setVisibility(View.INVISIBLE);
                        tab2Image.setVisibility(View.INVISIBLE);
                        tab3Image.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requests the leaderboard for this device and the stored user number, which is an empty
     * string when none has been saved.
     */
    private void fetchLeaderBoard() {
        String deviceID = Tools.getDeviceUniqueId(activity);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");

        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed; the
        // request runs on the io scheduler and the result is handled on the main thread, where
        // view updates are allowed.
        ApiClient.getInstance().createApi().getFyLeaderBoard(deviceID, userNo)
                .compose(this.<FYLeaderBoardBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<FYLeaderBoardBean>() {
                    @Override
                    public void call(FYLeaderBoardBean leaderBoardBean) {
                        // The bean is stored before the sign check, so a response whose sign is
                        // not "1" still replaces leaderBoard but redraws and broadcasts nothing.
                        leaderBoard = leaderBoardBean;
                        if ("1".equals(leaderBoard.getSign())) {

                            showRankForPage(currentPage);

                            Intent intent = new Intent(AppConfig.getInstance().leaderboardAction);
                            Bundle bundle = new Bundle();
                            // The casts need the getters to return ArrayList instances or a
                            // ClassCastException is thrown here; the three lists go out under the
                            // FYL_D30, FYL_D60 and FYL_D180 keys to any local receiver of the
                            // leaderboard action.
                            bundle.putSerializable("FYL_D30",(ArrayList<FYLeaderBoardObject>)leaderBoard.getD30Arr());
                            bundle.putSerializable("FYL_D60",(ArrayList<FYLeaderBoardObject>)leaderBoard.getD60Arr());
                            bundle.putSerializable("FYL_D180",(ArrayList<FYLeaderBoardObject>)leaderBoard.getD180Arr());
                            intent.putExtras(bundle);

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // Failures are dropped here, so leaderBoard keeps its previous value and the
                    // podium keeps showing it.
                    @Override
                    public void call(Throwable t) {
                    }
                });
    }
    @Override
    public void onClick(View v) {

    }
}
