/*
 * Shows an ad screen with a Pollfish survey prompt and two buttons plus a banner image, all routed
 * through one click handler. onCreate inflates the layout, starts Pollfish with this activity,
 * then registers itself as the click listener for each view. Back closes the screen and the banner
 * opens a store details page.
 */
package com.melrerel.funnycatsounds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.main.PollFish;

public class AdsActivity extends FragmentActivity implements View.OnClickListener, PollfishSurveyCompletedListener, PollfishClosedListener{
    Button tbBuy;
    Button tbBack;
    ImageView bikeBanner;
    private boolean surveyCompleted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adview);
        // Runs on every creation of the activity, anchoring the survey indicator at the top-right
        // corner.
        PollFish.init(AdsActivity.this, "YOUR_POLLFISH_API_KEY", Position.TOP_RIGHT, 0);

        tbBack = (Button) findViewById(R.id.back);
        tbBack.setOnClickListener(this);

        tbBuy = (Button) findViewById(R.id.buy);
        tbBuy.setOnClickListener(this);

        bikeBanner = (ImageView) findViewById(R.id.bikeBanner);
        bikeBanner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so any id without a case, the buy button's included, reaches
        // default and does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bikeBanner:
                Intent isintent = new Intent();
                // A market URI hands the click to whichever installed app handles store detail
                // links.
                isintent.setData(Uri.parse("market://details?id=com.example.otherapp"));
                startActivity(isintent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPollfishSurveyCompleted() {
    }

    @Override
    public void onPollfishClosed() {
    }
}
