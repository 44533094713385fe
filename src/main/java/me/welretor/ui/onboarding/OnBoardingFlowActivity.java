package me.welretor.ui.onboarding;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.welretor.bainretailbankciosummit.R;

/**
 * The first screen after startup; it shows the app's name and the CCPA link.
 */
public class OnBoardingFlowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout makes up the whole screen; this activity adds no behaviour of its own.
        setContentView(R.layout.activity_onboarding);
    }
}
