/*
 * A RelativeLayout that inflates a layout holding a SurfaceView and a loading ProgressBar. Every
 * constructor calls createView, so the children exist as soon as the view is built.
 * SurfacePlayerProxy reaches the SurfaceView through the package-private getter and passes its
 * Surface to the TV service.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soldalia.elrebex_sdk.R;

/**
 * 开启播放功能的view
 */
public class SurfacePlayerViewV2 extends RelativeLayout {
    private static final String TAG = "SurfacePlayerViewV2";

    private SurfaceView m_surfaceView;

    private ProgressBar m_pbLoading;

    public SurfacePlayerViewV2(Context context) {
        super(context);
        createView();
    }

    public SurfacePlayerViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public SurfacePlayerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public SurfacePlayerViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView();
    }

    /**
     * Inflates into this view itself, then looks up the children by id; the layout must contain
     * surface_view, or addCallback below throws NullPointerException.
     */
    private void createView() {
        inflate(getContext(), R.layout.fragment_surface_player, this);

        m_surfaceView = findViewById(R.id.surface_view);
        m_pbLoading = findViewById(R.id.pb_loading);

        // The holder callbacks are empty, so surface creation, resizing and destruction are not
        // passed on to the proxy.
        m_surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

    }

    /**
     * Package-private; used by SurfacePlayerProxy.setSurfacePlayerView to reach the holder's
     * Surface.
     */
    SurfaceView getSurfaceView() {
        return m_surfaceView;
    }
}
