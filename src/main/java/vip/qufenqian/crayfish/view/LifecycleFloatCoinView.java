/*
 * Keeps a one-second countdown on the main thread. tick shows the time left and reposts the
 * runnable, which takes a second off and calls tick again. At zero the label switches to the claim
 * text. setCoinData resets the state and restarts the chain, and the owner lifecycle's destroy
 * event removes the pending post.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import lib.app.main.util.SpUtils;

/**
 * A floating coin. A time coin counts down its seconds before it can be claimed; a video coin is
 * claimed after its video. The countdown stops with the page.
 */
public class LifecycleFloatCoinView extends TextView implements LifecycleEventObserver {
    public static final int TYPE_VIDEO = 2;

    public int floatId;
    public int type;
    public long remainingSeconds;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The chain ends when tick stops reposting at zero.
     */
    public final Runnable tick = () -> {
        remainingSeconds--;
        tick();
    };

    public LifecycleFloatCoinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only a LifecycleOwner context gets the destroy hook; under any other context the chain
        // runs on until zero.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * Shows the coin; isfinish means its countdown is already over.
     */
    public void setCoinData(int id, int type, int second, boolean isfinish, boolean visible) {
        this.floatId = id;
        this.type = type;
        // isfinish forces zero, so a finished coin shows its claim text at once whatever second
        // says.
        this.remainingSeconds = isfinish ? 0 : second;
        // Removing a pending tick first keeps two chains from both counting, which would take two
        // seconds off each second.
        handler.removeCallbacks(tick);
        // Hiding the coin does not stop its countdown.
        setVisibility(visible ? VISIBLE : GONE);
        tick();
    }

    private void tick() {
        if (remainingSeconds > 0) {
            setText(SpUtils.formatSeconds(remainingSeconds));
            handler.postDelayed(tick, 1000);
        } else {
            setText(isVideoCoin() ? "看视频" : "领金币");
        }
    }

    public boolean isReady() {
        // A count at or below zero means ready, matching when tick stops.
        return remainingSeconds <= 0;
    }

    public boolean isVideoCoin() {
        return type == TYPE_VIDEO;
    }

    public int getFloatId() {
        return floatId;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            handler.removeCallbacks(tick);
        }
    }
}
