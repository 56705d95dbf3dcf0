/*
 * Mirrors BaseActivity for fragments. Each lifecycle callback emits its FragmentEvent into one
 * BehaviorSubject, and bindUntilEvent wraps that subject for RxLifecycle. The host is cast and
 * kept in onAttach. View binding is made in onViewCreated and undone in onDestroyView, and toasts
 * go through the host's showToast.
 */
package com.cylatec.mv.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.subjects.BehaviorSubject;

/**
 * Base of every fragment: binds its views once created and offers lifecycle-bound Rx
 * transformers, toasts and a start helper whose result comes back to the fragment.
 */
public class BaseFragment extends Fragment {

    /**
     * The simple name of the concrete subclass, for log tags.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach; the cast throws ClassCastException when the host is not a BaseActivity.
     */
    public BaseActivity myActivity;
    protected Fragment myFragment = this;
    protected View fragmentView;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (BaseActivity) context;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds against the fragment's own view, because its fields live there and not in the
        // activity's layout.
        unbinder = ButterKnife.bind(this, view);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The view is gone after this, so the bindings are dropped here rather than in onDestroy;
        // the next onViewCreated binds again.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public void showToast(String message) {
        // myActivity is null before onAttach, so a toast asked for then is dropped.
        if (myActivity != null) {
            myActivity.showToast(message);
        }
    }

    /**
     * Starts cls through this fragment, so its result comes back to onActivityResult here.
     */
    public void startActivityByExtra(Intent extras, Class<?> cls, int requestCode) {
        Intent intent = extras == null ? new Intent() : extras;
        // The given Intent is reused and retargeted at cls.
        startActivityForResult(intent.setClass(getActivity(), cls), requestCode);
    }
}
