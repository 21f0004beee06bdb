/*
 * Binds a four-row site list through TrackPreSiteAdapter and checks which rows show the letter
 * header and what it says.
 */
package com.fenrotro.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.fenrotro.bean.PreSite;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackPreSiteAdapterTest {

	/**
	 * The name is "仓" followed by the pinyin, and the pinyin may be null.
	 */
	private static PreSite site(String py) {
		PreSite s = new PreSite();
		s.setName("仓" + py);
		s.setPy(py);
		return s;
	}

	/** The letter header of each row as bound: its text, or "-" when hidden. */
	private static String headers(TrackPreSiteAdapter ad) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			// A null convertView and parent make every row bind from scratch, so no earlier row's
			// state leaks in.
			TextView letter = ad.getView(i, null, null).findViewById(R.id.tv_letter);
			sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() : "-").append('|');
		}
		return sb.toString();
	}

	@Test
	public void firstRowOfEachLetterShowsItsHeaderWhateverThePinyinsCase() {
		List<PreSite> l = new ArrayList<PreSite>();
		l.add(site(null));
		l.add(site("abc"));
		l.add(site("Abd"));
		l.add(site("RST"));
		TrackPreSiteAdapter ad = new TrackPreSiteAdapter(RuntimeEnvironment.getApplication(), l, R.layout.layout_list_item_presite);
		// Trace: a null pinyin gives "#"; "abc" starts the a group and shows "a"; "Abd" is the
		// same letter in another case, so its header is hidden; "RST" shows "R".
		assertEquals("#|a|-|R|", headers(ad));
	}
}
