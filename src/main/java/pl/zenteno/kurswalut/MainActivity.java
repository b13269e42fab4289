package pl.zenteno.kurswalut;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pl.zenteno.android.smartpush.SmartPush;

/**
 * The start: shows the rates table and the calculator, and starts SmartPush.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SmartPush smartPush = SmartPush.getInstance(getApplicationContext());
        smartPush.configurePermissions(this);
        smartPush.configure(getString(R.string.smartpush_developer_id));
    }
}
