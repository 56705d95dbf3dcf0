/*
 * Gives every screen the same lifecycle plumbing. Each lifecycle callback pushes its ActivityEvent
 * into one BehaviorSubject, and bindUntilEvent hands that subject to RxLifecycle so a subscription
 * ends when the chosen event arrives. EventBus registration is tried in onCreate and remembered in
 * a flag, so onDestroy unregisters only screens that did register. View binding is made in
 * setContentView and undone in onDestroy. The start helpers build their Intent through intentFor,
 * which reuses the caller's Intent when one is given.
 */
package com.cylatec.mv.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.DialogUtils;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.subjects.BehaviorSubject;

/**
 * Base of every screen: binds its views after setContentView, registers it on EventBus when it
 * subscribes, and offers lifecycle-bound Rx transformers, toasts, the loading dialog and start
 * helpers.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Points at this activity itself from onCreate onward and is null before then.
     */
    public BaseActivity myActivity;

    /**
     * A BehaviorSubject replays its latest event, so a transformer made mid-life still knows which
     * stage the screen has reached.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private Unbinder unbinder;
    private boolean eventBusRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        setStatusBar();
        // register throws EventBusException for a class with no @Subscribe method, so the flag is
        // set only after a successful call.
        try {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        } catch (EventBusException e) {
            // this screen has no @Subscribe method
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding right after inflating fills the @BindView fields of any subclass that calls this
        // overload; the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Colours the status bar like the title bars; screens that want another look override this.
     */
    protected void setStatusBar() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events go out before super and setup events after it, so bound streams stop
        // while the screen is still whole and start only once it is ready.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Unregisters only when onCreate's register call succeeded.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        // Null when the screen never called setContentView(int); it is set to null after unbinding
        // so the bindings are released once.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    /**
     * Example: bindUntilEvent(ActivityEvent.PAUSE) ends the stream when onPause emits PAUSE.
     */
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Safe from any thread: off the main thread the toast is posted to it.
     */
    public void showToast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showLoadingDialog() {
        DialogUtils.showLoadingDialog(this);
    }

    public void showLoadingDialog(String msg) {
        DialogUtils.showLoadingDialog(this, msg);
    }

    public void cancelLoadingDialog() {
        DialogUtils.cancelLoadingDialog();
    }

    public void startActivityByExtra(Intent extras, Class<?> cls) {
        startActivity(intentFor(extras, cls));
    }

    public void startActivityByExtra(Intent extras, Class<?> cls, int requestCode) {
        startActivityForResult(intentFor(extras, cls), requestCode);
    }

    /**
     * Starts cls above any copy of it already in the task, then closes this screen.
     */
    public void startActivityClearTopAndFinishSelf(Intent extras, Class<?> cls) {
        Intent intent = intentFor(extras, cls);
        // With CLEAR_TOP, when cls already runs in the task the screens above it are closed and it
        // comes forward instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private Intent intentFor(Intent extras, Class<?> cls) {
        // A given Intent is changed in place, not copied, so the caller's Intent ends up aimed at
        // cls.
        Intent intent = extras == null ? new Intent() : extras;
        return intent.setClass(this, cls);
    }
}
