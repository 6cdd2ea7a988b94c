package base.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. Subclasses override the lifecycle hooks under the short names
 * below, which the AndroidX lifecycle methods call, and reach the Fragment members through the
 * short names too. A back press is not consumed unless a subclass says so.
 */
public class BackPressListener extends Fragment implements base.ui.activity.BackPressListener {

    /** Binds the subclass's ButterKnife views to its root view. */
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    public FragmentActivity s() {
        return getActivity();
    }

    public Bundle n() {
        return getArguments();
    }

    public Context q() {
        return getContext();
    }

    public Resources v() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    // ----- lifecycle hooks

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Context context) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void d(Bundle savedInstanceState) {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void h() {
    }

    public void k() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        h();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        k();
    }
}
