/*
 * Second guide page: picture and text two, enter button hidden.
 */
package app.res.guide;

import com.tianyou.jinducon.R;

public class GuideSecondPage extends GuidePage {

	public GuideSecondPage() {
		super(R.mipmap.guide_2, R.string.guide_2, false);
	}
}
