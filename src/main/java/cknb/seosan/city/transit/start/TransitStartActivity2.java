/*
 * Shows a screen whose back control returns to the previous screen and whose create button opens
 * TransitInfoCreateActivity to register a new chemical transport.
 */
package cknb.seosan.city.transit.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;

public class TransitStartActivity2 extends Activity {

    RelativeLayout backLayout;  // 뒤로가기 layout
    Button createButton;    // 화학물질 운송생성 button

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_start2);

        backLayout = findViewById(R.id.btn_back);
        // 뒤로가기 리스너
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 화학물질 운송생성 리스너
        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so leaving the create form returns here.
                Intent intent = new Intent(TransitStartActivity2.this, TransitInfoCreateActivity.class);
                startActivity(intent);
            }
        });

    }
}
