/*
 * Runs the shake-to-grab screen for one red packet. A timer plays an idle shake animation. The
 * accelerometer listener, throttled to one processed reading per 80 ms, latches shakeTriggered on
 * a strong shake and posts to shakeHandler. That handler plays a sound, stops the idle timer,
 * starts the stronger animation and sends the rob request. RobResponseHandler then shows a result
 * popup for a won ticket or a server error detail, or a toast on a network failure. Tapping the
 * popup opens the ticket detail after a win, records the packet as grabbed in preferences and
 * finishes the activity. packetId and the won ticket survive recreation through the saved state
 * bundle.
 */
package com.solvinia.redenvelope.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.redenvelope.request.RedEnvelopeRequests;
import com.huhoochat.R;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 摇一摇抢红包
 *
 */
public class ActShakeForRedEnvelope extends ActSolviniaFragmentBase implements
        SensorEventListener {

    private RelativeLayout rootLayout;
    private ImageView shakeImage;
    private Animation shakeAnimation;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private Timer shakeTimer;
    private TimerTask shakeTask;
    /**
     * Comes from the intent extra or from saved state, and is 0 when the extra is missing.
     * requestRobPacket sends nothing unless this is above 0.
     */
    private long packetId;
    /**
     * Readings that arrive closer than this to the last processed reading are dropped.
     */
    private final static int SHAKE_INTERVAL_MS = 80;
    public static String EXTRA_PACKET_ID = "packet_id";
    /**
     * Starts at 0, so the first sensor reading always passes the throttle.
     */
    private long lastSensorTime;
    /**
     * This can serve as a switch case label in shakeHandler because it is a final field with a
     * constant initializer.
     */
    private final int robMessageCode = 11;
    private MediaPlayer shakePlayer;
    private boolean shakeTriggered = false;
    private TextView halfTransparentView;
    /**
     * Set by a winning rob response before its popup is shown. It is passed to the detail screen
     * and kept in the saved state.
     */
    private Circle.PBRedPacketTicket ticket;
    private Dialog progressDialog;
    /**
     * This preference is set to true after any result popup is tapped, whether the rob won or
     * failed.
     */
    public static String HAS_ROB_PACKET_KEY = "has_rob_packet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_envelope_list_layout);
        setBackButton(findViewById(R.id.id_back));
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent. The literal key matches the one
            // written in onSaveInstanceState, and the ticket is restored only from here.
            packetId = savedInstanceState.getLong("packet_id");
            ticket = (Circle.PBRedPacketTicket) savedInstanceState.getSerializable(ActRedEnvelopeDetail.EXTRA_TICKET);
        } else {
            packetId = getIntent().getLongExtra(EXTRA_PACKET_ID, 0);
        }
        // Views must exist before the timer starts, because its first tick reaches shakeImage
        // after 2000 ms.
        initViews();
        startShakeTimer();
    }

    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        shakeImage = (ImageView) findViewById(R.id.iv_shake);
        halfTransparentView = (TextView) findViewById(R.id.half_transparent_view);
        // Only the manager is fetched here. The listener is registered in onResume and removed in
        // onPause, so shakes are ignored while the screen is not in front.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shakePlayer = MediaPlayer.create(this, R.raw.shake);
    }

    public void startShakeTimer() {
        // The timer runs on its own thread, so each tick only posts message 1. uiHandler then
        // plays the idle animation on the main thread.
        shakeTimer = new Timer();
        shakeTask = new TimerTask() {

            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1);
            }
        };
        // The first idle animation plays after 2000 ms, then one every 2500 ms until shakeHandler
        // or onDestroy cancels the timer. A cancelled Timer accepts no new tasks, so after a shake
        // only single posted animations run.
        shakeTimer.schedule(shakeTask, 2000, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener注册
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * This handler is created as a field on the main thread, so its messages run there. Message 1
     * plays the idle animation, message 2 plays the stronger one, and any other code is ignored.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                startShakeAnimation(false);
            } else if (msg.what == 2) {
                startShakeAnimation(true);
            }
        }
    };

    public void startShakeAnimation(boolean isPower) {
        // Each call loads a new Animation into the field, and startAnimation replaces whatever the
        // image was already running.
        if (isPower)
            shakeAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.redenvelope_shake_power);
        else
            shakeAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.redenvelope_shake);
        shakeAnimation.setInterpolator(new LinearInterpolator());
        shakeImage.startAnimation(shakeAnimation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // Worked example with readings at 1000, 1050 and 1090 ms: the 1050 reading is dropped
        // because 50 is under 80, and 1090 is processed because 90 ms have passed since 1000.
        if (currentTime - lastSensorTime < SHAKE_INTERVAL_MS) {
            return;
        }
        // This is updated before the shake test, so every processed reading restarts the 80 ms
        // window, whether it was a shake or not.
        lastSensorTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // shakeTriggered latches after the first shake, so further shakes send nothing until the
        // result popup is dismissed or the request fails.
        if (!shakeTriggered) {
            // A single axis above 17 in magnitude is enough. Accelerometer values are in m/s² and
            // include gravity.
            if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                shakeTriggered = true;
                // Vibrate phone
                vibrator.vibrate(200);

                // Posting the message means the rob step runs as a separate message after this
                // sensor callback returns.
                Message msg = new Message();
                msg.what = robMessageCode;
                shakeHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer ticks from posting to uiHandler after destruction, and
        // release frees the sound player.
        if (shakeTimer != null) {
            shakeTimer.cancel();
        }
        if (shakePlayer != null) {
            shakePlayer.release();
        }
    }

    /**
     * Handles robMessageCode on the main thread, which is where onSensorChanged posts it.
     */
    Handler shakeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case robMessageCode:
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Sound plays only when the ring volume is above 0 and the clip is not already
                    // playing. The vibration happens regardless.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                        if (!shakePlayer.isPlaying())
                            shakePlayer.start();
                    }
                    // Cancelling ends the idle ticks for the rest of the activity's life.
                    // clearAnimation stops the current idle animation before message 2 starts the
                    // stronger one.
                    shakeTimer.cancel();
                    shakeImage.clearAnimation();
                    uiHandler.sendEmptyMessage(2);
                    // When packetId is 0 or less, no request is sent and no response handler runs,
                    // so shakeTriggered is not reset by this path.
                    requestRobPacket();
                    break;
            }
        }
    };

    /**
     * Kept in a field so the click listener can dismiss it.
     */
    private PopupWindow popupWindow = null;

    public void showResultPopup(final boolean failed, String content) {
        // failed selects the popup style. content is either the server's error detail or the won
        // ticket's content text.
        popupWindow = PopupWindows.createRedEnvelopePopup(getApplicationContext(), failed, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a win opens the detail screen, carrying the ticket that RobResponseHandler
                // stored before showing this popup.
                if (!failed) {
                    Intent intentDetail = new Intent(ActShakeForRedEnvelope.this, ActRedEnvelopeDetail.class);
                    intentDetail.putExtra(ActRedEnvelopeDetail.EXTRA_TICKET, ticket);
                    startActivity(intentDetail);
                }
                // 标记为已领取过该红包
                PreferenceStore.getInstance(ActShakeForRedEnvelope.this).putString(UserSession.getInstance().getUserId() + EXTRA_PACKET_ID + packetId, String.valueOf(packetId));
                // The per-packet key above joins the user id, EXTRA_PACKET_ID and the packet id.
                // For example, user 7 and packet 42 give "7packet_id42".
                PreferenceStore.getInstance(ActShakeForRedEnvelope.this).putBooleanValue(HAS_ROB_PACKET_KEY, true);
                // finish is called before dismiss. The dismiss listener below still resets
                // shakeTriggered and posts one idle animation while the activity closes.
                finish();
                popupWindow.dismiss();
            }
        });
        // The popup is placed at the top-left of the window, and rootLayout supplies the window
        // token.
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        /**
         * 设置弹窗消失之后动作
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whatever closes the popup clears the latch, so the next strong shake sends
                // another rob request.
                shakeTriggered = false;
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Sleeps 400 ms on a new thread and then posts clearAnimation through the image, because views
     * may only be changed on the main thread. This lets the stronger animation run briefly after
     * the response arrives.
     */
    public void clearAnimationLater() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    shakeImage.post(new Runnable() {
                        @Override
                        public void run() {
                            shakeImage.clearAnimation();
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt skips the clear, and the animation keeps running.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void requestRobPacket() {
        // A packetId of 0 (the missing-extra default) or less sends nothing.
        if (packetId > 0) {
            // The progress dialog opens before sending and is closed by onFailure and onFinish.
            showProgress("正在提交...");
            RedEnvelopeRequests.robRedPacket(packetId, new RobResponseHandler(this));
        }
    }

    /**
     * As an inner class, it reads and writes the activity's ticket and shakeTriggered fields
     * directly.
     */
    class RobResponseHandler extends ActivityResponseHandler<ActShakeForRedEnvelope> {
        public RobResponseHandler(ActShakeForRedEnvelope activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (responseBody != null) {
                Frame.PBFrame frame = ProtoCodec.parseFrame(responseBody, Circle.robRedPacketResp);
                // 如果错误信息不为空，则说明抢失败了，错误信息就是内容
                if (frame != null) {
                    if (!TextUtils.isEmpty(frame.getDetail())) {
                        showRobResult(true, frame.getDetail());
                    } else {
                        // An empty detail means the call succeeded. The popup appears only when
                        // the ticket's empty flag is false; otherwise nothing is shown and the
                        // latch stays set.
                        Circle.PBRobRedPacketResp robRedPacketResp = frame.getExtension(Circle.robRedPacketResp);
                        if (robRedPacketResp.getTicket() != null && !robRedPacketResp.getTicket().getEmpty()) {
                            // ticket is stored before the popup so that the popup's click handler
                            // can pass it to the detail screen.
                            ticket = robRedPacketResp.getTicket();
                            showRobResult(false, robRedPacketResp.getTicket().getCotent());
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // On failure only a toast appears. No popup is shown, so shakeTriggered is reset here.
            shakeTriggered = false;
            Toast.makeText(AppContextHolder.getContext(), "重新试下呗！", Toast.LENGTH_SHORT).show();
            // dismissProgress also runs in onFinish, and dismissing an already dismissed Dialog
            // does nothing.
            dismissProgress();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgress();
            // The stronger animation is cleared 400 ms after every finished request, whether it
            // succeeded or failed.
            clearAnimationLater();
        }
    }

    public void showRobResult(boolean failed, String content) {
        // This overlay is made visible before the popup and is not hidden again anywhere in this
        // class. The activity finishes once the popup is tapped.
        halfTransparentView.setVisibility(View.VISIBLE);
        showResultPopup(failed, content);
    }

    protected void showProgress(String text) {
        // A null result from LoadingDialog.show is checked here, and dismissProgress checks as
        // well, so a null dialog turns both calls into no-ops.
        progressDialog = LoadingDialog.show(this, text);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onCreate restores: the packet id under the literal key and the
        // ticket under ActRedEnvelopeDetail.EXTRA_TICKET. The ticket is stored as null when
        // nothing has been won.
        outState.putLong("packet_id", packetId);
        outState.putSerializable(ActRedEnvelopeDetail.EXTRA_TICKET, ticket);
    }

}
