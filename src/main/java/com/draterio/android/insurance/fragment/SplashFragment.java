/*
 * Shows a splash layout with a skip button that counts down four seconds. When the timer finishes
 * or the button is tapped, gotoMain removes this fragment from its activity. Leaving the view
 * cancels the timer.
 */
package com.draterio.android.insurance.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.draterio.android.insurance.R;
import com.minofen.appbasemodule.ui.FragmentBase;

public class SplashFragment extends FragmentBase {

    private Button btCountdown;

    /**
     * Runs 4000 ms with one tick per 1000 ms. Each tick shows the whole seconds left by integer
     * division, so 2999 ms left shows "2s".
     */
    CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btCountdown.setText("跳过(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // The last tick can arrive before 0 is reached, so the label is set to zero
            // explicitly.
            btCountdown.setText("跳过(0s)");
            gotoMain();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.acticity_splash);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        btCountdown = view.findViewById(R.id.bt_countdown);
        btCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
        btCountdown.setVisibility(View.VISIBLE);
        // The timer starts only after btCountdown is bound, because onTick writes to it.
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops later ticks from writing to a destroyed view and stops onFinish from
        // calling gotoMain again.
        countDownTimer.cancel();
    }
    private void gotoMain(){
        // Removal needs a live activity, so nothing happens when the fragment is detached or its
        // activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fg = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        ft.remove(this);
        // The commit is allowed after state is saved, so a timer firing at that moment does not
        // throw.
        ft.commitAllowingStateLoss();
    }
}
