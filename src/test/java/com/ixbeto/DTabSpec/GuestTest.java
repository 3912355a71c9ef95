package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestTest extends BackendTest {

    @Test
    public void guestBrowsesTheEightTabsSearchesLawsAndGoesBackToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", true)).setup().get();
        login.findViewById(R.id.ykLogin).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginYKNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        LoginYKNewActivity guest = Robolectric.buildActivity(LoginYKNewActivity.class, next).setup().get();
        ViewPager pager = guest.findViewById(R.id.viewpager);
        assertEquals(8, pager.getAdapter().getCount());
        String[] shown = {"全国禁毒工作会议召开", "UNODC World Drug Report", "公开课：认识新型毒品", "陈专家",
                "2023年中国毒情形势报告", "戒毒条例", "社区戒毒面授培训（银川）", "就业帮扶政策解读"};
        for (int i = 0; i < 8; i++) {
            pager.setCurrentItem(i, false);
            String text = shown[i];
            await(() -> Screens.texts(pager).contains(text));
        }
        Screens.png(guest, "guest");

        // the law search keeps the rows holding the keyword
        pager.setCurrentItem(5, false);
        View law = guest.fragments.get(5).getView();
        await(() -> Screens.texts(law).contains("戒毒条例"));
        ((EditText) law.findViewById(R.id.lawText)).setText("禁毒法");
        law.findViewById(R.id.chaxun).performClick();
        await(() -> !Screens.texts(law).contains("戒毒条例"));
        assertTrue(Screens.texts(law).contains("中华人民共和国禁毒法"));

        // a row opens its page
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        ListView news = guest.fragments.get(0).getView().findViewById(android.R.id.list);
        news.performItemClick(news.getChildAt(0), 0, 0);
        Intent page = shadowOf(guest).getNextStartedActivity();
        AWebViewActivity web = Robolectric.buildActivity(AWebViewActivity.class, page).setup().get();
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("infoAPP/viewJdxs.html?jdxsId=3701"));

        guest.findViewById(R.id.iv_back_person).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }
}
