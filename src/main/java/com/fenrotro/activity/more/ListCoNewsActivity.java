/*
 * Shows the company news screen. initData loads the list_conews layout and makes topLeftBtn a back
 * button. It sets the news title, then adds a new SiteNewsFragment into layout_fragment, and that
 * fragment does the listing.
 */
package com.fenrotro.activity.more;

import android.view.View;
import android.widget.TextView;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.fragment.SiteNewsFragment;
import com.teldavio.jyjyhk.R;

/**
 * 公司新闻：标题栏下放置 SiteNewsFragment
 */
public class ListCoNewsActivity extends BaseActivity {

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to topLeftBtn, and leaving through it returns
            // RESULT_CANCELED to the caller.
            if (v.getId() == R.id.topLeftBtn) {
                ListCoNewsActivity.this.setResult(RESULT_CANCELED);
                ListCoNewsActivity.this.finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // setContentView must run first, because the lookups below and the fragment container
        // layout_fragment exist only once the layout is set.
        setContentView(R.layout.list_conews);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_conews);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment, new SiteNewsFragment())
                .commit();
    }
}
