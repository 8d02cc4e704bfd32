/*
 * Base fragment giving each subclass the app's shared preferences and an editor, opened in
 * onCreate, plus a callback to its host activity. onAttach requires the host to implement
 * FragmentInteractionListener and throws otherwise; onDetach clears it so notifyListener becomes a
 * no-op.
 */
package com.zalterix.recommendstock.BaseClass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterix.recommendstock.Tool.AppConfig;
import com.trello.rxlifecycle.components.support.RxFragment;

public class BaseFragment extends RxFragment implements View.OnClickListener {
    private Activity activity;
    public  FragmentInteractionListener listener;

    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has run by now, so getActivity() returns the host here.
        activity = getActivity();
        // Same file BaseActivity uses, so preferences it commits are visible here.
        preferences = activity.getSharedPreferences(AppConfig.getInstance().prefsName, activity.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Fragment's default returns null, so subclasses must override to show a view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // do nothing here
    }

    public void notifyListener(Uri uri) {
        // listener is set to null in onDetach(), so calls made after that are dropped.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (FragmentInteractionListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's toString so the failing activity is named.
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface FragmentInteractionListener{
        void onFragmentInteraction(Uri uri);
    }
}
