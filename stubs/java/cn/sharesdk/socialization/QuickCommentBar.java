// Stand-in for the social sharing SDK's comment bar (never created by this app), written from its calls.
package cn.sharesdk.socialization;

import android.view.View;

public class QuickCommentBar {
	public View getBackButton() {
		return null;
	}
}
