/*
 * Builds each guide page from the shared guide_page layout, filling in the picture and text chosen
 * by the subclass.
 */
package app.res.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tianyou.jinducon.R;

/**
 * One page of the first-run guide: its picture and line; the last page closes the guide.
 */
abstract class GuidePage extends Fragment {

	private final int image;
	private final int text;
	/**
	 * Only when true is the enter button shown; its click finishes the hosting activity, leaving
	 * the guide.
	 */
	private final boolean last;

	/**
	 * Package-private, so pages come from the subclasses, which fix their resources and whether
	 * they are last.
	 */
	GuidePage(int image, int text, boolean last) {
		this.image = image;
		this.text = text;
		this.last = last;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_page, container, false);
		((ImageView) view.findViewById(R.id.guideImageView)).setImageResource(image);
		((TextView) view.findViewById(R.id.guideTextView)).setText(text);
		View enter = view.findViewById(R.id.enterButton);
		enter.setVisibility(last ? View.VISIBLE : View.GONE);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
