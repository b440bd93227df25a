/*
 * Shows the stored profile of the signed-in organisation: eight text views are filled from shared
 * preferences each time the screen resumes. The back area closes the screen and the change button
 * opens InformationUpdateActivity. Because the fields are reloaded in onResume rather than
 * onCreate, values that the update screen saves to preferences appear as soon as the user returns
 * here.
 */
package cknb.seosan.city.main.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.utils.Preference;

public class InformationActivity extends Activity {
    /**
     * Set in onCreate and used as the context for every preference read in onResume.
     */
    Context context;

    TextView managerNameView, managerCellphoneView, companyView, sectorView, addressView,
            addressDetailView, repNameView, repCellphoneView;
    Button changeButton;
    RelativeLayout backLayout;
    /**
     * One listener serves both the back layout and the change button, and it picks the action by
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_change:
                    // Started without a result request; the refresh happens through onResume when
                    // this screen comes back to the front.
                    Intent intent = new Intent(InformationActivity.this, InformationUpdateActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Must run after setContentView, since findViewById looks up views in the inflated layout and
     * would find nothing before it.
     */
    private void setLayout() {
        backLayout = findViewById(R.id.btn_back);
        changeButton = findViewById(R.id.btn_change);
        managerNameView = findViewById(R.id.txt_manager);
        managerCellphoneView = findViewById(R.id.txt_manager_cellphone);
        companyView = findViewById(R.id.txt_company);
        sectorView = findViewById(R.id.txt_sector);
        addressView = findViewById(R.id.txt_address);
        addressDetailView = findViewById(R.id.txt_address_detail);
        repNameView = findViewById(R.id.txt_name);
        repCellphoneView = findViewById(R.id.txt_cellphone);

        backLayout.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        context = InformationActivity.this;
        setLayout();
    }

    @Override
    protected void onResume() {
        // Each key is read again on every resume, so the text views stay in step with whatever
        // InformationUpdateActivity stored last.
        super.onResume();
        managerNameView.setText(Preference.getSharePrefrerenceStringData(context, "manager_name"));
        managerCellphoneView.setText(Preference.getSharePrefrerenceStringData(context, "manager_cellphone"));
        companyView.setText(Preference.getSharePrefrerenceStringData(context, "org_name"));
        sectorView.setText(Preference.getSharePrefrerenceStringData(context, "sector"));
        addressView.setText(Preference.getSharePrefrerenceStringData(context, "address"));
        addressDetailView.setText(Preference.getSharePrefrerenceStringData(context, "address_detail"));
        repNameView.setText(Preference.getSharePrefrerenceStringData(context, "rep_name"));
        repCellphoneView.setText(Preference.getSharePrefrerenceStringData(context, "rep_cellphone"));
    }


}
