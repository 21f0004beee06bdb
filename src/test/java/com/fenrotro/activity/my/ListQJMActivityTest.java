package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListQJMActivityTest extends AppTestBase {

	@Test
	public void listsThePickupCodesWithTheirQrImages() throws Exception {
		HomeActivity home = signIn();
		String cc = "JD" + System.nanoTime();
		assertTrue(new BagsListDao(home).savebag("{" + SysCache.getInstance().parame_base() + ",'op':'add','cc':'" + cc + "'}").isSuccess());
		String code = StubServer.issuePickupCode(cc);

		// its callers' intent (the index page's and My page's 到件 entries)
		ListQJMActivity a = Robolectric.buildActivity(ListQJMActivity.class, new Intent(home, ListQJMActivity.class)).setup().get();
		TextView hint = a.findViewById(R.id.txthint);
		waitUntil(() -> hint.getText().length() > 0);
		assertEquals("共1个取件码", hint.getText().toString());

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		View row = lv.getAdapter().getView(1, null, lv);
		String shown = texts(row);
		assertTrue(shown, shown.contains(code + "\n") && shown.contains(cc + "\n"));
		Bitmap qr = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imagecode)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals(code, read);
	}
}
