/*
 * Last guide page: picture and text three, with the enter button that closes the guide.
 */
package app.res.guide;

import com.tianyou.jinducon.R;

public class GuideThirdPage extends GuidePage {

	public GuideThirdPage() {
		super(R.mipmap.guide_3, R.string.guide_3, true);
	}
}
