/*
 * Shows two tabs, game information and how-to-play, each a VolleyJwtWebViewFragment that posts
 * parameters to the active game's GameHandler.php endpoint. The layout is inflated in
 * onCreateView, and getReference wires the tabs in onActivityCreated, once getView() can return
 * that layout. Both argument bundles are built from static state in CommanVar and
 * SaleHelper.currentLotcode. On each page selection the matching bundle is rebuilt and handed to
 * reloadData, so the page uses those values as they stand at that moment. Page position and vector
 * index must stay aligned: position 0 is game info, and any other position is how-to-play.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.ClickableFragment;
import com.welveza.skill.snd.util.FragmentAdapter;
import com.welveza.skill.snd.util.SaleHelper;

import java.util.HashMap;
import java.util.Vector;

public class GameInfoFragment extends Fragment{
    private Activity activity;
    private View mainView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the tab fragments in page order. onPageSelected indexes it by position and casts each
     * element to VolleyJwtWebViewFragment, so every element added must be of that type.
     */
    private Vector<ClickableFragment> mFragmentsVector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_game_info, container, false);
        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getReference();
    }

    private void getReference() {
        View v = getView();
        tabLayout = (TabLayout)v.findViewById(R.id.tab_layout);
        // Titles are matched to pages by index, so this order must match the order in which
        // fragments are added below.
        String[] pageTitles = new String[]{"The Game", "How To Play"};
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager)v.findViewById(R.id.viewPager);
        mFragmentsVector = new Vector<ClickableFragment>();

        VolleyJwtWebViewFragment gameInfo = new VolleyJwtWebViewFragment();
        gameInfo.setArguments(gameInfoBundleArgument());
        mFragmentsVector.add(gameInfo);

        VolleyJwtWebViewFragment howToPlay = new VolleyJwtWebViewFragment();
        howToPlay.setArguments(howToPlayBundleArgument());
        mFragmentsVector.add(howToPlay);

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the host activity.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
        adapter.setPageTitles(pageTitles);
        viewPager.setAdapter(adapter);
        // The tabs are created from the adapter's page titles, so setAdapter must run before this
        // call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A fresh bundle is built on every selection so that the game code and lot code
                // are read at selection time instead of when the tab was created.
                Bundle bundleArgument = null;
                if (position == 0){
                    bundleArgument = gameInfoBundleArgument();
                }else {
                    bundleArgument = howToPlayBundleArgument();
                }
                ((VolleyJwtWebViewFragment)mFragmentsVector.get(position)).reloadData(bundleArgument);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Requires masterGameHashMap to hold an entry for the active game code; otherwise reading
     * phpGamepath throws NullPointerException.
     */
    private Bundle howToPlayBundleArgument() {
        String url = CommanVar.connectionIP +
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath +
                "/GameHandler.php";

        // Copying into a new map keeps the puts below out of the shared
        // CommanVar.commonParameters.
        HashMap<String, String> paramsMap = new HashMap<>(CommanVar.commonParameters);
        paramsMap.put("action","PLAY_INFO");
        paramsMap.put("gamecode",String.valueOf(CommanVar.activegame));
        paramsMap.put("lotcode", SaleHelper.currentLotcode);

        Bundle argsBundle = new Bundle();
        argsBundle.putString("url", url);
        argsBundle.putSerializable("paramsMap", paramsMap);
        argsBundle.putInt("showTitle", 0);
        // no progress dialog while this page loads
        argsBundle.putBoolean("showProgressDialog", false);

        return argsBundle;
    }

    /**
     * Same URL and parameters as the how-to-play bundle except for the GAME_INFO action, and it
     * sets no showProgressDialog key, so the page fragment's default applies.
     */
    private Bundle gameInfoBundleArgument() {
        String url = CommanVar.connectionIP +
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath +
                "/GameHandler.php";

        HashMap<String, String> paramsMap = new HashMap<>(CommanVar.commonParameters);
        paramsMap.put("action","GAME_INFO");
        paramsMap.put("gamecode",String.valueOf(CommanVar.activegame));
        paramsMap.put("lotcode", SaleHelper.currentLotcode);

        Bundle argsBundle = new Bundle();
        argsBundle.putString("url", url);
        argsBundle.putSerializable("paramsMap", paramsMap);
        argsBundle.putInt("showTitle", 0);

        return argsBundle;
    }
}
