/*
 * Scanner activity that keeps CaptureActivity's behavior and adds its own views on top after the
 * superclass has set up its layout. A padded prompt text on a white background hides itself when
 * tapped, and a second ViewfinderView is added after it. Both views use wrap-content layout
 * params.
 */
package net.drabetia;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.ViewfinderView;

public class ZxingActivity extends CaptureActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layoutLinearLayout = new LinearLayout(ZxingActivity.this);
        LinearLayout.LayoutParams paramLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutLinearLayout.setLayoutParams(paramLinearLayout);
        layoutLinearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Horizontal padding is 108 raw pixels and not scaled by density, while vertical padding
        // is 40 dp. At a density of 3.0 that gives 120 px at the top and bottom.
        int left1 = Math.round(108.0F);
        int top1 = Math.round(40 * (metrics.density));
        int right1 = Math.round(108.0F);
        int bottom1 = Math.round(40 * (metrics.density));

        TextView tv = new TextView(ZxingActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tv.setPadding(left1,top1,right1,bottom1);
        tv.setTextColor(Color.parseColor("#FF7200"));
        // With a single argument, setTextSize uses sp units, so 25 follows the user's font scale.
        tv.setTextSize(25);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER);
        tv.setText("바코드/QR코드를 아래 사각형에 맞춰주세요.");
        tv.setOnClickListener(new ViewHideClickListener(tv));

        ViewfinderView vfv = new ViewfinderView(ZxingActivity.this,null);
        LinearLayout.LayoutParams params_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vfv.setLayoutParams(params_view);

        // addContentView adds the view over the existing content instead of replacing it.
        addContentView(tv, paramLinearLayout);

        // Added after the text, so this ViewfinderView is drawn above it.
        addContentView(vfv, paramLinearLayout);
    }
}
