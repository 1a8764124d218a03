// Stand-in for appcompat-v7's Toolbar (served only as an AAR with resources that Maven can't put on a
// class path): the app only inflates it in a layout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
