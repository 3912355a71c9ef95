/*
 * First guide page: picture and text one, enter button hidden.
 */
package app.res.guide;

import com.tianyou.jinducon.R;

public class GuideFirstPage extends GuidePage {

	public GuideFirstPage() {
		super(R.mipmap.guide_1, R.string.guide_1, false);
	}
}
