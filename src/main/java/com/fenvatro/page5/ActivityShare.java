/*
 * Shows a share screen with a back button and five share targets. Each target opens a new
 * ShareDialog. The dialog gets the image, name, more and mobile strings from the launching intent,
 * the id of the button pressed, the goods type code and a fixed site address. Back finishes the
 * activity. No state is kept between clicks: every tap reads the intent again and builds a fresh
 * dialog, so nothing has to be reset after a dialog closes.
 */
package com.fenvatro.page5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbelia.mm.R;

public class ActivityShare extends Activity implements View.OnClickListener {
    /**
     * Keys under which a caller puts string extras into the intent that starts this screen. The
     * click handler reads the image, name, more and mobile keys.
     */
    public static final String PARAM_NAME = "name";
    public static final String PARAM_MOBILE = "mobile";
    public static final String PARAM_MORE = "more";
    public static final String PARAM_URL = "url";
    public static final String PARAM_IMG = "img";
    public static final String PARAM_TYPE = "type";
    /**
     * Type codes handed to ShareDialog. Every button here passes TYPE_GOODS, whatever the intent
     * carries.
     */
    public static final int TYPE_APP = 1;
    public static final int TYPE_SHOP = 2;
    public static final int TYPE_GOODS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs. Otherwise every findViewById there returns
        // null and the first setText or setOnClickListener throws.
        setContentView(R.layout.fragment_share);
        initView();
    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title);
        // The title is a literal string, not a resource, so it does not change with the device
        // language.
        titleView.setText("分享");
        TextView btnBackView = (TextView) findViewById(R.id.back);
        btnBackView.setOnClickListener(this);
        btnBackView.setVisibility(View.VISIBLE);

        // All five targets share this activity as their listener, and onClick tells them apart
        // only by view id. A new target needs a listener here and a matching case in onClick.
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.tengxun).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.friend).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each share case builds the same dialog and differs only in the clicked id passed
        // through.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sina: {
                // getStringExtra returns null for any key the caller did not set, so the dialog
                // can receive null for any of the four intent strings. v.getId() is the R.id of
                // the tapped target, for example R.id.sina here, and is the only value that
                // differs between cases.
                ShareDialog dialog =
                        new ShareDialog(
                                ActivityShare.this,
                                v.getId(),
                                ActivityShare.TYPE_GOODS,
                                "www.sample-shop.example",
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_IMG),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_NAME),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MORE),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MOBILE));
                dialog.show();
            }
            // Here the break sits after the braced block instead of inside it. Control flow is the
            // same as in the other cases.
            break;
            // Same arguments as the sina case. Only the id passed through is R.id.tengxun.
            case R.id.tengxun: {
                ShareDialog dialog =
                        new ShareDialog(
                                ActivityShare.this,
                                v.getId(),
                                ActivityShare.TYPE_GOODS,
                                "www.sample-shop.example",
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_IMG),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_NAME),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MORE),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MOBILE));
                dialog.show();
                break;
            }
            // Same arguments again, with R.id.wechat as the id.
            case R.id.wechat: {
                ShareDialog dialog =
                        new ShareDialog(
                                ActivityShare.this,
                                v.getId(),
                                ActivityShare.TYPE_GOODS,
                                "www.sample-shop.example",
                                getIntent()
                                        .getStringExtra(ActivityShare.PARAM_IMG),
                                getIntent()
                                        .getStringExtra(ActivityShare.PARAM_NAME),
                                getIntent()
                                        .getStringExtra(ActivityShare.PARAM_MORE),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MOBILE)
                        );
                dialog.show();
                break;
            }
            // Same arguments, with R.id.friend as the id.
            case R.id.friend: {
                ShareDialog dialog =
                        new ShareDialog(
                                ActivityShare.this,
                                v.getId(),
                                ActivityShare.TYPE_GOODS,
                                "www.sample-shop.example",
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_IMG),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_NAME),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MORE),
                                getIntent().getStringExtra(
                                        ActivityShare.PARAM_MOBILE));
                dialog.show();
                break;
            }
            // This last case has no braces, so its dialog variable is scoped to the rest of the
            // switch. That compiles only because every earlier case declares its own dialog inside
            // a block. Adding an unbraced case after this one that declares another dialog would
            // fail to compile.
            case R.id.qq:
                ShareDialog dialog = new ShareDialog(
                        ActivityShare.this,
                        v.getId(),
                        ActivityShare.TYPE_GOODS,
                        "www.sample-shop.example",
                        getIntent().getStringExtra(ActivityShare.PARAM_IMG),
                        getIntent().getStringExtra(ActivityShare.PARAM_NAME),
                        getIntent().getStringExtra(ActivityShare.PARAM_MORE),
                        getIntent().getStringExtra(ActivityShare.PARAM_MOBILE)

                );
                dialog.show();
                break;

        }
    }
}
