/*
 * Shows the feedback screen. initData loads the list_feebacks layout and makes topLeftBtn a back
 * button. It sets the feedback title, then adds a new Contacts_Fragment into layout_fragment, and
 * that fragment holds the screen's content.
 */
package com.fenrotro.activity.more;

import android.view.View;
import android.widget.TextView;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.activity.express.Contacts_Fragment;
import com.teldavio.jyjyhk.R;

/**
 * 意见反馈：标题栏下放置 Contacts_Fragment
 */
public class ListFeeBacksActivity extends BaseActivity {

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to topLeftBtn, and going back returns RESULT_CANCELED.
            if (v.getId() == R.id.topLeftBtn) {
                ListFeeBacksActivity.this.setResult(RESULT_CANCELED);
                ListFeeBacksActivity.this.finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // The layout must be set before findViewById or the fragment transaction, since both need
        // views from list_feebacks.
        setContentView(R.layout.list_feebacks);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_feebacks);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment, new Contacts_Fragment())
                .commit();
    }
}
