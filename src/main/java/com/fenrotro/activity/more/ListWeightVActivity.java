/*
 * Computes a parcel's volumetric weight on the device from three typed dimensions. initData sends
 * the back button and the calculate button to one listener. A tap on calculate runs calcweight,
 * which checks the inputs, multiplies them, divides by VOLUME_WEIGHT_DIVISOR and writes the
 * formatted result into tv_result.
 */
package com.fenrotro.activity.more;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

/**
 * 量体测算：体积重量 = 长 x 宽 x 高(cm) / 5000 (KG)，不访问服务器
 */
public class ListWeightVActivity extends BaseActivity {
    /** 体积重量的通用除数，cm³ 换算为 KG */
    public static final double VOLUME_WEIGHT_DIVISOR = 5000;

    /**
     * initData fills these fields and calcweight reads them, so a calculation cannot happen before
     * initData.
     */
    private EditText edt_length, edt_width, edt_height;
    private TextView tv_result;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.topLeftBtn) {
                ListWeightVActivity.this.setResult(RESULT_CANCELED);
                ListWeightVActivity.this.finish();
            } else if (vid == R.id.btnCalc) {
                calcweight();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_weightv);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_weightv);

        edt_length = (EditText) this.findViewById(R.id.edt_length);
        edt_width = (EditText) this.findViewById(R.id.edt_width);
        edt_height = (EditText) this.findViewById(R.id.edt_height);
        tv_result = (TextView) this.findViewById(R.id.tv_result);
        this.findViewById(R.id.btnCalc).setOnClickListener(listener);
    }

    private void calcweight() {
        String l = edt_length.getText().toString().trim();
        String w = edt_width.getText().toString().trim();
        String h = edt_height.getText().toString().trim();
        // The input is trimmed, so a field with only spaces counts as empty. The toast stops the
        // calculation and leaves the last result on screen.
        if ("".equals(l) || "".equals(w) || "".equals(h)) {
            Toast.makeText(this, R.string.more_must_input_lwh, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: 50, 40 and 30 give 60000 / 5000 = 12.0. Text that is not a number is handled
        // inside KDCommon.parseDouble, not here.
        double weight_v = KDCommon.parseDouble(l) * KDCommon.parseDouble(w) * KDCommon.parseDouble(h)
                / VOLUME_WEIGHT_DIVISOR;
        // The value from KDCommon.RoundEx with 2 places is turned into text and inserted into the
        // more_weightv_result format string.
        tv_result.setText(getString(R.string.more_weightv_result, String.valueOf(KDCommon.RoundEx(weight_v, 2))));
    }
}
