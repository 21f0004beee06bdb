/*
 * Registers a parcel with a fresh number, has the stub backend mark it arrived and issue its
 * pickup code, then opens the pickup-code list from the My page. It checks the count hint, the
 * row's text, and that the row's QR image decodes back to the code.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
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

public class ListQJMActivityTest extends AppTestBase {

	@Test
	public void listsThePickupCodesWithTheirQrImages() throws Exception {
		MyActivity my = openMy();
		// nanoTime makes the number unique, because the backend keeps parcels between tests and
		// refuses to register a number twice.
		String cc = "JD" + System.nanoTime();
		// Registration must succeed first: arriveParcel and issuePickupCode return null for a
		// number nobody registered.
		assertTrue(new BagsListDao(my).savebag("{" + SysCache.getInstance().parame_base() + ",'op':'add','cc':'" + cc + "'}").isSuccess());
		StubServer.arriveParcel(cc, 1);
		String code = StubServer.issuePickupCode(cc);

		// the My page's 取件码 row
		my.findViewById(R.id.shap_comes).performClick();
		ListQJMActivity a = start(my, ListQJMActivity.class);
		TextView hint = a.findViewById(R.id.txthint);
		// The list loads asynchronously, and the hint is set only once the reply is in.
		waitUntil(() -> hint.getText().length() > 0);
		assertEquals("共1个取件码", hint.getText().toString());

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Position 1 is the first data row behind the list header.
		View row = lv.getAdapter().getView(1, null, lv);
		String shown = texts(row);
		assertTrue(shown, shown.contains(code + "\n") && shown.contains(cc + "\n"));
		Bitmap qr = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imagecode)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		// Copies the bitmap as ARGB ints, row by row with stride w, which is the layout
		// RGBLuminanceSource reads.
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// decode throws when no QR code can be found, which is why the test declares throws
		// Exception.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals(code, read);
	}
}
