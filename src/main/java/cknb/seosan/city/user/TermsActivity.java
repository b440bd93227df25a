/*
 * Shows the terms-of-service screen with three agreement checkboxes and three views that open the
 * full text of each term. One click listener serves every button and dispatches on the clicked
 * view's id. Next opens MemberActivity only when all three boxes are ticked; otherwise it shows an
 * AlertView and stays put. Close ends the activity stack and returns to LoginActivity. Each term
 * view opens TermWebActivity with a "terms" extra that picks which page to load.
 */
package cknb.seosan.city.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.webview.TermWebActivity;

/**
 * The checkboxes are only read when Next is clicked; ticking a box has no listener and no
 * immediate effect.
 */
public class TermsActivity extends Activity {
    Context context;
    Button nextButton;
    RelativeLayout closeButton;
    ImageView terms1View, terms2View, terms3View;
    CheckBox agreeCheck1, agreeCheck2, agreeCheck3;

    AlertView alertView;

    //---------------------------------------------------------------------
    // layout
    //---------------------------------------------------------------------
    private void setLayout() {
        nextButton = findViewById(R.id.btn_next);
        closeButton = findViewById(R.id.btn_close);

        agreeCheck1 = findViewById(R.id.check1);
        agreeCheck2 = findViewById(R.id.check2);
        agreeCheck3 = findViewById(R.id.check3);

        terms1View = findViewById(R.id.terms1);
        terms2View = findViewById(R.id.terms2);
        terms3View = findViewById(R.id.terms3);

        // All five clickable views share one listener, so a new clickable view needs both a
        // listener here and a case in its switch.
        nextButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        terms1View.setOnClickListener(clickListener);
        terms2View.setOnClickListener(clickListener);
        terms3View.setOnClickListener(clickListener);
    }

    //---------------------------------------------------------------------
    // OnCreate Method
    //---------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        context = this;

        setLayout();
    }
    //---------------------------------------------------------------------
    // Click Listener
    //---------------------------------------------------------------------
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays null on the paths that return early, and every branch that reaches
            // startActivity assigns it.
            Intent intent = null;

            switch (view.getId()) {
                case R.id.btn_next:
                    // Agreement to all three terms is required; there is no partial acceptance
                    // path.
                    if(agreeCheck1.isChecked() && agreeCheck2.isChecked() && agreeCheck3.isChecked()) {
                        intent = new Intent(TermsActivity.this, MemberActivity.class);
                    }
                    else {
                        alertView = new AlertView(TermsActivity.this, "이용약관에 모두 동의해주세요.", null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();

                        // This return is required because intent is still null here and
                        // startActivity would receive it.
                        return;
                    }
                    break;
                case R.id.btn_close:
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so the login screen starts on a cleared stack.
                    finishAffinity();
                    intent = new Intent(TermsActivity.this, LoginActivity.class);
                    break;

                case R.id.terms1:
                    intent = new Intent(TermsActivity.this, TermWebActivity.class);
                    intent.putExtra("terms", "1");
                    break;
                // The second term view sends "3" and the third sends "2". TermWebActivity maps
                // each of these values to its own page.
                case R.id.terms2:
                    intent = new Intent(TermsActivity.this, TermWebActivity.class);
                    intent.putExtra("terms", "3");
                    break;
                case R.id.terms3:
                    intent = new Intent(TermsActivity.this, TermWebActivity.class);
                    intent.putExtra("terms", "2");
                    break;
                default:
                    return;
            }

            startActivity(intent);
        }
    };

}
