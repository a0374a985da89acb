/*
 * Shows the screen opened when no bookmark distances are available: a title and text from
 * resources, and a detail button whose click is handled by BookmarkDistPrepareClickListener, which
 * is given both this activity and the button.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.widget.TextView;

public class WBookmarkDistPrepareAct extends Activity {

	private static boolean debugEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debugEnabled = ContextHelper.isDebugEnabled(this);

		String title = getString(R.string.wma_detail_bkdist1);
		String bottom = getString(R.string.wma_detail_bkdist2);
		setContentView(R.layout.show_alarm);
		((TextView) findViewById(R.id.txtAlarmTitle)).setText(title);
		((TextView) findViewById(R.id.txtAlarmBottom)).setText(bottom);
		CircledImageView addButton = (CircledImageView) findViewById(R.id.imgAlarmButton);
		addButton.setImageResource(R.drawable.btn_detail);
		addButton.setOnClickListener(new BookmarkDistPrepareClickListener(this, addButton));
	}

	/**
	 * Package-private, so classes in this package can log under this tag; it logs only after an
	 * onCreate has set debugEnabled.
	 */
	static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WBkDistPreAct", msg);
	}
}
